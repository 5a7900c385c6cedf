// Stand-in for NeoForge's TriState: true, false, or the default behaviour.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE;

}
