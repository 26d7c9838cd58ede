package org.torbezo.application;

/**
 * BASE64_PUBLIC_KEY is returned by ExpansionDownloaderService.getPublicKey.
 */
public final class Config {
    // You must insert your public key which can be found on your publisher account page:
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    
    public static final boolean DEBUG = false;
}
