/*
 * Main Unity activity: once the Unity player exists, it registers itself with AppManager. After a
 * location permission request, it sends the device location to Unity, but only when both coarse
 * and fine location were granted.
 */
package com.unity3d.player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.selvinor.plugin.AppManager;
import com.selvinor.plugin.DeviceUtil;
import com.selvinor.plugin.TConsole;
import com.selvinor.plugin.UnityHelper;

public class PencilMainActivity extends PencilUnityPlayerActivity {
    private static int REQUEST_PERMISSION_LOCATION = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the superclass created no Unity player, setup stops here and this activity is not
        // registered with AppManager.
        if (mUnityPlayer == null)
            return;

        AppManager.SetActivity(this);
        TConsole.V("PencilMainActivity____ onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TConsole.V("PencilMainActivity____ onDestroy");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_PERMISSION_LOCATION) {
            // ret counts the granted location permissions, with coarse and fine each adding 1. For
            // example, coarse granted but fine denied gives 1, and nothing is sent.
            int ret = 0;
            for (int i = 0; i < permissions.length; i++) {
                Log.d("aaa", "onRequestPermissionsResult null ");
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                        ret += 1;
                    }
                }
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                        ret += 1;
                    }
                }
            }
            if (ret == 2) {
                String code = DeviceUtil.GetLocation(this);

                // Unity receives the number 1, a pipe, then the location text.
                UnityHelper.Call(1 + "|" + code);
            }
        }
    }
}
