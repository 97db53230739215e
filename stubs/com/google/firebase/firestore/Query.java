// Working replacement for Cloud Firestore (a server that cannot be had here): in memory, one store
// for the process. A query over the documents of one collection, optionally those whose
// array field holds a value.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseFirestore store;
    final String path;
    private final String arrayField;
    private final Object arrayValue;

    Query(FirebaseFirestore store, String path, String arrayField, Object arrayValue) {
        this.store = store;
        this.path = path;
        this.arrayField = arrayField;
        this.arrayValue = arrayValue;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        String prefix = path + "/";
        for (Map.Entry<String, Map<String, Object>> document : store.documents.entrySet()) {
            String key = document.getKey();
            if (!key.startsWith(prefix) || key.indexOf('/', prefix.length()) >= 0) {
                continue;
            }
            Object array = document.getValue().get(arrayField);
            if (arrayField == null || (array instanceof List && ((List<?>) array).contains(arrayValue))) {
                found.add(new QueryDocumentSnapshot(new DocumentReference(store, key),
                        new HashMap<>(document.getValue())));
            }
        }
        return FirebaseFirestore.answer(new QuerySnapshot(found));
    }
}
