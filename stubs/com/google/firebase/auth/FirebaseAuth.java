// Stand-in for Firebase Auth (a sign-in service, not rebuilt). A credential that carries a token
// signs its user in for the process (uid "provider:token", name the token); one without fails.
// Answers come as Tasks completed on the main thread, as the real service's do.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(credential.token)) {
                    source.setException(new IllegalArgumentException("The credential carries no token"));
                    return;
                }
                currentUser = new FirebaseUser(credential.provider + ":" + credential.token, credential.token);
                source.setResult(new AuthResult() {
                });
            }
        });
        return source.getTask();
    }
}
