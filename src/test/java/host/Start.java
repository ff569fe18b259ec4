package host;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.games.gp.sdks.Logger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the SDK as a Unity game's Android app runs it, with Robolectric as the device. It launches the app,
 * calls GPSDK.initAPI as the game's first script does, then reads commands from standard input:
 * <pre>
 *   Class.method arg…   call a public static method of the SDK, as a Unity script does through AndroidJavaClass
 *                       (an argument with spaces, such as JSON, goes in single quotes)
 *   click text          tap the visible view showing that text
 *   tap x y             tap the top window at that point of the screen (px)
 *   type text           type into the focused text field, else the first shown one
 *   back                press back
 *   home                press Home
 *   resume              come back from another app: the top activity is paused, then resumed
 *   push title body [key=value,…]   Firebase delivers a message to the app's messaging service
 *   newtoken            Firebase issues a new token
 *   notification        tap the latest notification
 *   js method arg…      the shown page's script calls that method of the interface the page holds
 *   screen              print the top window's view tree
 *   quit                stop
 * </pre>
 * With -Dlaunch=later the app starts as a later launch does, with the shell configuration an earlier one kept.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Runs the test through JUnitCore so that RobolectricTestRunner sets up the Android
	 * environment; calling run() directly would have none. Exits 0 only when the test passed.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		System.out.println("game server stand-in at " + AppHost.startServer());
		AppHost.prepareDevice();
		// The Firebase console's part: remote config values given as -Dfirebase.<key>=<value>.
		Map<String, String> remote = new HashMap<String, String>();
		// For example, -Dfirebase.show_ads=1 gives the key show_ads the value "1". These values
		// are set before the launch below starts the app.
		for (String key : System.getProperties().stringPropertyNames())
			if (key.startsWith("firebase."))
				remote.put(key.substring("firebase.".length()), System.getProperty(key));
		FirebaseRemoteConfig.setServerValues(remote);
		Activity top = "later".equals(System.getProperty("launch")) ? AppHost.launchLater() : AppHost.launch();
		System.out.println("on top: " + (top == null ? "nothing" : top.getClass().getSimpleName()));
		initWhenTheGameRuns();
		System.out.println("ready: type Class.method arg…, click <text>, back, screen or quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped, so a prepared command file can be
			// piped in.
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.equals("quit"))
				break;
			System.out.println("> " + line);
			try {
				command(line);
			} catch (Throwable t) {
				// Method.invoke wraps the SDK's own exception in InvocationTargetException, so the
				// cause is the useful part. A failing command never ends the loop.
				Throwable cause = t.getCause() != null ? t.getCause() : t;
				System.out.println("error: " + cause);
			}
			// Checked after every command, since a click or back may be what brings the Unity
			// activity on top.
			AppHost.settle();
			initWhenTheGameRuns();
		}
	}

	private boolean initialised;

	/** The game's first script runs once the Unity activity is on top (a shown shell comes first). */
	private void initWhenTheGameRuns() {
		if (!initialised && AppHost.top() instanceof UnityPlayerActivity) {
			initialised = true;
			AppHost.initSdk(AppHost.top());
		}
	}

	private void command(String line) throws Exception {
		if (line.equals("back")) {
			AppHost.back();
		} else if (line.equals("home")) {
			AppHost.home();
		} else if (line.equals("resume")) {
			AppHost.resume();
		} else if (line.equals("newtoken")) {
			AppHost.newToken();
		} else if (line.equals("notification")) {
			if (!AppHost.openNotification())
				System.out.println("no notification");
		} else if (line.startsWith("type ")) {
			if (!AppHost.type(line.substring(5)))
				System.out.println("no text field");
		} else if (line.startsWith("push ")) {
			List<String> words = split(line.substring(5));
			Map<String, String> data = new HashMap<String, String>();
			// The third word holds pairs split at their first '=': "a=1,b=x=y" gives a→1 and
			// b→x=y. A pair without '=', or fewer than two words, throws and is printed as an
			// error.
			for (String pair : words.size() > 2 ? words.get(2).split(",") : new String[0])
				data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			AppHost.push(words.get(0), words.get(1), data);
		} else if (line.startsWith("js ")) {
			script(split(line.substring(3)));
		} else if (line.equals("screen")) {
			System.out.print(AppHost.screen());
		} else if (line.startsWith("tap ")) {
			String[] xy = line.substring(4).trim().split("\\s+");
			if (!AppHost.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])))
				System.out.println("nothing to tap there");
		} else if (line.startsWith("click ")) {
			if (!AppHost.click(line.substring(6).trim()))
				System.out.println("no visible view shows \"" + line.substring(6).trim() + "\"");
		} else {
			call(line);
		}
	}

	/** Calls {@code Class.method args…} on the SDK's class of that simple name. */
	private void call(String line) throws Exception {
		List<String> words = split(line);
		String target = words.remove(0);
		int dot = target.lastIndexOf('.');
		if (dot < 0)
			throw new IllegalArgumentException("unknown command: " + target);
		Class<?> cls = findClass(target.substring(0, dot));
		String name = target.substring(dot + 1);
		// The first public static method (inherited ones included) whose name, count and argument
		// types fit is called. getMethods has no fixed order, so between two fitting overloads the
		// choice is not fixed.
		for (Method m : cls.getMethods()) {
			Object[] values = Modifier.isStatic(m.getModifiers()) ? arguments(m, name, words) : null;
			if (values != null) {
				Object result = m.invoke(null, values);
				if (m.getReturnType() != void.class)
					System.out.println("= " + result);
				return;
			}
		}
		throw new NoSuchMethodException(cls.getSimpleName() + "." + name + " with " + words.size() + " argument(s)");
	}

	/**
	 * The shown page's script calls {@code method args…} on the interface the page holds: only its
	 * {@code @JavascriptInterface} methods, off the main thread, as a WebView's bridge does.
	 */
	private void script(List<String> words) throws Exception {
		String name = words.remove(0);
		for (Object page : AppHost.pageScriptInterfaces()) {
			for (Method m : page.getClass().getMethods()) {
				Object[] values = m.isAnnotationPresent(JavascriptInterface.class) ? arguments(m, name, words) : null;
				if (values != null) {
					// A WebView calls interface methods on a background thread. Errors print from
					// that thread, and the loop settles without waiting for the call to end.
					new Thread(() -> {
						try {
							m.invoke(page, values);
						} catch (Exception e) {
							System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
						}
					}).start();
					return;
				}
			}
		}
		throw new NoSuchMethodException("no shown page offers " + name + " with " + words.size() + " argument(s)");
	}

	/** The words as the method's arguments, or null when it has another name or they do not fit its parameters. */
	private static Object[] arguments(Method m, String name, List<String> words) {
		if (!m.getName().equals(name) || m.getParameterTypes().length != words.size())
			return null;
		Object[] values = new Object[words.size()];
		try {
			for (int i = 0; i < values.length; i++)
				values[i] = convert(words.get(i), m.getParameterTypes()[i]);
		} catch (IllegalArgumentException e) {
			return null;
		}
		return values;
	}

	private static Object convert(String word, Class<?> type) {
		if (type == String.class)
			return word;
		if (type == int.class)
			return Integer.parseInt(word);
		if (type == long.class)
			return Long.parseLong(word);
		if (type == float.class)
			return Float.parseFloat(word);
		if (type == double.class)
			return Double.parseDouble(word);
		if (type == boolean.class) {
			// parseBoolean gives false for any other word, which would let a typo match a boolean
			// parameter.
			if (!word.equals("true") && !word.equals("false"))
				throw new IllegalArgumentException(word);
			return Boolean.parseBoolean(word);
		}
		if (type == String[].class)
			return word.isEmpty() ? new String[0] : word.split(",");
		// String is handled above, so "null" stays the word null for a String and is null only for
		// other object types.
		if (!type.isPrimitive() && word.equals("null"))
			return null;
		throw new IllegalArgumentException(type.getName());
	}

	/** Finds an SDK class by its simple name in the packages of the build. */
	private static Class<?> findClass(String simple) throws Exception {
		// The directory holding Logger.class is taken as the root of com.games.gp.sdks. This needs
		// the classes as files on disk, not inside a jar.
		File classes = new File(Logger.class.getResource("Logger.class").toURI()).getParentFile();
		List<File> dirs = new ArrayList<File>();
		dirs.add(classes);
		// Breadth first: dirs grows while it is walked, so a class in a shallower package wins.
		for (int i = 0; i < dirs.size(); i++) {
			File dir = dirs.get(i);
			if (new File(dir, simple + ".class").exists()) {
				// For example, classes/ads/admob gives com.games.gp.sdks.ads.admob.<name>.
				String sub = classes.toPath().relativize(dir.toPath()).toString().replace(File.separatorChar, '.');
				return Class.forName("com.games.gp.sdks." + (sub.isEmpty() ? "" : sub + ".") + simple);
			}
			File[] subs = dir.listFiles(File::isDirectory);
			if (subs != null)
				for (File s : subs)
					dirs.add(s);
		}
		throw new ClassNotFoundException(simple);
	}

	/** Splits on spaces; single quotes keep spaces (and double quotes) inside one argument. */
	private static List<String> split(String line) {
		List<String> out = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false, any = false;
		// Only a single space separates words, and runs of spaces collapse. With a 'b c' '' the
		// result is [a, b c, ""]. An unclosed quote runs to the end of the line.
		for (char c : line.toCharArray()) {
			if (c == '\'') {
				quoted = !quoted;
				any = true;
			} else if (c == ' ' && !quoted) {
				if (any)
					out.add(cur.toString());
				cur.setLength(0);
				any = false;
			} else {
				cur.append(c);
				any = true;
			}
		}
		if (any)
			out.add(cur.toString());
		return out;
	}
}
