/*
 * Covers the category tab (index 1). Its page loads MineHttp's classify URL when shown and on a
 * pull. PluginClassfiesWebViewClient keeps order-list links in the same view, while other links
 * open the web screen with the buyer's parameters or, when logged out, ask for login. String
 * events are gathered to count the "index" flag.
 */
package plugin.main;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import core.chat.views.ptr.PtrFrameLayout;
import de.greenrobot.event.EventBus;
import plugin.main.http.MineHttp;
import plugin.main.ui.TabMainActivity;
import plugin.main.web.PluginClassfiesWebViewClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CategoryTabTest extends PluginTestCase {
    private final List<String> posted = new ArrayList<>();

    public void onEvent(String flag) {
        posted.add(flag);
    }

    @Test
    public void theCategoryTabLoadsTheOrderListWhenShownAndOnAPull() {
        login(TOKEN);
        TabMainActivity tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 1);
        WebView page = (WebView) tabs.findViewById(R.id.fragment_calssfy_progresswebview);
        String list = MineHttp.getInstance().getClassifyUrl();
        // The classify URL is fixed: cid=6, page=1 and type=android on the web base.
        assertEquals(server.webBase() + "user/orderlist?cid=6&page=1&type=android", list);
        assertEquals(list, shadowOf(page).getLastLoadedUrl());
        page.loadUrl("about:blank");
        // Blanking the page and switching to tab 0 and back shows that showing the tab again
        // reloads the list.
        tapTab(tabs, 0);
        tapTab(tabs, 1);
        assertEquals(list, shadowOf(page).getLastLoadedUrl());
        page.loadUrl("about:blank");
        ((PtrFrameLayout) tabs.findViewById(R.id.plugin_calssfy_fragment_ptrframelayout)).autoRefresh(true);
        assertEquals(list, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void categoryLinksStayOpenInTheWebScreenOrAskForLogin() {
        install("plugin.login");
        login(TOKEN);
        TabMainActivity tabs = start(TabMainActivity.class, new Intent());
        EventBus.getDefault().register(this);
        PluginClassfiesWebViewClient client = new PluginClassfiesWebViewClient(tabs);
        WebView view = new WebView(tabs);
        String web = server.webBase(), buyer = "type=android&buyer_bid=" + UID + "&token=" + TOKEN;
        for (String link : new String[]{"user/orderlist?cid=7", "user/orderlist?cid=7&type=android"}) {
            // Order-list links are handled in place (true is returned), and type=android is added
            // only when missing, so both links end with a single one.
            assertTrue(client.shouldOverrideUrlLoading(view, web + link));
            assertEquals(web + "user/orderlist?cid=7&type=android", shadowOf(view).getLastLoadedUrl());
        }
        // In-place links start no screen.
        assertNull(nextStarted());
        client.shouldOverrideUrlLoading(view, web + "goods-list?c=2");
        // goods-list links get the buyer parameters plus header_type=store.
        assertEquals(web + "goods-list?c=2&" + buyer + "&header_type=store", nextStarted().getStringExtra("url"));
        client.shouldOverrideUrlLoading(view, web + "store/9");
        assertEquals(web + "store/9?" + buyer, nextStarted().getStringExtra("url"));
        client.shouldOverrideUrlLoading(view, web + "store/9.html?from=/cart");
        // The store id in a .html path is replaced by UID, so store/9.html becomes store/UID.html,
        // and the parameters follow the existing query with &.
        assertEquals(web + "store/" + UID + ".html?from=/cart&" + buyer, nextStarted().getStringExtra("url"));
        // While logged in, no link posts "index".
        assertTrue(posted.isEmpty());

        // Logged out, a store link asks for login and posts exactly one "index".
        login("");
        client.shouldOverrideUrlLoading(view, web + "store/9");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("plugin.login", nextStarted().getPackage());
        assertEquals("[index]", posted.toString());
    }
}
