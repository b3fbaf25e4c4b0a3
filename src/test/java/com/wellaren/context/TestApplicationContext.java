/*
 * Puts Fresco's SoLoader into test mode as the application is created.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** Robolectric's host part: Fresco's SoLoader loads no native code under Robolectric. */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        // Set before super.onCreate, so test mode is already in place when the application's own
        // startup runs.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
