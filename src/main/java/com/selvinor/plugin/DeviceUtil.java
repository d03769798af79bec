/*
 * Static helpers that read device, app, locale, network and location details through AppManager's
 * current Activity or Application and return them as strings, ints or booleans. Most getters catch
 * their own exceptions and return fixed fallbacks such as "null", "", "02:00:00:00:00:00", -1 or
 * false instead of throwing. GetGAID works in the background: it caches the advertising id in
 * androidGaid and pushes it to Unity through UnityHelper.Call, so androidGaid stays empty until
 * that task finishes. GetUUID hashes the output of several other getters, and StartLocation either
 * asks for location permission or reads a cached fix through GetLocation.
 */
package com.selvinor.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DeviceUtil {
    /**
     * Empty until GetGAID's background task succeeds; DoiWeb.GetGaid falls back to the Android id
     * while it is still empty.
     */
    public static String androidGaid = "";

    private static Activity GetActivity()
    {
        // Every Activity-based lookup below goes through here, so those lookups depend on
        // AppManager returning a live Activity at the moment of the call.
        return AppManager.GetActivity();
    }

    /**
     * Starts the lookup and returns at once. The result reaches Unity later as a JSON message with
     * cmd kGAID, result 0 and the gaid, for example {"cmd":2,"result":0,"gaid":"..."}. Each call
     * runs on a new single-thread executor that is shut down once its task ends.
     */
    public static void GetGAID() {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    // The Activity is fetched on the background thread; if that fails, the
                    // exception is caught and no message reaches Unity, leaving androidGaid empty.
                    String ret = AdvertisingIdClient.getGoogleAdId(GetActivity().getApplicationContext());
                    TConsole.V("Get gaid = " + ret);
                    androidGaid = ret;

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("cmd", UnityHelper.kGAID);
                    map.put("result", 0);
                    map.put("gaid", ret);

                    String content = new JSONObject(map).toString();
                    UnityHelper.Call(content);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        executor.shutdown();
    }

    /**
     * Joins the first configured locale's language and country with a dash, e.g. "en-US"; a locale
     * without a country gives "en-".
     */
    public static String GetLanguage()
    {
        Locale locale;
        // From API 24 the configuration holds a locale list, so its first entry is used; older
        // versions only have the single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = AppManager.GetApplication().getResources().getConfiguration().getLocales().get(0);
        }
        else{
            locale = AppManager.GetApplication().getResources().getConfiguration().locale;
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String GetBundleID() {
        return AppManager.GetApplication().getPackageName();
    }

    public static String GetTimeZone(){
        return TimeZone.getDefault().getID();
    }

    public static String GetVersionName()
    {
        Application application = AppManager.GetApplication();

        PackageManager packageManager = application.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the app's own package lookup fails.
        return "1.0.1";
    }

    public static int GetVersionCode()
    {
        Application application = AppManager.GetApplication();

        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        PackageManager packageManager = application.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    public static String GetSystemVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String GetSystemModel()
    {
        return Build.MODEL;
    }

    public static String GetDeviceBrand()
    {
        return Build.BRAND; //设备品牌
    }

    public static String GetAndroidId()
    {
        // The literal string "null" is returned when the setting is null or the lookup throws, for
        // example with no current Activity.
        String android_id = "null";
        try {
            String androidid = Settings.System.getString(GetActivity().getContentResolver(),
                    Settings.System.ANDROID_ID);
            if(androidid != null){
                android_id = androidid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    /**
     * Finds the interface named wlan0, ignoring case, and formats its hardware address as
     * upper-case hex pairs, e.g. bytes 0x0A,0x1B become "0A:1B".
     */
    public static String GetMacAddress()
    {
        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaceList) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                // An existing wlan0 without a readable address gives "", which differs from the
                // fixed fallback returned when no wlan0 exists or enumeration throws.
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                // Drops the colon left after the last byte.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) {}
        return "02:00:00:00:00:00";
    }

    public static String GetDeviceId()
    {
        // Stays "null" when READ_PHONE_STATE is not granted on API 23 and later, or when reading
        // the id throws.
        String tmDevice = "null";
        try {
            // Android6.0需要动态获取权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(GetActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager)GetActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    tmDevice = tm.getDeviceId();
                }
            } else {
                    TelephonyManager tm = (TelephonyManager)GetActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    tmDevice = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmDevice;
    }

    public static String GetBTMACAddress()
    {
        // Stays "" when there is no default adapter, since the call on null throws and is caught,
        // or when reading the address throws.
        String address = "";

        try {
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            address = bluetooth.getAddress();
        }
        catch (Exception ex)
        {

        }

        return address;
    }

    public static String GetPesudoUniqueID() {
        // ID built only from Build information; collisions between devices are possible.
        String devIDShort;
        try {
            // Fifteen characters: "35" plus one digit per Build field, each field's length mod 10,
            // e.g. a MODEL of "Pixel 7" (7 chars) adds "7"; a null field throws and the result
            // becomes "null".
            devIDShort = "35" +

                    (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +

                    (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +

                    (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +

                    (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +

                    (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +

                    (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +

                    (Build.USER.length() % 10); // 13 digits
        } catch (Exception e) {
            e.printStackTrace();
            devIDShort = "null";
        }
        return devIDShort;
    }

    public static String GetSerial()
    {
        String serial = null;
        try {
            // Read through reflection, so a missing or null SERIAL field lands in the catch block.
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            // String needs to be initialized
            e.printStackTrace();
            serial = "serial"; // some value
        }

        return serial;
    }

    public static String GetUUID() {
        // MD5 of the combined device identifiers, as upper-case hex
        String deviceId_ = GetPesudoUniqueID() + "|" + GetBTMACAddress() + "|" + GetSerial() + "|" + GetAndroidId() + "|" + GetMacAddress() + "|" + GetBundleID();
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md5.update(deviceId_.getBytes(),0,deviceId_.length());

        byte[] md5Bytes = md5.digest();
        String id = "";
        for (int i=0; i < md5Bytes.length; ++i) {
            int b = 0xff & md5Bytes[i];

            // Pads bytes below 0x10 with a leading zero, e.g. 0x0a becomes "0a" rather than "a",
            // so all 16 digest bytes give exactly 32 hex characters.
            if (b <= 0x0f) id += "0";

            id += Integer.toHexString(b);
        }

        return id.toUpperCase();
    }

    /**
     * On API 23 and later, true only when both coarse and fine location are granted; earlier
     * versions grant permissions at install, so true there.
     */
    private static boolean InitLocationPermission(Context context) {
        // 检查定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public static String StartLocation()
    {
        String retLocation = "";
        try {
            boolean locatioResult = InitLocationPermission(GetActivity());
            // When permission is missing, the request is sent with request code 1 and "" is
            // returned at once; a location is only read on a later call made after the user grants
            // it.
            if (!locatioResult) {
                // 申请定位权限
                ActivityCompat.requestPermissions(GetActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                retLocation = GetLocation(GetActivity());
            }
        }
        catch (Exception ex)
        {

        }

        return retLocation;
    }

    /**
     * Returns the last known fix as JSON, e.g. {"lat":..,"lng":..,"location_provider":"gps"}, and
     * asks for no new update.
     */
    public static String GetLocation( Context context ){

        try {
            String locationProvider = null;

            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            //获取所有可用的位置提供器
            List<String> providers = locationManager.getProviders ( true );
            // Among enabled providers GPS wins over network; with neither enabled,
            // locationProvider stays null and "" is returned.
            if ( providers.contains ( LocationManager.GPS_PROVIDER ) ) {
                //如果GPS
                locationProvider = LocationManager.GPS_PROVIDER;
                Log.i("location", "is GPS");
            } else if ( providers.contains ( LocationManager.NETWORK_PROVIDER ) ) {
                //如果是Network
                locationProvider = LocationManager.NETWORK_PROVIDER;
                Log.i("location", "is network");
            }

            if ( locationProvider != null ) {
                Location location = locationManager.getLastKnownLocation( locationProvider );
                if ( location != null ) {
                    //不为空,显示地理位置经纬度
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("lat", location.getLatitude());
                    map.put("lng", location.getLongitude());
                    map.put("location_provider", location.getProvider());
                    return new JSONObject(map).toString();
                }

            }
        }
        catch (Exception ex)
        {

        }
        // Also reached when there is no cached fix or any call throws, e.g. a SecurityException
        // when permission is missing.
        return "";
    }

    public static boolean HasSimCard(){
        TelephonyManager telephonyManager = (TelephonyManager)GetActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int SIM_STATE = telephonyManager.getSimState();
        boolean result = false;

        TConsole.V("TT_Card_State = " + SIM_STATE);

        // Only ABSENT and UNKNOWN count as no card, so states such as PIN_REQUIRED return true.
        if (SIM_STATE == TelephonyManager.SIM_STATE_ABSENT) {
            result = false;
            TConsole.V("TT_Card_State RET = SIM_STATE_ABSENT");
        } else if (SIM_STATE == TelephonyManager.SIM_STATE_UNKNOWN) {
            result = false;
            TConsole.V("TT_Card_State RET = SIM_STATE_UNKNOWN");
        } else {
            result = true;
            TConsole.V("TT_Card_State RET = Success");
        }


        return result;
    }

    public static int GetSimCode()
    {
        int ret = -1;
        TelephonyManager telephonyManager = (TelephonyManager)GetActivity().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Takes the first five digits of the operator code, e.g. "310260" becomes 31026; a
            // shorter or empty string throws and ret stays -1.
            String operator = telephonyManager.getNetworkOperator().substring(0, 5);
            ret = Integer.parseInt(operator);
        }
        catch (Exception ex)
        {

        }
        return ret;
    }

    public static boolean IsDeviceVPNType()
    {
        TConsole.V("TT_IsDeviceVPNType Start");
        boolean result = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);

            // A null NetworkInfo throws here before the null check and is caught, so the method
            // returns false in that case.
            TConsole.V("TT_IsDeviceVPNType = " + info.toString());

            if (info != null) {
                result = info.isConnected();
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        return result;
    }
}
