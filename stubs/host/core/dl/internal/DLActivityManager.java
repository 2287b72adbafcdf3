// Stand-in for the host app's activity manager: does the host's start-up once per Application and tracks the activity on top.
package core.dl.internal;

import android.app.Activity;
import android.app.Application;
import android.webkit.CookieSyncManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import core.chat.api.SixinChatAPI;
import core.chat.control.LoginControl;
import core.chat.utils.ABPrefsUtil;

public class DLActivityManager {

    private static DLActivityManager instance;

    private Application lastApplication;
    private Activity current;

    private DLActivityManager() {
    }

    public static synchronized DLActivityManager getInstance() {
        if (instance == null) {
            instance = new DLActivityManager();
        }
        return instance;
    }

    public Activity currentActivity() {
        return current;
    }

    public void onCreate(Activity activity) {
        Application app = activity.getApplication();
        if (app != lastApplication) {
            lastApplication = app;
            startUp(app);
        }
        current = activity;
    }

    public void onResume(Activity activity) {
        current = activity;
    }

    public void onDestroy(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }

    private void startUp(Application app) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        CookieSyncManager.createInstance(app);
        LoginControl.init(app);
        ABPrefsUtil.init(app);
        SixinChatAPI.reset();
    }
}
