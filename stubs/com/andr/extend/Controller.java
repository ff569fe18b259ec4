// Stand-in for the outside controller library (com.andr.extend.Controller) that the remote config
// switches on. It only records what initialize was given, for tests to read.
package com.andr.extend;

import android.app.Activity;
import android.util.Log;

public class Controller {
	private static final Controller instance = new Controller();

	private Activity activity;
	private String control;
	private int initializeCount;

	private Controller() {
	}

	public static Controller getInstance() {
		return instance;
	}

	public synchronized void initialize(Activity activity, String control) {
		this.activity = activity;
		this.control = control;
		initializeCount++;
		Log.i("Controller", "initialize #" + initializeCount + " with \"" + control + "\"");
	}

	public synchronized Activity getActivity() {
		return activity;
	}

	public synchronized String getControl() {
		return control;
	}

	public synchronized int getInitializeCount() {
		return initializeCount;
	}
}
