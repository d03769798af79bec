/*
 * Verbose log helpers: V also prefixes the message with its tag, so V("x") logs "TT_Androidx"
 * under "TT_Android", while LogWeb logs the message unchanged under "T_DoiWeb".
 */
package com.selvinor.plugin;

import android.util.Log;

public class TConsole {
    final private static String TTag = "TT_Android";
    final private static String WebTag = "T_DoiWeb";

    public static void V(String message)
    {
        Log.v(TTag, TTag + message);
    }
    public static void LogWeb(String message) { Log.v(WebTag, message); }
}
