/*
 * Logs all of its arguments as one debug line, expanding nested arrays through deepToString.
 */
package app.base.helper;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    public static void log(String tag, Object... args) {
        Log.d(tag, Arrays.deepToString(args));
    }
}
