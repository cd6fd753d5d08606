package third.sdk;

import android.app.Activity;

import com.dornebex.util.SHLog;
import com.third.base.SdkCallback;

/**
 * Stand-in for the channel SDK, which is not to be had here: it logs the role it is handed.
 */
public class ThirdSDK {
    private static final ThirdSDK INSTANCE = new ThirdSDK();

    public static ThirdSDK getInstance() {
        return INSTANCE;
    }

    public void SDKUploadInfo(Activity activity, SdkCallback callback, String json) {
        SHLog.i("ThirdSDK SDKUploadInfo " + json);
    }
}
