/*
 * Base for Robolectric tests that run the SDK's HTTP calls against a local SdkServer. Each test
 * gets a fresh server and a started Activity. The shared static SDKSettings is reset so no test
 * sees another test's values. await lets background request threads finish while it delivers their
 * main-thread callbacks.
 */
package com.dornebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dornebex.util.SDKSettings;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/** A game's Activity with the SDK set up against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkServerTest {
    protected SdkServer server;
    protected Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        // Each server binds a newly chosen port, so the SDK is pointed at this test's own address.
        SDKSettings.url = server.url();
        SDKSettings.channelId = "1";
        SDKSettings.gameId = "7";
        SDKSettings.system = "android";
        SDKSettings.uid = "u1";
        SDKSettings.isCertification = "0";
        SDKSettings.isGetLastTime = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the answers of the background requests make done true. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 seconds. idle() runs the callbacks AsyncHttp
        // posted to the main looper, without which done would never change.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
