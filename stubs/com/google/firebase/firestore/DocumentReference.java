// Working replacement for Cloud Firestore (a server that cannot be had here): in memory, one store
// for the process. Deleting a document leaves its subcollections, as the real one does.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore store;
    final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(store, path + "/" + collectionPath);
    }

    /**
     * With SetOptions.merge() the given fields replace the stored ones and the others stay.
     */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        Map<String, Object> fields = store.documents.get(path);
        if (fields == null) {
            fields = new HashMap<>();
            store.documents.put(path, fields);
        }
        for (Map.Entry<String, Object> field : data.entrySet()) {
            Object value = field.getValue();
            // Firestore keeps whole numbers as 64-bit integers and arrays by value.
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                value = ((Number) value).longValue();
            } else if (value instanceof List) {
                value = List.copyOf((List<?>) value);
            } else if (value instanceof FieldValue) {
                value = ((FieldValue) value).applyTo(fields.get(field.getKey()));
            }
            fields.put(field.getKey(), value);
        }
        return FirebaseFirestore.answer(null);
    }

    public Task<Void> delete() {
        store.documents.remove(path);
        return FirebaseFirestore.answer(null);
    }
}
