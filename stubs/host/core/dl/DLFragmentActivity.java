// Stand-in for the host app's plug-in FragmentActivity base class: `that` is the activity itself, and it runs the host's start-up and current-activity tracking.
package core.dl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import core.dl.internal.DLActivityManager;

public class DLFragmentActivity extends FragmentActivity {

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

    public void setBackFinish(boolean finish) {
        if (finish) {
            finish();
        }
    }
}
