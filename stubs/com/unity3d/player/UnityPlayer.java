package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's UnityPlayer: the engine is not rebuilt. It is a plain view for the
 * activity, and UnitySendMessage writes what the game object would receive to the log.
 */
public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity delivers it.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
