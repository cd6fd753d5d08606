/*
 * Posts a form-encoded request to SDKSettings.url plus a path on a new thread, and hands the
 * result back on the main thread. post builds the body, opens a fresh connection for each attempt
 * and retries only on ConnectException. doPostAsync reads "code" and "msg" from the JSON reply and
 * calls onSuccess. Any exception, including a reply without an integer code, leads to onError with
 * -1 instead.
 */
package com.dornebex.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class AsyncHttp {
    /**
     * Bound to the main looper so response callbacks may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void doPostAsync(final int retry, final String path, final HashMap<String, String> params,
                                   final ShHttpResponse response) {
        new Thread(() -> {
            try {
                JSONObject jo = new JSONObject(post(retry, path, params));
                int code = jo.getInt("code");
                // An absent msg becomes an empty string rather than an error.
                String msg = jo.optString("msg");
                MAIN.post(() -> response.onSuccess(code, msg));
            } catch (Exception e) {
                SHLog.e("post " + path + " failed: " + e);
                MAIN.post(() -> response.onError(-1, e.toString()));
            }
        }).start();
    }

    private static String post(int retry, String path, HashMap<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Keys and values are URL-encoded and joined as a=1&b=2, in HashMap iteration order. A
        // null value is sent as an empty value.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(Utils.toURLEncoded(e.getKey())).append('=').append(Utils.toURLEncoded(e.getValue()));
        }
        // With retry 2, attempts i=0 and i=1 may fail to connect and loop again; a failure at i=2
        // is rethrown. Any other IOException, such as a read timeout or an HTTP error status, ends
        // the loop at once.
        for (int i = 0; ; i++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(SDKSettings.url + path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                    // The \A delimiter reads the whole stream as one token. An empty body makes
                    // next() throw NoSuchElementException, which doPostAsync also turns into
                    // onError.
                    return in.useDelimiter("\\A").next();
                }
            } catch (ConnectException e) {
                if (i >= retry) {
                    throw e;
                }
            }
        }
    }
}
