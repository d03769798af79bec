/*
 * Sends JSON strings to Unity with UnitySendMessage, addressed to the game object "TiMoonGo" and
 * its method "OnReceiveAndroidData"; the k constants are the cmd codes placed in those messages.
 * UnityMessage is a lazily created shared builder: callers Add keys and set cmd and result, then
 * GetJson serializes the message and resets the builder.
 */
package com.selvinor.plugin;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnityHelper {
    final public static int kGAID = 2;
    final public static int kAttribute = 13;
    public static final int kAfEvent = 16;

    private static String UnityGoName = "TiMoonGo";
    private static String AndroidCDataCallback = "OnReceiveAndroidData";

    static public class UnityMessage
    {
        public Integer cmd;
        public Integer result;
        private Map<String, Object> map = new HashMap<String, Object>();

        private static UnityMessage messageInstance = null;

        public void Add(String key, Object value)
        {
            map.put(key, value);
        }
        public void Clear()
        {
            map.clear();
            result = 0;
            cmd = 0;
        }
        /**
         * cmd and result are written last, so they replace any keys added with the same names;
         * Clear then empties the map and zeroes both fields so the next message starts fresh.
         */
        public String GetJson() {
            map.put("cmd", cmd);
            map.put("result", result);

            String content = new JSONObject(map).toString();
            Clear();
            return content;
        }

        public static UnityMessage Instance() {
            // Created on the first call and reused afterwards, so all callers share one pending
            // message.
            if (messageInstance == null) messageInstance = new UnityMessage();
            return messageInstance;
        }
    }

    public static void Call(String content) {
        TConsole.LogWeb("TT__ Call Unity " + content);
        // The string is passed on as is; the Unity side must parse the JSON.
        UnityPlayer.UnitySendMessage(UnityGoName, AndroidCDataCallback, content);
    }
}
