package plugin.main;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import plugin.main.ui.TabMainActivity;

import static org.junit.Assert.assertEquals;

public class MineProfileTest extends PluginTestCase {

    @Test
    public void refreshShowsNickname() {
        login(TOKEN);
        TabMainActivity tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 3);
        TextView name = (TextView) tabs.findViewById(R.id.mine_nick_name_tv);
        assertEquals("138*****000", name.getText().toString());
        waitFor(() -> "小快".equals(name.getText().toString()));
        TextView wallet = (TextView) tabs.findViewById(R.id.tv_wallet_num);
        waitFor(() -> "356.80".equals(wallet.getText().toString()));
    }
}
