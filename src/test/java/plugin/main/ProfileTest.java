/*
 * Tests the profile screen and its single-field editor. The screen is opened from a cached
 * profile, each row starts the editor for a result, and the test hands that result back by hand.
 * Saving sends the changes to the shop server. Saved values are checked twice: once in the
 * FastQueryBuyInfoEvent received after the save, and once in a fresh query through MineHttp, which
 * the test sees because it registers on the bus.
 */
package plugin.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import plugin.main.bean.QuickBaseResponse;
import plugin.main.event.FastQueryBuyInfoEvent;
import plugin.main.http.MineHttp;
import plugin.main.ui.userinfo.AlertUserInfoActivity;
import plugin.main.ui.userinfo.UserInfomationActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends PluginTestCase {
    /**
     * Holds the profile from the last FastQueryBuyInfoEvent received. It is set to null before a
     * query so that waitFor can tell when a new one arrives.
     */
    private QuickBaseResponse posted;

    public void onEvent(FastQueryBuyInfoEvent e) {
        posted = e.QuickBaseResponse;
    }

    /**
     * Seeds the "userInfo" cache that the screen reads with a nickname and the given sex, then
     * starts the screen. The tests show "1" as 男, "0" as 女 and null as empty text.
     */
    private UserInfomationActivity profile(String sex) {
        FastQueryBuyInfoEvent e = new FastQueryBuyInfoEvent();
        e.QuickBaseResponse = new QuickBaseResponse();
        e.QuickBaseResponse.nickName = "小快";
        e.QuickBaseResponse.sex = sex;
        app.getSharedPreferences("plugin.main", 0).edit().putString("userInfo", JSON.toJSONString(e)).commit();
        return start(UserInfomationActivity.class, new Intent());
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row of the profile, runs the editor it starts, confirms, and feeds the result back. */
    private AlertUserInfoActivity edit(UserInfomationActivity profile, int row, String input) {
        tap(profile, row);
        // Robolectric records startActivityForResult instead of running it, so the editor is
        // started here from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        AlertUserInfoActivity editor = start(AlertUserInfoActivity.class, started.intent);
        // A null input means the sex editor; in the first test, one tap on tv_sex turns 男 into 女.
        if (input != null) {
            ((EditText) editor.findViewById(R.id.et_alert_input)).setText(input);
        } else {
            tap(editor, R.id.tv_sex);
        }
        tap(editor, R.id.tv_alert_true);
        // Confirming must finish the editor with RESULT_OK before its result intent is handed
        // back.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // receiveResult delivers the editor's result to the profile's onActivityResult, as the
        // system would.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        return editor;
    }

    @Test
    public void nicknameAndSexEditedInTheEditorAreShownAndSaved() {
        login(TOKEN);
        UserInfomationActivity profile = profile("1");
        assertEquals("小快", text(profile, R.id.tv_user_name));
        assertEquals("男", text(profile, R.id.tv_introduce));

        AlertUserInfoActivity editor = edit(profile, R.id.rl_user_name, "新昵称");
        Intent asked = editor.getIntent();
        assertEquals(AlertUserInfoActivity.class.getName(), asked.getComponent().getClassName());
        // Type 1 is the nickname editor and type 2 the sex editor; the default of 0 would reveal a
        // missing extra.
        assertEquals(1, asked.getIntExtra("type", 0));
        assertEquals("昵称", text(editor, R.id.tv_alertuserinfo_title));
        assertEquals(asked.getStringExtra("hint"), text(editor, R.id.tv_alert_hint));
        assertEquals("小快", asked.getStringExtra("value"));
        // The result carries the type back, so the profile knows which field changed.
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("type", 0));
        assertEquals("新昵称", shadowOf(editor).getResultIntent().getStringExtra("value"));
        assertEquals("新昵称", text(profile, R.id.tv_user_name));

        editor = edit(profile, R.id.rl_user_introduce, null);
        assertEquals(2, editor.getIntent().getIntExtra("type", 0));
        // In sex mode the text input is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.et_alert_input).getVisibility());
        assertEquals("女", text(editor, R.id.tv_sex));
        assertEquals("女", text(profile, R.id.tv_introduce));

        // The test registers only now, so the event from the save is the first one it receives.
        EventBus.getDefault().register(this);
        tap(profile, R.id.tv_right);
        waitForToast("保存成功");
        assertEquals("新昵称", posted.nickName);
        // On the wire, 女 is "0".
        assertEquals("0", posted.sex);
        posted = null;
        // A fresh query confirms that the server stored the change, not just the screen.
        MineHttp.getInstance().fastQueryBuyInfo(profile);
        waitFor(() -> posted != null);
        assertEquals("新昵称", posted.nickName);
        assertEquals("0", posted.sex);
    }

    @Test
    public void savingANewNicknameKeepsAnUnsetSex() {
        login(TOKEN);
        UserInfomationActivity profile = profile(null);
        assertEquals("", text(profile, R.id.tv_introduce));
        edit(profile, R.id.rl_user_name, "新昵称");
        EventBus.getDefault().register(this);
        tap(profile, R.id.tv_right);
        waitForToast("保存成功");
        // The event after the save keeps the unedited sex as null, while the later server query
        // reports "1".
        assertNull(posted.sex);
        posted = null;
        MineHttp.getInstance().fastQueryBuyInfo(profile);
        waitFor(() -> posted != null);
        assertEquals("新昵称", posted.nickName);
        assertEquals("1", posted.sex);
    }

    @Test
    public void editorRefusesAnEmptyNicknameAndBackReturnsNothing() {
        // Started with type 1 and no "value" extra, so the nickname input is empty.
        AlertUserInfoActivity editor = start(AlertUserInfoActivity.class, new Intent().putExtra("type", 1));
        tap(editor, R.id.tv_alert_true);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // An empty nickname is refused with a toast and the editor stays open.
        assertFalse(editor.isFinishing());
        tap(editor, R.id.return_arrow);
        assertTrue(editor.isFinishing());
        // The back arrow finishes with RESULT_CANCELED and no data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNull(shadowOf(editor).getResultIntent());
    }

    @Test
    public void femaleIsShownAndSaveWithAWrongTokenFails() {
        // The token "wrong" makes the save fail with the expired-login toast.
        login("wrong");
        UserInfomationActivity profile = profile("0");
        assertEquals("女", text(profile, R.id.tv_introduce));
        tap(profile, R.id.tv_right);
        waitForToast("保存失败，登陆失效，请重新登陆");
    }
}
