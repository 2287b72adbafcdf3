// Stand-in for the host app's ProgressWebView: a WebView with a thin progress bar on top and image long-press reporting.
package core.chat.views.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

    /** The bar of the most recently created ProgressWebView. */
    public static ProgressBar progressbar;

    private final ProgressBar bar;
    private OnPictureLongClickListener pictureListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setVisibility(GONE);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        addView(bar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        progressbar = bar;

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    bar.setVisibility(GONE);
                } else {
                    bar.setVisibility(VISIBLE);
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /** WebView hands long clicks to its engine; an image under the finger is reported here first. */
    @Override
    public boolean performLongClick() {
        return reportPicture() || super.performLongClick();
    }

    private boolean reportPicture() {
        HitTestResult result = getHitTestResult();
        if (result == null || pictureListener == null) {
            return false;
        }
        int type = result.getType();
        if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            pictureListener.onPictureLongClick(result.getExtra());
            return true;
        }
        return false;
    }

    public void setOnPictureLongClickListener(OnPictureLongClickListener listener) {
        pictureListener = listener;
    }

    public interface OnPictureLongClickListener {
        void onPictureLongClick(String pictureUrl);
    }
}
