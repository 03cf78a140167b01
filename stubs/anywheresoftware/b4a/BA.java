// Stand-in for the B4A runtime core: sub tables, event dispatch by reflection, resumable subs.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BA {
	public static Context applicationContext;
	public static Locale cul = Locale.US;
	public static Handler handler = new Handler(Looper.getMainLooper());
	public static String packageName;
	public static ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
	public Activity activity;
	public Context context;
	public HashMap<String, Method> htSubs;
	public Service service;
	public SharedProcessBA sharedProcessBA;
	public BALayout vg;
	public final Object eventsTarget;
	private Exception lastException;

	public BA(Context context, BALayout vg, BA processBA, String notUsed, String className) {
		this.context = context;
		this.vg = vg;
		this.eventsTarget = null;
		if (processBA == null) {
			applicationContext = context.getApplicationContext();
			packageName = applicationContext.getPackageName();
			htSubs = new HashMap<String, Method>();
			sharedProcessBA = new SharedProcessBA();
		} else {
			activity = (Activity) context;
			htSubs = processBA.htSubs;
			sharedProcessBA = processBA.sharedProcessBA;
		}
	}

	public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
		this.context = parent.context;
		this.activity = parent.activity;
		this.vg = parent.vg;
		this.sharedProcessBA = parent.sharedProcessBA;
		this.htSubs = htSubs == null ? new HashMap<String, Method>() : htSubs;
		this.eventsTarget = eventsTarget;
	}

	public void loadHtSubs(Class<?> c) {
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().startsWith("_")) {
				m.setAccessible(true);
				htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
			}
		}
	}

	public boolean subExists(String sub) {
		return htSubs.containsKey(sub.toLowerCase(cul));
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/** A sub waiting with WaitFor for this event (and sender) gets it instead of the sub itself. */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		event = event.toLowerCase(cul);
		for (Object[] w : sharedProcessBA.waiters) {
			if (w[0].equals(event) && (w[1] == null || w[1] == sender)) {
				sharedProcessBA.waiters.remove(w);
				resumeWhenActive((ResumableSub) w[2], (BA) w[3], params);
				return null;
			}
		}
		if (!allowDuringPause && sharedProcessBA.paused)
			return null;
		try {
			if (eventsTarget instanceof SubDelegator) {
				Object r = ((SubDelegator) eventsTarget).callSub(event, sender, params);
				if (r != SubDelegator.SubNotFound)
					return r;
			}
			Method m = htSubs.get(event);
			if (m == null) {
				if (throwErrorIfMissingSub)
					throw new RuntimeException("Sub " + event + " was not found.");
				return null;
			}
			senderHolder.set(sender);
			return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : eventsTarget, params);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event, final boolean throwErrorIfMissingSub, final Object[] params) {
		handler.post(new Runnable() {
			public void run() {
				raiseEvent2(sender, false, event, throwErrorIfMissingSub, params);
			}
		});
	}

	public void raiseEventFromUI(Object sender, String event, Object... params) {
		raiseEventFromDifferentThread(sender, null, 0, event, false, params);
	}

	public void waitFor(String event, ResumableSub rs, Object sender) {
		sharedProcessBA.waiters.add(new Object[] { event.toLowerCase(cul), sender, rs, this });
	}

	/** Resumes now, or when the module is no longer paused. */
	public void resumeWhenActive(final ResumableSub rs, final BA ba, final Object[] result) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					rs.resume(ba, result);
				} catch (Exception e) {
					throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
				}
			}
		};
		if (sharedProcessBA.paused)
			sharedProcessBA.onResume.add(r);
		else
			r.run();
	}

	public void setActivityPaused(boolean paused) {
		sharedProcessBA.paused = paused;
		while (!paused && !sharedProcessBA.onResume.isEmpty())
			sharedProcessBA.onResume.remove(0).run();
	}

	public boolean runHook(String hook, Object target, Object[] args) {
		return false;
	}

	/**
	 * Empty here; in B4A this hands the result to the callback registered for that request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public Exception getLastException() {
		return lastException;
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		// Always false here; in B4A it reports whether the app runs in the debug shell.
		return false;
	}

	public static void Log(String s) {
		android.util.Log.i("B4A", s);
	}

	public static void LogInfo(String s) {
		Log(s);
	}

	public static String NumberToString(double d) {
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	public static String NumberToString(int i) {
		return String.valueOf(i);
	}

	public static CharSequence ObjectToCharSequence(Object o) {
		return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	public static int switchObjectToInt(Object test, Object... values) {
		for (int i = 0; i < values.length; i++) {
			if (test instanceof Number && values[i] instanceof Number ? ((Number) test).doubleValue() == ((Number) values[i]).doubleValue() : test.equals(values[i]))
				return i;
		}
		return -1;
	}

	public static String TypeToString(Object o, boolean clazz) {
		StringBuilder sb = new StringBuilder("[");
		for (java.lang.reflect.Field f : o.getClass().getFields()) {
			try {
				sb.append(sb.length() > 1 ? ", " : "").append(f.getName()).append('=').append(f.get(o));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.append(']').toString();
	}

	public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String s) {
		return Enum.valueOf(c, s);
	}

	public static class SharedProcessBA {
		public WeakReference<BA> activityBA;
		boolean paused;
		final ArrayList<Runnable> onResume = new ArrayList<Runnable>();
		final java.util.concurrent.CopyOnWriteArrayList<Object[]> waiters = new java.util.concurrent.CopyOnWriteArrayList<Object[]>();
	}

	public abstract static class ResumableSub {
		public int state;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	public interface SubDelegator {
		Object SubNotFound = new Object();

		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface ActivityObject {
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Author {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD, ElementType.FIELD })
	public @interface Hide {
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface ShortName {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Version {
		float value();
	}
}
