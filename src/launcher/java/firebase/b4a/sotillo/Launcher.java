/*
 * Boots the app's main activity under Robolectric and plays the host's role. freshProcess puts
 * every static under target/classes back to its first-load state. start resets media, the web
 * service and an optional Imei.txt, then launches main. run loops: it drains the looper and
 * pending HTTP, starts requested services, pushes or pops activities, and advances the clock until
 * the given time is spent. screen renders the top activity to a PNG and lists its tagged views.
 * The services map, the activity stack and the others list are the state run maintains.
 */
package firebase.b4a.sotillo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import anywheresoftware.b4a.http.HttpClientWrapper;
import webservice.LocatorWebService;

/**
 * Starts GPSPol under Robolectric and does the host's part that Robolectric leaves out: a new
 * process, the services and activities that the app starts, the main looper. Run it with
 * mvn test -Dtest=Launcher [-Dimei=src/launcher/Imei.txt]: it prints the screen and saves its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	/**
	 * Null until the first freshProcess. Then, for each static field, it holds an Object[] of the
	 * value and, for a collection or map, a copy of its contents.
	 */
	private static Map<Field, Object> initial;
	public static LocatorWebService web;
	/**
	 * A service is created once and keeps its controller, so later starts reach the same instance;
	 * the map keeps first-start order.
	 */
	public static Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/**
	 * Back stack whose last entry is the top activity that run pauses, finishes and resumes.
	 */
	public static List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/** Started intents that are not the app's own components (HOME, settings). */
	public static List<Intent> others = new ArrayList<>();

	@Test
	public void run() throws Exception {
		String imei = System.getProperty("imei");
		// Without -Dimei no Imei.txt is written, and main starts without a saved registration.
		start(imei == null ? null : Files.readString(Paths.get(imei)));
		System.out.println(screen());
	}

	/** Every static field of the app and its runtime back to its value, and its collections to their contents, at first load. */
	public static void freshProcess() throws Exception {
		// Only the first call records the snapshot; every later call restores from it, so each new
		// process starts from the first-load values.
		boolean first = initial == null;
		if (first)
			initial = new HashMap<>();
		try (Stream<Path> s = Files.walk(Paths.get("target/classes"))) {
			// Each class file is loaded by its binary name, so a class that fails to load or
			// initialise aborts the reset with an exception.
			for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".class"))::iterator) {
				// Example: target/classes/a/b/C.class becomes a.b.C, and a nested class keeps its
				// $ form, as in a.b.C$D.
				String name = Paths.get("target/classes").relativize(p).toString().replace('/', '.').replace(".class", "");
				for (Field f : Class.forName(name).getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
						continue;
					f.setAccessible(true);
					Object v = f.get(null);
					if (first)
						initial.put(f, new Object[] { v, v instanceof Collection ? new ArrayList<>((Collection<?>) v) : v instanceof Map ? new HashMap<>((Map<?, ?>) v) : null });
					Object[] i = (Object[]) initial.get(f);
					// A final field can't be reassigned, but a collection or map it holds still
					// gets its contents restored below.
					if (!Modifier.isFinal(f.getModifiers()))
						f.set(null, i[0]);
					// The original container object is refilled rather than replaced, so holders
					// of a reference see the restored state. Example: a list holding [x] at load
					// that grew to [x,y] is cleared and refilled with [x].
					if (i[0] instanceof Collection) {
						((Collection<?>) i[0]).clear();
						((Collection<Object>) i[0]).addAll((Collection<?>) i[1]);
					} else if (i[0] instanceof Map) {
						((Map<?, ?>) i[0]).clear();
						((Map<Object, Object>) i[0]).putAll((Map<?, ?>) i[1]);
					}
				}
			}
		}
		services.clear();
		activities.clear();
		others.clear();
	}

	/** A new process with the device's media, the web service and a saved Imei.txt if given, then main launched. */
	public static void start(String imeiTxt) throws Exception {
		freshProcess();
		// Every media source reports a 500 ms duration and no preparation delay, so playback
		// finishes within the time run lets pass.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The previous web service is stopped before a new one starts in its place.
		if (web != null)
			web.stop();
		web = LocatorWebService.start();
		Application app = RuntimeEnvironment.getApplication();
		if (imeiTxt != null)
			Files.writeString(app.getFilesDir().toPath().resolve("Imei.txt"), imeiTxt);
		// main is built from the package's launch intent and taken through create, start and
		// resume, becoming the stack's first entry.
		activities.add(Robolectric.buildActivity(main.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup());
		run(Duration.ofMillis(1500));
	}

	/** Runs the main looper, creating and starting what the app starts, then lets the given time pass and does so again. */
	public static void run(Duration time) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Passes repeat until one finds no started service or activity, no finishing activity and
		// no time left, because handling any of these can request more.
		for (boolean more = true; more;) {
			idle();
			more = false;
			// getNextStartedService consumes each intent, so each request is handled once.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; more = true) {
				Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
				if (!services.containsKey(c))
					services.put(c, Robolectric.buildService(c, i).create());
				// Delivers the intent to onStartCommand with flags 0 and start id 1, for new and
				// existing services alike.
				services.get(c).withIntent(i).startCommand(0, 1);
			}
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; more = true) {
				// An implicit intent such as HOME, or one aimed at another package, is only
				// recorded.
				if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName())) {
					others.add(i);
					continue;
				}
				top().pause();
				activities.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup());
			}
			// At most one finishing activity is popped per pass, and never the root, so top()
			// always has an entry.
			if (activities.size() > 1 && top().get().isFinishing()) {
				top().pause().stop().destroy();
				activities.remove(activities.size() - 1);
				top().resume();
				more = true;
			}
			// The clock moves only once nothing else is pending; time then drops to zero, so later
			// passes just settle what it released.
			if (!more && !time.isZero()) {
				for (long left = time.toMillis(), step; left > 0; left -= step) {
					Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
					// Steps to the next scheduled task, at least 1 ms, or the whole remainder when
					// nothing is scheduled. Example: with 1500 ms left and a task due in 200 ms,
					// the step is 200, leaving 1300.
					step = next.isZero() ? left : Math.min(left, Math.max(1, next.toMillis() - SystemClock.uptimeMillis()));
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
					idle();
				}
				time = Duration.ZERO;
				more = true;
			}
		}
	}

	/** Runs what is due on the main looper, each HTTP request of the app completing at the instant it was made. */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// While the HTTP client reports requests in flight, waiting in real time leaves simulated
		// time unchanged, so each response runs before the clock advances.
		while (HttpClientWrapper.inFlight.get() > 0) {
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static ActivityController<? extends Activity> top() {
		return activities.get(activities.size() - 1);
	}

	/** The bound views (those with a designer tag) of the current screen, with their text and visibility; the PNG goes to target/. */
	public static String screen() throws Exception {
		Activity a = top().get();
		View root = a.getWindow().getDecorView();
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The file is named after the activity class, so capturing the same screen again
		// overwrites it.
		try (FileOutputStream out = new FileOutputStream("target/" + a.getClass().getSimpleName() + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder sb = new StringBuilder("Screen " + a.getClass().getSimpleName() + "\n");
		describe(root, sb);
		return sb.toString();
	}

	private static void describe(View v, StringBuilder sb) {
		// Only views with a String tag are listed. A view that isn't a TextView shows an empty
		// value, and isShown is false when the view or any ancestor is not visible.
		if (v.getTag() instanceof String)
			sb.append(v.getTag()).append(": ").append(v instanceof TextView ? ((TextView) v).getText() : "")
					.append(v.isShown() ? "" : " (hidden)").append('\n');
		// Depth-first in child order, so the lines follow the layout's order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			describe(((ViewGroup) v).getChildAt(i), sb);
	}
}
