// Stand-in for B4A's runtime: notifications, on Android's NotificationManager.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

public class NotificationWrapper {
	private Notification.Builder builder;

	/** A notification in the channel of the given importance. */
	public void Initialize2(int importance) {
		String channel = "channel_" + importance;
		manager().createNotificationChannel(new NotificationChannel(channel, "Notifications", importance));
		builder = new Notification.Builder(BA.applicationContext, channel);
	}

	public void setIcon(String drawable) {
		builder.setSmallIcon(BA.applicationContext.getResources().getIdentifier(drawable, "drawable", BA.applicationContext.getPackageName()));
	}

	/** Title, text, and the activity that a tap opens. */
	public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
		Intent open = new Intent(BA.applicationContext, (Class<?>) activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		builder.setContentTitle(title).setContentText(body).setContentIntent(
				PendingIntent.getActivity(BA.applicationContext, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void Notify(int id) {
		manager().notify(id, getObject());
	}

	public Notification getObject() {
		return builder.build();
	}

	private static NotificationManager manager() {
		return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
