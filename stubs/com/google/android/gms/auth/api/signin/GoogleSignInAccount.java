// Stand-in for Google Sign-In (a sign-in service, not rebuilt): the account a sign-in returns.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String givenName;

    GoogleSignInAccount(String id, String idToken, String givenName) {
        this.id = id;
        this.idToken = idToken;
        this.givenName = givenName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getGivenName() {
        return givenName;
    }
}
