/*
 * Robolectric tests of the expansion-file screen and its downloader service. Each test starts the
 * game and registers Loader as the Unity object for the screen's report. startDownloadScreen does
 * by hand what Android would do when the file is missing: it takes the service start the screen
 * asked for, creates and starts that service, and routes the screen's bind request to it before
 * the screen resumes. The service's licence check always refuses, so a download that starts or
 * continues ends in the unlicensed state; several checks expect that after a resume. Screen and
 * service talk through messages on the main looper, so tests idle it after each action.
 */
package org.torbezo.expander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.torbezo.AppTest.unityMessages;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.torbezo.HelloKittyActivity;
import org.torbezo.Utility;
import org.torbezo.nanounity.R;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
	private Application app;

	@Before
	public void startGame() {
		Robolectric.buildActivity(HelloKittyActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		Utility.setupCallback("org.torbezo.expansion.ExpansionDownloadActivity", "Loader");
	}

	/** Starts the screen with no expansion file, doing Android's part: it runs the service and binds it. */
	private ExpansionDownloadActivity startDownloadScreen() {
		// This stops after create(), which is where a missing file makes the screen start
		// ExpansionDownloaderService, so the binding can be arranged before the later lifecycle
		// steps.
		ActivityController<ExpansionDownloadActivity> screen = Robolectric.buildActivity(ExpansionDownloadActivity.class).create();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ExpansionDownloaderService.class.getName(), started.getComponent().getClassName());

		// startCommand already runs the refused download, so the service holds the unlicensed
		// state. It sends that state once the screen registers its messenger.
		ExpansionDownloaderService service = Robolectric.buildService(ExpansionDownloaderService.class, started).create().startCommand(0, 1).get();
		// Robolectric binds nothing by itself; this makes a bind for the started intent connect to
		// this instance's messenger binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(started, started.getComponent(), service.onBind(started));
		screen.start().resume().visible();
		// This delivers the queued connect and state messages, so the returned screen already
		// shows the failure.
		idle();
		return screen.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(ExpansionDownloadActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The test compares against the resource text for the state, not fixed wording.
	 */
	private String stateText(int state) {
		return app.getString(Helpers.getDownloaderStringResourceIDFromState(state));
	}

	@Test
	public void presentExpansionFileIsReportedReady() throws IOException {
		// The name is main.<versionCode>.<package>.obb with versionCode 1; with this file present,
		// no download is needed.
		File obb = new File(Helpers.generateSaveFileName(app, "main.1.org.torbezo.nanounity.obb"));
		obb.getParentFile().mkdirs();
		obb.createNewFile();

		ExpansionDownloadActivity activity = Robolectric.buildActivity(ExpansionDownloadActivity.class).setup().get();

		// Finishing at once, a single OBBReady(ready) to Loader, and no service start together
		// mark the present-file path.
		assertTrue(activity.isFinishing());
		assertEquals(List.of("Loader.OBBReady(ready)"), unityMessages());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void missingExpansionFileShowsTheLicenceRefusal() {
		ExpansionDownloadActivity activity = startDownloadScreen();

		// The refused download is a failure, not a completion, so the screen stays open and Unity
		// is told nothing.
		assertEquals(stateText(IDownloaderClient.STATE_FAILED_UNLICENSED), text(activity, R.id.statusText));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.approveCellular).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.buttonRow).getVisibility());
		assertEquals(app.getString(R.string.text_download_error), text(activity, R.id.textPausedParagraph1));
		assertFalse(activity.isFinishing());
		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void controlsActOnTheService() {
		ExpansionDownloadActivity activity = startDownloadScreen();
		// Calling the client method directly fakes a state from the service; while downloading,
		// the button offers Pause.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		assertEquals("Pause", text(activity, R.id.pauseButton));

		// Pause goes to the service, which answers with the paused state; the button then offers
		// Resume.
		activity.findViewById(R.id.pauseButton).performClick();
		idle();
		assertEquals(stateText(IDownloaderClient.STATE_PAUSED_BY_REQUEST), text(activity, R.id.statusText));
		assertEquals("Resume", text(activity, R.id.pauseButton));

		// Resume asks the service to continue, which reruns the licence check, so the status
		// returns to unlicensed.
		activity.findViewById(R.id.pauseButton).performClick();
		idle();
		assertEquals(stateText(IDownloaderClient.STATE_FAILED_UNLICENSED), text(activity, R.id.statusText));

		// The cellular-permission state hides the progress dashboard and shows the approval panel
		// and its buttons.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.approveCellular).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonRow).getVisibility());
		// Approving hides the panel at once, before any reply. The status turning back to
		// unlicensed after idling shows a continue request reached the service.
		activity.findViewById(R.id.resumeOverCellular).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.approveCellular).getVisibility());
		idle();
		assertEquals(stateText(IDownloaderClient.STATE_FAILED_UNLICENSED), text(activity, R.id.statusText));

		// The Wi-Fi button only launches the system Wi-Fi settings screen.
		activity.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void progressShowsAndCompletionReportsReady() {
		ExpansionDownloadActivity activity = startDownloadScreen();
		// Here 1 of 4 MiB gives 25% and 1.00MB / 4.00MB. The speed is 2.048 bytes/ms × 1000 / 1024
		// = 2.00 KB/s. The 90000 ms left is 90 s, shown as 1:30.
		DownloadProgressInfo progress = new DownloadProgressInfo();
		progress.mOverallTotal = 4 * 1048576;
		progress.mOverallProgress = 1048576;
		progress.mTimeRemaining = 90000;
		progress.mCurrentSpeed = 2.048f;
		activity.onDownloadProgress(progress);

		assertEquals("25%", text(activity, R.id.progressAsPercentage));
		assertEquals("1.00MB / 4.00MB", text(activity, R.id.progressAsFraction));
		assertEquals("2.00 KB/s", text(activity, R.id.progressAverageSpeed));
		assertEquals("Time left: 1:30", text(activity, R.id.progressTimeRemaining));

		// Completion finishes the screen and sends the same OBBReady(ready) report as a file that
		// is already present.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertTrue(activity.isFinishing());
		assertEquals(List.of("Loader.OBBReady(ready)"), unityMessages());
	}

	@Test
	public void alarmRestartsTheDownloadAndFileHelpersNameAndList() throws IOException {
		// No expansion file exists in this test, so the broadcast to the receiver must end in a
		// start of the downloader service.
		app.sendBroadcast(new Intent(app, ExpansionAlarmReciever.class));
		idle();
		assertEquals(ExpansionDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// true selects the main file and false the patch file; both use version 1 and this
		// package.
		assertEquals("main.1.org.torbezo.nanounity.obb", ExpansionDownloadActivity.getExpansionFileName(true));
		assertEquals("patch.1.org.torbezo.nanounity.obb", ExpansionDownloadActivity.getExpansionFileName(false));

		File folder = new File(app.getCacheDir(), "expansions");
		// Only the subfolder is collected, as an absolute path; main.obb beside it is left out.
		new File(folder, "sub").mkdirs();
		new File(folder, "main.obb").createNewFile();
		Vector<String> folders = new Vector<String>();
		ExpansionDownloadActivity.listf(folder.getPath(), folders);
		assertEquals(List.of(new File(folder, "sub").getAbsolutePath()), folders);
	}
}
