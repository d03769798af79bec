/*
 * Checks startup, delivery of the advertising id, and the page activity. launch builds and fully
 * starts a fresh game activity for each test. When the ad-id service is offered, GetGAID sends
 * Unity a cmd-2 message carrying the id and stores it for DoiWeb.GetGaid. When that action is
 * unbindable, no Unity message arrives within the wait and the Android id is stored instead. The
 * page test checks the full-screen window, the loaded URL, the JavaScript bridge, link handling
 * and the back key.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvinor.plugin.AppManager;
import com.selvinor.plugin.DeviceUtil;
import com.selvinor.plugin.DoiWeb;
import com.selvinor.plugin.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private static PencilMainActivity launch() {
        return Robolectric.buildActivity(PencilMainActivity.class).setup().get();
    }

    @Test
    public void startShowsTheUnityPlayer() {
        PencilMainActivity game = launch();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The Unity player is the first child of the content view.
        assertSame(game.mUnityPlayer, content.getChildAt(0));
        assertSame(game, AppManager.GetActivity());
        // The first TT_Android log line is the onCreate message.
        assertEquals("TT_AndroidPencilMainActivity____ onCreate", ShadowLog.getLogsForTag("TT_Android").get(0).msg);
    }

    @Test
    public void gaidReachesUnity() throws Exception {
        launch();
        String id = UnityScripts.offerAdIdService().id;
        DeviceUtil.GetGAID();
        // The id arrives asynchronously, so the main looper is run until Unity logs something.
        UnityScripts.awaitUnityMessage();
        JSONObject json = new JSONObject(UnityScripts.receivedData());
        assertEquals(2, json.getInt("cmd"));
        assertEquals(0, json.getInt("result"));
        assertEquals(id, json.getString("gaid"));
        assertEquals(id, DoiWeb.GetGaid());
    }

    @Test
    public void withoutTheAdIdServiceGaidFallsBackToTheAndroidId() throws Exception {
        PencilMainActivity game = launch();
        Settings.System.putString(game.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3");
        // Makes bindService fail for the advertising-id action, so the id lookup throws before any
        // wait.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // androidGaid is static and keeps values set by other tests, so it is cleared first.
        DeviceUtil.androidGaid = "";
        DeviceUtil.GetGAID();
        // awaitUnityMessage gives up after its five seconds; an empty list means this path sends
        // Unity nothing.
        assertTrue(UnityScripts.awaitUnityMessage().isEmpty());
        assertEquals("a1b2c3", DoiWeb.GetGaid());
    }

    @Test
    public void openUrlShowsThePageWithTheBridge() {
        PencilMainActivity game = launch();
        DoiWeb.OpenUrl("https://example.org/page");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(DoiWebActivity.class.getName(), intent.getComponent().getClassName());
        DoiWebActivity page = Robolectric.buildActivity(DoiWebActivity.class, intent).setup().get();
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        WebView webView = page.findViewById(R.id.webView1);
        assertEquals("https://example.org/page", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL on the page's own host stays in the WebView (false); another host is consumed and
        // handed to a newly started activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"));
        assertEquals("https://other.example/", shadowOf(page).getNextStartedActivity().getDataString());

        shadowOf(webView).setCanGoBack(true);
        // With history available, back goes back inside the WebView and the key is consumed.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // Without history, a full down-and-up back press finishes the page.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
