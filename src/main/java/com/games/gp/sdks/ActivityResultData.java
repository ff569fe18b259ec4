package com.games.gp.sdks;

import android.content.Intent;

/**
 * The three arguments of Activity.onActivityResult, passed to the OnResultListeners that
 * SDKMainActivity fans the result out to.
 */
public class ActivityResultData {
	public int requestCode;
	public int resultCode;
	/**
	 * May be null when the finished activity returned no data.
	 */
	public Intent intent;
}
