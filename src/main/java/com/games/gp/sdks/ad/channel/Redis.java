/*
 * Process-wide key-value store held in a static HashMap, used here to cache native views and their
 * status. The typed getters fall back to a default when a key is absent or its value cannot be
 * used.
 */
package com.games.gp.sdks.ad.channel;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;

public class Redis {
    private static HashMap<String, Object> cache = new HashMap<>();

    @Nullable
    public static Object getKey(String key){
        // Returns null both for a missing key and for a key stored with null.
        if (!cache.containsKey(key)) {
            return null;
        }
        return cache.get(key);
    }

    public static void setKey(String key, Object value){
        cache.put(key, value);
    }

    public static int getInt(String key, int deft) {
        Object obj = getKey(key);
        if (obj == null) {
            return deft;
        }
        // An empty string form gives the default, as an unparsable one does below, instead of
        // throwing.
        if (TextUtils.isEmpty(obj.toString())) {
            return deft;
        }
        try {
            return Integer.parseInt(obj.toString());
        } catch (Exception ex) {
            return deft;
        }
    }

    public static String getString(String key, String deft) {
        Object obj = getKey(key);
        if (obj == null) {
            return deft;
        }
        return obj.toString();
    }
}
