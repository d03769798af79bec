package com.selvinor.plugin;

import android.app.Activity;
import android.app.Application;

/**
 * Holds the running game activity, which the plugin uses as its context.
 */
public class AppManager {
    private static Activity activity;

    public static void SetActivity(Activity gameActivity) {
        activity = gameActivity;
    }

    public static Activity GetActivity() {
        return activity;
    }

    /**
     * Throws NullPointerException until SetActivity has been given an activity.
     */
    public static Application GetApplication() {
        return activity.getApplication();
    }
}
