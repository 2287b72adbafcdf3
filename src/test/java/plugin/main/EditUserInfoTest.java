/*
 * Checks MineHttp.fastEditUserInfo. With a valid token it shows the success toast, and a sticky
 * FastQuerySellerInfoEvent then arrives carrying the new introduce without any further call here.
 * With a wrong token it fails and posts no such event.
 */
package plugin.main;

import android.content.Intent;

import org.junit.Test;

import de.greenrobot.event.EventBus;
import plugin.main.event.FastQuerySellerInfoEvent;
import plugin.main.http.MineHttp;
import plugin.main.ui.userinfo.UserInfomationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class EditUserInfoTest extends PluginTestCase {

    private void edit(String token) {
        login(token);
        UserInfomationActivity profile = start(UserInfomationActivity.class, new Intent());
        MineHttp.getInstance().fastEditUserInfo(UID, "小快", "只卖有机蔬菜", "1", profile);
    }

    @Test
    public void anEditIsReportedAndTheSellerInfoAskedAgain() {
        edit(TOKEN);
        waitForToast("修改成功");
        waitFor(() -> EventBus.getDefault().getStickyEvent(FastQuerySellerInfoEvent.class) != null);
        assertEquals("只卖有机蔬菜", EventBus.getDefault()
                .getStickyEvent(FastQuerySellerInfoEvent.class).QuickBaseResponse.introduce);
    }

    @Test
    public void anEditWithAWrongTokenFails() {
        edit("wrong");
        waitForToast("修改失败");
        // Checked right after the failure toast: a follow-up seller query would have left this
        // sticky event.
        assertNull(EventBus.getDefault().getStickyEvent(FastQuerySellerInfoEvent.class));
    }
}
