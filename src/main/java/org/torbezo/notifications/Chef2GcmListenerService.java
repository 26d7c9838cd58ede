/*
 * Turns each incoming GCM push into a system notification whose text is the payload's "message"
 * value and whose title is the application label; tapping it opens Chef2Activity. Icons are looked
 * up by drawable name at run time, and the message's hash serves as the notification id, so a push
 * with the same text replaces the one already shown.
 */
package org.torbezo.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.torbezo.Chef2Activity;

public class Chef2GcmListenerService extends GcmListenerService
{
	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		Log.i("HP", "Push message data received: " + data);

		// Payloads without a "message" key give an empty message.
		String msg = data.getString("message", "");

		Resources res = this.getResources();

		// Show notification
		final Intent	notifyIntent		= new Intent(this, Chef2Activity.class);
		// Brings a running Chef2Activity to the front instead of starting another copy on the
		// task.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 and no extras mean every push notification reuses this one PendingIntent.
		final PendingIntent pendingNotifyIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = this.getString(this.getApplicationInfo().labelRes);

		Notification.Builder builder = new Notification.Builder(this)
				.setContentTitle(title)
				.setContentText(msg)
				.setTicker(msg)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingNotifyIntent)
				;

		String largeIcon = "app_icon";
		String smallIcon = "app_icon";
		String lolIcon = "lollipop_icon";

		// Lollipop and later get the separate icon; older versions fall back to the app icon.
		lolIcon = LocalNotificator.isLollipop() ? lolIcon : smallIcon;

		if (lolIcon != null && lolIcon.length() > 0)
			builder.setSmallIcon(res.getIdentifier(lolIcon, "drawable", getPackageName()));

		if (largeIcon != null && largeIcon.length() > 0)
		{
			Bitmap b = BitmapFactory.decodeResource(res, res.getIdentifier(largeIcon, "drawable", getPackageName()));
			builder.setLargeIcon(b);
		}

		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nm.notify(msg.hashCode(), builder.getNotification());
	}
}
