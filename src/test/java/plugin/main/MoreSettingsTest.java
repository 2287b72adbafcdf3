/*
 * Tests the more-settings screen: its three rows (an about dialog, cache clearing and the feedback
 * screen) and the exit button. Exit clears the login token and the web cookies, posts the String
 * "index" on the event bus and finishes the screen.
 */
package plugin.main;

import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import plugin.main.ui.moreSettings.FeedBackActivity;
import plugin.main.ui.moreSettings.MoreSettingsActivity;

import static org.junit.Assert.*;

public class MoreSettingsTest extends PluginTestCase {
    private String posted;

    /**
     * Receives String events only after a test registers this object on the bus; the last event
     * wins.
     */
    public void onEvent(String e) {
        posted = e;
    }

    @Test
    public void rowsShowAboutUsClearTheCacheAndOpenFeedback() {
        login(TOKEN);
        MoreSettingsActivity settings = start(MoreSettingsActivity.class, new Intent());
        ListView list = (ListView) settings.findViewById(R.id.mine_moresettings_lv);
        String[] rows = {"关于我们", "清除缓存", "意见反馈"};
        // setup() has laid out the ListView, so all three rows already exist as children.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i], ((TextView) list.getChildAt(i).findViewById(R.id.mine_menu_left_tv)).getText());
            // Each row is clicked in turn and the results are checked afterwards, because the
            // about dialog, the toast and the started intent all remain available.
            list.performItemClick(list.getChildAt(i), i, i);
        }
        TextView about = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mime_menu_middle_tv);
        assertEquals("星禾优选 v1.0", about.getText().toString());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals(FeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void exitLogsOut() {
        login(TOKEN);
        MoreSettingsActivity settings = start(MoreSettingsActivity.class, new Intent());
        // The cookie set on the web base lets the test see that exit removes it.
        CookieManager.getInstance().setCookie(server.webBase(), "sid=1");
        EventBus.getDefault().register(this);
        settings.findViewById(R.id.customView_exitView_layout).performClick();
        assertEquals("", token());
        assertNull(CookieManager.getInstance().getCookie(server.webBase()));
        // TabMainTest shows that posting "index" returns the tab screen to its first page.
        assertEquals("index", posted);
        assertTrue(settings.isFinishing());
    }
}
