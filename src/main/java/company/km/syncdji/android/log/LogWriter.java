package company.km.syncdji.android.log;

import android.util.Log;

/**
 * Static logging front end of the app; writes to android.util.Log under one tag.
 */
public class LogWriter {
    private static final String TAG = "Sync4Dji";

    public static void e(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void e(Throwable error, String message) {
        Log.e(TAG, message, error);
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
