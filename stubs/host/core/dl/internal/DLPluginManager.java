// Stand-in for the host app's plug-in manager: starts the DLIntent's class as an activity of this package.
package core.dl.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DLPluginManager {

    private static DLPluginManager instance;

    private DLPluginManager() {
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager();
        }
        return instance;
    }

    public int startPluginActivity(Context context, DLIntent dlIntent) {
        dlIntent.setClassName(context.getPackageName(), dlIntent.pluginClass.getName());
        if (!(context instanceof Activity)) {
            dlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(dlIntent);
        return 0;
    }

    public int startPluginActivityForResult(Activity activity, DLIntent dlIntent, int requestCode) {
        dlIntent.setClassName(activity.getPackageName(), dlIntent.pluginClass.getName());
        activity.startActivityForResult(dlIntent, requestCode);
        return 0;
    }
}
