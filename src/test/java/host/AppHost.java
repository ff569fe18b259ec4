package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.games.gp.sdks.account.ActivityData;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.SDKGetterInf;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Android host's part, shared by the start and the tests: it plays the device and the Unity game around the SDK.
 * It starts the game server stand-in, launches the app as the launcher does, starts the activities the app asks for,
 * runs the main looper until background work settles, and reports what the user would see.
 */
public class AppHost {
	public static final String UNITY_OBJECT = "GameObject";

	/** Activities this host started, in order; the last one that is not finishing is on top. */
	public static final List<Activity> activities = new ArrayList<Activity>();
	/** Everything reported so far: Unity messages, toasts, dialogs, started activities. */
	public static final List<String> events = new ArrayList<String>();

	private static int unitySeen, toastsSeen, dialogsSeen;

	/** Starts the server stand-in and points the SDK at it. */
	public static String startServer() throws Exception {
		String base = GameServer.start();
		System.setProperty("gp.server", base);
		return base;
	}

	/**
	 * A phone with a SIM, mounted storage, the Play Store and the Facebook app, whose user grants the permissions the app
	 * asks for, and whose media player knows every clip (three seconds long).
	 */
	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		for (String pkg : new String[] { "com.android.vending", "com.facebook.katana" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setNetworkOperatorName("Stand-in Mobile");
		phone.setNetworkOperator("310260");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/**
	 * For a test: the device (Robolectric gives each test a new one) and the game, launched and initialised once per
	 * run; the SDK keeps its state in statics, so the tests of one class share one game session.
	 */
	public static Activity game() throws Exception {
		prepareDevice();
		toastsSeen = dialogsSeen = 0;
		if (top() == null) {
			startServer();
			launch();
			initSdk(top());
		}
		return top();
	}

	/** Launches the app from the launcher, follows it to the game activity, and returns that activity. */
	public static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(main);
		settle();
		return top();
	}

	/** The game's first script: GPSDK.initAPI with a getter that answers plain strings. */
	public static void initSdk(Activity game) {
		GPSDK.initAPI(game, false, new SDKGetterInf() {
			@Override
			public String getUserData() {
				return "{\"coin\":100}";
			}

			@Override
			public ActivityData GetActivityNeedData() {
				return new ActivityData();
			}

			@Override
			public String GetActivityNeedDataJson() {
				return "{}";
			}
		}, UNITY_OBJECT);
		settle();
	}

	private static void start(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
			report("activity started: " + intent.toUri(0));
			return;
		}
		try {
			Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			report("activity started: " + cls.getSimpleName());
			activities.add(Robolectric.buildActivity(cls, intent).setup().get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity on top, or null. */
	public static Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed())
				return activities.get(i);
		}
		return null;
	}

	/**
	 * Runs the main looper, a tenth of a second of its clock at a time, until no background thread of the app is running
	 * and nothing is due, twice in a row; at most {@code maxMillis} of real time. Activities the app starts are started.
	 */
	public static void settle(long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			boolean started = false;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				start(next);
				started = true;
			}
			for (Activity a : new ArrayList<Activity>(activities)) {
				while ((next = shadowOf(a).getNextStartedActivity()) != null) {
					start(next);
					started = true;
				}
			}
			collect();
			quiet = (started || busy()) ? 0 : quiet + 1;
			if (quiet == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public static void settle() {
		settle(15000);
	}

	/** True while a thread the app started is running (threads that wait or sleep count as settled). */
	private static boolean busy() {
		if (!shadowOf(Looper.getMainLooper()).isIdle())
			return true;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Thread-")
					&& (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED))
				return true;
		}
		return false;
	}

	/** Gathers what appeared since the last call: Unity messages, toasts, dialogs. */
	private static void collect() {
		synchronized (UnityPlayer.messages) {
			while (unitySeen < UnityPlayer.messages.size())
				events.add("UnitySendMessage " + UnityPlayer.messages.get(unitySeen++));
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		while (toastsSeen < toasts.size()) {
			toastsSeen++;
			report("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		while (dialogsSeen < dialogs.size())
			report("dialog shown: " + describe(dialogs.get(dialogsSeen++).getWindow().getDecorView()));
	}

	private static void report(String line) {
		events.add(line);
		System.out.println(line);
	}

	/** The root views of the shown windows, the top one last. */
	public static List<View> windows() {
		List<View> shown = new ArrayList<View>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.isShown())
				shown.add(v);
		}
		return shown;
	}

	/** Taps the visible view, in the top window first, that shows this text (or its clickable parent). */
	public static boolean click(String text) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = find(roots.get(i), text);
			if (found != null) {
				View target = found;
				while (!target.isClickable() && target.getParent() instanceof View)
					target = (View) target.getParent();
				(target.isClickable() ? target : found).performClick();
				return true;
			}
		}
		return false;
	}

	private static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (text.equals(label(v)))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View f = find(g.getChildAt(i), text);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	private static String label(View v) {
		if (v instanceof TextView)
			return String.valueOf(((TextView) v).getText());
		return v.getContentDescription() == null ? null : v.getContentDescription().toString();
	}

	/** Presses back on the top window: a dialog if one is showing, else the top activity. */
	public static void back() {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.isShowing()) {
				d.onBackPressed();
				return;
			}
		}
		if (top() != null)
			top().onBackPressed();
	}

	/** The view tree of the top window, one view a line. */
	public static String screen() {
		List<View> roots = windows();
		StringBuilder out = new StringBuilder();
		if (!roots.isEmpty())
			tree(roots.get(roots.size() - 1), "", out);
		return out.toString();
	}

	private static void tree(View v, String indent, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String l = label(v);
		out.append(indent).append(v.getClass().getSimpleName()).append(l == null || l.isEmpty() ? "" : " \"" + l + "\"")
				.append(v.isClickable() ? " [clickable]" : "").append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tree(((ViewGroup) v).getChildAt(i), indent + "  ", out);
		}
	}

	/** The texts a window shows, joined, to name a dialog. */
	private static String describe(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.length() == 0 ? "(no text)" : out.toString().trim();
	}

	private static void texts(View v, StringBuilder out) {
		String l = label(v);
		if (l != null && !l.isEmpty())
			out.append(l).append(" | ");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
