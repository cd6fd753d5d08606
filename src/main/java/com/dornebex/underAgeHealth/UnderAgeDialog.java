/*
 * Non-cancelable alert with an exit button, plus a certify button that only setRealDialogView
 * adds. Each button passes the dialog itself to the listener. Set the listener before a button can
 * be clicked, as both call it directly.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.dornebex.util.ResourceUtil;

public class UnderAgeDialog extends AlertDialog {
    private OnMyDialogClickListener listener;

    public UnderAgeDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setButton(BUTTON_NEGATIVE, activity.getString(ResourceUtil.getStringId(activity, "shsdk_underage_exit")),
                (d, which) -> listener.onCancelClick(this));
    }

    /**
     * Call this before show(): AlertDialog builds its buttons when it is created, so a button set
     * later does not appear.
     */
    public void setRealDialogView(Activity activity) {
        setButton(BUTTON_POSITIVE, activity.getString(ResourceUtil.getStringId(activity, "shsdk_underage_certify")),
                (d, which) -> listener.onConfirmClick(this));
    }

    public void setOnMyDialogClickListener(OnMyDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnMyDialogClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
