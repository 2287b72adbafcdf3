/*
 * Lists service accounts and opens a chat with the tapped one. onCreate registers on the EventBus
 * and asks MineHttp.getKeFuInfo for the list; the MyQuickBaseResponse answer arrives in
 * onEventMainThread, which swaps the list and refreshes the adapter. Each row reads its account's
 * unread count from SixinChatAPI when drawn, and a tap passes the account id to the chat plug-in
 * through StartKnownPlugin.
 */
package plugin.main.ui.chatService;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import core.chat.api.SixinChatAPI;
import core.chat.log.T;
import core.dl.DLActivity;
import core.dl.internal.DLIntent;
import core.util.StartKnownPlugin;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import plugin.main.R;
import plugin.main.bean.MyQuickBaseResponse;
import plugin.main.http.MineHttp;

/**
 * Customer service: lists the service accounts with their unread counts; a tap opens the host's
 * chat with that account.
 */
public class ChatForServiceActivity extends DLActivity {
    @Bind(R.id.chat2_tv_title) TextView tvTitle;
    @Bind(R.id.chat_history_recyclerView) ListView listView;

    /**
     * Starts empty, so the list shows no rows until the answer comes; it is later replaced rather
     * than filled, and the adapter always reads whatever list the field holds at that moment.
     */
    private List<MyQuickBaseResponse.Customer> customers = new ArrayList<MyQuickBaseResponse.Customer>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return customers.size();
        }

        @Override
        public Object getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(that).inflate(R.layout.chat_list_item_layout, parent, false);
            }
            MyQuickBaseResponse.Customer customer = customers.get(position);
            ((TextView) convertView.findViewById(R.id.chat_item_title_tv)).setText(customer.name);
            TextView badge = (TextView) convertView.findViewById(R.id.waterdrop_notice_num);
            // The count is fetched for each row every time the row is drawn, so it reflects the
            // conversation at redraw time, not at load time.
            int num = SixinChatAPI.getInstance().getConversation(customer.id).getUnreadMsgCount();
            badge.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
            // Counts over 99 are capped in the text: 150 shows "99+" and 42 shows "42"; a zero
            // count hides the badge entirely.
            badge.setText(num <= 99 ? String.valueOf(num) : "99+");
            return convertView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_for_service_layout);
        ButterKnife.bind(this);
        // Registration has to come before getKeFuInfo below, because EventBus delivers a posted
        // event only to subscribers already registered.
        EventBus.getDefault().register(this);
        tvTitle.setText("在线客服");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DLIntent intent = new DLIntent();
                // Passes the tapped account's id to the chat plug-in under "tochatid"; the
                // position indexes the list the adapter is showing.
                intent.putExtra("tochatid", customers.get(position).id);
                StartKnownPlugin.startPlugin(that, "plugin.chat", intent);
            }
        });
        MineHttp.getInstance().getKeFuInfo(that);
    }

    @OnClick(R.id.chat2_tv_letf)
    public void back() {
        finish();
    }

    public void onEventMainThread(MyQuickBaseResponse response) {
        // Code "0" with a non-null list counts as success, and an empty list still succeeds with
        // no rows; any other code, or a null list, keeps the old rows and only shows a toast.
        if ("0".equals(response.code) && response.data != null) {
            customers = response.data;
            adapter.notifyDataSetChanged();
        } else {
            T.s(that, "获取客服信息失败");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding this finished activity or delivering further
        // answers to it.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }
}
