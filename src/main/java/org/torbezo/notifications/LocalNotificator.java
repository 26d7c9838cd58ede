/*
 * Schedules, shows and cancels local notifications for the Unity side through AlarmManager.
 * showLocalNotification packs the text, title and icon names into a broadcast Intent aimed at this
 * receiver and sets a one-shot alarm; when the alarm fires, onReceive rebuilds a notification from
 * those extras and posts it under the caller's tag. The tag is both the PendingIntent request code
 * and the notification id, which is how cancelLocalNotification finds the alarm again. Requests
 * that got no PendingIntent wait in a static list until flushNotifications replays them.
 */
package org.torbezo.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;

import org.torbezo.HelloKittyActivity;

public class LocalNotificator extends BroadcastReceiver
{
	/**
	 * True on API level 21 and above; both GCM listener services also use it to pick their small
	 * icon.
	 */
	public static boolean isLollipop()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Process-wide queue filled only by the null-PendingIntent branch of showLocalNotification and
	 * emptied by flushNotifications.
	 */
	private static final ArrayList<NotificationData> sNotifications = new ArrayList<NotificationData>();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any exception while building or posting is logged, and the broadcast then shows nothing.
		try
		{
			// Retrieve a unique key for the notification.
			int notification_id = intent.getIntExtra("notification_id", 0);
			String message		= intent.getStringExtra("message");
			String largeIcon	= intent.getStringExtra("largeIcon");
			String smallIcon	= intent.getStringExtra("smallIcon");
			String lolIcon		= intent.getStringExtra("lolIcon");
			String title		= intent.getStringExtra("title");

			//show notification
			final Intent	notifyIntent		= new Intent(context, HelloKittyActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			final PendingIntent pendingNotifyIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Resources res = context.getResources();

			Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(message)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingNotifyIntent)
			;

			// Before Lollipop the smallIcon extra is used instead, so the icon follows the running
			// API level.
			lolIcon = LocalNotificator.isLollipop() ? lolIcon : smallIcon;

			// If the chosen icon name is null or empty, no small icon is set on the builder.
			if (lolIcon != null && lolIcon.length() > 0)
				builder.setSmallIcon(res.getIdentifier(lolIcon, "drawable", context.getPackageName()));

			if (largeIcon != null && largeIcon.length() > 0)
			{
				Bitmap b = BitmapFactory.decodeResource(res, res.getIdentifier(largeIcon, "drawable", context.getPackageName()));
				builder.setLargeIcon(b);
			}

			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			//display the notification
			nm.notify(notification_id, builder.getNotification());
		}
		catch (Exception e)
		{
			Log.e("LocalNotificator", "Notification not shown", e);
		}
	}

	/**
	 * interval is seconds from now; tag picks both the alarm slot and the notification id, so a
	 * new call with an existing tag replaces that earlier alarm and its extras.
	 */
	public static void showLocalNotification(String message, int	interval, int tag, String action, String title, String largeIcon, String smallIcon, String lollipopIcon)
	{
		Context ctx = UnityPlayer.currentActivity.getApplicationContext();
		Intent i = new Intent(ctx, LocalNotificator.class);
		i.putExtra("notification_id", tag);
		i.putExtra("message", message);
		i.putExtra("action", action);
		i.putExtra("largeIcon", largeIcon);
		i.putExtra("smallIcon", smallIcon);
		i.putExtra("lolIcon", lollipopIcon);
		i.putExtra("title", title);
		// Replaces a not-yet-delivered broadcast of the same Intent rather than queueing a second
		// one.
		i.setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);

		// Intent matching ignores extras, so the tag as request code is what keeps alarms apart;
		// FLAG_UPDATE_CURRENT writes the new extras into an existing one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, tag, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// A null result stores the request for flushNotifications to retry later.
		if (pendingIntent == null) { // remember local notification
			NotificationData data = new NotificationData(message, interval, tag, action, title, largeIcon, smallIcon, lollipopIcon);
			sNotifications.add(data);
		} else {                     // set local notification alarm
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// For example, interval 60 gives a trigger time 60 seconds after the current clock
			// time.
			cal.add(Calendar.SECOND, interval);

			// schedule the notification once
			AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires against wall-clock time and wakes the device if it sleeps.
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}
	}

	/**
	 * Dismisses posted notifications only; alarms already set still fire later.
	 */
	public static void cancelAllLocalNotifications()
	{
		// dismiss notifications
		NotificationManager nm = (NotificationManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	/**
	 * The rebuilt Intent matches the scheduled one because only component and tag count, not
	 * extras; the alarm is cancelled and any shown notification with that id is dismissed.
	 */
	public static void cancelLocalNotification(int tag)
	{
		Context ctx = UnityPlayer.currentActivity.getApplicationContext();
		Intent i = new Intent(ctx, LocalNotificator.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, tag, i, PendingIntent.FLAG_UPDATE_CURRENT);

		if (pendingIntent != null) {
			// cancel the scheduled alarm
			AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);

			// dismiss current notification
			NotificationManager nm =  (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(tag);
		}
	}
	/**
	 * Each queued request goes back through showLocalNotification, then the queue is emptied.
	 */
	public static void flushNotifications()
	{
		for (NotificationData n : sNotifications)
			showLocalNotification(n.message, n.interval, n.tag, n.action, n.title, n.largeIcon, n.smallIcon, n.lollipopIcon);

		sNotifications.clear();
	}
}
