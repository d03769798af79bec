package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's Unity player activity: it creates the Unity player and shows it as its content.
 */
public class PencilUnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        // The player fills the content, and tests find it as the content's first child.
        setContentView(mUnityPlayer);
    }
}
