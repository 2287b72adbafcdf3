// Stand-in for the host app's AppManager: tells which activity is on top (from DLActivityManager).
package core.chat.manager;

import android.app.Activity;

import core.dl.internal.DLActivityManager;

public class AppManager {

    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public Activity currentActivity() {
        return DLActivityManager.getInstance().currentActivity();
    }
}
