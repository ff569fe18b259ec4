/*
 * Loads the support_hw native library when the class is initialised and declares native logging
 * and POST calls, plus a helper that merges JSON objects.
 */
package com.games.gp.sdks;

import java.util.Iterator;

import org.json.JSONObject;

public class Support {
    public static native void printI(String tag, String msg);
    public static native void printE(String tag, String msg);

    /**
     * Copies every key of json2 into json1 as its getString value, overwriting existing keys; a
     * null json2 is a no-op and a failing key is skipped.
     */
    public static void concatJson(JSONObject json1, JSONObject json2) {
        if (json2 == null) return;
        Iterator<String> iter = json2.keys();
        while (iter.hasNext()) {
            try {
                String key = iter.next();
                json1.put(key, json2.getString(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Used to load the 'support_hw' library on class load.
    static {
        System.loadLibrary("support_hw");
    }

    public native String post2(String url, JSONObject bodyJson);
    public native String post3(String url, String url2, JSONObject bodyJson);
}
