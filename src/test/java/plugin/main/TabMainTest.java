/*
 * Tests the tab screen: its four tab titles, the login request when a tab other than home is
 * tapped while logged out, and the ResultEvent that answers that request. It also covers the
 * String events that switch tabs and the double back press that exits. page() reads the ViewPager
 * and tab() reads the indicator, and the tests check both.
 */
package plugin.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.sibu.kgbase.event.ResultEvent;
import core.chat.views.indicator.Indicator;
import de.greenrobot.event.EventBus;
import plugin.main.event.FastQueryBuyInfoEvent;
import plugin.main.ui.TabMainActivity;

import static org.junit.Assert.*;

public class TabMainTest extends PluginTestCase {
    /**
     * The screen puts TAG in its login request and compares it with the key of each ResultEvent.
     */
    private static final String TAG = TabMainActivity.TAG;
    private TabMainActivity tabs;

    private int page() {
        return ((ViewPager) tabs.findViewById(R.id.tabmain_viewPager)).getCurrentItem();
    }

    private int tab() {
        return ((Indicator) tabs.findViewById(R.id.tabmain_indicator)).getCurrentItem();
    }

    /**
     * Posts on the default bus, then idles the looper so the main-thread work that follows has
     * run.
     */
    private void post(Object event) {
        EventBus.getDefault().post(event);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fourTabsAndATabOtherThanHomeAsksForLoginFirst() {
        install("plugin.login");
        tabs = start(TabMainActivity.class, new Intent());
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.tabmain_indicator);
        String titles = "";
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles += ((TextView) bar.getChildAt(i).findViewById(R.id.plugin_main_tabmain_indicator_tv)).getText() + " ";
        }
        assertEquals("首页 分类 购物车 我 ", titles);

        // When logged out, tapping tab 2 starts the login plug-in with key TAG and the pager stays
        // on page 0.
        tapTab(tabs, 2);
        Intent asked = nextStarted();
        assertEquals("plugin.login", asked.getPackage());
        assertEquals(TAG, asked.getStringExtra("key"));
        assertEquals(0, page());

        login(TOKEN);
        // A code "0" result for this screen keeps the home tab and starts the profile query, whose
        // sticky FastQueryBuyInfoEvent arrives with code "0".
        post(new ResultEvent(TAG, "0"));
        assertEquals(0, tab());
        waitFor(() -> EventBus.getDefault().getStickyEvent(FastQueryBuyInfoEvent.class) != null);
        assertEquals("0", EventBus.getDefault().getStickyEvent(FastQueryBuyInfoEvent.class).QuickBaseResponse.code);

        // Now that the user is logged in, the same tap switches the page.
        tapTab(tabs, 2);
        assertEquals(2, page());
    }

    @Test
    public void theTabSnapsBackWhenTheLoginPlugInIsMissing() {
        tabs = start(TabMainActivity.class, new Intent());
        // Without the login plug-in nothing starts, and the indicator snaps back to 0.
        tapTab(tabs, 1);
        assertEquals(0, tab());
        assertEquals(0, page());
        assertNull(nextStarted());
    }

    @Test
    public void onlyThisScreensLoginResultReturnsHome() {
        login(TOKEN);
        tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 2);
        // A result for another key, or one with code "1", leaves the page unchanged; an empty code
        // for this key returns home.
        post(new ResultEvent("other", "0"));
        post(new ResultEvent(TAG, "1"));
        assertEquals(2, page());
        post(new ResultEvent(TAG, ""));
        assertEquals(0, page());
        assertEquals(0, tab());
    }

    @Test
    public void searchAndIndexSwitchTabs() {
        login(TOKEN);
        tabs = start(TabMainActivity.class, new Intent());
        // "goSearch" selects tab 1 and "index" selects tab 0, on both the pager and the indicator.
        post("goSearch");
        assertEquals(1, page());
        assertEquals(1, tab());
        post("index");
        assertEquals(0, page());
        assertEquals(0, tab());
    }

    @Test
    public void backTwiceWithinThreeSecondsCloses() {
        tabs = start(TabMainActivity.class, new Intent());
        // The first press only shows the toast; a second press right after finishes the screen.
        tabs.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }
}
