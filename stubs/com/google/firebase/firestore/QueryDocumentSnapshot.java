// Working replacement for Cloud Firestore (a server that cannot be had here): in memory, one store
// for the process. A copy of one document's fields at the time of the query.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> fields;

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> fields) {
        this.reference = reference;
        this.fields = fields;
    }

    public String getId() {
        return reference.path.substring(reference.path.lastIndexOf('/') + 1);
    }

    public String getString(String field) {
        return (String) fields.get(field);
    }

    public Long getLong(String field) {
        return (Long) fields.get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) fields.get(field);
    }

    public DocumentReference getReference() {
        return reference;
    }
}
