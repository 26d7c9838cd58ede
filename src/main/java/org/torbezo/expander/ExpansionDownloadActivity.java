/*
 * Activity that checks whether the expansion file must still be downloaded and either shows a
 * progress screen or reports readiness and closes. onCreate asks the downloader library to start
 * ExpansionDownloaderService if required; if a download runs, initializeDownloadUI builds the
 * client stub and views. onResume connects the stub, the library then calls onServiceConnected,
 * which builds the mRemoteService proxy, and later onDownloadStateChanged and onDownloadProgress,
 * which update the views. Reaching STATE_COMPLETED, or needing no download, calls Done, which
 * sends the OBBReady callback through Utility.PerformCallback and finishes. mRemoteService is null
 * until connected and is cleared on stop, so every button handler checks it first.
 */
package org.torbezo.expander;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.util.Vector;

import org.torbezo.HelloKittyActivity;
import org.torbezo.Utility;

public class ExpansionDownloadActivity extends Activity implements IDownloaderClient {
	/**
	 * Key used by OBBReady for Utility.PerformCallback; the message arrives only if a game object
	 * was registered under exactly this string with Utility.setupCallback.
	 */
	private static String sClassName = "org.torbezo.expansion.ExpansionDownloadActivity";
	
    /**
     * Created only in initializeDownloadUI, so it stays null when no download is needed and
     * connect and disconnect then do nothing.
     */
    private IStub mDownloaderClientStub = null;
    /**
     * Proxy to the download service; set in onServiceConnected and cleared in
     * disconnectFromDownloader.
     */
    private IDownloaderService mRemoteService = null;
	
    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    private View mDashboard;
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    /**
     * Last state shown in the status text; starts at 0 and lets setState skip repeated states.
     */
    private int mState;
    /**
     * Decides whether the pause button sends continue or pause.
     */
    private boolean mStatePaused;

    private boolean mNeedExpansions;
    /**
     * Parallel to mXAPKSize: entry i says whether expected file i is a main or a patch file, and
     * mXAPKSize[i] holds its expected size.
     */
    private boolean[] mXAPKIsMain;
    private int[] mXAPKSize;
    
    private TextView mPausedParagraph1;
    private TextView mPausedParagraph2;
    private LinearLayout mButtonRow;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Expansions count as needed whenever getOBBSize returns a positive value.
        mNeedExpansions = Utility.getOBBSize() > 0;
        
        // One expected file, which is a main file.
        mXAPKIsMain = new boolean[1]; 
        mXAPKIsMain[0] = true;
        
        mXAPKSize = new int[1];
        mXAPKSize[0] = Utility.getOBBSize();  
        
        // Check if obbs have been downloaded
        try {
            // Intent the download notification uses to reopen HelloKittyActivity.
            Intent intentToLaunchMainActivityFromNotification =
                new Intent(this, HelloKittyActivity.class);

            intentToLaunchMainActivityFromNotification.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            intentToLaunchMainActivityFromNotification.setAction(Intent.ACTION_MAIN);
            intentToLaunchMainActivityFromNotification.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_UPDATE_CURRENT lets an existing pending intent with the same request code take
            // this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intentToLaunchMainActivityFromNotification,
                PendingIntent.FLAG_UPDATE_CURRENT);
            
            // Returns NO_DOWNLOAD_REQUIRED when the files are already present; any other result
            // means the service was started.
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ExpansionDownloaderService.class);
            
            // Returning here keeps the activity open on the progress screen, so Done runs only
            // when no download is needed or the package lookup fails.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // Display loading screen
                initializeDownloadUI();
                return;
            }
            finish();
        } catch (PackageManager.NameNotFoundException e) { }

        Done();
    }
    
    /**
     * Connecting on resume pairs with disconnecting on stop, so the service only reports to a
     * visible activity.
     */
    @Override
    public void onResume() {
    	connectWithDownloader();
    	
        super.onResume();
    }

    @Override
    public void onStop() {
    	disconnectFromDownloader();
    	
        super.onStop();
    }
    
    /**
     * Does nothing until initializeDownloadUI has created the stub.
     */
    public void connectWithDownloader() {
    	if(mDownloaderClientStub != null) {
    		mDownloaderClientStub.connect(this);
    	}
    }
    
    public void disconnectFromDownloader() {
    	if(mDownloaderClientStub != null) {
    		// Clearing the proxy makes onServiceConnected build a fresh one on the next connection
    		// and stops the buttons from using a stale one.
    		mRemoteService = null;
    		mDownloaderClientStub.disconnect(this);
    	}
    }
    
    // Helper function to easily get the expansion file name.
    public static String getExpansionFileName(boolean isMain) {
        // Example: a main file, version code 3 and package "a.b" give "main.3.a.b.obb"; Utility's
        // fallbacks give 0 and "" if package info could not be read.
        String expPrefix = (isMain ? "main." : "patch.");

        return expPrefix + Utility.getAppVersionCode() +"."+Utility.getPackageName() + ".obb";
    }
    
    /*
     * Checks that each expected expansion file exists with the expected size.
     */
    boolean expansionFilesDelivered() {
    	// When no expansions are expected, the check passes without looking at any file.
    	if(mNeedExpansions) {
	        for (int i = 0; i < mXAPKIsMain.length; ++i) {
	            boolean mainFile = mXAPKIsMain[i];
	            int fileSize = mXAPKSize[i];
	            String fileName = getExpansionFileName(mainFile);
	            
	            // The first missing or wrong-size file ends the check with false.
	            if (!Helpers.doesFileExist(this, fileName, fileSize, false)) {
	                return false;
	            }
	        }
    	}

        return true;
    }

    /**
     * The stub must exist before onResume calls connectWithDownloader. View ids are resolved by
     * name through Utility rather than compiled constants, so a missing id makes findViewById
     * return null.
     */
    private void initializeDownloadUI() {
        mDownloaderClientStub =
            DownloaderClientMarshaller.CreateStub(this, ExpansionDownloaderService.class);

        setContentView(Utility.getLayoutResource(this, "downloading"));

        mPB = (ProgressBar) findViewById(Utility.getIdResource(this, "progressBar"));

        mStatusText = (TextView) findViewById(Utility.getIdResource(this, "statusText"));

        mProgressFraction = (TextView) findViewById(Utility.getIdResource(this, "progressAsFraction"));

        mProgressPercent = (TextView) findViewById(Utility.getIdResource(this, "progressAsPercentage"));

        mAverageSpeed = (TextView) findViewById(Utility.getIdResource(this, "progressAverageSpeed"));

        mTimeRemaining = (TextView) findViewById(Utility.getIdResource(this, "progressTimeRemaining"));

        mDashboard = findViewById(Utility.getIdResource(this, "downloaderDashboard"));

        mCellMessage = findViewById(Utility.getIdResource(this, "approveCellular"));

        mPauseButton = (Button) findViewById(Utility.getIdResource(this, "pauseButton"));

        mWiFiSettingsButton = (Button) findViewById(Utility.getIdResource(this, "wifiSettingsButton"));
        
        mPausedParagraph1 = (TextView) findViewById(Utility.getIdResource(this, "textPausedParagraph1"));
        mPausedParagraph2 = (TextView) findViewById(Utility.getIdResource(this, "textPausedParagraph2"));
        mButtonRow = (LinearLayout)findViewById(Utility.getIdResource(this, "buttonRow"));
        
        // Sends continue or pause according to mStatePaused, then flips the label locally at once
        // instead of waiting for the next state change; it does nothing before the service is
        // connected.
        mPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        if (mRemoteService != null) {
                            if (mStatePaused) {
                                mRemoteService.requestContinueDownload();
                            } else {
                                mRemoteService.requestPauseDownload();
                            }
                            setButtonPausedState(!mStatePaused);
                        }
                    }
                }
        );

        mWiFiSettingsButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        );

        // Lets the service use cellular data, resumes the download and hides the permission
        // message.
        Button resumeOnCell = (Button) findViewById(Utility.getIdResource(this, "resumeOverCellular"));
        resumeOnCell.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        if (mRemoteService != null) {
                            mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                            mRemoteService.requestContinueDownload();
                            mCellMessage.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * The status text is set only when the state really changes, using the library's mapping from
     * state to string resource.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * The label names the action a tap will take: "resume" while paused, "pause" while running.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? Utility.getStringResource(this, "text_button_resume") : Utility.getStringResource(this, "text_button_pause");
        mPauseButton.setText(stringResourceID);
    }
    
    /**
     * Only the first connection builds the proxy; onClientUpdated hands the service this stub's
     * messenger so it can send state and progress back.
     */
    public void onServiceConnected(Messenger m) {
        if (mRemoteService == null) {
            mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
            mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        }
    }

    /**
     * Each state sets the paused, indeterminate, dashboard and cell-message flags, which are then
     * applied to the views. Failures reuse the cell-message panel: for STATE_FAILED, errorString
     * is set, the panel shows the error text, the button row and second paragraph are hidden, and
     * the pause button reads "retry".
     */
    public void onDownloadStateChanged(int newState) {
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        int errorString = 0;
        
        switch (newState) {
          case IDownloaderClient.STATE_IDLE:
              // STATE_IDLE means the service is listening, so it's
              // safe to start making calls via mRemoteService.
              paused = false;
              indeterminate = true;
              break;
          case IDownloaderClient.STATE_CONNECTING:
          case IDownloaderClient.STATE_FETCHING_URL:
              showDashboard = true;
              paused = false;
              indeterminate = true;
              break;
          case IDownloaderClient.STATE_DOWNLOADING:
              paused = false;
              showDashboard = true;
              indeterminate = false;
              break;

          // All failure states take the same error path; only the log line records which one
          // occurred.
          case IDownloaderClient.STATE_FAILED_CANCELED:
          case IDownloaderClient.STATE_FAILED:
          case IDownloaderClient.STATE_FAILED_FETCHING_URL:
          case IDownloaderClient.STATE_FAILED_UNLICENSED:
        	  Log.e("SEM", "Failed: " + newState);
              paused = true;
              indeterminate = false;
              
              errorString = Utility.getStringResource(this, "text_download_error");
              
              break;
              
          case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
              paused = true;
              indeterminate = false;
              break;
          // Hides the progress dashboard and shows the panel asking to continue over cellular.
          case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
          case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
              showDashboard = false;
              paused = true;
              indeterminate = false;
              showCellMessage = true;
              break;
          case IDownloaderClient.STATE_PAUSED_ROAMING:
          case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
              paused = true;
              indeterminate = false;
              break;
          // Done finishes the activity; the early return skips every view update below.
          case IDownloaderClient.STATE_COMPLETED:
              Done();
              return;
          // Unknown states are shown as paused with an indeterminate bar.
          default:
              paused = true;
              indeterminate = true;
              showDashboard = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is changed only when it differs from the current value.
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }
        
        // The error path takes over the cell-message panel, forcing it visible even when
        // showCellMessage is false.
        if(errorString != 0) {
            mCellMessage.setVisibility(View.VISIBLE);
            mButtonRow.setVisibility(View.GONE);
            mPausedParagraph2.setVisibility(View.GONE);
            mPausedParagraph1.setText(errorString);
        } else {
        	// The button row is hidden only by the error path, so its being gone means an earlier
        	// error; it is restored with the normal paragraph text and pause label once a
        	// non-error state arrives.
        	if(mButtonRow.getVisibility() == View.GONE) {
                mButtonRow.setVisibility(View.VISIBLE);
                mPausedParagraph2.setVisibility(View.VISIBLE);
                mPausedParagraph1.setText(Utility.getStringResource(this, "text_paused_cellular"));
                mPauseButton.setText(Utility.getStringResource(this, "text_button_pause"));
        	}
        }
        
        mPB.setIndeterminate(indeterminate);
        
        // This must come before the retry label below, since setButtonPausedState overwrites the
        // button text.
        setButtonPausedState(paused);
        if(errorString != 0) {
            mPauseButton.setText(Utility.getStringResource(this, "text_button_retry"));
        }
    }
    
    /**
     * Sends the readiness callback before closing the activity.
     */
    private void Done() {
    	OBBReady();
        finish(); 
	}

	/**
	 * Adds the absolute path of each entry in the directory that is not a regular file; it does
	 * not descend into subfolders and appends to the caller's vector.
	 */
	public static void listf(String directoryName, Vector<String> folders) {
        File directory = new File(directoryName);

        // get all the files from a directory
        File[] fList = directory.listFiles();
        for (File file : fList) {
            if (!file.isFile()) {
                folders.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Shifting right by 8 divides the long byte counts by 256 so they fit the ProgressBar's int
     * range: a total of 1,000,000 gives max 3906, and progress of 500,000 gives 1953. The
     * percentage uses the unshifted longs, 500,000 * 100 / 1,000,000 = 50.
     */
    public void onDownloadProgress(DownloadProgressInfo progress) {
        mAverageSpeed.setText(getString(Utility.getStringResource(this, "kilobytes_per_second"),
            Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(Utility.getStringResource(this, "time_remaining"),
            Helpers.getTimeRemaining(progress.mTimeRemaining)));

        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
            * 100 /
            progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
            (progress.mOverallProgress,
            progress.mOverallTotal));
    }

    /**
     * Static so it can be called without an instance; sends "ready" to the method "OBBReady" on
     * the game object registered under sClassName.
     */
    public static void OBBReady() {
    	Utility.PerformCallback(sClassName, "OBBReady", "ready");
	}
    
}
