// Stand-in for Re:Magic's com.alvevo.remagic.Element: the six elements.
package com.alvevo.remagic;

public enum Element { FIRE, WATER, WIND, EARTH, YIN, YANG }
