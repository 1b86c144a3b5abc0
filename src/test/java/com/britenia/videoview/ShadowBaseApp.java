package com.britenia.videoview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric calls Application.onTerminate after every test, and BaseApp's ends the process, so
 * under test it only counts the calls.
 */
@Implements(BaseApp.class)
public class ShadowBaseApp extends ShadowApplication {

    public static int sTerminated = 0;

    @Implementation
    protected void onTerminate() {
        sTerminated++;
    }
}
