/*
 * Exercises the cart tab (index 2): the page it loads, the title it takes from a finished page,
 * the reload on a pull, and how its WebViewClient routes links. openCart logs in, opens the tab
 * and builds the expected cart URL from the fake's web base, UID and TOKEN, which both tests
 * compare against. String events posted on EventBus are collected to check when the "index" flag
 * is sent.
 */
package plugin.main;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import core.chat.views.ptr.PtrFrameLayout;
import de.greenrobot.event.EventBus;
import plugin.main.ui.TabMainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CartTabTest extends PluginTestCase {
    /**
     * Each String event, in posting order; it is filled only after register.
     */
    private final List<String> posted = new ArrayList<>();
    private TabMainActivity tabs;
    private WebView page;
    private String web, cart;

    public void onEvent(String flag) {
        posted.add(flag);
    }

    private void openCart() {
        login(TOKEN);
        tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 2);
        page = (WebView) tabs.findViewById(R.id.fragment_shopcart25_progresswebview);
        web = server.webBase();
        // For example, with web base B the URL is B + "flow/cart?type=android&buyer_bid=" + UID +
        // "&token=" + TOKEN.
        cart = web + "flow/cart?type=android&buyer_bid=" + UID + "&token=" + TOKEN;
    }

    private String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void theCartTabShowsTheCartWithItsTitleAndReloadsOnceAndOnAPull() {
        openCart();
        TextView title = (TextView) tabs.findViewById(R.id.chat2_tv_title);
        assertEquals(cart, loaded(page));
        assertEquals("购物车", title.getText().toString());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Blanking the page first shows that any cart URL seen afterwards came from
        // onPageFinished.
        page.loadUrl("about:blank");
        // ShadowWebView answers getTitle() with the history url of loadDataWithBaseURL
        page.loadDataWithBaseURL(null, "", "text/html", null, "我的购物车");
        // The first finished page sets the title from the page and reloads the cart.
        client.onPageFinished(page, "about:blank");
        assertEquals("我的购物车", title.getText().toString());
        assertEquals(cart, loaded(page));
        page.loadUrl("about:blank");
        // A second finish must not reload: the last URL stays about:blank, so the reload happens
        // only once.
        client.onPageFinished(page, "about:blank");
        assertEquals("about:blank", loaded(page));

        ((PtrFrameLayout) tabs.findViewById(R.id.plugin_shopcart25_fragment_ptrframelayout)).autoRefresh(true);
        assertEquals(cart, loaded(page));
    }

    @Test
    public void cartLinksPayReloadGoHomeOrOpenTheWebScreen() {
        install("plugin.wallet");
        install("plugin.login");
        openCart();
        EventBus.getDefault().register(this);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A separate WebView takes the client's loads, so its assertions never see the tab's own
        // page.
        WebView view = new WebView(tabs);
        // Each pair is an order id and the orderFlag expected for it: "NX1" gives "1" and "77"
        // gives "0".
        String[][] pays = {{"NX1", "1"}, {"77", "0"}};
        for (String[] pay : pays) {
            client.shouldOverrideUrlLoading(view, web + "flow/pay?oid=" + pay[0] + "&money=9.90");
            Intent wallet = nextStarted();
            assertEquals("plugin.wallet", wallet.getPackage());
            assertEquals(pay[0], wallet.getStringExtra("orderId"));
            assertEquals("9.90", wallet.getStringExtra("orderMoney"));
            assertEquals(pay[1], wallet.getStringExtra("orderFlag"));
        }
        // A flow/cart link is reloaded in the same view as the full cart URL.
        client.shouldOverrideUrlLoading(view, web + "flow/cart");
        assertEquals(cart, loaded(view));
        // These three .html links, one with UID in its path and one coming from /cart, each post
        // one "index".
        client.shouldOverrideUrlLoading(view, web + "123.html");
        client.shouldOverrideUrlLoading(view, web + UID + ".html");
        client.shouldOverrideUrlLoading(view, web + "123.html?from=/cart");
        assertEquals("[index, index, index]", posted.toString());

        client.shouldOverrideUrlLoading(view, web + "goods/5");
        // A product link starts the web screen only after the looper runs, so nothing has started
        // yet.
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper();
        assertEquals(web + "goods/5?type=android&buyer_bid=" + UID + "&token=" + TOKEN, nextStarted().getStringExtra("url"));
        client.shouldOverrideUrlLoading(view, web + "goods/5?sku=2");
        ShadowLooper.idleMainLooper();
        // When the link already has a query, the buyer parameters follow with & instead of ?.
        assertEquals(web + "goods/5?sku=2&type=android&buyer_bid=" + UID + "&token=" + TOKEN, nextStarted().getStringExtra("url"));
        // Logged out, a product link shows the login toast, starts plugin.login and posts a fourth
        // "index".
        login("");
        client.shouldOverrideUrlLoading(view, web + "goods/5");
        ShadowLooper.idleMainLooper();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("plugin.login", nextStarted().getPackage());
        assertEquals("[index, index, index, index]", posted.toString());
    }
}
