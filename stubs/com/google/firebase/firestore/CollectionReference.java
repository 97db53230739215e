// Working replacement for Cloud Firestore (a server that cannot be had here): in memory, one store
// for the process.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path, null, null);
    }

    public DocumentReference document(String documentId) {
        return new DocumentReference(store, path + "/" + documentId);
    }

    public Query whereArrayContains(String field, Object value) {
        return new Query(store, path, field, value);
    }
}
