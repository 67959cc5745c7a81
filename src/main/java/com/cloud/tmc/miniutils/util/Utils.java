/*
 * Gives any code the process's Application without needing a Context passed in.
 */
package com.cloud.tmc.miniutils.util;

import android.app.ActivityThread;
import android.app.Application;

/**
 * The application of this process.
 */
public final class Utils {
    private Utils() {
    }

    public static Application getApp() {
        return ActivityThread.currentApplication();
    }
}
