// Stand-in for the B4A runtime: the keywords (Common) that the modules call.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.util.Locale;
import java.util.Random;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final String QUOTE = "\"";
	public static float Density = 1f;
	public static File File = new File();
	public static Regex Regex = new Regex();
	private static Random random = new Random();

	public static class Colors {
		public static final int Black = Color.BLACK, DarkGray = Color.DKGRAY, Green = Color.GREEN, Transparent = Color.TRANSPARENT, White = Color.WHITE;

		public static int ARGB(int a, int r, int g, int b) {
			return Color.argb(a, r, g, b);
		}
	}

	public static class DialogResponse {
		public static final int POSITIVE = -1, CANCEL = -3, NEGATIVE = -2;
	}

	public interface DesignerCustomView {
		void _initialize(BA ba, Object callback, String eventName);

		void DesignerCreateView(PanelWrapper base, LabelWrapper lw, Map props);
	}

	/** Calls a sub of a module (its class) or of a class instance, with the caller as sender. */
	private static Object callSub(BA ba, Object component, String sub, Object... args) {
		try {
			BA target = component instanceof B4AClass ? ((B4AClass) component).getBA() : (BA) ((Class<?>) component).getField("processBA").get(null);
			return target == null ? "" : target.raiseEvent2(ba.eventsTarget, false, sub, false, args);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object CallSubNew(BA ba, Object component, String sub) {
		return callSub(ba, component, sub);
	}

	public static Object CallSubNew2(BA ba, Object component, String sub, Object a1) {
		return callSub(ba, component, sub, a1);
	}

	public static Object CallSubNew3(BA ba, Object component, String sub, Object a1, Object a2) {
		return callSub(ba, component, sub, a1, a2);
	}

	private static Intent intent(Object o) {
		return o instanceof Intent ? (Intent) o : new Intent(BA.applicationContext, (Class<?>) o);
	}

	public static void StartActivity(BA ba, Object activity) {
		Intent i = intent(activity);
		BA a = ba.sharedProcessBA.activityBA == null ? null : ba.sharedProcessBA.activityBA.get();
		if (a != null && !a.activity.isFinishing())
			a.activity.startActivity(i);
		else
			BA.applicationContext.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void StartService(BA ba, Object service) {
		BA.applicationContext.startService(intent(service));
	}

	/** The service's receiver (module$module_BR) starts it at the given time. */
	public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) {
		Class<?> c = (Class<?>) service;
		Context ctx = BA.applicationContext;
		Intent i = new Intent().setClassName(ctx, c.getName() + "$" + c.getSimpleName() + "_BR");
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 1, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
	}

	public static void ToastMessageShow(CharSequence message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static int Msgbox2(CharSequence message, CharSequence title, String positive, String cancel, String negative, Bitmap icon, BA ba) {
		AlertDialog.Builder b = new AlertDialog.Builder(ba.activity).setMessage(message).setTitle(title);
		if (icon != null)
			b.setIcon(new BitmapDrawable(ba.activity.getResources(), icon));
		return Msgbox.showModal(b, positive, cancel, negative);
	}

	public static void Sleep(final BA ba, final BA.ResumableSub rs, int ms) {
		BA.handler.postDelayed(new Runnable() {
			public void run() {
				ba.resumeWhenActive(rs, ba, null);
			}
		}, ms);
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
		ba.waitFor(event, rs, sender);
	}

	public static int DipToCurrent(int length) {
		return (int) (length * Density);
	}

	public static Object LastException(BA ba) {
		return ba.getLastException();
	}

	/**
	 * This stub ignores the id and the color and only logs the message. In B4A, the color from
	 * LogColor tints the message in the IDE log.
	 */
	public static void LogImpl(String id, String message, int color) {
		BA.Log(message);
	}

	public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
		java.text.NumberFormat f = java.text.NumberFormat.getInstance(Locale.US);
		f.setMinimumIntegerDigits(minimumIntegers);
		f.setMaximumFractionDigits(maximumFractions);
		return f.format(number);
	}

	public static int Rnd(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static long Round(double d) {
		return Math.round(d);
	}
}
