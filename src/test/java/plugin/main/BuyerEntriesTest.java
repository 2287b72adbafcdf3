/*
 * Checks that each entry on the buyer tab (index 3) starts the right target. Order entries go to
 * plugin.order with order_type 0 to 3, web entries open KGWebviewActivity with a URL from
 * MineHttp, and the rest open plugin screens or the dialer. tap clicks a view, runs the looper and
 * returns the next started intent, and opens and web assert on that intent.
 */
package plugin.main;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import core.util.KGWebviewActivity;
import plugin.main.http.MineHttp;
import plugin.main.ui.TabMainActivity;
import plugin.main.ui.chatService.ChatForServiceActivity;
import plugin.main.ui.moreSettings.FeedBackActivity;
import plugin.main.ui.moreSettings.MoreSettingsActivity;
import plugin.main.ui.userinfo.UserInfomationActivity;

import static org.junit.Assert.assertEquals;

public class BuyerEntriesTest extends PluginTestCase {
    private TabMainActivity tabs;

    private Intent tap(int id) {
        tabs.findViewById(id).performClick();
        // Work posted by a click runs here, so it has started its activity before the next started
        // intent is read.
        ShadowLooper.idleMainLooper();
        return nextStarted();
    }

    private void opens(Class<?> screen, int id) {
        assertEquals(screen.getName(), tap(id).getComponent().getClassName());
    }

    private void web(String url, int id) {
        Intent i = tap(id);
        assertEquals(KGWebviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
    }

    @Test
    public void buyerEntriesOpenTheirScreens() {
        // The target plugins are installed first, so these entries have a package to start.
        install("plugin.order");
        install("plugin.wallet");
        login(TOKEN);
        tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 3);

        int[] orders = {R.id.tv_buyer_ordermanager, R.id.order_waitPay, R.id.order_waitSend, R.id.order_waitReceiver};
        // The array order fixes the expected order_type: manager 0, wait-pay 1, wait-send 2,
        // wait-receive 3.
        for (int type = 0; type < 4; type++) {
            Intent order = tap(orders[type]);
            assertEquals("plugin.order", order.getPackage());
            // With -1 as the default, a missing extra fails instead of reading as type 0.
            assertEquals(type, order.getIntExtra("order_type", -1));
        }
        web(MineHttp.getInstance().getOpenStore(), R.id.tv_open_shop);
        web(MineHttp.getInstance().getSecurityUrl(), R.id.tv_buyer_safe);
        assertEquals("plugin.wallet", tap(R.id.wallet_ll).getPackage());
        Intent dial = tap(R.id.tv_call_service_phone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-555-0100", dial.getDataString());
        opens(MoreSettingsActivity.class, R.id.tv_more);
        opens(FeedBackActivity.class, R.id.tv_advise_feed_back);
        opens(ChatForServiceActivity.class, R.id.buyer_headline_tv_right);
        opens(ChatForServiceActivity.class, R.id.waterdrop_notice);
        opens(UserInfomationActivity.class, R.id.user_head_layout);
    }
}
