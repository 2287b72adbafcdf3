// Stand-in for the host app's log helper L: writes to android.util.Log at error level.
package core.chat.log;

import android.util.Log;

public class L {

    private static final String TAG = "L";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
