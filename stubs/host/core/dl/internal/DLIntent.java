// Stand-in for the host app's plug-in intent: an Intent that remembers which plug-in class it is meant for.
package core.dl.internal;

import android.content.Intent;

public class DLIntent extends Intent {

    String pluginPackage;
    Class<?> pluginClass;

    public DLIntent() {
        super();
    }

    public DLIntent(String pluginPackage, Class<?> cls) {
        super();
        this.pluginPackage = pluginPackage;
        this.pluginClass = cls;
    }
}
