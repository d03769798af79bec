package com.unity3d.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.selvinor.plugin.IDoiCall;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Unity scripts' and the host's part: an IDoiCall that records and prints each call it
 * gets, and the device's advertising-id service.
 */
public class UnityScripts implements IDoiCall {
    public final List<String> calls = new ArrayList<String>();

    private void record(String call) {
        calls.add(call);
        System.out.println("IDoiCall." + call);
    }

    public void OnCallUnity(String eventId) { record("OnCallUnity(" + eventId + ")"); }
    public void JsCallUnity(String eventId, String params) { record("JsCallUnity(" + eventId + ", " + params + ")"); }
    public void SetAfUserId(String id) { record("SetAfUserId(" + id + ")"); }

    /**
     * Answers the exact intent AdvertisingIdClient binds with, action and package, so call it
     * before GetGAID. The returned service carries the id to expect.
     */
    public static AdvertisingIdService offerAdIdService() {
        AdvertisingIdService service = new AdvertisingIdService();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        return service;
    }

    /** Runs the main looper until Unity has received a message, or five seconds pass. */
    public static List<ShadowLog.LogItem> awaitUnityMessage() throws InterruptedException {
        // 500 rounds with a 10 ms sleep take at least five seconds, and each round runs work
        // posted to the main looper. Gives an empty list on timeout.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowLog.getLogsForTag("Unity");
    }

    /** The data of the first message that Unity's TiMoonGo.OnReceiveAndroidData received. */
    public static String receivedData() {
        // Fails with IndexOutOfBoundsException when Unity got no message. Only the first message
        // is read.
        String message = ShadowLog.getLogsForTag("Unity").get(0).msg;
        assertTrue(message, message.startsWith("TiMoonGo.OnReceiveAndroidData(") && message.endsWith(")"));
        return message.substring("TiMoonGo.OnReceiveAndroidData(".length(), message.length() - 1);
    }
}
