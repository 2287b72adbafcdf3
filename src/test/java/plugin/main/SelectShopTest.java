/*
 * Tests the shop chooser screen. The cloud-shop entry records a flag and opens the web shop. The
 * micro-mall entry opens the tab screen and clears web cookies only when the user is logged out. A
 * push posted as a sticky JpushBean before the screen starts opens the url from its extra and is
 * removed from the bus.
 */
package plugin.main;

import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Test;

import cn.sibu.kgbase.event.JpushBean;
import core.util.KGWebviewActivity;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import plugin.main.ui.SelectShop;
import plugin.main.ui.TabMainActivity;

import static org.junit.Assert.*;

public class SelectShopTest extends PluginTestCase {

    /**
     * Checks the target activity of the next started intent and its "url" extra; an expected null
     * url means the intent has no such extra.
     */
    private void assertOpened(Class<?> screen, String url) {
        Intent i = nextStarted();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
    }

    @Test
    public void cloudShopSetsTheFlagAndOpensTheWebShop() {
        SelectShop shop = start(SelectShop.class, new Intent());
        shop.findViewById(R.id.tv_yunweishang).performClick();
        // The choice is stored as the boolean "selectshop" in the "myconstant" prefs.
        assertTrue(app.getSharedPreferences("myconstant", 0).getBoolean("selectshop", false));
        assertOpened(KGWebviewActivity.class, server.webBase() + "yws");
        assertTrue(shop.isFinishing());
    }

    @Test
    public void microMallClearsCookiesOnlyWhenLoggedOut() {
        CookieManager cookies = CookieManager.getInstance();
        // Runs once logged out (empty token) and once logged in, setting the cookie again each
        // round.
        for (String token : new String[]{"", TOKEN}) {
            login(token);
            cookies.setCookie(server.webBase(), "sid=1");
            SelectShop shop = start(SelectShop.class, new Intent());
            shop.findViewById(R.id.tv_weishangchang).performClick();
            // With an empty token getCookie returns null after the click; with TOKEN the cookie
            // remains.
            assertEquals(token.isEmpty(), cookies.getCookie(server.webBase()) == null);
            assertOpened(TabMainActivity.class, null);
            assertTrue(shop.isFinishing());
        }
    }

    @Test
    public void aPushPostedBeforeTheScreenOpensItsUrl() {
        JpushBean push = new JpushBean();
        // The push extra is a JSON object whose url field holds the address to open.
        push.intent = new Intent().putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + server.webBase() + "news\"}");
        EventBus.getDefault().postSticky(push);
        start(SelectShop.class, new Intent());
        assertOpened(KGWebviewActivity.class, server.webBase() + "news");
        // The screen removes the sticky event, so a later screen will not open it again.
        assertNull(EventBus.getDefault().getStickyEvent(JpushBean.class));
    }

    /**
     * Set from SubscriberExceptionEvent, which EventBus posts when a subscriber throws.
     */
    private Throwable error;

    public void onEvent(SubscriberExceptionEvent e) {
        error = e.throwable;
    }

    @Test
    public void aPushWithoutItsExtraOpensNothing() {
        // Registering the test lets a failure in the screen's push handler show up in error.
        EventBus.getDefault().register(this);
        JpushBean push = new JpushBean();
        push.intent = new Intent().putExtra("other", "1");
        EventBus.getDefault().postSticky(push);
        start(SelectShop.class, new Intent());
        // A push without the extra must neither throw in the handler nor start anything.
        assertNull(error);
        assertNull(nextStarted());
    }
}
