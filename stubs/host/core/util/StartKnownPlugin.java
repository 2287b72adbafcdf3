// Stand-in for the host app's StartKnownPlugin: starts another plug-in by an implicit intent, and opens the host's web screen.
package core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import core.dl.internal.DLIntent;

public class StartKnownPlugin {

    private static final String ACTION_PLUGIN = "core.dl.intent.action.PLUGIN";

    public static int startPlugin(Context context, String pluginPackage, DLIntent intent) {
        Intent i = new Intent(ACTION_PLUGIN);
        i.setPackage(pluginPackage);
        if (intent != null) {
            i.putExtras(intent);
        }
        if (context.getPackageManager().resolveActivity(i, 0) == null) {
            return 1;
        }
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
        return 0;
    }

    public static void startWebActivity(Context context, String url) {
        Intent i = new Intent(context, KGWebviewActivity.class);
        i.putExtra("url", url);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }
}
