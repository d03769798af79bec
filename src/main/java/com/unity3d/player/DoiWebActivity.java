/*
 * Shows a full-screen WebView on the URL passed in the intent's "url" extra, and lets that page
 * talk to the app through a JavaScript object named "android". JsClass receives the page's calls.
 * It forwards each key and value to DoiWeb, answers lookups for device and tracking values, and
 * carries out commands such as rotating, keeping the screen on, opening an outside link or
 * closing. DoiWebViewClient keeps navigation on the starting URL's host inside the view and sends
 * other hosts to outside apps. The WebView and its settings are held in static fields, and
 * CloseWebView sets the view to null, so a second close is skipped.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvinor.plugin.AppManager;
import com.selvinor.plugin.DeviceUtil;
import com.selvinor.plugin.DoiWeb;
import com.selvinor.plugin.R;
import com.selvinor.plugin.TConsole;

import org.json.JSONException;
import org.json.JSONObject;

public class DoiWebActivity extends Activity {
    /**
     * Static, so it is shared by every instance of this activity; CloseWebView sets it back to
     * null after destroying it.
     */
    private static WebView mWebView;
    private static WebSettings mWebSettings;
    private PencilMainActivity mMainActivity;
    public DoiWebActivity doiActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and the fullscreen flag are set before setContentView, because
        // window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        doiActivity = this;


        TConsole.LogWeb("DoiWebActivity Start");

        setContentView(R.layout.activity_doi_web);

        mWebView = findViewById(R.id.webView1);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new DoiWebViewClient());

        mWebSettings = mWebView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        // Wide viewport together with overview mode makes the page follow its viewport meta tag
        // and zoom out to fit the screen width.
        mWebSettings.setUseWideViewPort(true);//viewport
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        // The bridge gets the activity held by AppManager for the DoiWeb calls, and this activity
        // for window and orientation changes; the page reaches it as window.android.
        mWebView.addJavascriptInterface(new JsClass(AppManager.GetActivity(), this), "android");

        // DoiWebViewClient reads this same extra again to decide which host stays inside the view.
        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        CloseWebView();
        super.onDestroy();
    }

    /**
     * Called both from onDestroy and from the CLOSE_WEB command; after the first run mWebView is
     * null, so the second call does nothing.
     */
    private void CloseWebView(){
        if (mWebView != null) {
            // Detach from the parent before destroying the WebView
            mWebView.clearHistory();

            ViewGroup parent = (ViewGroup) mWebView.getParent();
            parent.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    // 处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when no history is left does the default
        // handling take over and leave the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The page can call only the methods marked with JavascriptInterface, and they run on a
     * WebView background thread, not the UI thread.
     */
    private class JsClass {
        private Activity mMainActivity;
        private DoiWebActivity mWebActivity;
        public JsClass(Activity activity, DoiWebActivity webActivity){
            mMainActivity = activity;
            mWebActivity = webActivity;
        }

        @JavascriptInterface
        public  String JavaBreakRequest(String key, String value) {
            TConsole.LogWeb("JavaBreakRequest Receive==KEY[" + key + "], Value[" + value + "]");
            return HandleJsResult(key, value);
        }

        /**
         * Behaves exactly like JavaBreakRequest; only the log text differs.
         */
        @JavascriptInterface
        public  String WinnerCall(String key, String value) {
            TConsole.LogWeb("WinnerCall Receive==KEY[" + key + "], Value[" + value + "]");
            return HandleJsResult(key, value);
        }

        /**
         * Every call is first passed to DoiWeb.JsCallUnity, and any exception there is ignored so
         * the local handling still runs. Lookup keys (GAID, SIMCODE, AFID, AFSTATE, VERSION_CODE,
         * GETAFDATA) return a value. The other keys act and return an empty string, and so does an
         * unknown key.
         */
        public  String HandleJsResult(String key, String value){
            try {
                DoiWeb.JsCallUnity(mMainActivity, key, value);
            }catch (Exception e){

            }
            String res = "";

            if(key.equals("GAID")){
                // When no advertising ID has been stored (an empty string), the Android ID is
                // returned instead.
                res = DeviceUtil.androidGaid.isEmpty() ? DeviceUtil.GetAndroidId() : DeviceUtil.androidGaid;
                TConsole.LogWeb("Js Get GAID: " + res);
            }else if(key.equals("SIMCODE")){
                // Appending "" turns the returned value into its text form for the page.
                res = DeviceUtil.GetSimCode() + "";
                TConsole.LogWeb("Js Get SIMCODE: " + res);
            }else if(key.equals("AFID")){
                res = DoiWeb.afId + "";
                TConsole.LogWeb("Js Get AFID: " + res);
            }else if(key.equals("AFSTATE")){
                res = DoiWeb.afStatus;
                TConsole.LogWeb("Js Get AFSTATE: " + res);
            }else if(key.equals("VERSION_CODE")){
                res = DeviceUtil.GetVersionCode() + "";
                TConsole.LogWeb("Js Get VERSION_CODE: " + res);
            }else if(key.equals("USER_ID")){
                DoiWeb.SetUserId(mMainActivity, value);
                TConsole.LogWeb("Js Set USER_ID: " + value);
            }else if(key.equals("DOT_EVENT")){
                TConsole.LogWeb("Js AF_EVENT: " + value);
                 DoiWeb.TrackEvent(mMainActivity, value);
            }else if(key.equals("USER_TYPE")){
                DoiWeb.SetUserType(value);
                TConsole.LogWeb("Js Set USER_TYPE: " + value);
            }else if(key.equals("CHANGE_ORITATION")){
                TConsole.LogWeb("Js Set CHANGE_ORITATION: " + value);
                // Only "landscape", in any letter case, rotates to landscape; any other value
                // gives portrait.
                if(value.equalsIgnoreCase("LANDSCAPE")){
                    mWebActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    mWebActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }else if(key.equals("KEEP_SCREEN_OPEN")){
                TConsole.LogWeb("Js Set KEEP_SCREEN_OPEN: " + value);
                // Window flags are changed on the UI thread, so the change is posted there; the
                // value passed with this key is not read.
                mWebActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }else if(key.equals("OPEN_URL")){
                TConsole.LogWeb("Js OPEN_URL: " + value);
                OpenOutUrl(value);
            }else if(key.equals("CLOSE_WEB")){
                // Closing is posted to the UI thread. The WebView is torn down before finish(), so
                // when onDestroy later calls CloseWebView it finds the view already null.
                mWebActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebActivity.CloseWebView();
                        mWebActivity.finish();
                    }
                });

            }else if(key.equals("GETAFDATA")){
                try {
                    // afMapData is parsed as JSON and written back out as a compact string; if
                    // parsing fails, the empty result is returned.
                    res = new JSONObject(DoiWeb.afMapData).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return res;
        }

        /**
         * Hands the URL to whichever app handles ACTION_VIEW for it, such as a browser.
         */
        private void OpenOutUrl(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            startActivity(intent);
        }
    }

    private class DoiWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TConsole.LogWeb("Web shouldOverrideUrlLoading");
            // Only the page's own site stays here, with the bridge; any other opens outside.
            Uri uri = Uri.parse(url);
            // Hosts are compared rather than full URLs, so any path on the starting site loads
            // here. TextUtils.equals also counts two null hosts as equal. Returning false lets the
            // WebView load the page itself.
            if (TextUtils.equals(uri.getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost())) {
                return false;
            }
            try {
                // Other hosts go to an outside app. If no app can open the link, the failure is
                // only logged, and returning true still cancels the load.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                TConsole.LogWeb("No app opens " + url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The base class forwards this newer overload to the string version above, so the host
            // check also applies on newer Android versions.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            TConsole.LogWeb("Web onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TConsole.LogWeb("Web onPageFinished");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
