// Stand-in for the host app's plug-in activity base class: `that` is the activity itself, and it runs the host's start-up and current-activity tracking.
package core.dl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import core.dl.internal.DLActivityManager;

public class DLActivity extends Activity {

    protected Activity that = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        that = this;
        super.onCreate(savedInstanceState);
        DLActivityManager.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DLActivityManager.getInstance().onResume(this);
    }

    @Override
    protected void onDestroy() {
        DLActivityManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    public void le(String msg) {
        Log.e(getClass().getName(), msg);
    }

    public void setBackFinish(boolean finish) {
        if (finish) {
            finish();
        }
    }
}
