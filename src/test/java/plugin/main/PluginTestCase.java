/*
 * Base for the plug-in's Robolectric tests. Before each test it points the plug-in at the
 * ShopServer from ShopServer.get() and resets that server, drops EventBus's default instance, and
 * re-enables ButterKnife clicks. Subclasses then seed the login prefs, register other plug-ins,
 * start activities and pump the main looper through these helpers. Server answers return on other
 * threads, so any check that depends on them must go through waitFor.
 */
package plugin.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;
import shop.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host around the plug-in: the servers' replacement, a fresh event bus, the login plug-in's
 * prefs, other installed plug-ins, and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestCase {
    /**
     * login writes these values. The tests use TOKEN for a valid login and "wrong" for a rejected
     * one.
     */
    protected static final String UID = "10086";
    protected static final String TOKEN = "tok-10086";
    protected ShopServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = ShopServer.get();
        server.pointPluginHere();
        // The reset gives each test a fresh server state, so edits made by an earlier test through
        // the API do not carry over.
        server.reset();
        // Setting the static defaultInstance to null makes the next EventBus.getDefault() build a
        // new bus. This drops subscribers and sticky events left by earlier tests, such as a
        // registered test object or a sticky FastQueryBuyInfoEvent.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // ButterKnife re-enables clicks from the main looper, which a test's end may leave unrun.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        app = RuntimeEnvironment.getApplication();
    }

    /** What the login plug-in leaves behind. */
    protected void login(String token) {
        // commit writes synchronously, so the activity started next reads the new values.
        app.getSharedPreferences("login", 0).edit().putString("uid", UID)
                .putString("userName", "13800138000").putString("token", token).commit();
    }

    protected String token() {
        // Returns "" when no token is stored, and the tests treat "" as logged out.
        return app.getSharedPreferences("login", 0).getString("token", "");
    }

    /** Another plug-in that Android can start. */
    protected void install(String pluginPackage) {
        // Adds a resolve entry for the plug-in action in this package so that an intent for it
        // resolves. Without it nothing can be started, and TabMainTest's missing-login test relies
        // on that.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pluginPackage;
        info.activityInfo.name = pluginPackage + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("core.dl.intent.action.PLUGIN").setPackage(pluginPackage), info);
    }

    /** A loopback server that answers every request with answer[0]: answers the shop's servers never give. */
    protected static HttpServer answering(String[] answer) throws IOException {
        // Port 0 lets the system pick a free port, which getAddress() then reports.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            // answer is a one-element array read on every request, so a test can change the reply
            // between requests.
            byte[] b = answer[0].getBytes();
            // For HttpServer, a length of 0 means a chunked body of unknown length and -1 means no
            // body, so an empty answer is sent as -1.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        return fake;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out; idling then runs the work they posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the main looper (and its clock) until the condition holds: server answers arrive from other threads. */
    protected void waitFor(BooleanSupplier condition) {
        // The limit of ten seconds uses wall-clock time, not the looper clock, which the loop
        // advances itself.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round moves the looper clock 10 ms forward and runs what has become due, so
            // delayed posts also fire. The real sleep gives other threads time to deliver server
            // answers.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // The time limit is checked after the condition, so a condition that holds on the last
            // round still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Intent nextStarted() {
        // Each call removes one recorded started intent and returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Clicks the child at position in the tab indicator, counting the first as 0. It then idles
     * the looper so the tab switch or login request has run.
     */
    protected void tapTab(Activity tabs, int position) {
        ((ViewGroup) tabs.findViewById(R.id.tabmain_indicator)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }
}
