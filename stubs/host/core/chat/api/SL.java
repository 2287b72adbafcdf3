// Stand-in for the host app's chat log helper SL: writes to android.util.Log at error level.
package core.chat.api;

import android.util.Log;

public class SL {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
