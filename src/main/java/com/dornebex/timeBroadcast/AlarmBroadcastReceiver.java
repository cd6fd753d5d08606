/*
 * Relays alarm broadcasts to one shared handler: action "underAgeAlive" calls sendAlive,
 * "underAgeDialog" calls showUnderAgeDialog, and any other action is only logged.
 */
package com.dornebex.timeBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornebex.util.SHLog;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /** static: the instance that Android creates finds it */
    private static IAlarmBroadcastReceiver iAlarmBroadcastReceiver;

    public void setIAlarmBroadcastReceiver(IAlarmBroadcastReceiver receiver) {
        iAlarmBroadcastReceiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SHLog.i("AlarmBroadcastReceiver " + intent.getAction());
        // Until setIAlarmBroadcastReceiver has been called on some instance, each broadcast is
        // logged and dropped.
        if (iAlarmBroadcastReceiver == null) {
            return;
        }
        if ("underAgeAlive".equals(intent.getAction())) {
            iAlarmBroadcastReceiver.sendAlive();
        } else if ("underAgeDialog".equals(intent.getAction())) {
            iAlarmBroadcastReceiver.showUnderAgeDialog();
        }
    }

    public interface IAlarmBroadcastReceiver {
        void showUnderAgeDialog();

        void sendAlive();
    }
}
