/*
 * Checks role reporting. Each of the types 101 to 104 posts the role to its own game path, where
 * the server records the decoded fields, and calls the callback once. A missing role name is
 * rejected on the device with a toast before anything is sent.
 */
package com.dornebex.usercenter;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;

import com.dornebex.SdkServerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UploadUserInfoTest extends SdkServerTest {

    @Test
    public void roleReportReachesServerAndChannel() throws Exception {
        List<String> callbacks = new ArrayList<>();
        String[] paths = {"game/createrole", "game/entergame", "game/roleuplevel", "game/exitgame"};
        for (int type = 101; type <= 104; type++) {
            UploadUserInfo.uploadUserInfo(type, activity, "r9", "勇者 A", "3", "s1", "一区", "6", "1", "1700000000",
                    "x", (ok, msg) -> callbacks.add(ok + msg));
            // type - 100 gives the number of callbacks expected so far and, less one, the index
            // into paths: 103 gives 3 and game/roleuplevel.
            int sent = type - 100;
            await(() -> callbacks.size() == sent);
            // The fields come in the order the server decoded them. Because the comparison is on
            // List.toString, empty fields show as nothing between commas.
            assertEquals("[7, 1, , android, , u1, r9, 勇者 A, 3, s1, 一区, 6, 1, 1700000000]",
                    server.roles.get(paths[sent - 1]).toString());
        }
        // The third callback, for type 103, is expected to succeed with REQUESTUPLOADINFO as its
        // message, and the channel SDK log to hold its JSON.
        assertEquals("true" + UploadUserInfo.REQUESTUPLOADINFO, callbacks.get(2));
        assertTrue(thirdSdkLog().contains("{\"type\":103,\"roleId\":\"r9\",\"roleName\":\"勇者 A\""));
        // uncertified: the certification view opens, forced
        AlertDialog certification = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(certification.isShowing());
        assertEquals(View.GONE, certification.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void missingFieldShowsToastAndSendsNothing() throws Exception {
        UploadUserInfo.uploadUserInfo(101, activity, "r9", "", "3", "s1", "一区", "6", "1", "1700000000", "x",
                (ok, msg) -> fail());
        assertEquals("Role information is incomplete", ShadowToast.getTextOfLatestToast());
        // The 200 ms wait lets any request sent in the background reach the server before the
        // emptiness checks.
        Thread.sleep(200);
        assertTrue(server.roles.isEmpty());
        assertEquals("", thirdSdkLog());
    }

    /**
     * Joins the messages logged under the SHLog tag that start with ThirdSDK; this is empty when
     * the channel SDK was never called.
     */
    private static String thirdSdkLog() {
        return ShadowLog.getLogsForTag("SHLog").stream().filter(l -> l.msg.startsWith("ThirdSDK"))
                .map(l -> l.msg).reduce("", String::concat);
    }
}
