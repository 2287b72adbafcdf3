/*
 * Shows the shopping cart web page inside a pull-to-refresh frame, under a title bar titled "购物车".
 * The page's WebView client gets the title view and a callback, and that callback triggers one
 * extra reload after the first time it fires for each created view. The page is reloaded each time
 * the fragment becomes visible while the user is logged in; otherwise cookies are cleared and the
 * login plugin starts. Pulling down reloads the cart URL, and the refresh indicator closes after
 * one second.
 */
package plugin.main.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sibu.kgbase.KgConstant;

import core.chat.control.LoginControl;
import core.chat.fragment.LazyFragment;
import core.chat.log.L;
import core.chat.log.T;
import core.chat.views.ptr.PtrClassicDefaultHeader;
import core.chat.views.ptr.PtrDefaultHandler;
import core.chat.views.ptr.PtrFrameLayout;
import core.chat.views.ptr.PtrHandler;
import core.chat.views.ptr.util.PtrLocalDisplay;
import core.chat.views.webview.ProgressWebView;
import core.util.StartKnownPlugin;

import plugin.main.R;
import plugin.main.http.MineHttp;
import plugin.main.utils.ShopCartFreshCallback;
import plugin.main.web.ShopCartWebViewClient;

public class ShopCartFragment25 extends LazyFragment {
    @Bind(R.id.chat2_tv_letf)
    TextView tvLeft;
    @Bind(R.id.chat2_tv_title)
    TextView tvTitle;
    @Bind(R.id.chat2_tv_right)
    TextView tvRight;
    @Bind(R.id.fragment_shopcart25_progresswebview)
    ProgressWebView progressWebView;
    @Bind(R.id.plugin_shopcart25_fragment_ptrframelayout)
    PtrFrameLayout frameLayout;

    private String urlShopcart;
    /**
     * One-shot flag: set true on each view creation and cleared by the first fresh() callback. The
     * first callback reloads the cart, and later ones do nothing until the view is created again.
     */
    private boolean isfresh ;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        isfresh = true;
        setContentView(R.layout.fragment_shopcart25);
        ButterKnife.bind(this, getContentView());

        initTitlebar();
        initWebview();
        initPtr();

    }

    private void initTitlebar() {
        tvLeft.setVisibility(View.INVISIBLE);
        tvTitle.setText("购物车");
    }

    private void initWebview() {
        // The client receives tvTitle and the refresh callback; the progressWebView null check in
        // fresh() guards callbacks arriving after the view is gone.
        progressWebView.setWebViewClient(new ShopCartWebViewClient(tvTitle,new ShopCartFreshCallback() {
            @Override
            public void fresh() {
                L.e(getClass().getName(),"加载完成回调="+isfresh);
                if (progressWebView!=null&&isfresh) {
                    isfresh = !isfresh;
                    refreshWeb();
                }
            }
        }));
        L.e(TAG, " userAgent1 ==   " + progressWebView.getSettings().getUserAgentString());
        // Same user-agent marker and version code as the mine page, so the cart's requests
        // identify the app in the same way.
        progressWebView.getSettings().setUserAgentString(progressWebView.getSettings().getUserAgentString() + "/sibuyungouwebview/" + KgConstant.APP_VERSIONCODE);
        L.e(TAG, " userAgent2 ==   " + progressWebView.getSettings().getUserAgentString());

        progressWebView.setOnPictureLongClickListener(new ProgressWebView.OnPictureLongClickListener() {
            @Override
            public void onPictureLongClick(String PictureUrl) {
                T.ds(getActivity(), "开发提示:长按图片地址=" + PictureUrl);
            }
        });

    }

    /**
     * Reads the cart URL from MineHttp on every call instead of reusing urlShopcart, so each
     * reload uses the current value.
     */
    public void refreshWeb() {
            urlShopcart = MineHttp.getInstance().getShopCartUrl();

            progressWebView.loadUrl(urlShopcart);
    }

    private void initPtr() {
        View headerll = LayoutInflater.from(getActivity()).inflate(R.layout.plugin_mainapk_ptr_classic_default, null);
        View mRotateView = headerll.findViewById(R.id.ptr_classic_header_rotate_view);
        TextView mTitleTextView = (TextView) headerll.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        TextView mLastUpdateTextView = (TextView) headerll.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update);
        View mProgressBar = headerll.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        // The header is built from a custom layout and is registered both as the header view and
        // as a UI handler, so it shows the pull and refresh states.
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity(), headerll, mRotateView, mTitleTextView, mLastUpdateTextView, mProgressBar);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        frameLayout.setHeaderView(header);
        frameLayout.addPtrUIHandler(header);
        header.setLastUpdateTimeRelateObject(this);
        frameLayout.setBackgroundColor(Color.parseColor("#fcfcfc"));

        frameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh starts only when PtrDefaultHandler reports that the content can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }


            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                if (progressWebView != null) {
                    refreshWeb();
                }
                // Refresh completes after a fixed 1000 ms, whether or not the page has finished
                // loading.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                    }
                }, 1000);
            }

        });
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        L.e("onResumeLazy");
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        Log.d("cccc", "Fragment 显示 " + this);
        // The login branch also runs when the user is logged in but the WebView is not bound yet,
        // so the login plugin starts in that case too.
        if (LoginControl.isLogin() && progressWebView != null) {
            refreshWeb();
        } else {
            T.s(getActivity(), "请先登录");
            CookieManager.getInstance().removeAllCookie();// 移除
            CookieSyncManager.getInstance().sync();
            StartKnownPlugin.startPlugin(getActivity(), "plugin.login",null);
        }
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        Log.d("cccc", "Fragment 掩藏 " + this +"    进度条："+progressWebView.progressbar.getVisibility());
        // Hides a progress bar left visible by an unfinished load when the fragment is hidden.
        if (progressWebView.progressbar.getVisibility() == View.VISIBLE) {
            progressWebView.progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        Log.d("cccc", "Fragment View将被销毁 " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
    }
}
