/*
 * Drives the feedback screen's send button: a text is sent to the fake server, which records it in
 * server.feedback(), and the screen then thanks the user and closes. Blank text, a wrong token and
 * no network each give their own toast and leave the screen open.
 */
package plugin.main;

import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import plugin.main.ui.moreSettings.FeedBackActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends PluginTestCase {

    private void submit(FeedBackActivity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.edit_feeb_back)).setText(text);
        feedback.findViewById(R.id.tv_right).performClick();
        // Runs the work the click posted, so its toasts exist before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void feedbackIsSentThankedAndClosed() {
        login(TOKEN);
        FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
        submit(feedback, "希望多些水果");
        waitForToast("感谢您的反馈");
        assertEquals(Collections.singletonList("希望多些水果"), server.feedback());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyTextWrongTokenAndOfflineAreNotThanked() {
        login(TOKEN);
        FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
        // A lone space counts as empty, and no request is made.
        submit(feedback, " ");
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());

        login("wrong");
        submit(feedback, "好");
        waitForToast("提交失败：登录失效");
        // A send with the wrong token stores nothing on the server.
        assertTrue(server.feedback().isEmpty());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(feedback, "好");
        // Offline, two toasts appear in order: first the network message, then the submit failure
        // as the latest.
        assertTrue(ShadowToast.showedToast("亲，网络请求失败，请检查网络连接之后再试"));
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}
