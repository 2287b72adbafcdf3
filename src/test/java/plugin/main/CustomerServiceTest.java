/*
 * Tests the customer-service list, which loads service accounts from the server, shows an unread
 * badge per account and opens plugin.chat on a tap. The failure tests either clear the network or
 * point MineHttp's private static httpUrl at a fake server by reflection. notice posts a fresh
 * IM_NoticeEvent for one talker on each pass.
 */
package plugin.main;

import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import core.chat.api.imevent.IM_NoticeEvent;
import de.greenrobot.event.EventBus;
import plugin.main.http.MineHttp;
import plugin.main.ui.chatService.ChatForServiceActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CustomerServiceTest extends PluginTestCase {

    private static void notice(String talker, int times) {
        for (int i = 0; i < times; i++) {
            IM_NoticeEvent e = new IM_NoticeEvent();
            e.record = new IM_NoticeEvent.Record();
            e.record.talkerId = talker;
            EventBus.getDefault().post(e);
        }
    }

    @Test
    public void listsTheServiceAccountsWithUnreadBadgesAndATapOpensTheChat() {
        login(TOKEN);
        install("plugin.chat");
        // The list is started once before the notices are posted and again afterwards, and the
        // second screen's badges must reflect those notices.
        start(ChatForServiceActivity.class, new Intent());
        notice("20002", 5);
        notice("20003", 100);
        ChatForServiceActivity chat = start(ChatForServiceActivity.class, new Intent());
        ListView list = (ListView) chat.findViewById(R.id.chat_history_recyclerView);
        waitFor(() -> list.getChildCount() == 3);
        String[] names = {"客服小美", "客服小张", "售后客服"};
        // Five notices show "5", and 100 are capped at "99+"; the first account has none, so its
        // badge is hidden.
        String[] badges = {null, "5", "99+"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.chat_item_title_tv)).getText().toString());
            TextView badge = (TextView) row.findViewById(R.id.waterdrop_notice_num);
            assertEquals(badges[i] == null ? View.GONE : View.VISIBLE, badge.getVisibility());
            if (badges[i] != null) {
                assertEquals(badges[i], badge.getText().toString());
            }
        }
        // Row 1 is the second account, so its talker id 20002 must be passed as tochatid.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = nextStarted();
        assertEquals("plugin.chat", started.getPackage());
        assertEquals("20002", started.getStringExtra("tochatid"));
    }

    @Test
    public void offlineTheListFails() {
        // With no active network, the failure toast appears at once, without any waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(ChatForServiceActivity.class, new Intent());
        assertEquals("获取客服信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnparsableOrEmptyAnswerFailsTheList() throws Exception {
        String[] answer = {"<html>busy</html>"};
        HttpServer fake = answering(answer);
        Field httpUrl = MineHttp.class.getDeclaredField("httpUrl");
        httpUrl.setAccessible(true);
        Object api = httpUrl.get(null);
        // httpUrl is a format string whose %s takes the endpoint. It is saved before being
        // replaced and restored in finally, because it is static and later tests share it.
        httpUrl.set(null, "http://127.0.0.1:" + fake.getAddress().getPort() + "/%s");
        try {
            // The array is read before the loop body assigns it, so the first pass serves the HTML
            // body and the second an empty one.
            for (String body : new String[]{answer[0], ""}) {
                answer[0] = body;
                // The reset makes each pass wait for its own failure toast.
                ShadowToast.reset();
                start(ChatForServiceActivity.class, new Intent());
                waitForToast("获取客服信息失败");
            }
        } finally {
            fake.stop(0);
            httpUrl.set(null, api);
        }
    }
}
