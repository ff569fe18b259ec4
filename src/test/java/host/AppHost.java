package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.games.gp.sdks.account.ActivityData;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.SDKGetterInf;
import com.games.gp.sdks.shell.ShellNet;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * The Android host's part, shared by the start and the tests: it plays the device and the Unity game around the SDK.
 * It starts the game server stand-in, launches the app as the launcher does, starts the activities the app asks for,
 * runs the main looper until background work settles, and reports what the user would see.
 */
public class AppHost {
	/**
	 * The Unity object name given to initAPI; script calls without a callback of their own are
	 * sent to it.
	 */
	public static final String UNITY_OBJECT = "GameObject";

	/** Activities this host started, in order; the last one that is not finishing is on top. */
	public static final List<Activity> activities = new ArrayList<Activity>();
	/** Everything reported so far: Unity messages, Firebase events, toasts, notifications, dialogs, started activities. */
	public static final List<String> events = new ArrayList<String>();

	/**
	 * How many entries of each source are already copied into events; collect() copies only what
	 * lies past these counts.
	 */
	private static int unitySeen, toastsSeen, dialogsSeen, firebaseSeen;

	/** Starts the server stand-in and points the SDK at it. */
	public static String startServer() throws Exception {
		String base = GameServer.start();
		System.setProperty("gp.server", base);
		return base;
	}

	/**
	 * A phone with a SIM, mounted storage, the Play Store and the Facebook app, whose user grants the permissions the app
	 * asks for, whose media player knows every clip (three seconds long) and whose image decoder reads only real images.
	 */
	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		// Installed so that the app's checks for the Play Store and the Facebook app find them.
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
		// A 3000 ms duration and no preparation delay, for every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Like a device, the image decoder gives nothing for a missing or broken file.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/**
	 * For a test: the device (Robolectric gives each test a new one) and the game, launched and initialised once per
	 * run; the SDK keeps its state in statics, so the tests of one class share one game session.
	 */
	public static Activity game() throws Exception {
		prepareDevice();
		// Only the toast and dialog counts restart, because those lists belong to the device,
		// which is new in each test.
		toastsSeen = dialogsSeen = 0;
		// No live activity means this is the first game() of the run, so the app is launched and
		// initialised once.
		if (top() == null) {
			startServer();
			launch();
			initSdk(top());
		} else {
			// The activities outlive the test that made them: the activities they start go to this test's device.
			for (Activity a : activities)
				ReflectionHelpers.setField(a, "mInstrumentation",
						InstrumentationRegistry.getInstrumentation());
		}
		// The receivers the app registered on an earlier test's device listen on this one too.
		Object device = Shadow.extract(InstrumentationRegistry.getInstrumentation());
		// Receivers are re-registered only when the device has changed; this is skipped on the
		// first call.
		if (lastDevice != null && lastDevice != device)
			for (ShadowApplication.Wrapper w : ReflectionHelpers
					.<List<ShadowApplication.Wrapper>>callInstanceMethod(lastDevice, "getRegisteredReceivers"))
				w.context.registerReceiver(w.broadcastReceiver, w.intentFilter);
		lastDevice = device;
		return top();
	}

	/** The device (its instrumentation) that game() last ran on. */
	private static Object lastDevice;

	/** Presses Home: Android closes the system dialogs and tells the apps why ("homekey"). */
	public static void home() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		settle();
	}

	/** Launches the app from the launcher, follows it to the game activity, and returns that activity. */
	public static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(main);
		settle();
		return top();
	}

	/**
	 * Launches the app as a later launch does: first the earlier launch's part, which fetched the shell configuration
	 * through the app's ShellNet and kept it where ShellManager keeps it.
	 */
	public static Activity launchLater() {
		RuntimeEnvironment.getApplication().getSharedPreferences("ad_info_file", 0).edit()
				.putString("shellData", new ShellNet().LoadShellConfig()).commit();
		return launch();
	}

	/** The user comes back from another app: the top activity is paused, then resumed. */
	public static void resume() {
		// Needs an activity on top that this host built; otherwise there is no controller.
		controllers.get(top()).pause().resume();
	}

	/** Types into the focused text field of the top window, else into its first shown one. */
	public static boolean type(String text) {
		List<View> roots = windows();
		// The last root is the top window.
		View field = roots.isEmpty() ? null : roots.get(roots.size() - 1).findFocus();
		if (!(field instanceof EditText))
			field = roots.isEmpty() ? null : first(roots.get(roots.size() - 1), EditText.class);
		if (field != null)
			((EditText) field).append(text);
		return field != null;
	}

	/** The first shown view of that kind in the tree, or null. */
	public static View first(View v, Class<? extends View> kind) {
		// A hidden view is skipped together with its whole subtree.
		if (!v.isShown())
			return null;
		if (kind.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = first(((ViewGroup) v).getChildAt(i), kind);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The objects the page shown in a web view hands to its script, or an empty list. */
	public static List<Object> pageScriptInterfaces() {
		List<View> roots = windows();
		// Searches from the top window down; the first web view found wins.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View page = first(roots.get(i), WebView.class);
			if (page != null)
				return new ArrayList<Object>(ReflectionHelpers.<Map<String, Object>>getField(Shadow.extract(page),
						"javascriptInterfaces").values());
		}
		return new ArrayList<Object>();
	}

	/** Firebase delivers a message to the app's messaging service (the one its manifest registers). */
	public static void push(String title, String body, Map<String, String> data) {
		messaging(service -> service.onMessageReceived(new RemoteMessage(data, title, body)));
	}

	/** Firebase issues a new token: the instance id starts anew, and the messaging service hears its token. */
	public static void newToken() {
		FirebaseInstanceId.getInstance().deleteInstanceId();
		String token = FirebaseInstanceId.getInstance().getToken();
		messaging(service -> service.onNewToken(token));
	}

	private static void messaging(Consumer<FirebaseMessagingService> delivery) {
		Application app = RuntimeEnvironment.getApplication();
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		try {
			// The service is resolved from the manifest by the messaging action, so the app's own
			// subclass receives the call.
			Class<? extends Service> cls = Class.forName(app.getPackageManager().resolveService(event, 0).serviceInfo.name)
					.asSubclass(Service.class);
			// A fresh service for each delivery, destroyed afterwards.
			ServiceController<? extends Service> c = Robolectric.buildService(cls, event).create();
			delivery.accept((FirebaseMessagingService) c.get());
			c.destroy();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the latest notification posted: its content intent is sent. */
	public static boolean openNotification() throws Exception {
		if (lastNotification == null)
			return false;
		// send() throws PendingIntent.CanceledException if the intent was cancelled.
		lastNotification.contentIntent.send();
		return true;
	}

	/**
	 * Keyed by identity, so each posted object is reported exactly once.
	 */
	private static final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
	private static Notification lastNotification;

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
		// An intent that no activity of this app handles is only reported, as a device would hand
		// it to another app.
		if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
			report("activity started: " + intent.toUri(0));
			return;
		}
		try {
			Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// The app's own activities are reported by class name; other intents are reported by
			// their URI.
			report("activity started: " + cls.getSimpleName());
			// setup() takes the activity through create, start and resume until it is visible.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(c.get(), c);
			activities.add(c.get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final Map<Activity, ActivityController<? extends Activity>> controllers =
			new HashMap<Activity, ActivityController<? extends Activity>>();

	/** The activity on top, or null. */
	public static Activity top() {
		// Finishing and destroyed activities are skipped; the result is null once all have gone.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed())
				return activities.get(i);
		}
		return null;
	}

	/**
	 * Runs the main looper, a tenth of a second of its clock at a time, until no background thread of the app is running
	 * and nothing is due, three looks in a row; at most {@code maxMillis} of real time. Activities the app starts are started.
	 */
	public static void settle(long maxMillis) {
		// The limit is in real time, not on the looper's clock.
		long end = System.currentTimeMillis() + maxMillis;
		int quiet = 0;
		// Three quiet looks are required in a row, because a single quiet look can fall between a
		// thread's steps.
		while (quiet < 3 && System.currentTimeMillis() < end) {
			runMainThread();
			Intent next;
			boolean started = false;
			// Activities started through the application context.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				start(next);
				started = true;
			}
			// Copied, because start() adds to activities during the loop.
			for (Activity a : new ArrayList<Activity>(activities)) {
				while ((next = shadowOf(a).getNextStartedActivity()) != null) {
					start(next);
					started = true;
				}
			}
			// Runs on every pass, so views shown later still get their surface.
			for (View root : windows())
				createSurfaces(root);
			for (Activity a : activities) {
				// Like a device, an activity that finished is paused, stopped and destroyed.
				if (a.isFinishing() && !a.isDestroyed() && controllers.containsKey(a))
					controllers.get(a).pause().stop().destroy();
			}
			collect();
			// A started activity or a busy thread sets the count back to zero.
			quiet = (started || busy()) ? 0 : quiet + 1;
			try {
				// Real time passes between the looks, so a thread that waits a moment for a lock is seen working again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends settling early.
				return;
			}
		}
	}

	/**
	 * A tenth of a second of the main thread, a millisecond of its clock at a time, running what falls due. As on a
	 * device, time passes while the thread works: a task that posts itself again at once (a busy loop) does not stop
	 * the clock.
	 */
	private static void runMainThread() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// 100 steps of 1 ms each, so one call advances the looper clock by 100 ms.
		for (int ms = 0; ms < 100; ms++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			// At most 100 tasks per millisecond, so a task that keeps reposting itself cannot
			// stall the clock.
			for (int n = 0; n < 100 && !main.isIdle(); n++)
				main.runOneTask();
		}
	}

	public static void settle() {
		// 15 seconds of real time.
		settle(15000);
	}

	/** True while a thread the app started is running (threads that wait or sleep count as settled). */
	private static boolean busy() {
		// Work still pending on the main thread counts as busy.
		if (!shadowOf(Looper.getMainLooper()).isIdle())
			return true;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The app's threads, and the loader of shared preferences that they may wait for.
			if ((t.getName().startsWith("Thread-") || t.getName().startsWith("SharedPreferencesImpl-load"))
					&& (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED))
				return true;
		}
		return false;
	}

	/**
	 * Weak keys let the views of closed windows be collected; add() returns false for a view that
	 * already has its surface.
	 */
	private static final Set<View> surfaced = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	/** Like a device, gives each shown SurfaceView its surface once: the callbacks on its holder hear surfaceCreated. */
	private static void createSurfaces(View v) {
		if (v instanceof SurfaceView && v.isShown() && surfaced.add(v)) {
			SurfaceHolder holder = ((SurfaceView) v).getHolder();
			// Copied, because a callback may add or remove callbacks on the holder.
			for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(
					shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()))
				c.surfaceCreated(holder);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				createSurfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Gathers what appeared since the last call: Unity messages, Firebase events, toasts, notifications, dialogs. */
	private static void collect() {
		// Each list is read under its lock, since other threads may add to it meanwhile.
		synchronized (UnityPlayer.messages) {
			while (unitySeen < UnityPlayer.messages.size())
				events.add("UnitySendMessage " + UnityPlayer.messages.get(unitySeen++));
		}
		synchronized (FirebaseAnalytics.loggedEvents) {
			while (firebaseSeen < FirebaseAnalytics.loggedEvents.size())
				report("firebase event: " + FirebaseAnalytics.loggedEvents.get(firebaseSeen++));
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		while (toastsSeen < toasts.size()) {
			toastsSeen++;
			// A toast with its own view shows the texts of that view.
			Toast t = ShadowToast.getLatestToast();
			report("toast: " + (ShadowToast.getTextOfLatestToast() == null && t.getView() != null ? describe(t.getView())
					: ShadowToast.getTextOfLatestToast()));
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications already reported are skipped; the last new one becomes the one
		// openNotification taps.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (notified.add(n)) {
				lastNotification = n;
				report("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Each dialog is reported once, in the order shown, and named by its texts.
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
		// The window list the game's activity adds to (each test's reset makes a new default one).
		WindowManagerGlobal global = top() == null ? WindowManagerGlobal.getInstance()
				: ReflectionHelpers.getField(top().getWindowManager(), "mGlobal");
		for (View v : global.getWindowViews()) {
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
				// Climbs to the nearest clickable ancestor; if there is none, the found view
				// itself is clicked.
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
			// Children are searched last first, so of two matches the one drawn later wins.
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
		// A view that is not a text view is named by its content description, or null if it has
		// none.
		return v.getContentDescription() == null ? null : v.getContentDescription().toString();
	}

	/** Taps the top window at a point of the screen (px): the innermost shown clickable view there. */
	public static boolean tap(int x, int y) {
		List<View> roots = windows();
		View target = roots.isEmpty() ? null : hit(roots.get(roots.size() - 1), x, y);
		return target != null && target.performClick();
	}

	private static View hit(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// A hidden view, or a point outside the view's bounds on screen, hits nothing here.
		if (!v.isShown() || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight())
			return null;
		// Last child first, because it is drawn on top.
		for (int i = (v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() : 0) - 1; i >= 0; i--) {
			View f = hit(((ViewGroup) v).getChildAt(i), x, y);
			if (f != null)
				return f;
		}
		// No clickable child at the point, so this view is the target if it is clickable itself.
		return v.isClickable() ? v : null;
	}

	/** Presses the back key (down, then up) on the top window: a dialog if one is showing, else the top activity. */
	public static void back() {
		// The latest shown dialog that is still showing; dismissed dialogs stay in the list and
		// are skipped.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.isShowing()) {
				pressBack(d);
				return;
			}
		}
		if (top() != null)
			pressBack(top());
	}

	private static void pressBack(Window.Callback window) {
		// Down then up, because back handling may act only on the up event.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The system's permission dialog over the top activity: the user grants or refuses what the activity asked for
	 * last; the activity is paused while the dialog shows, gets the answer, and resumes.
	 */
	public static void answerPermissions(boolean grant) {
		Activity a = top();
		// Null if the activity asked for nothing, so a request must be pending.
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		// PERMISSION_GRANTED is 0, so a fresh array already means every permission is granted.
		int[] results = new int[asked.requestedPermissions.length];
		if (grant)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		else
			Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		Instrumentation device = InstrumentationRegistry.getInstrumentation();
		// Paused before and resumed after, as the system dialog covers the activity.
		device.callActivityOnPause(a);
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
		device.callActivityOnResume(a);
		settle();
	}

	/** The view tree of the top window, one view a line, with its place on the screen and its size (px). */
	public static String screen() {
		List<View> roots = windows();
		StringBuilder out = new StringBuilder();
		if (!roots.isEmpty())
			tree(roots.get(roots.size() - 1), "", out);
		return out.toString();
	}

	private static void tree(View v, String indent, StringBuilder out) {
		// Views that are INVISIBLE or GONE are left out together with their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		String l = label(v);
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		out.append(indent).append(v.getClass().getSimpleName()).append(l == null || l.isEmpty() ? "" : " \"" + l + "\"")
				.append(v.isClickable() ? " [clickable]" : "").append(" at ").append(at[0]).append(',').append(at[1])
				.append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tree(((ViewGroup) v).getChildAt(i), indent + "  ", out);
		}
	}

	/** The texts a window shows, joined, to name a dialog. */
	private static String describe(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		// "(no text)" marks a window without labels; trim drops the trailing space after the last
		// " | ".
		return out.length() == 0 ? "(no text)" : out.toString().trim();
	}

	private static void texts(View v, StringBuilder out) {
		String l = label(v);
		// Depth first, in child order, so the texts read in tree order.
		if (l != null && !l.isEmpty())
			out.append(l).append(" | ");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
