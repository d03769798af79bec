/*
 * Each test launches the game activity and registers a recording UnityScripts as the Unity
 * callback. It then opens a URL, builds the page activity from the intent the game started, and
 * takes the object registered as "android" on its WebView. js() calls a two-string bridge method
 * by reflection on a new thread and blocks for its return value. Work the bridge posts to the main
 * looper runs only when runUiThread idles it, so checks on Unity calls or window state come after
 * that call. DoiWeb's static values set by the test are read back through the bridge.
 */
package com.unity3d.player;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.selvinor.plugin.DeviceUtil;
import com.selvinor.plugin.DoiWeb;
import com.selvinor.plugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

/** Drives the JavaScript bridge as the page does: from a thread of its own. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final UnityScripts unity = new UnityScripts();
    private PencilMainActivity game;
    private DoiWebActivity page;
    private Object bridge;

    @Before
    public void openPage() {
        game = Robolectric.buildActivity(PencilMainActivity.class).setup().get();
        DoiWeb.SetUnityCallObj(unity);
        DoiWeb.OpenUrl("https://example.org/page");
        // The page is built from the very intent OpenUrl started, so it receives whatever extras
        // that intent carries.
        page = Robolectric.buildActivity(DoiWebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        bridge = shadowOf((WebView) page.findViewById(R.id.webView1)).getJavascriptInterface("android");
    }

    private String js(String method, final String key, final String value) throws Exception {
        final Method call = bridge.getClass().getMethod(method, String.class, String.class);
        call.setAccessible(true);
        FutureTask<Object> task = new FutureTask<Object>(() -> call.invoke(bridge, key, value));
        new Thread(task).start();
        // get blocks until the bridge method returns; an exception from it surfaces wrapped in an
        // ExecutionException.
        return (String) task.get();
    }

    private static void runUiThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attributionAndUserStateAreReadBack() throws Exception {
        DoiWeb.SetAfMapData("");
        // Empty attribution data reads back as an empty string, not null.
        assertEquals("", js("WinnerCall", "GETAFDATA", ""));
        DoiWeb.SetAttr(1);
        DoiWeb.SetAfId("af-42");
        DoiWeb.SetAfMapData("{\"media_source\":\"ads\"}");
        DoiWeb.SetUserType("vip");
        // With attr set to 1, the AFSTATE answer is "Non-organic".
        assertEquals("Non-organic", js("WinnerCall", "AFSTATE", ""));
        assertEquals("af-42", js("JavaBreakRequest", "AFID", ""));
        assertEquals("{\"media_source\":\"ads\"}", js("WinnerCall", "GETAFDATA", ""));
        assertEquals("vip", DoiWeb.GetDoiUserType());
    }

    @Test
    public void questionsAreAnsweredAndReachUnity() throws Exception {
        DeviceUtil.androidGaid = "gaid-1";
        shadowOf(game.getSystemService(TelephonyManager.class)).setNetworkOperator("46001");
        // Each question answers synchronously and also queues a JsCallUnity with the caller's
        // value as params; those calls appear only after runUiThread, in call order.
        assertEquals("gaid-1", js("WinnerCall", "GAID", "q1"));
        assertEquals("46001", js("JavaBreakRequest", "SIMCODE", "q2"));
        // "2" is the same version code that DeviceTest asserts.
        assertEquals("2", js("WinnerCall", "VERSION_CODE", "q3"));
        runUiThread();
        assertEquals(asList("JsCallUnity(GAID, q1)", "JsCallUnity(SIMCODE, q2)", "JsCallUnity(VERSION_CODE, q3)"), unity.calls);
    }

    @Test
    public void reportsReachUnityWithTheirOwnValues() throws Exception {
        // USER_ID also goes to SetAfUserId and is stored, so the last one, u-8, wins. DOT_EVENT
        // reaches OnCallUnity through either bridge method, while USER_TYPE only gets a
        // JsCallUnity.
        js("WinnerCall", "USER_ID", "u-7");
        js("WinnerCall", "DOT_EVENT", "a");
        js("JavaBreakRequest", "DOT_EVENT", "b");
        js("WinnerCall", "USER_TYPE", "payer");
        js("WinnerCall", "USER_ID", "u-8");
        runUiThread();
        assertEquals("u-8", DoiWeb.GetDoiUserId());
        assertEquals("payer", DoiWeb.GetDoiUserType());
        assertEquals(asList("JsCallUnity(USER_ID, u-7)", "SetAfUserId(u-7)", "JsCallUnity(DOT_EVENT, a)", "OnCallUnity(a)",
                "JsCallUnity(DOT_EVENT, b)", "OnCallUnity(b)", "JsCallUnity(USER_TYPE, payer)",
                "JsCallUnity(USER_ID, u-8)", "SetAfUserId(u-8)"), unity.calls);
    }

    @Test
    public void screenIsControlledFromThePage() throws Exception {
        js("WinnerCall", "CHANGE_ORITATION", "landscape");
        // Orientation is applied before the looper is idled, so it takes effect during the bridge
        // call itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        js("WinnerCall", "CHANGE_ORITATION", "sideways");
        // An unrecognised value such as "sideways" gives portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        js("WinnerCall", "KEEP_SCREEN_OPEN", "");
        js("WinnerCall", "OPEN_URL", "https://example.org/out");
        runUiThread();
        // The keep-screen-on flag is visible only after the queued work has run.
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Intent out = shadowOf(page).getNextStartedActivity();
        // OPEN_URL leaves the page through an ACTION_VIEW intent for the given URL.
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/out", out.getDataString());
        js("WinnerCall", "CLOSE_WEB", "");
        runUiThread();
        // CLOSE_WEB finishes the page once the main looper has run.
        assertTrue(page.isFinishing());
    }
}
