/*
 * Each test launches the game activity, sets device state through Robolectric shadows, and checks
 * what DeviceUtil or UnityHelper report. The location test calls StartLocation before any
 * permission is held, which requests both location permissions with code 1. It then grants them,
 * enables only GPS with a known fix, and feeds the grant back through the activity's
 * onRequestPermissionsResult; the fix arrives at Unity as "1|" followed by JSON. The last test
 * checks that a UnityMessage reaches Unity intact and that the shared instance comes back reset.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selvinor.plugin.DeviceUtil;
import com.selvinor.plugin.UnityHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private PencilMainActivity game;

    @Before
    public void launch() {
        game = Robolectric.buildActivity(PencilMainActivity.class).setup().get();
    }

    @Test
    public void locationIsRequestedThenSentToUnity() throws Exception {
        // Without permission the call returns an empty string and requests permissions instead of
        // a location.
        assertEquals("", DeviceUtil.StartLocation());
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        String[] both = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(both, request.requestedPermissions);

        shadowOf(game.getApplication()).grantPermissions(both);
        LocationManager locationManager = game.getSystemService(LocationManager.class);
        // With the network provider off and GPS on, the JSON is expected to name "gps" as its
        // provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // No looper idling follows, so the Unity message must be sent within this call.
        game.onRequestPermissionsResult(1, both, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        String data = UnityScripts.receivedData();
        assertTrue(data.startsWith("1|"));
        // substring(2) drops the two characters "1|" and leaves the JSON object.
        JSONObject location = new JSONObject(data.substring(2));
        assertEquals(31.5, location.getDouble("lat"), 0);
        assertEquals(121.25, location.getDouble("lng"), 0);
        assertEquals("gps", location.getString("location_provider"));
    }

    @Test
    public void simAndVpnChecks() {
        ShadowTelephonyManager telephony = shadowOf(game.getSystemService(TelephonyManager.class));
        telephony.setNetworkOperator("46001");
        assertEquals(46001, DeviceUtil.GetSimCode());
        telephony.setNetworkOperator("460");
        // A five-character operator string parses to its number, 46001, while the three-character
        // "460" yields -1.
        assertEquals(-1, DeviceUtil.GetSimCode());
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceUtil.HasSimCard());
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(DeviceUtil.HasSimCard());

        assertFalse(DeviceUtil.IsDeviceVPNType());
        shadowOf(game.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_VPN,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true,
                        NetworkInfo.State.CONNECTED));
        // A connected TYPE_VPN network turns the VPN check from false to true.
        assertTrue(DeviceUtil.IsDeviceVPNType());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void deviceAndAppDetails() {
        assertEquals(2, DeviceUtil.GetVersionCode());
        assertEquals("1.0.2", DeviceUtil.GetVersionName());
        assertEquals("com.zensatec.slots.winner", DeviceUtil.GetBundleID());
        assertEquals("fr-CA", DeviceUtil.GetLanguage());
    }

    @Test
    public void deviceIdentifiers() {
        String uuid = DeviceUtil.GetUUID();
        assertTrue(uuid.matches("[0-9A-F]{32}"));
        // 32 uppercase hex characters, identical on a second call, so the value is stable within
        // the process.
        assertEquals(uuid, DeviceUtil.GetUUID());
        // Expected to be "35" followed by 13 digits, 15 digits in all.
        assertTrue(DeviceUtil.GetPesudoUniqueID().matches("35[0-9]{13}"));
    }

    @Test
    public void unityMessageIsReadOnceAndDelivered() throws Exception {
        UnityHelper.UnityMessage message = UnityHelper.UnityMessage.Instance();
        message.cmd = UnityHelper.kAttribute;
        message.result = 1;
        message.Add("state", "ok");
        UnityHelper.Call(message.GetJson());
        JSONObject json = new JSONObject(UnityScripts.receivedData());
        // kAttribute serialises as cmd 13, and values added with Add sit at the top level next to
        // cmd and result.
        assertEquals(13, json.getInt("cmd"));
        assertEquals(1, json.getInt("result"));
        assertEquals("ok", json.getString("state"));

        JSONObject next = new JSONObject(UnityHelper.UnityMessage.Instance().GetJson());
        // After Call, Instance returns a message with cmd and result back at 0 and no extra keys,
        // so each message is delivered once.
        assertEquals(0, next.getInt("cmd"));
        assertEquals(0, next.getInt("result"));
        assertFalse(next.has("state"));
    }
}
