/*
 * Reads the activity thread's private map of activity records by reflection and returns the first
 * activity that is resumed, in the map's iteration order. Reflection failures are logged and give
 * null, as an empty map does.
 */
package com.cloud.tmc.miniutils.util;

import android.app.Activity;
import android.app.ActivityThread;

import com.cloud.tmc.kernel.log.TmcLogger;

import java.lang.reflect.Field;
import java.util.Map;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * The resumed activity of this process, read from the activity thread's records; null if none.
     */
    public static Activity getTopActivity() {
        try {
            ActivityThread thread = ActivityThread.currentActivityThread();
            Field field = ActivityThread.class.getDeclaredField("mActivities");
            // The field is private, so access checks must be switched off before reading it.
            field.setAccessible(true);
            for (Object record : ((Map<?, ?>) field.get(thread)).values()) {
                Activity activity = thread.getActivity(((ActivityThread.ActivityClientRecord) record).token);
                if (activity != null && activity.isResumed()) {
                    return activity;
                }
            }
        } catch (ReflectiveOperationException e) {
            TmcLogger.d("ActivityUtils", "getTopActivity", e);
        }
        return null;
    }
}
