/*
 * Checks the badges on the buyer tab (index 3). The wallet amount and three order counts first
 * come from the server, later FastNewQueryOrdersEvent posts replace the counts, and IM_NoticeEvent
 * posts drive the chat badge. badge reads a TextView as "-" when it is hidden, and badges joins
 * the three order badges with spaces.
 */
package plugin.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import core.chat.api.SixinChatAPI;
import core.chat.api.imevent.IM_NoticeEvent;
import de.greenrobot.event.EventBus;
import plugin.main.bean.QuickBaseResponse;
import plugin.main.event.FastNewQueryOrdersEvent;
import plugin.main.ui.TabMainActivity;

import static org.junit.Assert.assertEquals;

public class MineCountsTest extends PluginTestCase {
    private TabMainActivity tabs;

    private TabMainActivity showMe() {
        login(TOKEN);
        tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 3);
        return tabs;
    }

    /** The badge's text, or "-" when it is hidden. */
    private String badge(int id) {
        TextView v = (TextView) tabs.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }

    private String badges() {
        return badge(R.id.waterdrop_waitPay) + " " + badge(R.id.waterdrop_waitSend) + " " + badge(R.id.waterdrop_waitReceiver);
    }

    /**
     * Builds and posts one orders event; the tests below show that only code "0" changes the
     * badges.
     */
    private void orders(String code, String unpay, String unshipped, String unreceived) {
        FastNewQueryOrdersEvent e = new FastNewQueryOrdersEvent();
        e.QuickBaseResponse = new QuickBaseResponse();
        e.QuickBaseResponse.code = code;
        e.QuickBaseResponse.unpay = unpay;
        e.QuickBaseResponse.unshipped = unshipped;
        e.QuickBaseResponse.unreceived = unreceived;
        EventBus.getDefault().post(e);
    }

    /**
     * The same event object is posted the given number of times.
     */
    private void notice(String talker, int times) {
        IM_NoticeEvent e = new IM_NoticeEvent();
        e.record = new IM_NoticeEvent.Record();
        e.record.talkerId = talker;
        for (int i = 0; i < times; i++) {
            EventBus.getDefault().post(e);
        }
    }

    @Test
    public void walletAndOrderBadgesComeFromTheServer() {
        showMe();
        TextView wallet = (TextView) tabs.findViewById(R.id.tv_wallet_num);
        waitFor(() -> "356.80".equals(wallet.getText().toString()));
        // The fake server's counts show as "2 - 99+", with wait-send hidden.
        waitFor(() -> "2 - 99+".equals(badges()));
    }

    @Test
    public void orderBadgesShowUpTo99AndHideAtZeroOrEmpty() {
        showMe();
        waitFor(() -> "2 - 99+".equals(badges()));
        orders("0", "99", "100", "1");
        // 99 shows as is, and 100 becomes "99+".
        assertEquals("99 99+ 1", badges());
        orders("1", "0", "0", "0");
        // An event with code "1" leaves the badges untouched.
        assertEquals("99 99+ 1", badges());
        orders("0", "-1", "", null);
        // "-1", empty and null each hide their badge.
        assertEquals("- - -", badges());
    }

    @Test
    public void chatBadgeCountsNoticesAndRecountsWhenShownAgain() {
        showMe();
        assertEquals("-", badge(R.id.waterdrop_notice));
        notice("20001", 99);
        // The count is kept per talker: 99 then 100 notices from 20001 read "99" then "99+", yet
        // one from 20002 reads "1", so the badge follows the talker of the latest notice.
        assertEquals("99", badge(R.id.waterdrop_notice));
        notice("20001", 1);
        assertEquals("99+", badge(R.id.waterdrop_notice));
        notice("20002", 1);
        assertEquals("1", badge(R.id.waterdrop_notice));

        // While another tab is shown, a notice handed straight to SixinChatAPI adds to 20002's
        // count, and showing the tab again reads "2", so the count is recomputed on show.
        tapTab(tabs, 0);
        IM_NoticeEvent unheard = new IM_NoticeEvent();
        unheard.record = new IM_NoticeEvent.Record();
        unheard.record.talkerId = "20002";
        SixinChatAPI.getInstance().onEvent(unheard);
        tapTab(tabs, 3);
        assertEquals("2", badge(R.id.waterdrop_notice));
    }
}
