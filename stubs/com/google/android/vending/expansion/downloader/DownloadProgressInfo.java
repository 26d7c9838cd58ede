// Stand-in for Google Play's expansion downloader library (not served here): a progress report.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	/** Milliseconds. */
	public long mTimeRemaining;
	/** Bytes per millisecond. */
	public float mCurrentSpeed;
}
