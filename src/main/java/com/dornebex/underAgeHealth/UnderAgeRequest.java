/*
 * Decides whether an under-age player may keep playing and enforces that with alarms and a
 * blocking dialog. requestShowUnderAgeView queries "user_health/refresh_limit"; a "true" limit
 * posts a handler message that shows the dialog at once, otherwise the login callback hears "not
 * limited" and, when a time limit exists, getLastTime starts the ten-minute alive reports plus a
 * one-shot alarm for when the remaining time runs out. Both alarms call back into the receiver
 * field, which either re-shows the dialog or sends an alive report. showDialog stops the alive
 * alarm, shows the dialog, and routes its buttons to real-name certification, which re-runs the
 * limit query on success, or to ending the process.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dornebex.certification.IdCertificationBtn;
import com.dornebex.certification.IdCertificationView;
import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnderAgeRequest {
    private Activity activity;
    private WeakReference<Activity> mActivty;
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor; the
     * network callback and alarm receiver post to it instead of touching the dialog directly.
     */
    private MyHandler mHandler;
    private UnderAgeDialog dialog;
    private HashMap<String, String> underMap;
    /**
     * Message text from the last successful refresh_limit reply; shown in the dialog and attached
     * to the timeout alarm, null before any reply.
     */
    private String dialog_msg;
    private UnderAgeAliveRequest underAgeAliveRequest;
    private ILoginUnderAge iLoginUnderAge;


    public UnderAgeRequest(Activity activity) {
        this.activity = activity;
        mHandler = new MyHandler();
        dialog = new UnderAgeDialog(activity);
        underAgeAliveRequest = new UnderAgeAliveRequest(activity);
    }

    /**
     * 根据限制条件返回的结果确定是否限制未成年于游戏时长
     */
    public void requestShowUnderAgeView(String uid, final ILoginUnderAge iLoginUnderAge) {
        // Kept so that a certification success inside showDialog can repeat this query with the
        // same callback.
        this.iLoginUnderAge = iLoginUnderAge;
        HashMap<String, String> map = new HashMap<>();
        map.put("package_code", SDKSettings.package_code);
        map.put("channel_code", SDKSettings.channelId);
        map.put("uid", uid);

        AsyncHttp.doPostAsync(2, "user_health/refresh_limit", map, new ShHttpResponse(null, activity.getString(ResourceUtil.getStringId(activity, "shsdk_underage_limit"))) {
            @Override
            public void onSuccess(int code, String msg) {
                Log.i("SHLog", "onSuccess code=" + code + "---message= " + msg);
                // Only code 0 is parsed; any other code leaves the login callback unnotified and
                // schedules nothing.
                if (code == 0) {
                    try {
                        JSONObject jo_msg = new JSONObject(msg);
                        // A missing "limit" yields "" and counts as not limited; missing numbers
                        // read as 0.
                        String limit = jo_msg.optString("limit", "");    // 是否限制登录true-限制登录，false-放行
                        int online_time_limit = jo_msg.optInt("online_time_limit");    //允许登录的在线时长，单位：s
                        int today_alive = jo_msg.optInt("today_alive");    //已在线时长，单位：s
                        String message = jo_msg.optString("message", "");
                        dialog_msg = message;
                        // Message 1 shows the dialog with the real-name form when isCertification
                        // is "1"; message 0 shows the plain dialog.
                        if ("true".equals(limit)) {
                            if (SDKSettings.isCertification.equals("1")) {
                                mHandler.sendEmptyMessage(1);
                            } else {
                                mHandler.sendEmptyMessage(0);
                            }
                        } else {
                            // isGetLastTime is a global flag that getLastTime sets, so once the
                            // timers have started, later refreshes no longer report the login
                            // result.
                            if (iLoginUnderAge!=null&&!SDKSettings.isGetLastTime){
                                iLoginUnderAge.isLoginLimit(false);
                            }
                            // A zero or missing online_time_limit schedules no timers at all.
                            if (online_time_limit > 0) {
                                getLastTime(online_time_limit, today_alive);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * 获取当前时长，并开始轮询
     */
    private void getLastTime(int online_time_limit, int today_alive) {
        SDKSettings.isGetLastTime = true;
        // "600" seconds matches the ten-minute report interval.
        underAgeAliveRequest.aliveTimer("600", SDKSettings.uid, receiver);
        //获取未成年玩家剩余登录时长
        int lastTime = online_time_limit - today_alive;
        Log.i("SHLog", "lastTime =================== " + lastTime);
        AlarmBroadcastReceiver alarmBroadcastReceiver = new AlarmBroadcastReceiver();
        alarmBroadcastReceiver.setIAlarmBroadcastReceiver(receiver);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        //这里是把一些初始化参数传递给BroadcastReceiver
        intent.putExtra("dialog_msg", dialog_msg);
        // Request code 111 and action "underAgeDialog" differ from the alive alarm, so the two
        // never replace each other, while a later call here replaces the pending timeout.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 111, intent, 0);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (lastTime * 1000) + 2000L, pendingIntent);
    }

    /**
     * 定时弹框回调
     */
    AlarmBroadcastReceiver.IAlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver.IAlarmBroadcastReceiver() {
        @Override
        public void showUnderAgeDialog() {
            Log.i("SHLog", "showUnderAgeDialog");
            if (SDKSettings.isCertification.equals("1")) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void sendAlive() {
            // Always reports a fixed 600 seconds, independent of the "duration" extra on the alarm
            // intent.
            underAgeAliveRequest.requestUderAgeAlive("600", SDKSettings.uid);
        }
    };

    public void showDialog(boolean isRealName, final Activity activity) {
        if (underAgeAliveRequest != null) {
            // Once the limit dialog is up, periodic alive reports stop.
            underAgeAliveRequest.cancelAlarm();
        }
        if (isRealName) {
            dialog.setRealDialogView(activity);
        }
        dialog.setMessage(dialog_msg);
        // Nothing is shown on a finishing activity, but the message and listener are still set.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        dialog.setOnMyDialogClickListener(new UnderAgeDialog.OnMyDialogClickListener() {
            @Override
            public void onConfirmClick(Dialog dialog) {
                IdCertificationView idCertificationView = new IdCertificationView(activity);
                idCertificationView.setForceView();
                idCertificationView.setiLoginUnderAge(new IdCertificationBtn() {
                    @Override
                    public void onSuccess() {
                        //认证成功后重新查询防沉迷限制
                        Log.i("SHLog", "不调登录回调");
                        // A fresh instance with its own handler and dialog repeats the query; the
                        // forwarded callback is only notified if isGetLastTime is still false.
                        UnderAgeRequest underAgeRequest = new UnderAgeRequest(activity);
                        underAgeRequest.requestShowUnderAgeView(SDKSettings.uid, iLoginUnderAge);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                // Declining ends the activity and then terminates the whole process.
                activity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * Maps message 0 to the plain dialog and 1 to the real-name dialog; other codes are ignored,
     * as is everything while activity is null.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        //弹框不需要填写实名认证信息
                        showDialog(false, activity);
                        break;
                    case 1:
                        //弹框需要填写实名认证信息
                        showDialog(true, activity);
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
