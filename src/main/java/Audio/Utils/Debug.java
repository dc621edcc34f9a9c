/*
 * Logs any value at info level through Android's Log, with String.valueOf turning null into
 * "null".
 */
package Audio.Utils;

import android.util.Log;

public class Debug {

    public static void debug(String Tag, Object O) {
        Log.i(Tag, String.valueOf(O));
    }

    public static void debug(Object O) {
        Log.i("Audio", String.valueOf(O));
    }
}
