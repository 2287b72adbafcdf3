// Stand-in for the host app's toast helper T: short toasts, toasts of a given duration, and developer hints (logged only).
package core.chat.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class T {

    public static void s(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ds(Context context, String msg) {
        Log.d("T", msg);
    }

    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
