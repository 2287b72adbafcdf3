/*
 * Tests the "me" tab of the tab screen against the local ShopServer: the profile loaded over HTTP,
 * the seller switch and its one-time tip dialog, the cached user info, and the handling of
 * expired-login and no-shop answers. Server state is changed through the same update endpoint the
 * plug-in uses. Other answers are injected by posting FastQueryBuyInfoEvent on the default bus,
 * which PluginTestCase replaces before each test.
 */
package plugin.main;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import core.chat.views.ptr.PtrFrameLayout;
import de.greenrobot.event.EventBus;
import plugin.main.bean.QuickBaseResponse;
import plugin.main.event.FastQueryBuyInfoEvent;
import plugin.main.ui.TabMainActivity;

import static org.junit.Assert.*;

public class MineProfileTest extends PluginTestCase {

    /**
     * Changes the server's stored profile through its update endpoint, so query must begin with
     * "&" because it follows the token parameter. Opening and closing the stream is enough to send
     * the GET; the body is ignored.
     */
    private void edit(String query) throws Exception {
        new URL(server.apiBase() + "quick/userinfo/updateUserBasicInfo?token=" + TOKEN + query).openStream().close();
    }

    /**
     * Delivers a profile answer without the network by posting the event type the profile request
     * produces. Only code and haveShopFlag are set, so every other field stays null.
     */
    private void refreshAnswers(String code, String haveShopFlag) {
        FastQueryBuyInfoEvent event = new FastQueryBuyInfoEvent();
        event.QuickBaseResponse = new QuickBaseResponse();
        event.QuickBaseResponse.code = code;
        event.QuickBaseResponse.haveShopFlag = haveShopFlag;
        EventBus.getDefault().post(event);
    }

    @Test
    public void refreshShowsProfileSellerSwitchAndTheTipOnce() throws Exception {
        edit("&imgUrl=drawable://" + R.drawable.share_logo);
        login(TOKEN);
        TabMainActivity tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 3);
        TextView name = (TextView) tabs.findViewById(R.id.mine_nick_name_tv);
        View seller = tabs.findViewById(R.id.plugin_main_mall_titlebar_tv_map);
        // Until the server answers, the name comes from the login prefs: "13800138000" keeps three
        // digits at each end and masks the five between them.
        assertEquals("138*****000", name.getText().toString());
        assertEquals(View.INVISIBLE, seller.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // The nickname and avatar arrive from another thread, so the looper is pumped until they
        // appear.
        waitFor(() -> "小快".equals(name.getText().toString()));
        ImageView avatar = (ImageView) tabs.findViewById(R.id.mine_nick_touxiang_iv);
        // A RoundedDrawable shows that the image loader displayed the avatar through its rounded
        // displayer.
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertEquals(View.VISIBLE, seller.getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.tv_open_shop).getVisibility());
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.seller_tip_iv).performClick();
        assertFalse(tip.isShowing());
        // The answer is cached as the JSON of the whole event under "userInfo" in the
        // "plugin.main" prefs.
        String saved = app.getSharedPreferences("plugin.main", 0).getString("userInfo", "");
        assertEquals("小快", JSON.parseObject(saved, FastQueryBuyInfoEvent.class).QuickBaseResponse.nickName);

        edit("&nickName=Kuai");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        ((PtrFrameLayout) tabs.findViewById(R.id.plugin_main_fragment_ptrframelayout)).autoRefresh(false);
        // autoRefresh starts a pull-to-refresh; the new nickname shows that a second profile
        // request reached the edited server.
        waitFor(() -> "Kuai".equals(name.getText().toString()));
        // The latest dialog is still the first tip, so the refresh did not show the tip again.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    @Test
    public void expiredLoginCodesClearTheTokenAndAskForLogin() {
        install("plugin.login");
        login("wrong");
        TabMainActivity tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 3);
        waitForToast("登录失效");
        // An empty token means the login prefs were cleared.
        assertEquals("", token());
        assertEquals("plugin.login", nextStarted().getPackage());

        // Codes "1" and "919" both count as an expired login: each one clears the token, shows the
        // toast and starts the login plug-in again.
        for (String code : new String[] {"1", "919"}) {
            // The token is restored each round so that its clearing can be seen again.
            login(TOKEN);
            // Clearing toasts first makes the check below prove this round's toast.
            ShadowToast.reset();
            refreshAnswers(code, "1");
            assertEquals("", token());
            assertEquals("登录失效", ShadowToast.getTextOfLatestToast());
            assertEquals("plugin.login", nextStarted().getPackage());
        }
    }

    @Test
    public void withoutAShopTheSwitchStaysHiddenAndOpenShopShows() {
        login(TOKEN);
        TabMainActivity tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 3);
        // Code "0" with haveShopFlag "0" is a valid answer for a user without a shop.
        refreshAnswers("0", "0");
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.plugin_main_mall_titlebar_tv_map).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tv_open_shop).getVisibility());
    }
}
