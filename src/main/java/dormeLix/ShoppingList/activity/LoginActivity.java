/*
 * Decides at launch whether to show a sign-in screen or go straight to the item list, and signs
 * the user in to Firebase with a Google or Facebook credential. onCreate checks the current
 * Firebase user, a stored skip flag and an ignoreSkip intent extra. Only when sign-in is needed
 * does it inflate the layout and wire the Google, Facebook and skip buttons. Google sign-in
 * returns through onActivityResult under RC_SIGN_IN, and other results are forwarded to the
 * Facebook CallbackManager. Both providers end in the same Firebase credential step, which opens
 * the item list with a login_failed extra whether or not that step succeeded.
 */
package dormeLix.ShoppingList.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Arrays;
import java.util.Calendar;

import dormeLix.ShoppingList.R;

public class LoginActivity extends Activity{

    public final static String TAG = "LOG_ACCOUNT";
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult so onActivityResult can tell the Google
     * sign-in result apart from results meant for the Facebook SDK.
     */
    private static int RC_SIGN_IN = 9001;
    /**
     * Created in onCreate only on the sign-in path. facebookSignIn registers with it and
     * onActivityResult forwards non-Google results to it, so it must exist before either runs.
     */
    CallbackManager mCallbackManager;

    private FirebaseAuth mAuth;

    /**
     * Private preferences file and key holding whether the user pressed Skip. Once it is true,
     * later launches without a Firebase user go straight to the item list.
     */
    private static final String PREF_NAME = "SkipLogin";
    private static final String KEY_SKIP_OPT_OUT = "skip_opt_out";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FirebaseApp is initialised before FirebaseAuth.getInstance so the auth object can be
        // obtained on a fresh start.
        FirebaseApp.initializeApp(this);
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        final SharedPreferences pref = getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        boolean skipOptOut = pref.getBoolean(KEY_SKIP_OPT_OUT, false);
        // Callers can pass ignoreSkip=true to force the sign-in screen even when a user is signed
        // in or Skip was stored. The default false keeps the normal check.
        boolean ignoreSkip = getIntent().getBooleanExtra("ignoreSkip",false);

        // Example: no user and skip flag false shows the screen. A signed-in user, or a stored
        // skip with no user, jumps to the list unless ignoreSkip is true.
        if ((currentUser == null && !skipOptOut) || ignoreSkip) {
            // Prompting for Play services is best effort: any exception is swallowed so the screen
            // still loads and the buttons are still wired.
            try {
                GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                if (googleAPI != null) {
                    googleAPI.makeGooglePlayServicesAvailable(this);
                }
            } catch (Exception ex)
            {
                // Play services may be unavailable; continue without them
            }
            // The ID token requested here with the web client ID is what firebaseAuthWithGoogle
            // later turns into a Firebase credential. Without requestIdToken, getIdToken would
            // return null.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            // setTheme looks up views in this layout, so it must run after setContentView.
            setContentView(R.layout.activity_login);
            setTheme();
            Button signInBtn = findViewById(R.id.btn_google_sign_in);

            signInBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity.this.googleSignIn();
                }
            });
            findViewById(R.id.btn_facebook_sign_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity.this.facebookSignIn();
                }
            });

            mCallbackManager = CallbackManager.Factory.create();
            Button skipButton = findViewById(R.id.btnSkip);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(KEY_SKIP_OPT_OUT, true);
                    // commit writes synchronously, so the flag is stored before the list activity
                    // starts and the next launch without a user skips this screen.
                    editor.commit();
                    Intent intent = new Intent(LoginActivity.this, itemlist.class);
                    startActivity(intent);
                }
            });
        } else {
            // Already signed in, or Skip was stored: go to the list without inflating the sign-in
            // layout.
            startActivity(new Intent(this,itemlist.class));
        }
    }

    /**
     * Shows the two seasonal images only when the current month is December. Calendar.MONTH is
     * zero-based, so with a Gregorian calendar DECEMBER (11) is the highest value and the >= test
     * matches only it.
     */
    private void setTheme() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        if (month >= Calendar.DECEMBER) {
            findViewById(R.id.imgNoel1).setVisibility(View.VISIBLE);
            findViewById(R.id.imgNoel2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imgNoel1).setVisibility(View.INVISIBLE);
            findViewById(R.id.imgNoel2).setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Starts the Facebook login flow and registers the result callback on mCallbackManager. The
     * callback fires only after onActivityResult forwards the SDK's result to that manager. Cancel
     * and error are only logged, so the user stays on this screen.
     */
    private void facebookSignIn() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Log.d(TAG, "facebook:onSuccess:" + result);
                // On success the Facebook access token is exchanged for a Firebase credential.
                handleFacebookAccessToken(result.getAccessToken());
            }
            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }
            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
            }
        });
    }


    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        // The listener is scoped to this activity, so it is dropped if the activity stops before
        // the task completes.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            // On success the list opens with login_failed=false. On failure a
                            // toast and the error snackbar are shown, and the list still opens
                            // with login_failed=true so the receiving activity can react.
                            updateUIFirebase(user,false);
                            Intent intent = new Intent(LoginActivity.this, itemlist.class);
                            intent.putExtra("login_failed",false);
                            startActivity(intent);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(LoginActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            updateUIFirebase(null,true);
                            Intent intent = new Intent(LoginActivity.this, itemlist.class);
                            intent.putExtra("login_failed",true);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Launches Google's account picker. Its result comes back in onActivityResult with RC_SIGN_IN.
     */
    private void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code: the Google result is unpacked here, and every other code goes to
        // the Facebook CallbackManager.
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when Google sign-in failed or was cancelled. That case
            // is only logged, and no activity is started.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed
                Log.w(TAG, "Google sign in failed", e);
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());

        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUIFirebase(user,false);
                            Intent intent = new Intent(LoginActivity.this, itemlist.class);
                            intent.putExtra("login_failed",false);
                            startActivity(intent);
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // On a Google failure two snackbars are requested: the fixed text here
                            // and the localised alert_login_error inside updateUIFirebase.
                            Snackbar.make(findViewById(R.id.linearLayout1), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            updateUIFirebase(null,true);
                            Intent intent = new Intent(LoginActivity.this, itemlist.class);
                            intent.putExtra("login_failed",true);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Logs the user's display name when a user is given. loginFailed shows the login error snackbar,
     * and both failure paths pass true.
     */
    private void updateUIFirebase(FirebaseUser fUser, boolean loginFailed) {
        if (fUser != null) {
            String name = fUser.getDisplayName();
            Log.w(TAG, name);
        }
        if (loginFailed) {
            String errorMsg = this.getResources().getString(R.string.alert_login_error);
            Snackbar.make(findViewById(R.id.linearLayout1), errorMsg, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as updateUIFirebase but for a Google account, logging the given name instead of
     * the display name.
     */
    private void updateUI(GoogleSignInAccount acct, boolean loginFailed) {
        if (acct != null) {
            String name = acct.getGivenName();

            Log.w(TAG, name);
        }
        if (loginFailed) {
            String errorMsg = this.getResources().getString(R.string.alert_login_error);
            Snackbar.make(findViewById(R.id.linearLayout1), errorMsg, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is CONNECTED. A missing
     * service or a null array gives false.
     */
    public boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
