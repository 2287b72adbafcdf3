import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import plugin.main.R;
import shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: does the host's part. Starts the servers' replacement and points the plug-in at it,
 * starts the launcher activity from the manifest, then each activity the plug-in asks the host for
 * (the guide's last page asks for the main tabs), and prints what each screen shows.
 * Run with: mvn test -Dtest=StartPlugin
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlugin {

    @Test
    public void start() {
        // Done before the first screen is built, so every request a screen sends reaches the local
        // server.
        ShopServer.get().pointPluginHere();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launch);
        // Each pass shows one screen and follows the one activity it started. The loop ends when a
        // screen starts none or names a class the host lacks.
        while (screen != null) {
            ViewPager guide = (ViewPager) screen.findViewById(R.id.ic_guid_viewPager);
            if (guide != null) {
                // the user swipes to the last guide page
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            }
            // Lets posted and delayed work run before asking what was started, such as the guide's
            // last page asking for the main tabs.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent it returns, so each start is followed
            // once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : show(next);
        }
    }

    private static Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== the host has no screen " + intent.getComponent().getClassName());
            return null;
        }
        // setup() drives the activity through create, start, resume and visible, so its views are
        // attached before printing.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        System.out.println("== screen " + type.getName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // Hidden subtrees are skipped, so only what the screen shows is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
