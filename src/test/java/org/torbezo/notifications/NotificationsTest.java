/*
 * Robolectric tests of local notifications and push messages. LocalNotificator schedules a local
 * notification as an RTC_WAKEUP alarm, and the notification appears only when that alarm fires.
 * The push tests cover the token from PushNotificator and the GCM listener services, which turn a
 * received message into a notification that opens their own game's activity. Tests fire alarms by
 * hand through ShadowAlarmManager and idle the main looper so the notification gets posted.
 * Notifications are then read back by id from the shadow NotificationManager.
 */
package org.torbezo.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.torbezo.Chef2Activity;
import org.torbezo.HelloKittyActivity;
import org.torbezo.nanounity.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private Application app;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void startGame() {
		Robolectric.buildActivity(HelloKittyActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		notifications = app.getSystemService(NotificationManager.class);
	}

	/**
	 * This fires the earliest pending alarm's PendingIntent, then idles the main looper so the
	 * work it posted runs before anything is read.
	 */
	private void fireNextAlarm() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This reads the Intent saved inside the notification's PendingIntent, so it checks which
	 * activity a tap would open.
	 */
	private static void assertOpens(Class<?> activity, Notification notification) {
		assertEquals(activity.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void localNotificationIsShownWhenItsAlarmFires() {
		// Taken before scheduling, so the trigger time can be checked as now plus the 60-second
		// delay, allowing 5 seconds for a slow run.
		long now = System.currentTimeMillis();
		LocalNotificator.showLocalNotification("Soup is ready", 60, 7, "open", "Kitchen", "app_icon", "app_icon", "lollipop_icon");

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
		fireNextAlarm();

		Notification notification = shadowOf(notifications).getNotification(7);
		assertEquals("Kitchen", shadowOf(notification).getContentTitle());
		assertEquals("Soup is ready", shadowOf(notification).getContentText());
		// The small icon comes from the last name, lollipop_icon; the large icon is only checked
		// to be set.
		assertEquals(R.drawable.lollipop_icon, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		assertOpens(HelloKittyActivity.class, notification);
	}

	@Test
	public void cancelRemovesAlarmAndNotifications() {
		// Ids 7 and 8 get shown; the third notice reuses id 7 and stays pending as an alarm.
		LocalNotificator.showLocalNotification("First", 10, 7, "open", "Kitchen", "app_icon", "app_icon", "lollipop_icon");
		fireNextAlarm();
		LocalNotificator.showLocalNotification("Second", 20, 8, "open", "Kitchen", "app_icon", "app_icon", "lollipop_icon");
		fireNextAlarm();
		LocalNotificator.showLocalNotification("Third", 30, 7, "open", "Kitchen", "app_icon", "app_icon", "lollipop_icon");

		// Cancelling id 7 removes both its pending alarm and its shown notification but leaves id
		// 8 alone.
		LocalNotificator.cancelLocalNotification(7);
		assertNull(alarms.peekNextScheduledAlarm());
		assertNull(shadowOf(notifications).getNotification(7));
		assertNotNull(shadowOf(notifications).getNotification(8));

		LocalNotificator.cancelAllLocalNotifications();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void pushTokenIsKeptForTheSenderAndNullWithoutActivity() {
		// The token contains the sender id from resources. A second call gives the same string, so
		// the token is kept between calls.
		String token = PushNotificator.getPushToken();
		assertTrue(token.contains(app.getString(R.string.gcm_defaultSenderId)));
		assertEquals(token, PushNotificator.getPushToken());

		// Without a current activity, the token is null.
		UnityPlayer.currentActivity = null;
		assertNull(PushNotificator.getPushToken());
	}

	@Test
	public void pushMessagesShowAsNotificationsOpeningTheirGame() {
		// Each game has its own listener service, and each must open its own activity.
		assertPushOpens(HelloKittyGcmListenerService.class, HelloKittyActivity.class);
		assertPushOpens(Chef2GcmListenerService.class, Chef2Activity.class);
	}

	private void assertPushOpens(Class<? extends Service> listener, Class<?> activity) {
		// The listener is started as a push would start it, with the sender in from and the shown
		// text in message.
		Intent push = new Intent(app, listener).putExtra("from", "1234").putExtra("message", "Your order arrived");
		Robolectric.buildService(listener, push).create().startCommand(0, 1);

		// The notification id is the message text's hashCode, so a repeated text replaces the
		// earlier notification.
		Notification notification = shadowOf(notifications).getNotification("Your order arrived".hashCode());
		assertEquals("NanoUnity", shadowOf(notification).getContentTitle());
		assertEquals("Your order arrived", shadowOf(notification).getContentText());
		assertOpens(activity, notification);

		// A push with no message still gets shown, under id 0, with the same NanoUnity title.
		Robolectric.buildService(listener, new Intent(app, listener).putExtra("from", "1234")).create().startCommand(0, 2);
		assertEquals("NanoUnity", shadowOf(shadowOf(notifications).getNotification(0)).getContentTitle());
		// Cleared so that the next listener's notifications, posted under the same ids, are the
		// ones read.
		notifications.cancelAll();
	}
}
