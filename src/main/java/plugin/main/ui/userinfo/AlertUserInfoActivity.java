/*
 * Edits one profile value and hands it back as an activity result. The starting intent supplies
 * type, title, value and hint; type 2 swaps the text field for a tappable sex label, and any other
 * type edits free text. confirm reads the value from whichever view is in use and finishes with
 * it.
 */
package plugin.main.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import core.chat.log.T;
import core.dl.DLActivity;

import plugin.main.R;

/**
 * Edits one field of the profile for UserInfomationActivity: type 1 the nickname, type 2 the sex.
 * Confirm returns "type" and "value" with RESULT_OK; back returns nothing.
 */
public class AlertUserInfoActivity extends DLActivity {
    @Bind(R.id.tv_alertuserinfo_title) TextView tvTitle;
    @Bind(R.id.et_alert_input) EditText etInput;
    @Bind(R.id.tv_sex) TextView tvSex;
    @Bind(R.id.tv_alert_hint) TextView tvHint;

    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertuserinfo);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // A missing type defaults to 1, so a caller that omits it gets the text-field mode.
        type = intent.getIntExtra("type", 1);
        tvTitle.setText(intent.getStringExtra("title"));
        String value = intent.getStringExtra("value");
        String hint = intent.getStringExtra("hint");
        tvHint.setText(hint);
        if (type == 2) {
            etInput.setVisibility(View.GONE);
            tvSex.setVisibility(View.VISIBLE);
            tvSex.setText(value);
        } else {
            etInput.setHint(hint);
            etInput.setText(value);
        }
    }

    @OnClick(R.id.tv_sex)
    public void switchSex() {
        // Toggles between the two labels: the male label becomes the female one, and any other
        // text, an empty one included, becomes the male label.
        tvSex.setText("男".equals(tvSex.getText().toString()) ? "女" : "男");
    }

    @OnClick(R.id.tv_alert_true)
    public void confirm() {
        // In type 2 the label text is used as it stands; otherwise the input is trimmed, so
        // whitespace-only text is rejected as empty.
        String value = type == 2 ? tvSex.getText().toString() : etInput.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            T.s(that, "昵称不能为空");
            return;
        }
        Intent data = new Intent();
        data.putExtra("type", type);
        data.putExtra("value", value);
        setResult(RESULT_OK, data);
        finish();
    }

    @OnClick(R.id.return_arrow)
    public void back() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
