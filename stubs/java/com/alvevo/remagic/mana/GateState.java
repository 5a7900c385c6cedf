// Stand-in for Re:Magic's com.alvevo.remagic.mana.GateState: the states of a soul's gate.
package com.alvevo.remagic.mana;

public enum GateState { CLOSED, PARTIAL, OPEN, DAMAGED, BROKEN, NONEXISTENT }
