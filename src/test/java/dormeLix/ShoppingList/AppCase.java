package dormeLix.ShoppingList;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import dormeLix.ShoppingList.activity.LoginActivity;
import dormeLix.ShoppingList.activity.itemlist;

/**
 * Starts each test as a new process would: Robolectric keeps the static singletons between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void newProcess() throws Exception {
        String[][] singletons = {{"dormeLix.ShoppingList.core.ItemController", "me"},
                {"dormeLix.ShoppingList.core.ItemFirebaseDatabase", "me"},
                {"com.google.firebase.auth.FirebaseAuth", "instance"},
                {"com.google.firebase.firestore.FirebaseFirestore", "instance"},
                {"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the snackbar that the screen shows.
     */
    public static String snackbar(android.app.Activity screen) {
        idle();
        return ((android.widget.TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Launches the app as the launcher does, skips sign-in if asked and returns the list screen.
     */
    public static itemlist openList() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (login.findViewById(R.id.btnSkip) != null) {
            login.findViewById(R.id.btnSkip).performClick();
        }
        return follow(login);
    }

    /**
     * Builds the list screen that the given activity started.
     */
    public static itemlist follow(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        itemlist screen = Robolectric.buildActivity(itemlist.class, next).setup().get();
        idle();
        return screen;
    }
}
