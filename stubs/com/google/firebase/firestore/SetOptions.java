// Working replacement for Cloud Firestore (a server that cannot be had here): in memory, one store
// for the process.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
