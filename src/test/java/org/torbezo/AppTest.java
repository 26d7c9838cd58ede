/*
 * Robolectric tests of the game's Java side as Unity sees it: HelloKittyActivity starts under
 * HelloKittyApplication, Utility reports version and package, Logger routes lines to a Unity
 * object, and resources are found by name. Every UnitySendMessage call is logged under the tag
 * Unity as object.method(message), so a test checks what Unity received by reading that log.
 * unityMessages turns the entries into plain strings, and ExpansionTest reuses it.
 */
package org.torbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.torbezo.application.HelloKittyApplication;
import org.torbezo.nanounity.R;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/** What Unity received, as the Unity stand-in logs it. */
	public static List<String> unityMessages() {
		// ShadowLog keeps entries in order, so index 0 is the first message sent. Robolectric
		// clears it between tests, so each test sees only its own messages.
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void appStartsAsUnityPlayerAndReportsManifestVersion() {
		// setup() runs create, start, resume and visible, so onCreate has already made this
		// activity UnityPlayer.currentActivity.
		HelloKittyActivity activity = Robolectric.buildActivity(HelloKittyActivity.class).setup().get();

		assertTrue(activity.getApplication() instanceof HelloKittyApplication);
		assertSame(activity, UnityPlayer.currentActivity);
		// These are the test manifest's values: versionName 1.0 and versionCode 1.
		assertEquals("1.0", Utility.getAppVersionName());
		assertEquals(1, Utility.getAppVersionCode());
		assertEquals("org.torbezo.nanounity", Utility.getPackageName());
	}

	@Test
	public void loggerSendsLinesToItsUnityObjectOnlyWhenEnabled() {
		// Turning the logger on sends a setup line at once; it is message 0 below.
		Logger.SetupLogger("Console", "OnLog", true);
		Logger.Test();
		// With a tag, only the text reaches Unity, so the tag does not appear in
		// Console.OnLog(tagged).
		Logger.Log("tag", "tagged");
		// An exception goes as one message: EXCEPTION, then its toString, then a stack trace that
		// names this test method.
		Logger.LogException(new IllegalStateException("boom"));
		// Turning the logger off sends nothing itself and mutes the Log call after it; the total
		// of four messages proves both.
		Logger.SetupLogger("Console", "OnLog", false);
		Logger.Log("not sent");
		// A callback to a class name never registered with setupCallback sends nothing either,
		// which also keeps the count at four.
		Utility.PerformCallback("org.torbezo.NeverRegistered", "OnLog", "not sent");

		List<String> messages = unityMessages();
		assertEquals(4, messages.size());
		assertEquals("Console.OnLog(Logger Succesfully setup.)", messages.get(0));
		assertEquals("Console.OnLog(This is a Logger test.)", messages.get(1));
		assertEquals("Console.OnLog(tagged)", messages.get(2));
		assertTrue(messages.get(3).startsWith("Console.OnLog(EXCEPTION java.lang.IllegalStateException: boom"));
		assertTrue(messages.get(3).contains("at org.torbezo.AppTest.loggerSendsLinesToItsUnityObjectOnlyWhenEnabled"));
	}

	@Test
	public void resourcesAreFoundByNameAndStringsJoined() {
		Context app = RuntimeEnvironment.getApplication();

		// Lookups by name must return the same ids as R.
		assertEquals(R.string.app_name, Utility.getStringResource(app, "app_name"));
		assertEquals(R.layout.downloading, Utility.getLayoutResource(app, "downloading"));
		assertEquals(R.id.statusText, Utility.getIdResource(app, "statusText"));
		// An unknown name gives 0 rather than throwing.
		assertEquals(0, Utility.getStringResource(app, "no_such_string"));
		// The separator goes only between items, so a single item comes back unchanged.
		assertEquals("a", Utility.JoinStrings("-", "a"));
		assertEquals("a-b-c", Utility.JoinStrings("-", "a", "b", "c"));
	}
}
