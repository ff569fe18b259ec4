// Stand-in for the Unity Ads metadata (com.unity3d.ads.metadata.MetaData): values set are kept until
// commit writes them to the app's preferences.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
	private final Context mContext;
	private final Map<String, Object> mValues = new HashMap<String, Object>();

	public MetaData(Context context) {
		mContext = context;
	}

	public boolean set(String key, Object value) {
		mValues.put(key, value);
		return true;
	}

	public void commit() {
		SharedPreferences.Editor editor = mContext.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> entry : mValues.entrySet()) {
			editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
		editor.apply();
	}
}
