/*
 * Collects feedback text and submits it, then waits for the answer on the EventBus. submit trims
 * the text, refuses empty input with a toast and passes the rest to MineHttp.fastFeeback. The
 * FastFeebackEvent answer closes the screen on success or shows the failure together with any
 * desc.
 */
package plugin.main.ui.moreSettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import core.chat.log.T;
import core.dl.DLActivity;

import de.greenrobot.event.EventBus;

import plugin.main.R;
import plugin.main.event.FastFeebackEvent;
import plugin.main.http.MineHttp;

/**
 * Feedback: sends the text with MineHttp.fastFeeback and reports the answer.
 */
public class FeedBackActivity extends DLActivity {
    @Bind(R.id.tv_title) TextView tvTitle;
    @Bind(R.id.tv_right) TextView tvRight;
    @Bind(R.id.edit_feeb_back) EditText editFeedBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeb_back_layout);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        tvTitle.setText("意见反馈");
        tvRight.setText("提交");
    }

    @OnClick(R.id.tv_left)
    public void back() {
        finish();
    }

    @OnClick(R.id.tv_right)
    public void submit() {
        // Trimming first means input made only of spaces counts as empty and is never sent.
        String content = editFeedBack.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            T.s(that, "请输入您的意见或建议");
            return;
        }
        MineHttp.getInstance().fastFeeback(content, that);
    }

    public void onEventMainThread(FastFeebackEvent event) {
        if ("0".equals(event.code)) {
            T.s(that, "感谢您的反馈");
            finish();
        } else {
            // The desc is appended only when present: desc "busy" gives the failure text followed
            // by "：busy", while an empty or null desc gives the failure text alone.
            T.s(that, "提交失败" + (TextUtils.isEmpty(event.desc) ? "" : "：" + event.desc));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }
}
