/*
 * Tests the home tab (index 0): which index URL it loads given the login state, a sticky
 * LocationEvent and the isChange preference. It also covers how the tab reacts to "afterlogin" and
 * "reload" strings, the search button and JPush beans on EventBus, and how
 * PluginMainIndexWebViewClient routes links. open sets or clears the login before starting the
 * tabs and keeps the web base, and buyer and loggedInHome build the expected URLs from UID and
 * TOKEN. String events and subscriber exceptions are recorded once the test registers.
 */
package plugin.main;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.sibu.kgbase.event.JpushBean;
import cn.sibu.kgbase.event.LocationEvent;
import cn.sibu.kgbase.event.ResultEvent;
import core.chat.views.ptr.PtrFrameLayout;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import plugin.main.ui.TabMainActivity;
import plugin.main.web.PluginMainIndexWebViewClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends PluginTestCase {
    private final List<String> posted = new ArrayList<>();
    private TabMainActivity tabs;
    private String web;
    /**
     * Set from the SubscriberExceptionEvent that EventBus posts when a subscriber throws, so a
     * crash while handling a push becomes visible here.
     */
    private Throwable error;

    public void onEvent(String flag) {
        posted.add(flag);
    }

    public void onEvent(SubscriberExceptionEvent e) {
        error = e.throwable;
    }

    private String home() {
        return shadowOf((WebView) tabs.findViewById(R.id.plugin_mall_fragment_progresswebview)).getLastLoadedUrl();
    }

    private void open(boolean loggedIn) {
        login(loggedIn ? TOKEN : "");
        tabs = start(TabMainActivity.class, new Intent());
        web = server.webBase();
    }

    /**
     * sep is '?' for a URL without a query and '&' for one that has a query.
     */
    private String buyer(String url, char sep) {
        return url + sep + "type=android&buyer_bid=" + UID + "&token=" + TOKEN;
    }

    private void assertWebScreen(String url) {
        assertEquals(url, nextStarted().getStringExtra("url"));
    }

    private void assertLoginAsked() {
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("plugin.login", nextStarted().getPackage());
    }

    /**
     * Posts the event, then runs the main looper, so the handlers and anything they posted have
     * run before the test asserts.
     */
    private void post(Object event) {
        EventBus.getDefault().post(event);
        ShadowLooper.idleMainLooper();
    }

    private String loggedInHome(String longitude, String latitude) {
        return web + "index/index?s=index&type=android&ownLongitude=" + longitude + "&ownLatitude=" + latitude + "&buyer_bid="
                + UID + "&token=" + TOKEN + "&uid=" + UID;
    }

    @Test
    public void homeLoadsTheFallbackThenTheLoggedInPageWhenChangedAndAPullReloads() {
        open(false);
        // With no login and no location, the page uses fixed coordinates and no other parameters.
        assertEquals(web + "index/index?ownLongitude=113.24541413461382&ownLatitude=23.39418528946094", home());
        login(TOKEN);
        // isChange "true" makes showing the tab again load the logged-in page and set the flag
        // back to "false".
        app.getSharedPreferences("plugin.main", 0).edit().putString("isChange", "true").commit();
        tapTab(tabs, 1);
        tapTab(tabs, 0);
        assertEquals(loggedInHome("113.24541413461382", "23.39418528946094"), home());
        assertEquals("false", app.getSharedPreferences("plugin.main", 0).getString("isChange", ""));

        WebView view = (WebView) tabs.findViewById(R.id.plugin_mall_fragment_progresswebview);
        view.loadUrl("about:blank");
        ((PtrFrameLayout) tabs.findViewById(R.id.plugin_mall_fragment_ptrframelayout)).autoRefresh(true);
        assertEquals(loggedInHome("113.24541413461382", "23.39418528946094"), home());
    }

    @Test
    public void aStickyLocationPicksTheHomePageThatReloadAndAfterloginLoad() {
        LocationEvent here = new LocationEvent();
        here.lontitude = 113.5;
        here.latitude = 23.5;
        EventBus.getDefault().postSticky(here);
        open(false);
        // Logged out with a location, the index adds s=index and the event's coordinates.
        String index = web + "index/index?s=index&ownLongitude=113.5&ownLatitude=23.5";
        assertEquals(index, home());
        login(TOKEN);
        // "afterlogin" loads the logged-in page, while "reload" returns to the logged-out index
        // even though the token is still set.
        post("afterlogin");
        assertEquals(loggedInHome("113.5", "23.5"), home());
        post("reload");
        assertEquals(index, home());
    }

    @Test
    public void searchButtonOpensTheCategoryTabOrAsksForLogin() {
        install("plugin.login");
        open(false);
        // The search button is tapped logged out, then logged in: the first tap asks for login and
        // the second moves the pager to the category tab.
        for (String token : new String[]{"", TOKEN}) {
            login(token);
            tabs.findViewById(R.id.ic_index_goSearch).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertLoginAsked();
        assertEquals(1, ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.tabmain_viewPager)).getCurrentItem());
    }

    @Test
    public void aPushedUrlOpensWithTheBuyersParametersAfterLoginWhenNeeded() {
        install("plugin.login");
        JpushBean push = new JpushBean();
        open(true);
        // The push carries its JSON in the JPush extra, and its url gets the buyer parameters.
        push.intent = new Intent().putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + web + "news\"}");
        post(push);
        assertWebScreen(buyer(web + "news", '?'));
        JpushBean shop = new JpushBean(), bare = new JpushBean();
        // The shop id is replaced by UID, and the parameters are appended after the #/goods
        // fragment.
        shop.intent = new Intent().putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + web + "shop/55.html#/goods\"}");
        post(shop);
        assertWebScreen(buyer(web + "shop/" + UID + ".html#/goods", '?'));
        EventBus.getDefault().register(this);
        // A push without that extra must neither throw in a subscriber nor start anything.
        bare.intent = new Intent().putExtra("other", "1");
        post(bare);
        assertNull(error);
        assertNull(nextStarted());
        // Logged out, the push asks for login and opens nothing. A ResultEvent of "0" from
        // plugin.login then opens it with the parameters.
        login("");
        post(push);
        assertLoginAsked();
        assertNull(nextStarted());
        login(TOKEN);
        post(new ResultEvent("plugin.login", "0"));
        assertWebScreen(buyer(web + "news", '?'));
    }

    @Test
    public void homePageLinksStayOpenInTheWebScreenOrAskForLogin() {
        install("plugin.login");
        open(true);
        EventBus.getDefault().register(this);
        PluginMainIndexWebViewClient client = new PluginMainIndexWebViewClient(tabs);
        WebView view = new WebView(tabs);
        // Each pair is a link and the URL loaded in place: index and .html links stay as they are,
        // and goods-list gets type=android after ? or &.
        String[][] inPlace = {{"index/index?c=2", "index/index?c=2"}, {"123.html", "123.html"},
                {"goods-list?c=2", "goods-list?c=2&type=android"}, {"goods-list", "goods-list?type=android"}};
        for (String[] link : inPlace) {
            assertTrue(client.shouldOverrideUrlLoading(view, web + link[0]));
            assertEquals(web + link[1], shadowOf(view).getLastLoadedUrl());
        }
        assertNull(nextStarted());
        // banner-glist already has a query, so the parameters follow with &.
        client.shouldOverrideUrlLoading(view, web + "banner-glist?id=2");
        assertWebScreen(buyer(web + "banner-glist?id=2", '&'));
        client.shouldOverrideUrlLoading(view, web + "activity-detail");
        assertWebScreen(buyer(web + "activity-detail", '?'));
        client.shouldOverrideUrlLoading(view, web + "shop/55.html");
        // As in pushes, the shop id in the path becomes UID.
        assertWebScreen(buyer(web + "shop/" + UID + ".html", '?'));
        client.shouldOverrideUrlLoading(view, web + "shop/55.html?from=/cart");
        assertWebScreen(buyer(web + "shop/" + UID + ".html?from=/cart", '&'));
        // yws links open with no parameters added.
        client.shouldOverrideUrlLoading(view, web + "yws/a");
        assertWebScreen(web + "yws/a");
        assertTrue(posted.isEmpty());

        // user/logout asks for login even while logged in, and posts "index".
        client.shouldOverrideUrlLoading(view, web + "user/logout");
        assertLoginAsked();
        login("");
        client.shouldOverrideUrlLoading(view, web + "shop/55.html");
        assertLoginAsked();
        // The two posts come from the logout link and the logged-out shop link.
        assertEquals("[index, index]", posted.toString());
    }
}
