// Stand-in for Google Sign-In (a sign-in service, not rebuilt): builds the intent that opens the
// provider's account chooser. Whoever answers it sends back a result Intent (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final String packageName;
    private final GoogleSignInOptions options;

    GoogleSignInClient(String packageName, GoogleSignInOptions options) {
        this.packageName = packageName;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("callingPackage", packageName)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.email);
    }
}
