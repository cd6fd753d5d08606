/*
 * Reports an under-age player's online time to the server and schedules the repeating alarm that
 * drives those reports. requestUderAgeAlive posts the package code, uid, duration and device id to
 * "user_health/alive" and only logs the reply. aliveTimer registers an inexact repeating wake-up
 * broadcast with action "underAgeAlive" that first fires ten minutes after the call and then about
 * every ten minutes. cancelAlarm removes that alarm using the alarm and pendingIntent fields that
 * aliveTimer fills, so it does nothing on an instance where aliveTimer never ran.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;

import java.util.HashMap;

/**
 * 未成年人在线时间请求及轮询
 */
public class UnderAgeAliveRequest {
    private Activity activity;
    private HashMap<String, String> underAliveMap;
    /**
     * Set by aliveTimer and read by cancelAlarm; null until aliveTimer has run on this instance.
     */
    private PendingIntent pendingIntent;
    private AlarmManager alarm;
    private String uid;

    public UnderAgeAliveRequest (Activity activity) {
        this.activity = activity;
        underAliveMap = new HashMap<>();
    }

    /**
     * 未成年状态下，提交在线时长
     */
    public void requestUderAgeAlive(String duration, String uid) {
        this.uid = uid;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("package_code", SDKSettings.package_code);
        map.put("uid", uid);
        map.put("duration", duration);
        map.put("ifa", SDKSettings.imei);        //唯一设备标识

        AsyncHttp.doPostAsync(2, "user_health/alive", map, new ShHttpResponse(null, activity.getString(ResourceUtil.getStringId(activity, "shsdk_underage_limit"))) {
            @Override
            public void onSuccess(int code, String message) {
                Log.i("SHLog", "onSuccess code=" + code + "---message= " + message);
            }

            // Failures are dropped with no retry or callback.
            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * 上报alive轮询时间（10分钟）
     */
    public void aliveTimer(String duration, String uid, AlarmBroadcastReceiver.IAlarmBroadcastReceiver receiver) {
        AlarmBroadcastReceiver alarmBroadcastReceiver = new AlarmBroadcastReceiver();
        alarmBroadcastReceiver.setIAlarmBroadcastReceiver(receiver);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeAlive");
        //这里是把一些初始化参数传递给BroadcastReceiver
        intent.putExtra("duration", duration);
        // Request code 222 plus action "underAgeAlive" identify this PendingIntent; with flags 0 a
        // repeat call gets the matching existing one, whose extras are not replaced, and the alarm
        // is replaced rather than doubled.
        pendingIntent = PendingIntent.getBroadcast(activity, 222, intent, 0);
        alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // 1000 * 60 * 10 = 600000 ms, ten minutes, used both as the first delay and as the
        // interval; RTC_WAKEUP wakes the device, and inexact repeating lets the system shift each
        // delivery.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 10, 1000 * 60 * 10, pendingIntent);
    }

    /**
     * 取消轮询
     */
    public void cancelAlarm() {
        // Guards the case where aliveTimer was never called and alarm is still null.
        if (alarm != null) {
            alarm.cancel(pendingIntent);
        }
    }
}
