// Stand-in for FML's IConfigSpec: what ModContainer.registerConfig accepts.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
