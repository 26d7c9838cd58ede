/*
 * Application subclass that adds nothing beyond the base onCreate.
 */
package org.torbezo.application;

import android.app.Application;

public class HelloKittyApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
