/*
 * Drives the firebasedemo class module under Robolectric. start resets the process statics, builds
 * a plain activity whose B4A activity BA sits on a process BA, and attaches the demo to the
 * content view. run then fires the demo's location writes and auth calls, clicks and long-clicks
 * the FireLayout child, and drains the main looper after each phase. Finally it prints every
 * message logged under the B4A tag.
 */
package b4a.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import anywheresoftware.b4a.*;
import anywheresoftware.b4a.objects.PanelWrapper;
import java.lang.ref.WeakReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** Runs the library example (mvn -q test -Dtest=LibraryExample): prints its events. */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
	/** The activity's BA, held for the run as an activity holds its own (sharedProcessBA keeps it only weakly). */
	static BA activityBA;

	@Test
	public void run() throws Exception {
		firebasedemo demo = start();
		demo._run();
		// Drains the main looper so anything the writes and auth calls posted to it runs before
		// the clicks.
		shadowOf(Looper.getMainLooper()).idle();
		demo._child.getObject().performClick();
		demo._child.getObject().performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.getLogsForTag("B4A").forEach(l -> System.out.println(l.msg));
	}

	/** A fresh process, an activity with its BA as B4A sets them up, the example on its content view. */
	public static firebasedemo start() throws Exception {
		firebase.b4a.sotillo.Launcher.freshProcess();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		activityBA = new BA(a, null, new BA(a.getApplication(), null, null, "b4a.example", "main"), "b4a.example", "main");
		// Does what a B4A activity does after its first layout, as in
		// modopatrullaje.afterFirstLayout, so lookups of the current activity through the process
		// BA find this one.
		activityBA.sharedProcessBA.activityBA = new WeakReference<>(activityBA);
		firebasedemo demo = new firebasedemo();
		demo._initialize(activityBA, AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), a.findViewById(android.R.id.content)));
		return demo;
	}
}
