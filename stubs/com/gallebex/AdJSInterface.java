// Plain stand-in for the ad service's script bridge (not rebuilt): I() hands back what it is given.
package com.gallebex;

public class AdJSInterface {

    public static String I(String s) {
        return s;
    }
}
