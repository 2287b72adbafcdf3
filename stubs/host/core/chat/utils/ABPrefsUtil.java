// Stand-in for the host app's ABPrefsUtil: one cached SharedPreferences wrapper per name, each with one pending Editor.
package core.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ABPrefsUtil {

    private static Context context;
    private static final Map<String, ABPrefsUtil> instances = new HashMap<String, ABPrefsUtil>();

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private ABPrefsUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized void init(Context c) {
        context = c.getApplicationContext();
        instances.clear();
    }

    public static synchronized ABPrefsUtil getPrefsUtil(String name) {
        ABPrefsUtil util = instances.get(name);
        if (util == null) {
            util = new ABPrefsUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            instances.put(name, util);
        }
        return util;
    }

    public synchronized ABPrefsUtil putBoolean(String key, boolean value) {
        pending().putBoolean(key, value);
        return this;
    }

    public synchronized ABPrefsUtil putString(String key, String value) {
        pending().putString(key, value);
        return this;
    }

    public synchronized void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    private SharedPreferences.Editor pending() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }
}
