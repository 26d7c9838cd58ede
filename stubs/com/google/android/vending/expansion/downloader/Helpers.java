// Stand-in for Google Play's expansion downloader library (not served here): where expansion files
// are kept, and the texts of the download screen.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	public static String generateSaveFileName(Context c, String fileName) {
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
		return new File(obbDir, fileName).getPath();
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}

	/** Bytes per millisecond as kilobytes per second. */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/**
	 * This always gives minutes:seconds with unpadded minutes, so two hours reads 120:00. The
	 * library switches to hours:minutes past one hour.
	 */
	public static String getTimeRemaining(long timeRemainingMillis) {
		long seconds = timeRemainingMillis / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		return String.format("%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		switch (state) {
			case IDownloaderClient.STATE_IDLE: return R.string.state_idle;
			case IDownloaderClient.STATE_FETCHING_URL: return R.string.state_fetching_url;
			case IDownloaderClient.STATE_CONNECTING: return R.string.state_connecting;
			case IDownloaderClient.STATE_DOWNLOADING: return R.string.state_downloading;
			case IDownloaderClient.STATE_COMPLETED: return R.string.state_completed;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST: return R.string.state_paused_by_request;
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION: return R.string.state_paused_need_cellular_permission;
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION: return R.string.state_paused_wifi_disabled_need_cellular_permission;
			case IDownloaderClient.STATE_PAUSED_ROAMING: return R.string.state_paused_roaming;
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: return R.string.state_paused_sdcard_unavailable;
			case IDownloaderClient.STATE_FAILED_CANCELED: return R.string.state_failed_canceled;
			case IDownloaderClient.STATE_FAILED: return R.string.state_failed;
			case IDownloaderClient.STATE_FAILED_FETCHING_URL: return R.string.state_failed_fetching_url;
			case IDownloaderClient.STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
			default: return R.string.state_unknown;
		}
	}
}
