/*
 * Static state and bridge calls shared between a web page, DoiWebActivity and Unity. Setters store
 * the user id, user type and attribution id, status and map data in public static fields that the
 * getters and other classes read. The event methods record the last event and then forward it to
 * the registered IDoiCall on the Activity's UI thread. Events raised before SetUnityCallObj only
 * update lastEventName and lastEventValue. OpenUrl starts DoiWebActivity with the URL in the "url"
 * extra.
 */
package com.selvinor.plugin;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.DoiWebActivity;

public class DoiWeb {
    public static String lastEventName = "";
    public static String lastEventValue = "";
    public static String userId = "";
    public static String userType = "";
    public static IDoiCall callUnityObj;
    public static String afId = "";
    /**
     * Starts as "Organic"; SetAttr(1) switches it to "Non-organic", and no method here switches it
     * back.
     */
    public static String afStatus = "Organic";
    public static String afMapData = "";


    public static void SetUnityCallObj(IDoiCall unityCallObj) {
        TConsole.LogWeb("Set SetUnityCallObj " + unityCallObj);
        callUnityObj = unityCallObj;
    }

    public static void SetAttr(int type){
        TConsole.LogWeb("Set SetAttr " + type);
        if (type == 1) {
            afStatus = "Non-organic";
        }
    }

    public static String GetDoiUserId() {
        return userId;
    }

    public static String GetDoiUserType() {
        return userType;
    }

    /**
     * Before GetGAID has finished, this returns the Android id, which may be the string "null".
     */
    public static String GetGaid() {
        String gaid = DeviceUtil.androidGaid;
        if (gaid.isEmpty()) {
            gaid = DeviceUtil.GetAndroidId();
        }
        return gaid;
    }

    public static void SetUserId(Activity activity, String id) {
        TConsole.LogWeb("Set SetUserId " + id);
        userId = id;
        // Also forwards the id to the callback, so activity must not be null.
        SetAfCustomUserId(activity, id);
    }

    public static void SetUserType(String uType) {
        TConsole.LogWeb("Set SetUserType " + uType);
        userType = uType;
    }

    public static void SetAfId(String uAfId) {
        TConsole.LogWeb("Set AfId " + uAfId);
        afId = uAfId;
    }

    public static void SetAfMapData(String mapData) {
        TConsole.LogWeb("Set Af Map " + mapData);
        afMapData = mapData;
    }

    public static void TrackEvent(Activity activity, final String eventName) {
        TConsole.LogWeb("TrackEvent " + eventName);
        // Recorded right away on the calling thread, while the callback runs later on the UI
        // thread; a null activity throws here, whereas JsCallUnity returns early.
        lastEventName = eventName;

        activity.runOnUiThread ( new Runnable () {
            public void run(){
                if (callUnityObj != null) {
                    callUnityObj.OnCallUnity(eventName);
                }
            }
        });
    }

    public static void JsCallUnity(Activity activity, final String eventName, final String params) {
        TConsole.LogWeb("JsCallUnity " + eventName);
        if (activity == null) {
            return;
        }
        lastEventName = eventName;
        lastEventValue = params;

        activity.runOnUiThread ( new Runnable () {
            public void run(){
                if (callUnityObj != null) {
                    callUnityObj.JsCallUnity(eventName, params);
                }
            }
        });
    }

    public static void SetAfCustomUserId(Activity activity, final String id) {
        TConsole.LogWeb("SetAfCustomUserId " + id);
        activity.runOnUiThread ( new Runnable () {
            public void run() {
                if (callUnityObj != null) {
                    callUnityObj.SetAfUserId(id);
                }
            }
        });
    }

    public static void OpenUrl(String url) {
        TConsole.LogWeb("Open Url " + url);
        // AppManager's current Activity serves both as the Intent's context and as the launcher.
        Intent intent = new Intent(AppManager.GetActivity(), DoiWebActivity.class);
        intent.putExtra("url", url);
        AppManager.GetActivity().startActivity(intent);
    }
}
