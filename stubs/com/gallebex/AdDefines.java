// Plain stand-in for the ad service's constants (not rebuilt): decode() and I() hand back what
// they are given, so the hidden strings stay hidden.
package com.gallebex;

public class AdDefines {

    public static String decode(String s) {
        return s;
    }

    public static String I(String s) {
        return s;
    }
}
