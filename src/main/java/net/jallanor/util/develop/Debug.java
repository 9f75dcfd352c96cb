package net.jallanor.util.develop;

import android.util.Log;

/**
 * Log output of the library and the apps. Develop messages are written only while FORCE_ENABLE
 * is set; errors and exceptions always are.
 */
public class Debug {

    private static final String TAG = "jallanor";

    public static boolean FORCE_ENABLE = false;

    /**
     * Kept for the apps that set it. Messages go to the log only.
     */
    public static boolean PRINT_FILE = false;

    public static void Develop(String msg) {
        if (FORCE_ENABLE) {
            Log.d(TAG, msg);
        }
    }

    public static void Error(String msg) {
        Log.e(TAG, msg);
    }

    public static void Exception(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
