/*
 * Handles the downloader's alarm broadcast by asking the downloader library to start
 * ExpansionDownloaderService again. It builds a PendingIntent that opens HelloKittyActivity and
 * passes it along with the request.
 */
package org.torbezo.expander;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import org.torbezo.HelloKittyActivity;

/**
 * The downloader's alarm restarts the download when it fires.
 */
public class ExpansionAlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for
            // HelloKittyActivity, so repeated alarms update it rather than add more.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, HelloKittyActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, ExpansionDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // Raised when the package's own info can't be read. It is only logged, and the
            // broadcast ends normally without a restart.
            Log.e("SEM", "Download not restarted", e);
        }
    }
}
