/*
 * Builds and at once shows a dialog asking for a real name and an ID card number, and posts them
 * to the server's user_health/certification path. The positive button is rewired after show(), so
 * a click runs submit without closing the dialog. Only a server answer with code 0 dismisses it,
 * sets SDKSettings.isCertification to "1" and calls the listener's onSuccess. The listener must be
 * set before either button is used, because the cancel handler and the success path both call it
 * directly.
 */
package com.dornebex.certification;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.util.HashMap;

public class IdCertificationView {
    private final Activity activity;
    private final AlertDialog dialog;
    private final EditText nameText;
    private final EditText idText;
    private IdCertificationBtn idCertificationBtn;

    public IdCertificationView(Activity activity) {
        this.activity = activity;
        nameText = new EditText(activity);
        nameText.setHint(text("shsdk_cert_name"));
        idText = new EditText(activity);
        idText.setHint(text("shsdk_cert_id"));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameText);
        layout.addView(idText);
        // The null positive listener keeps the button in place. The real handler is set after
        // show() because getButton gives null until the dialog is created, and a listener set
        // straight on the button does not dismiss the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(text("shsdk_cert_title"))
                .setView(layout)
                .setPositiveButton(text("shsdk_cert_submit"), null)
                .setNegativeButton(text("shsdk_cert_cancel"), (d, which) -> idCertificationBtn.onCancelClick())
                .show();
        //stays open when a field is empty
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> submit());
    }

    /**
     * Makes certification mandatory: back and outside touches no longer dismiss the dialog, and
     * the cancel button is hidden. Call it after construction, when the buttons already exist.
     */
    public void setForceView() {
        dialog.setCancelable(false);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    public void setiLoginUnderAge(IdCertificationBtn idCertificationBtn) {
        this.idCertificationBtn = idCertificationBtn;
    }

    private void submit() {
        String realName = nameText.getText().toString().trim();
        String idCard = idText.getText().toString().trim();
        // Both values are trimmed first, so input of only spaces counts as empty: the toast shows
        // and nothing is sent.
        if (Utils.judgeStrNull(realName) || Utils.judgeStrNull(idCard)) {
            ToastUtil.show(activity, text("shsdk_cert_empty"));
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("package_code", SDKSettings.package_code);
        map.put("uid", SDKSettings.uid);
        map.put("real_name", realName);
        map.put("id_card", idCard);
        // A retry of 2 allows up to three connection attempts. AsyncHttp delivers these callbacks
        // on the main thread, so the dialog and toasts may be touched directly.
        AsyncHttp.doPostAsync(2, "user_health/certification", map, new ShHttpResponse(null, text("shsdk_upload_ing")) {
            @Override
            public void onSuccess(int code, String msg) {
                // A non-zero code keeps the dialog open and shows the server's msg, so the user
                // can correct the input and submit again.
                if (code == 0) {
                    SDKSettings.isCertification = "1";
                    dialog.dismiss();
                    idCertificationBtn.onSuccess();
                } else {
                    ToastUtil.show(activity, msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Network and parse failures arrive here with code -1 and the exception text as
                // msg, and the dialog stays open.
                ToastUtil.show(activity, msg);
            }
        });
    }

    /**
     * getIdentifier gives 0 for a name with no string resource, and getString throws for that id.
     */
    private String text(String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }
}
