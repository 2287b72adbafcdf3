// Stand-in for the host app's PtrClassicDefaultHeader: the pull-to-refresh header (title, arrow, progress, last update time).
package core.chat.views.ptr;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PtrClassicDefaultHeader extends FrameLayout implements PtrUIHandler {

    /** Last completed refresh per related object's class, kept while the process lives. */
    private static final Map<String, Long> LAST_UPDATE = new HashMap<String, Long>();

    private final View rotateView;
    private final TextView title;
    private final TextView lastUpdate;
    private final View progressBar;
    private String lastUpdateKey;

    public PtrClassicDefaultHeader(Context context, View layout, View rotateView, TextView title,
                                   TextView lastUpdate, View progressBar) {
        super(context);
        this.rotateView = rotateView;
        this.title = title;
        this.lastUpdate = lastUpdate;
        this.progressBar = progressBar;
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setTitle("下拉刷新");
        setVisible(rotateView, true);
        setVisible(progressBar, false);
        showLastUpdate();
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object == null ? null : object.getClass().getName();
        showLastUpdate();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setTitle("正在刷新...");
        setVisible(rotateView, false);
        setVisible(progressBar, true);
        showLastUpdate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setTitle("刷新完成");
        setVisible(progressBar, false);
        setVisible(rotateView, true);
        if (lastUpdateKey != null) {
            LAST_UPDATE.put(lastUpdateKey, System.currentTimeMillis());
        }
        showLastUpdate();
    }

    private void setTitle(String text) {
        if (title != null) {
            title.setText(text);
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void showLastUpdate() {
        if (lastUpdate == null) {
            return;
        }
        Long time = lastUpdateKey == null ? null : LAST_UPDATE.get(lastUpdateKey);
        if (time == null) {
            lastUpdate.setVisibility(GONE);
        } else {
            lastUpdate.setVisibility(VISIBLE);
            lastUpdate.setText("上次更新: "
                    + new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time)));
        }
    }
}
