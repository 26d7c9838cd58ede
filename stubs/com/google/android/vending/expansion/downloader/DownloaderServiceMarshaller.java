// Stand-in for Google Play's expansion downloader library (not served here): sends the download
// screen's requests to the downloader service's messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Turns each request into a Message sent to the service's messenger, with the request code in
 * what, the flags in arg1 and the client's messenger in replyTo.
 */
public class DownloaderServiceMarshaller {
	public static final int MSG_REQUEST_PAUSE = 1;
	public static final int MSG_REQUEST_CONTINUE = 2;
	public static final int MSG_SET_FLAGS = 3;
	public static final int MSG_CLIENT_UPDATED = 4;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			private void send(int what, int arg, Messenger replyTo) {
				Message msg = Message.obtain(null, what, arg, 0);
				msg.replyTo = replyTo;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					Log.e("DownloaderService", "Message not sent", e);
				}
			}

			public void requestPauseDownload() {
				send(MSG_REQUEST_PAUSE, 0, null);
			}

			public void requestContinueDownload() {
				send(MSG_REQUEST_CONTINUE, 0, null);
			}

			public void setDownloadFlags(int flags) {
				send(MSG_SET_FLAGS, flags, null);
			}

			public void onClientUpdated(Messenger clientMessenger) {
				send(MSG_CLIENT_UPDATED, 0, clientMessenger);
			}
		};
	}
}
