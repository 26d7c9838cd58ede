/*
 * Download service subclass that supplies the downloader library with the licensing public key
 * from Config, the salt array and the alarm receiver class name; ExpansionDownloadActivity names
 * this class when it starts and binds the service.
 */
package org.torbezo.expander;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import org.torbezo.application.Config;

public class ExpansionDownloaderService extends DownloaderService {
    // Placeholder salt; replace with the app's own 20 bytes.
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    @Override
    public String getPublicKey() {
        return Config.BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // The library uses this name to find the receiver that restarts the service when its alarm
        // fires.
        return ExpansionAlarmReciever.class.getName();
    }

}
