// Stand-in for the host app's LoginControl: reads the login the login plug-in leaves in SharedPreferences "login" (uid, userName, token).
package core.chat.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginControl {

    private static final String PREFS = "login";

    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public static String getUserId() {
        return read("uid");
    }

    public static String getToken() {
        return read("token");
    }

    public static String getUserName() {
        return read("userName");
    }

    public static void saveToken(String token) {
        prefs().edit().putString("token", token).commit();
    }

    private static String read(String key) {
        if (context == null) {
            return "";
        }
        String value = prefs().getString(key, "");
        return value == null ? "" : value;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
