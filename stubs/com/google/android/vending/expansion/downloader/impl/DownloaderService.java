// Stand-in for Google Play's expansion downloader library (not served here): the downloader service.
// Google Play's licence server, which gives the expansion file's address, can't be reached, so the
// licence check always refuses and a download ends in STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
	private Messenger mClient;
	private int mState = IDownloaderClient.STATE_IDLE;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// MSG_SET_FLAGS has no case here, so the flags are dropped; the library's service
			// stores them.
			switch (msg.what) {
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE:
					setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE:
					download();
					break;
				case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
					mClient = msg.replyTo;
					setState(mState);
					break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	/**
	 * Never called here, so no retry alarm is set; the library's service schedules one with this
	 * receiver.
	 */
	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		download();
		return START_NOT_STICKY;
	}

	private void download() {
		setState(IDownloaderClient.STATE_CONNECTING);
		if (!isLicensed(getPublicKey(), getSALT())) {
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
	}

	// Google Play's licence server can't be reached from here: every request is refused.
	private boolean isLicensed(String publicKey, byte[] salt) {
		return false;
	}

	private void setState(int state) {
		mState = state;
		if (mClient != null) {
			try {
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, state, 0));
			} catch (RemoteException e) {
				Log.e("DownloaderService", "State not sent", e);
			}
		}
	}
}
