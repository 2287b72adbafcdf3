/*
 * Shows the "me" page in a ProgressWebView and keeps navigation from that page inside the app. On
 * creation the fragment registers on EventBus, initialises LoginControl and loads the buyer URL.
 * Each time it becomes visible it reloads the buyer or seller page according to isBuyer, and it
 * starts a buy-info query when logged in. Page navigation goes through MineWebViewClient, which
 * dials numbers, swaps the home pages, opens the native profile screen or hands URLs to a separate
 * web activity. Its returned FastQueryBuyInfoEvent either caches the user info in preferences or
 * clears the token and may send the user to the login plugin.
 */
package plugin.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sibu.kgbase.KgConstant;
import cn.sibu.kgbase.KgHttp;

import com.alibaba.fastjson.JSON;

import core.chat.control.LoginControl;
import core.chat.fragment.LazyFragment;
import core.chat.log.L;
import core.chat.log.T;
import core.chat.utils.ABPrefsUtil;
import core.chat.views.webview.ProgressWebView;
import core.dl.internal.DLIntent;
import core.dl.internal.DLPluginManager;
import core.util.StartKnownPlugin;

import de.greenrobot.event.EventBus;

import plugin.main.R;
import plugin.main.event.FastQueryBuyInfoEvent;
import plugin.main.http.MineHttp;
import plugin.main.ui.userinfo.UserInfomationActivity;

public class MineWebFragment extends LazyFragment {
    View webMine;
    ProgressWebView progressWebView;
    @Bind(R.id.mall_headline_tv_middle)
    TextView mineHeadTitle;

    /**
     * Set by MineWebViewClient when it routes to a buyer or seller home page or to the login page,
     * and read by onFragmentStartLazy to choose which page to reload.
     */
    boolean isBuyer = true ;//用于判断当前状态是  买家还是 卖家  true = 买家 ， false = 卖家

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        webMine = LayoutInflater.from(getActivity()).inflate(R.layout.mine_web_layout, null);
        setContentView(webMine);
        ButterKnife.bind(this, getContentView());

        // Paired with the unregister in onDestroyViewLazy; this registration is what delivers
        // FastQueryBuyInfoEvent to onEventMainThread.
        EventBus.getDefault().register(this);

        // Run before the WebView is set up, since the client and the lifecycle methods read the
        // login state and user id through LoginControl.
        LoginControl.init(getActivity());
        initWebView();
    }

    private void initWebView() {
        progressWebView = (ProgressWebView) webMine.findViewById(R.id.plugin_mine_fragment_progresswebview);
        progressWebView.setWebViewClient(new MineWebViewClient(getActivity()));
        L.e(TAG, " userAgent1 ==   " + progressWebView.getSettings().getUserAgentString());
        // Appends the marker "/sibuyungouwebview/" and the app version code to the default user
        // agent, so every request from this WebView carries them.
        progressWebView.getSettings().setUserAgentString(progressWebView.getSettings().getUserAgentString() + "/sibuyungouwebview/" + KgConstant.APP_VERSIONCODE);
        L.e(TAG, " userAgent2 ==   " + progressWebView.getSettings().getUserAgentString());

        progressWebView.setOnPictureLongClickListener(new ProgressWebView.OnPictureLongClickListener() {
            @Override
            public void onPictureLongClick(String PictureUrl) {
                T.ds(getActivity(), "开发提示:\n长按图片地址=" + PictureUrl);
            }
        });

        mineHeadTitle.setText("我");
        progressWebView.loadUrl(MineHttp.getInstance().getBuyerUrl());

    }


    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // Reloads on every show, so the page reflects the side last chosen in the WebView rather
        // than whatever was cached.
        if (isBuyer){
            progressWebView.loadUrl(MineHttp.getInstance().getBuyerUrl());
        }else{
            progressWebView.loadUrl(MineHttp.getInstance().getSellerUrl());
        }

        if (LoginControl.isLogin()) {
            MineHttp.getInstance().fastQueryBuyInfo(getActivity());
        }
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        Log.d("cccc", "Fragment 掩藏 " + this +"    进度条："+progressWebView.progressbar.getVisibility());
        // Hides a progress bar left visible by a load that was still running when the fragment was
        // hidden.
        if (progressWebView.progressbar.getVisibility() == View.VISIBLE) {
            progressWebView.progressbar.setVisibility(View.GONE);
        }
    }

    private class MineWebViewClient extends WebViewClient {
        private Context mContext;

        public MineWebViewClient(Context context) {
            mContext = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.e(getClass().getName(), "即将跳转的path==" + url);
            // An .html URL without the user id counts as the app home only when the text left
            // after removing the web API base and ".html" is exactly "1". For example, base +
            // "1.html" leaves "1", so "index" is posted instead of loading the page.
            if (url.endsWith(".html")){
                if (!url.contains(LoginControl.getUserId())){
                    String myUrl=url;
                    try {
                        String regex="[0-9]{1,}$";
                        String newstr=myUrl.replace(KgHttp.getKuaigouWebAPI(),"");
                        newstr=newstr.substring(0,newstr.indexOf(".html"));
                        String oldStr = url.substring(url.lastIndexOf("/") +1, url.indexOf(".html"));
                        L.e("myUrl="+myUrl+" newstr= "+newstr+" bool= "+newstr.matches(regex)+" oldStr = "+oldStr);
                        if (!TextUtils.isEmpty(newstr) && newstr.matches(regex) && "1".equals(newstr)){
                            EventBus.getDefault().post("index");
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }else if (url.startsWith(KgHttp.getKuaigouWebAPI()+LoginControl.getUserId()+".html")){
                    EventBus.getDefault().post("index");
                    return true;
                }
            }

            if (url.contains("tel:")) {
                call(url);
            } else if (url.startsWith(KgHttp.getKuaigouWebAPI() + "yws")) {
                goWebActivity(url);
            } else {
                // Tags URLs with type=android unless they already have it or are the login page.
                // For example, base + "cart" becomes base + "cart?type=android", and base +
                // "list?p=2" becomes base + "list?p=2&type=android".
                if (!url.startsWith(KgHttp.getKuaigouWebAPI() + "user/login") &&
                        !url.contains("type=android")) {
                    if (url.contains("?")) {
                        url = url + "&type=android";
                    } else {
                        url = url + "?type=android";
                    }
                } else if (url.startsWith(KgHttp.getKuaigouWebAPI() + "user/login")) {
                    isBuyer = true;
                }
                // Buyer and seller home links are replaced by the URLs from MineHttp and loaded in
                // this WebView. The side is recorded so that later reloads return to it.
                if (url.startsWith(KgHttp.getKuaigouWebAPI() + "user/index") || url.startsWith(KgHttp.getKuaigouWebAPI() + "saller/index")) {
                    if (url.startsWith(KgHttp.getKuaigouWebAPI() + "saller/index")){
                        url = MineHttp.getInstance().getSellerUrl();
                        isBuyer = false;
                    }else {
                        url = MineHttp.getInstance().getBuyerUrl();
                        isBuyer = true;
                    }
                    L.e(getClass().getName(), "匹配后的path==" + url);
                    view.loadUrl(url);
                } else if (url.startsWith(KgHttp.getKuaigouWebAPI() + "user/profile")) {

                    L.e(getClass().getName(), "跳到android写的个人页面" + url);
                    // The profile page is opened as a native plugin activity instead of a web
                    // page.
                    DLIntent intent = new DLIntent(
                            null, UserInfomationActivity.class
                    );
                    DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), intent);

                } else {
                    goWebActivity(url);
                }
            }

            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Log.e("KeyEvent",""+event.toString());
            return super.shouldOverrideKeyEvent(view, event);
        }

        private void goWebActivity(String loadUrl) {
            // A separate web activity opens only when the user is logged in and the target is
            // neither the login nor the logout page. Otherwise cookies are cleared, the login
            // plugin starts and "index" is posted.
            if (LoginControl.isLogin() && !loadUrl.startsWith(KgHttp.getKuaigouWebAPI() + "user/login") && !loadUrl.startsWith(KgHttp.getKuaigouWebAPI() + "user/logout")) {
                L.e("StartKnownPlugin WebMine path==" + loadUrl);
                StartKnownPlugin.startWebActivity(mContext, loadUrl);
            } else {
                T.s(mContext, "请先登录");
                CookieManager.getInstance().removeAllCookie();// 移除
                CookieSyncManager.getInstance().sync();

                StartKnownPlugin.startPlugin(mContext, "plugin.login",null);
                EventBus.getDefault().post("index");
            }
        }

        public void call(String mobile) {
            // Keeps everything after the first "tel:" (for example "tel:123" gives "123").
            // ACTION_DIAL only opens the dialer with that number and does not place the call.
            int index = mobile.indexOf("tel:");
            String tell = mobile.substring(index + 4);
            L.e(TAG, "index=" + index + "   tell=" + tell);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + tell);
            intent.setData(data);
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. Code "0" is success: an empty imgUrl becomes
     * "default", and the whole event is stored as JSON under "userInfo" in the "plugin.main"
     * preferences.
     */
    public void onEventMainThread(FastQueryBuyInfoEvent event) {
        L.e(this.getClass().getName(), "接收个人信息刷新回调");
        if (event.QuickBaseResponse != null && "0".equals(event.QuickBaseResponse.code)) {
            if (TextUtils.isEmpty(event.QuickBaseResponse.imgUrl)) {
                event.QuickBaseResponse.imgUrl = "default";
            }
            ABPrefsUtil.getPrefsUtil("plugin.main")
                    .putString("userInfo", JSON.toJSONString(event))
                    .commit();

        } else {
            // Codes "1", "918" and "919" are handled as an expired login: cookies are cleared and
            // the login plugin starts. Every non-success response clears the saved token.
            if (event != null && event.QuickBaseResponse != null&&
                    ("1".equals(event.QuickBaseResponse.code) || "918".equals(event.QuickBaseResponse.code) || "919".equals(event.QuickBaseResponse.code))){
                T.s(getActivity(), "登录失效,请重新登录");
                CookieManager.getInstance().removeAllCookie();// 移除
                CookieSyncManager.getInstance().sync();
                StartKnownPlugin.startPlugin(getActivity(), "plugin.login",null);
            }
            LoginControl.saveToken("");
        }
    }
}
