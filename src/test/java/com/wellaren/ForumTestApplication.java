/*
 * Test mode must be set before super.onCreate, because that is where Fresco.initialize runs and
 * would otherwise try to load native code.
 */
package com.wellaren;

import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

/**
 * The app under Robolectric, whose JVM can't load Android's native libraries: SoLoader's test mode
 * loads none, so that Fresco starts.
 */
public class ForumTestApplication extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
