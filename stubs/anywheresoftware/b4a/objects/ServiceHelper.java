// Stand-in for the B4A runtime: service helpers, and the starter-first start (StarterHelper).
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	private final Service service;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	public static void init() {
	}

	public void StartForeground(int id, Notification notification) {
		service.startForeground(id, notification);
	}

	public void StopForeground(int id) {
		service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
	}

	/** Until the starter service has been created, the other modules' starts wait for it. */
	public static class StarterHelper {
		private static boolean starterCreated;
		private static ArrayList<Runnable> waiting;

		private static void startStarter(Context context) {
			context.startService(new Intent().setClassName(context, context.getPackageName() + ".starter"));
		}

		public static boolean startFromActivity(Activity activity, BA processBA, Runnable waitForLayout, boolean b) {
			if (starterCreated)
				return true;
			addWaitForLayout(waitForLayout);
			startStarter(activity);
			return false;
		}

		public static boolean startFromServiceCreate(BA processBA, boolean b) {
			if (!starterCreated)
				startStarter(processBA.context);
			return starterCreated;
		}

		public static boolean onStartCommand(BA processBA, Runnable handleStart) {
			if (starterCreated)
				handleStart.run();
			return starterCreated;
		}

		public static void addWaitForLayout(Runnable r) {
			if (waiting == null)
				waiting = new ArrayList<Runnable>();
			waiting.add(r);
		}

		public static void removeWaitForLayout() {
		}

		public static void runWaitForLayouts() {
			starterCreated = true;
			for (int i = 0; waiting != null && i < waiting.size(); i++)
				BA.handler.post(waiting.get(i));
			waiting = null;
		}

		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper service, BA ba) {
			IntentWrapper iw = new IntentWrapper();
			Intent inner = intent == null ? null : (Intent) intent.getParcelableExtra("b4a_internal_intent");
			iw.setObject(inner != null ? inner : intent);
			return iw;
		}

		public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> ba) {
			// This stub ignores the foreground flag and always calls startService. B4A starts the
			// service in the foreground when that flag is true.
			context.startService(intent);
		}
	}
}
