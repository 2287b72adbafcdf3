/*
 * Handles link clicks and page loads in the shopping-cart WebView. Clicks on an all-digit ".html"
 * page or the user's own page post "index" on EventBus instead of navigating. flow/pay links are
 * parsed for order id and amount and handed to the wallet plugin, and the bare cart URL is swapped
 * for MineHttp's cart URL. Other links open in a web activity through goWebActivity, tagged with
 * login data when they are on the app's hosts. Each finished page updates the title view and calls
 * the cart refresh callback.
 */
package plugin.main.web;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sibu.kgbase.KgHttp;

import core.chat.control.LoginControl;
import core.chat.log.L;
import core.chat.log.T;
import core.chat.manager.AppManager;
import core.chat.thread.ThreadPool;
import core.dl.internal.DLIntent;
import core.util.StartKnownPlugin;

import de.greenrobot.event.EventBus;

import plugin.main.http.MineHttp;
import plugin.main.utils.ShopCartFreshCallback;

public class ShopCartWebViewClient extends WebViewClient {
    /**
     * Also supplies the Context for goWebActivity, so it must not be null when a link reaches that
     * method.
     */
    TextView tvTitle;
    ShopCartFreshCallback cartFreshCallback;
    private String TAG = getClass().getName();

    public ShopCartWebViewClient(TextView tvTitle, ShopCartFreshCallback cartFreshCallback) {
        this.tvTitle = tvTitle;
        this.cartFreshCallback = cartFreshCallback;

    }

    /**
     * Returns true on every path; a branch that does not call loadUrl leaves the view on the
     * current page.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        L.e(getClass().getName(), "即将跳转的path==" + url);
        if (url.contains(".html")) {
            if (!url.contains(LoginControl.getUserId())) {
                String myUrl = url;
                try {
                    String regex = "[0-9]{1,}$";
                    String newstr = myUrl.replace(MineHttp.nethead_url, "");
                    // Unlike the other clients, keeps everything before ".html" once the base is
                    // removed. "123.html" gives "123" and posts "index", while "shop/123.html"
                    // gives "shop/123" and falls through to the checks below.
                    newstr = newstr.substring(0, newstr.indexOf(".html"));
                    String oldStr = url.substring(url.lastIndexOf("/", url.indexOf(".html")) + 1, url.indexOf(".html"));
                    L.e("myUrl=" + myUrl + " newstr= " + newstr + " bool= " + newstr.matches(regex) + " oldStr = " + oldStr);
                    if (!TextUtils.isEmpty(newstr) && newstr.matches(regex)) {
                        EventBus.getDefault().post("index");
                        return true;
                    }

                } catch (Exception e) {
                    // The exception is only printed; the URL then goes on to the pay, cart and
                    // generic checks.
                    e.printStackTrace();
                }
            } else if (url.startsWith(MineHttp.nethead_url + LoginControl.getUserId() + ".html")) {
                EventBus.getDefault().post("index");
                return true;
            }
        }
        if (url.contains("flow/pay")) {
            // Expects "oid=" before "&money" and "money=" last; e.g.
            // "flow/pay?oid=NX12&money=9.90" gives orderId "NX12" and money "9.90". The offsets 4
            // and 6 skip "oid=" and "money=", and a URL without "&money" makes substring throw.
            String orderId = url.substring(url.indexOf("oid") + 4, url.indexOf("&money"));
            String money = url.substring(url.indexOf("money") + 6, url.length());
            L.e(TAG, "拦截支付页面orderId=" + orderId + "  money=" + money);
            view.stopLoading();
            DLIntent intent = new DLIntent();
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderMoney", money);
            // Order ids containing "NX" are sent with orderFlag "1"; all others are sent with "0".
            if (orderId.contains("NX")) {
                intent.putExtra("orderFlag", "1");
            } else {
                intent.putExtra("orderFlag", "0");
            }
            // Launched from the activity AppManager reports as current, not from the WebView.
            StartKnownPlugin.startPlugin(AppManager.getAppManager().currentActivity(), "plugin.wallet", intent);

        } else if (url.contains("flow/cart")) {
            // Only the exact bare cart URL, without a token, is reloaded; other flow/cart URLs are
            // consumed and nothing loads.
            if (url.equals(MineHttp.nethead_url + "flow/cart")) {//无token登陆购物车
                L.e(TAG, "没有token的购物车path==" + url);
                view.loadUrl(MineHttp.getInstance().getShopCartUrl());
            }
        } else {
            goWebActivity(url);
            view.stopLoading();
        }

        return true;
    }

    /**
     * 网页加载完成会走的方法
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // The title is replaced only when non-empty, so an untitled page keeps the old text; fresh
        // runs after every finished load, including loads started here.
        super.onPageFinished(view, url);
        L.e(TAG, "onPageFinished的path==" + url);
        //取到的是web网页加载的title
        if (tvTitle != null) {
            String webTitle = view.getTitle();
            if (!TextUtils.isEmpty(webTitle)) {
                tvTitle.setText(webTitle);
            }
        }
        if (cartFreshCallback != null) {
            cartFreshCallback.fresh();
        }
    }

    /**
     * Builds the target and launches it inside a Runnable handed to ThreadPool.gomain, under the
     * same login gate as the other clients.
     */
    private void goWebActivity(final String loadUrl) {

        L.e(this.getClass().getName() + "跳转loadUrl--path==" + loadUrl);
        ThreadPool.gomain(new Runnable() {
            @Override
            public void run() {
                if (LoginControl.isLogin() && !loadUrl.startsWith(KgHttp.getKuaigouWebAPI() + "user/login") && !loadUrl.startsWith(KgHttp.getKuaigouWebAPI() + "user/logout")) {
                    String url = null;
                    // Checked in order: store and goods-detail links pass unchanged, and any URL
                    // containing "search" is replaced by a fresh search URL on nethead_url,
                    // dropping its own query.
                    if (loadUrl.contains("store/details")) {//去商店
                        url = loadUrl;
                    } else if (loadUrl.contains("flow/detail")) {//跳转至商品详情
                        url = loadUrl;
                    } else if (loadUrl.contains("search")) {//跳转至搜索
                        url = String.format(MineHttp.nethead_url + "search?type=android&buyer_bid=%s&token=%s", LoginControl.getUserId(), LoginControl.getToken());
                    } else if (isAppUrl(loadUrl)) {
                        // Picks the separator by whether a query exists: "BASEx" becomes
                        // "BASEx?type=android&buyer_bid=U&token=T", while "BASEx?a=1" gets
                        // "&type=..." instead.
                        url = String.format("%s%stype=android&buyer_bid=%s&token=%s", loadUrl, loadUrl.contains("?") ? "&" : "?", LoginControl.getUserId(), LoginControl.getToken());

                    } else {
                        url = loadUrl;
                    }

                    L.e(TAG, "跳转path==" + url);
                    StartKnownPlugin.startWebActivity(tvTitle.getContext(), url);
                } else {
                    // Logged out, or heading to login or logout: clears cookies, opens the login
                    // plugin and posts "index".
                    T.s(tvTitle.getContext(), "请先登录");
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    StartKnownPlugin.startPlugin(tvTitle.getContext(), "plugin.login", null);
                    EventBus.getDefault().post("index");
                }
            }
        });
    }

    private boolean isAppUrl(String url) {
        return url != null && (url.startsWith(MineHttp.nethead_url) || url.startsWith(KgHttp.getKuaigouWebAPI()));
    }
}
