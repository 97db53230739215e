/*
 * Checks three ad helpers under Robolectric. The log forwards each level's text, with the current
 * pre-text prepended, to a main-looper handler, but only after it is enabled. An audio task given
 * a malformed URL leaves result 2 on its controller. The network receiver counts a change for one
 * action but not for "other".
 */
package com.gallebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad classes over their stand-ins. The hidden strings stay hidden: I("") hands back "", so the
 * handler's tag and text share the key "" and the text, written last, is what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Filled in arrival order by the handler below, then compared with the expected log lines.
     */
    final List<String> handled = new ArrayList<>();
    /**
     * Bound to the main looper, so messages reach handleMessage only when a test idles that
     * looper.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handled.add(msg.getData().getString(""));
        }
    };

    /**
     * Log state is static, so the enabled flag and handler are reset to keep them from leaking
     * into later tests.
     */
    @After
    public void logOff() {
        AdLog.enableLog(false);
        AdLog.setHandler(null);
    }

    @Test
    public void logReachesTheHandlerAtEveryLevelOnlyOnceEnabled() {
        AdLog.setHandler(handler);
        AdLog.d("tag", "off");
        // Flushes anything queued, so the zero count proves nothing was posted while logging was
        // off.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, handled.size());

        AdLog.enableLog(true);
        // Applied when each call is made: "> " plus "d" gives "> d".
        AdLog.setPreText("> ");
        AdLog.d("tag", "d");
        AdLog.e("tag", "e");
        AdLog.i("tag", "i");
        AdLog.v("tag", "v");
        AdLog.w("tag", "w");
        // Cleared before idling; the prefixed results show the pre-text was taken at call time,
        // not at delivery.
        AdLog.setPreText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("> d", "> e", "> i", "> v", "> w"), handled);
        assertEquals("", AdLog.readLog());
    }

    @Test
    public void malformedAudioUrlEndsWithResultTwo() {
        AdController controller = new AdController();
        // Runnable::run runs the background step on the test thread; idling the looper then
        // delivers the result step.
        new AdAudioTask(controller, RuntimeEnvironment.getApplication()).executeOnExecutor(Runnable::run, "not a url");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, controller.audioResult);
    }

    @Test
    public void onlyTheWatchedActionTellsTheController() {
        AdNetworkController controller = new AdNetworkController();
        AdNetworkBroadcastReceiver receiver = new AdNetworkBroadcastReceiver(controller);
        // An unrelated action leaves the counter at zero.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("other"));
        assertEquals(0, controller.connectionChanges);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(AdJSInterface.I("")));
        assertEquals(1, controller.connectionChanges);
    }
}
