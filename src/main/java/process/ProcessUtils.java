package process;

import android.app.ActivityThread;

import com.cloud.tmc.miniutils.util.Utils;

/**
 * The name of this process and whether it is the app's main one.
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static String getProcessName() {
        return ActivityThread.currentProcessName();
    }

    public static boolean isMainProcess() {
        return Utils.getApp().getPackageName().equals(getProcessName());
    }
}
