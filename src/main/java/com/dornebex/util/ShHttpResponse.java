/*
 * Callback for AsyncHttp.doPostAsync, run on the main thread: onSuccess gets the reply's code and
 * msg, onError gets -1.
 */
package com.dornebex.util;

import android.content.Context;

public abstract class ShHttpResponse {
    protected Context context;
    protected String message;

    public ShHttpResponse(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public abstract void onSuccess(int code, String msg);

    public abstract void onError(int code, String msg);
}
