// Stand-in for the host app's ThreadPool: runs a task on the main thread.
package core.chat.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadPool {

    public static void gomain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
