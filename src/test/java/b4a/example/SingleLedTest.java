/*
 * A Robolectric test of the singleled class module. led reports which of the LED's bitmaps its
 * panel shows. After _addtoparentwh, the panel is the parent's first child, sized 30x40 and
 * showing the off bitmap. Each _choice(colour, true, 500) is sampled at 0, 500 and 1000 ms. "G"
 * gives G B G and lowercase "r" gives R B R, so they blink; "x" gives B B B, so it stays off.
 */
package b4a.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.PanelWrapper;
import firebase.b4a.sotillo.Launcher;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleLedTest {
	/** G, R or B (off): which of its bitmaps the LED's panel shows. */
	public static String led(singleled l) {
		Bitmap b = ((BitmapDrawable) l._mbase.getObject().getBackground()).getBitmap();
		// Bitmaps are compared by identity, so any other bitmap reads "?".
		return b == l._bmpvert.getObject() ? "G" : b == l._bmprouge.getObject() ? "R" : b == l._bmpnoir.getObject() ? "B" : "?";
	}

	@Test
	public void choiceBlinksTheColourAndAddToParentSizesIt() throws Exception {
		Launcher.freshProcess();
		BA ba = new BA(RuntimeEnvironment.getApplication(), null, null, "", "test");
		singleled l = new singleled();
		l._initialize(ba, null, "Led");
		PanelWrapper parent = new PanelWrapper();
		parent.Initialize(ba, "");
		l._addtoparentwh(parent, 5, 6, 30, 40);
		View v = parent.getObject().getChildAt(0);
		assertEquals(l._mbase.getObject(), v);
		assertEquals("30x40 B", v.getLayoutParams().width + "x" + v.getLayoutParams().height + " " + led(l));

		StringBuilder seen = new StringBuilder();
		for (String c : new String[] { "G", "r", "x" }) {
			l._choice(c, true, 500);
			seen.append(led(l));
			for (int i = 0; i < 2; i++) {
				// Advances the main looper's clock by one 500 ms period and runs the tasks that
				// fall due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				seen.append(led(l));
			}
			seen.append(' ');
		}
		assertEquals("GBG RBR BBB ", seen.toString());
	}
}
