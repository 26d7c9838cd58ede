/*
 * Walks once through the Java calls the game's scripts make and prints what each returns. It logs
 * to a Unity object, reads the version, schedules and fires a local notification, reads the push
 * token, and opens the expansion screen with the file already in place. ShadowLog writes to
 * standard output too, so Unity messages and Android logs appear in order with the printed lines.
 */
package org.torbezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.torbezo.expander.ExpansionDownloadActivity;
import org.torbezo.notifications.LocalNotificator;
import org.torbezo.notifications.PushNotificator;

/**
 * The start: Robolectric plays Android and this plays the game's Unity scripts. It asserts nothing;
 * run it with: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void play() throws IOException {
		ShadowLog.stream = System.out;
		// Starting HelloKittyActivity first sets UnityPlayer.currentActivity. Without it,
		// PushNotificator gives a null token.
		Robolectric.buildActivity(HelloKittyActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();

		Logger.SetupLogger("GameController", "OnJavaLog", true);
		Logger.Log("Hello from Java");
		System.out.println("Version: " + Utility.getAppVersionName() + " (" + Utility.getAppVersionCode() + ") of " + Utility.getPackageName());

		// Message, delay in seconds, notification id 7 and title Kitchen, as NotificationsTest
		// checks them; the last three names are drawables.
		LocalNotificator.showLocalNotification("Soup is ready", 60, 7, "open", "Kitchen", "app_icon", "app_icon", "lollipop_icon");
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// The alarm is fired by hand instead of after 60 seconds. Idling the main looper then runs
		// any work it posted before the notification is read.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Looked up by id 7, as passed above.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
		System.out.println("Notification: " + shadowOf(notification).getContentTitle() + " - " + shadowOf(notification).getContentText());

		System.out.println("Push token: " + PushNotificator.getPushToken());

		// An empty main expansion file where the downloader looks makes the screen report ready at
		// once instead of starting a download.
		File obb = new File(Helpers.generateSaveFileName(app, ExpansionDownloadActivity.getExpansionFileName(true)));
		obb.getParentFile().mkdirs();
		obb.createNewFile();
		// Makes Loader the Unity object that gets the expansion screen's OBBReady report; it has
		// to be set before the screen is built.
		Utility.setupCallback("org.torbezo.expansion.ExpansionDownloadActivity", "Loader");
		Robolectric.buildActivity(ExpansionDownloadActivity.class).setup();
	}
}
