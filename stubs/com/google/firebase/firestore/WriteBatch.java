// Working replacement for Cloud Firestore (a server that cannot be had here): in memory, one store
// for the process. The app writes through DocumentReference and commits empty batches.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class WriteBatch {

    WriteBatch() {
    }

    public Task<Void> commit() {
        return FirebaseFirestore.answer(null);
    }
}
