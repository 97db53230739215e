/*
 * Checks when the rate-this-app dialog appears, driving ReviewController by writing its counters
 * straight into the "RateThisApp" preferences: "rta_install_date" in milliseconds and
 * "rta_launch_times". launch() stands for one app start and yields the dialog it showed, or null.
 * The tests pin a 45-day threshold on install age, show that "remind later" resets the launch
 * count, and show that accepting opens the store listing and stops any further prompt.
 */
package dormeLix.ShoppingList.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dormeLix.ShoppingList.AppCase;

public class ReviewControllerTest extends AppCase {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final SharedPreferences pref = activity.getSharedPreferences("RateThisApp", 0);

    /**
     * One launch of the app; returns the rate dialog if it asked.
     */
    AlertDialog launch() {
        // Clears the last recorded dialog, so a null result means this launch showed none.
        ShadowAlertDialog.reset();
        // onStart comes before the check, as on an app start; after a reset, one launch leaves the
        // count at 1.
        ReviewController.onStart(activity);
        ReviewController.showRateDialogIfNeeded(activity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void asksFortyFiveDaysAfterInstallNotBefore() {
        // 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
        long day = 24L * 60 * 60 * 1000;
        // An install 44 days old gives no dialog and one 45 days old does, so the threshold lies
        // between them.
        pref.edit().putLong("rta_install_date", System.currentTimeMillis() - 44 * day).commit();
        assertNull(launch());
        pref.edit().putLong("rta_install_date", System.currentTimeMillis() - 45 * day).commit();
        assertTrue(launch().isShowing());
    }

    @Test
    public void remindLaterStartsTheCountAgain() {
        // 11 earlier launches are enough for the dialog to show on the next one.
        pref.edit().putInt("rta_launch_times", 11).commit();
        launch().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(launch());
        // Remind later reset the count, and the launch after it counted once.
        assertEquals(1, pref.getInt("rta_launch_times", 0));
    }

    @Test
    public void okOpensTheStorePageAndNeverAsksAgain() {
        pref.edit().putInt("rta_launch_times", 11).commit();
        launch().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names this app's package as its id.
        assertTrue(store.getDataString().endsWith("?id=" + activity.getPackageName()));
        // Even after 40 launches, an accepted prompt stays silent.
        pref.edit().putInt("rta_launch_times", 40).commit();
        assertNull(launch());
    }
}
