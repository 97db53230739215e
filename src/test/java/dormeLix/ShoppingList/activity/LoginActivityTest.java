/*
 * Checks the login screen's routing: when it stays to offer Google, Facebook and skip, and when it
 * goes straight to the list screen. Sign-in results are fed back through receiveResult to the
 * request intent the button started. The resulting Firebase user, and the login_failed extra on
 * the intent that opens the list, show the outcome.
 */
package dormeLix.ShoppingList.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import dormeLix.ShoppingList.AppCase;
import dormeLix.ShoppingList.R;

public class LoginActivityTest extends AppCase {

    static LoginActivity launch(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * The default given to getBooleanExtra is the opposite of the expected value, so a missing
     * extra fails the assert.
     */
    static void assertOpensList(Activity from, boolean loginFailed) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(itemlist.class.getName(), next.getComponent().getClassName());
        assertEquals(loginFailed, next.getBooleanExtra("login_failed", !loginFailed));
    }

    @Test
    public void freshInstallShowsLoginWithHolidayImagesInDecemberOnly() {
        LoginActivity login = launch(new Intent());
        // A fresh install stays on login and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btn_google_sign_in).isShown());
        assertTrue(login.findViewById(R.id.btn_facebook_sign_in).isShown());
        int december = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? View.VISIBLE : View.INVISIBLE;
        assertEquals(december, login.findViewById(R.id.imgNoel1).getVisibility());
        assertEquals(december, login.findViewById(R.id.imgNoel2).getVisibility());
    }

    @Test
    public void storedSkipOrSignedInUserGoesStraightToListUnlessIgnoreSkip() {
        // A stored skip sends login straight to the list, and no skip button is left in the view
        // tree.
        RuntimeEnvironment.getApplication().getSharedPreferences("SkipLogin", Context.MODE_PRIVATE)
                .edit().putBoolean("skip_opt_out", true).commit();
        LoginActivity login = launch(new Intent());
        assertNull(login.findViewById(R.id.btnSkip));
        assertEquals(itemlist.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // ignoreSkip overrides the stored skip: login stays and shows the skip button.
        login = launch(new Intent().putExtra("ignoreSkip", true));
        assertTrue(login.findViewById(R.id.btnSkip).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());

        RuntimeEnvironment.getApplication().getSharedPreferences("SkipLogin", Context.MODE_PRIVATE).edit().clear().commit();
        // With the skip cleared, a signed-in user alone is enough to route to the list.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("bob", null));
        idle();
        login = launch(new Intent());
        assertNull(login.findViewById(R.id.btnSkip));
        assertNotNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void skipIsStoredAndOpensTheList() {
        LoginActivity login = launch(new Intent());
        login.findViewById(R.id.btnSkip).performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SkipLogin", Context.MODE_PRIVATE)
                .getBoolean("skip_opt_out", false));
        assertNotNull(shadowOf(login).getNextStartedActivity());
        // The next launch also routes straight to the list because the skip was saved.
        assertNotNull(shadowOf(launch(new Intent())).getNextStartedActivity());
    }

    @Test
    public void googleSignInOpensTheListSignedInAndCancelStays() {
        LoginActivity login = launch(new Intent());
        login.findViewById(R.id.btn_google_sign_in).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("local-web-client-id", request.getStringExtra("serverClientId"));

        // A cancelled result starts nothing and leaves no user signed in.
        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        Intent account = new Intent().putExtra("id", "42").putExtra("idToken", "alice-token").putExtra("givenName", "Alice");
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, account);
        idle();
        assertOpensList(login, false);
        // The uid is the provider prefix plus the token, as "google.com:alice-token" shows.
        assertEquals("google.com:alice-token", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void googleAccountWithoutTokenFailsToSignInAndSaysSo() {
        LoginActivity login = launch(new Intent());
        login.findViewById(R.id.btn_google_sign_in).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        // An account result with no idToken signs nobody in.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("id", "42"));
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The login screen's own snackbars come and go first: Material keeps a queued one only weakly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Builds the list screen from the intent login started; its snackbar shows the login error
        // text.
        itemlist screen = follow(login);
        assertEquals(screen.getString(R.string.alert_login_error), snackbar(screen));
    }

    @Test
    public void facebookSignInOpensTheListSignedInAndCancelStays() {
        LoginActivity login = launch(new Intent());
        login.findViewById(R.id.btn_facebook_sign_in).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        // The Facebook request must ask for the email permission.
        assertTrue(request.getStringArrayListExtra("permissions").contains("email"));

        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        idle();
        assertOpensList(login, false);
        // As with Google, the uid is the provider prefix plus the token: "facebook.com:fb-token".
        assertEquals("facebook.com:fb-token", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
