/*
 * Covers both routes to the marking prompt activity. The first test sends the show-dialog
 * broadcast three times and counts the activity starts it causes. It then builds the prompt from
 * the last captured intent and allows it, expecting marking on and the settings screen started.
 * The second test presses Back on the explain page opened with way_dialog, which starts the prompt
 * with action 10. It then checks that the broadcast route no longer starts anything, and that
 * pausing closes the prompt with marking still off.
 */
package com.vivo.jalsavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.torviria.widget.dialog.f_2;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.testsupport.JobRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The "turn on marking" prompt, NumberTagOnlineActivity, reached the two ways the app starts
 * it: action 5 from JalsaVelReceiver's com.vivo.jalsavel.ShowDialogReceiver, action 10 from
 * JalsaVelApp's OnlineDialogReceiver on com.vivo.jalsavel.OPEN_ONLINE_DIALOG.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showDialogBroadcastPromptsTwiceAndAllowTurnsMarkingOnAndOpensSettings() {
        Bundle request = new Bundle();
        // The bundle travels in the number_tag_online_request extra, and its action comes back as
        // an extra on the started prompt.
        request.putInt("number_tag_online_action", 5);
        Intent prompt = null;
        int started = 0;
        // Three identical broadcasts. The count below expects one of them to start nothing.
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent("com.vivo.jalsavel.ShowDialogReceiver").setPackage(app.getPackageName())
                    .putExtra("number_tag_online_request", request));
            // Broadcasts are delivered on the main looper, so it must idle before the started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent it returns, so each pass sees only what
            // its own broadcast started.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                prompt = next;
                started++;
            }
        }
        assertEquals("the phone prompt is offered twice", 2, started);
        assertEquals(NumberTagOnlineActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(5, prompt.getIntExtra("number_tag_online_action", 0));
        // Marking is off: the broadcast schedules no update job.
        assertNull(JobRun.scheduler().getPendingJob(19));

        // Building from the captured intent keeps the action extra the receiver set.
        Activity activity = Robolectric.buildActivity(NumberTagOnlineActivity.class, prompt).setup().get();
        f_2 dialog = (f_2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.c(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(JalsaVelUtils.isJalsaVelEnabled(app));
        // Allowing starts the settings screen. It is built here to check that it stays open once
        // marking is on.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(NumberTagSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(NumberTagSettingActivity.class, settings).setup().get().isFinishing());
        // The prompt finishes itself after starting settings.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromExplainPageOpensDialerPromptOnceAndPauseClosesIt() {
        // way_dialog is the extra under which Back on the explain page leads to the prompt.
        Intent explain = new Intent(app, JalsaVelExplainActivity.class).putExtra("way", "way_dialog");
        Robolectric.buildActivity(JalsaVelExplainActivity.class, explain).setup().get().onBackPressed();
        // A second of looper time lets delayed work posted by the Back press run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(NumberTagOnlineActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(10, prompt.getIntExtra("number_tag_online_action", 0));

        ActivityController<NumberTagOnlineActivity> controller =
                Robolectric.buildActivity(NumberTagOnlineActivity.class, prompt).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The prompt unregistered the app's receiver: a second broadcast starts nothing.
        shadowOf(app).clearNextStartedActivities();
        // Sent without setPackage, and it is expected to start nothing now.
        app.sendBroadcast(new Intent("com.vivo.jalsavel.OPEN_ONLINE_DIALOG"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Pausing the prompt dismisses its dialog and finishes the activity, and marking stays
        // off.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
        assertFalse(JalsaVelUtils.isJalsaVelEnabled(app));
    }
}
