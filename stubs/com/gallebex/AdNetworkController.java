// Plain stand-in for the ad service's network watcher (not rebuilt): counts the changes it is told of.
package com.gallebex;

public class AdNetworkController {

    public int connectionChanges;

    public void onConnectionChanged() {
        connectionChanges++;
    }
}
