// Stand-in for the host app's web screen: shows the url it was given and loads it in a WebView.
package core.util;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import core.dl.DLActivity;

public class KGWebviewActivity extends DLActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView urlView = new TextView(this);
        urlView.setText(url);
        layout.addView(urlView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        WebView webView = new WebView(this);
        layout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(layout);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
