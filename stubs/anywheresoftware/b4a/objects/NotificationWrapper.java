// Stand-in for the B4A runtime: Notification over the host's NotificationManager.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class NotificationWrapper extends AbsObjectWrapper<Notification> {
	private Notification.Builder builder;
	private int defaults;

	public void Initialize() {
		NotificationChannel c = new NotificationChannel("b4a", "Notifications", NotificationManager.IMPORTANCE_LOW);
		manager().createNotificationChannel(c);
		builder = new Notification.Builder(BA.applicationContext, "b4a");
	}

	private static NotificationManager manager() {
		return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setOnGoingEvent(boolean b) {
		builder.setOngoing(b);
	}

	public void setAutoCancel(boolean b) {
		builder.setAutoCancel(b);
	}

	public void setVibrate(boolean b) {
		defaults = b ? defaults | Notification.DEFAULT_VIBRATE : defaults & ~Notification.DEFAULT_VIBRATE;
	}

	public void setSound(boolean b) {
		defaults = b ? defaults | Notification.DEFAULT_SOUND : defaults & ~Notification.DEFAULT_SOUND;
	}

	public void setIcon(String name) {
		builder.setSmallIcon(BA.applicationContext.getResources().getIdentifier(name, "drawable", BA.packageName));
	}

	public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
		Intent i = new Intent(BA.applicationContext, (Class<?>) activity);
		builder.setContentTitle(title).setContentText(body)
				.setContentIntent(PendingIntent.getActivity(BA.applicationContext, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	public Notification getObject() {
		return builder.setDefaults(defaults).build();
	}

	public void Notify(int id) {
		manager().notify(id, getObject());
	}
}
