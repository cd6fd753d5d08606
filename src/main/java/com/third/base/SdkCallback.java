/*
 * Receives the result of a role info upload: a success flag and a message.
 */
package com.third.base;

public interface SdkCallback {
    void onUploadInfoCallback(boolean success, String msg);
}
