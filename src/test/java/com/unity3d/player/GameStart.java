/*
 * Runs the startup path end to end for manual use. It launches the game, registers a printing
 * Unity callback, offers the advertising-id service, then starts GetGAID and opens the URL from
 * the url system property. Finally it builds the page, waits for Unity's first message and prints
 * what the WebView loaded.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selvinor.plugin.DeviceUtil;
import com.selvinor.plugin.DoiWeb;
import com.selvinor.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, Android's host here: mvn test -Dtest=GameStart -Durl=...
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        // Sends log output to the console so Unity messages and plugin logs can be seen.
        ShadowLog.stream = System.out;
        PencilMainActivity game = Robolectric.buildActivity(PencilMainActivity.class).setup().get();
        DoiWeb.SetUnityCallObj(new UnityScripts());
        // Must come before GetGAID, or the bind finds no service.
        UnityScripts.offerAdIdService();
        DeviceUtil.GetGAID();
        DoiWeb.OpenUrl(System.getProperty("url"));
        DoiWebActivity page = Robolectric.buildActivity(DoiWebActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        UnityScripts.awaitUnityMessage();
        WebView webView = page.findViewById(R.id.webView1);
        System.out.println("WebView loaded " + shadowOf(webView).getLastLoadedUrl());
    }
}
