// Working replacement for Cloud Firestore (a server that cannot be had here): in memory, one store
// for the process. Only declared by the app.
package com.google.firebase.firestore;

public interface ListenerRegistration {
}
