package com.games.gp.sdks;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Runtime permissions through the framework API. The host activity does not override
 * onRequestPermissionsResult, so the result is delivered here: the request shows the system
 * dialog, which pauses the activity, and when the activity resumes after that pause the answer is
 * known and the grant callback fires. The callback reports that the request is over, not that it
 * was accepted; callers check the permission again.
 */
public class PermissionUtils {
	/**
	 * Every call of the grant passes this code, so it does not tell a grant from a refusal.
	 */
	private static final int CODE_MULTI_PERMISSION = 100;

	private static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
	}

	/**
	 * Storage permission; always granted before API 23, where it is given at install time.
	 */
	public static boolean hasStoragePermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the permissions not yet granted. When none is missing (or before API 23) the grant
	 * fires at once; otherwise it fires when the activity comes back from the system dialog.
	 */
	public static void requestMultiPermissions(final Activity activity, final PermissionGrant grant) {
		ArrayList<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : PERMISSIONS) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		}
		// Nothing to ask for: there is no dialog, so no pause would come and the lifecycle watch
		// below is skipped.
		if (missing.isEmpty()) {
			Logger.i("requestMultiPermissions: all granted");
			grant.onPermissionGranted(CODE_MULTI_PERMISSION);
			return;
		}

		Logger.i("requestMultiPermissions: " + missing);
		final Application application = activity.getApplication();
		// Registered before requestPermissions so that the pause the dialog causes is not missed.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			private boolean paused = false;

			@Override
			public void onActivityPaused(Activity act) {
				// Pauses of other activities are ignored; only the requesting one counts.
				if (act == activity) {
					paused = true;
				}
			}

			@Override
			public void onActivityResumed(Activity act) {
				// A resume that follows no pause is the activity's own start, not the dialog's end.
				if (act == activity && paused) {
					// Unregistered before the grant, so a later pause and resume of the activity
					// cannot fire it a second time.
					application.unregisterActivityLifecycleCallbacks(this);
					grant.onPermissionGranted(CODE_MULTI_PERMISSION);
				}
			}

			@Override
			public void onActivityDestroyed(Activity act) {
				if (act == activity) {
					// The activity is gone, so the grant never fires for this request.
					application.unregisterActivityLifecycleCallbacks(this);
				}
			}

			@Override
			public void onActivityCreated(Activity act, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity act) {
			}

			@Override
			public void onActivityStopped(Activity act) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity act, Bundle outState) {
			}
		});
		activity.requestPermissions(missing.toArray(new String[missing.size()]), CODE_MULTI_PERMISSION);
	}
}
