/*
 * Checks the under-age limit flow against the local server. A player under the daily allowance
 * gets a false limit and two alarms: a keep-alive one, and one that opens the limit dialog. A
 * player at the allowance sees the server's message in a dialog with a certify button. Certifying
 * from that dialog submits the form and then checks the limit again.
 */
package com.dornebex.underAgeHealth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dornebex.SdkServerTest;
import com.dornebex.util.SDKSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

public class UnderAgeRequestTest extends SdkServerTest {

    @Test
    public void allowedPlayerGetsAliveAndDialogAlarms() throws Exception {
        List<Boolean> limits = new ArrayList<>();
        // limits::add records each flag, so the size shows how often the callback ran.
        new UnderAgeRequest(activity).requestShowUnderAgeView("u1", limits::add);
        await(() -> limits.size() == 1);
        assertFalse(limits.get(0));

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Each getNextScheduledAlarm call takes the next alarm off the shadow's list, so the
        // keep-alive alarm is expected first and the limit alarm second.
        ScheduledAlarm alive = alarms.getNextScheduledAlarm();
        // 600_000 ms is 10 minutes. Firing the alarm once is expected to report 600 seconds of
        // play to user_health/alive.
        assertEquals(600_000, alive.getIntervalMs());
        alive.operation.send();
        await(() -> server.todayAlive("u1") == 600);

        ScheduledAlarm limit = alarms.getNextScheduledAlarm();
        // DAILY_ALLOWANCE of 5400 s is 5,400,000 ms, so the limit alarm is expected at now plus
        // that plus 2000 ms, with 1000 ms of slack for the time passed since it was scheduled.
        assertEquals(System.currentTimeMillis() + SdkServer.DAILY_ALLOWANCE * 1000L + 2000, limit.getTriggerAtMs(), 1000);
        limit.operation.send();
        // Runs the broadcast on the main looper so the receiver can show the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnderAgeDialog && dialog.isShowing());
        // With no certify button added, AlertDialog hides the positive button, and the dialog
        // cannot be dismissed.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void limitedPlayerSeesServerMessageWithCertifyButton() throws Exception {
        AlertDialog dialog = limitedDialog();
        // 5400 / 60 gives the 90 in the server's message.
        assertEquals("Under-age players may play 90 minutes a day", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void certifyButtonCertifiesAndChecksAgain() throws Exception {
        // The certify click is expected to open the certification view on top.
        limitedDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset to "0" after the view opened, so a later "1" can only come from a successful
        // certification.
        SDKSettings.isCertification = "0";
        AlertDialog view = (AlertDialog) ShadowDialog.getLatestDialog();
        // AlertDialog places a setView layout inside the android.R.id.custom frame; its first
        // child is the LinearLayout holding the name field and then the ID field.
        LinearLayout fields = (LinearLayout) ((FrameLayout) view.findViewById(android.R.id.custom)).getChildAt(0);
        view.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter your real name and ID card number", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isShowing());

        ((EditText) fields.getChildAt(0)).setText("张三");
        ((EditText) fields.getChildAt(1)).setText("110101199001011234");
        // Submits with both fields filled, so the server should record u1 as certified.
        view.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // onSuccess checks the play time again: still over the allowance, the dialog shows anew
        await(() -> ShadowDialog.getLatestDialog() instanceof UnderAgeDialog);
        assertTrue(server.isCertified("u1"));
        assertEquals("1", SDKSettings.isCertification);
        assertFalse(view.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reports a full allowance of play for u1 with isCertification set to "1", then asks for the
     * limit. The limit callback must not run, because a dialog is expected instead.
     */
    private AlertDialog limitedDialog() throws Exception {
        SDKSettings.isCertification = "1";
        new UnderAgeAliveRequest(activity).requestUderAgeAlive(String.valueOf(SdkServer.DAILY_ALLOWANCE), "u1");
        await(() -> server.todayAlive("u1") == SdkServer.DAILY_ALLOWANCE);
        new UnderAgeRequest(activity).requestShowUnderAgeView("u1", limit -> fail());
        await(() -> ShadowDialog.getLatestDialog() instanceof UnderAgeDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
