/*
 * Routes link clicks for a WebView page. Links to index/index and goods-list, and links whose
 * remaining path is only digits, are loaded in the same view; all others are stopped and sent to
 * goWebActivity. There, a logged-in user's link on the app's hosts gets type, buyer_bid and token
 * appended, and an all-digit page name before ".html" is swapped for the user id. yws and
 * activity/shake pages open unchanged. Logged-out users, and login or logout links, go to the
 * login plugin with cookies cleared.
 */
package plugin.main.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sibu.kgbase.KgHttp;

import core.chat.control.LoginControl;
import core.chat.log.L;
import core.chat.log.T;
import core.util.StartKnownPlugin;

import de.greenrobot.event.EventBus;

import plugin.main.http.MineHttp;

public class PluginMainIndexWebViewClient extends WebViewClient {
    Context context;

    public PluginMainIndexWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * Returns true on every path, so navigation happens only through the explicit loadUrl calls or
     * a new activity.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        L.e(getClass().getName(), "即将跳转的path==" + url);
        //首页和分类页面内跳转
        if (!TextUtils.isEmpty(url) && url.startsWith(MineHttp.nethead_url + "index/index")) {
            view.loadUrl(url);
            // Logs the cookie the WebView holds for this URL after starting the load.
            L.e(getClass().getName(), "cookie=  " + CookieManager.getInstance().getCookie(url));
            //跳转至商品列表
        } else if (url.startsWith(MineHttp.nethead_url + "goods-list")) {
            // Appends the flag only once; "goods-list" becomes "goods-list?type=android" and
            // "goods-list?c=1" becomes "goods-list?c=1&type=android".
            if (!url.contains("type=android")) {
                if (!url.contains("?")) {
                    url += "?type=android";
                } else {
                    url += "&type=android";
                }
            }
            view.loadUrl(url);
            //跳至免税店铺
        } else {
            String newUrl = url;
            String regex = "[0-9]{1,}$";
            // replace strips every occurrence of the base and of ".html", not only the prefix.
            String newstr = newUrl.replace(MineHttp.nethead_url, "").replace(".html", "");
            // Only a query starting with "?type=" is cut off. "123.html?type=android" leaves "123"
            // and loads here, while "123.html?x=1" leaves "123?x=1", fails the digit test and goes
            // to goWebActivity.
            if (newstr.contains("?type=")) {
                newstr = newstr.substring(0, newstr.indexOf("?"));
            }
            L.e("newUrl=" + newUrl + " newstr= " + newstr + " bool= " + newstr.matches(regex));
            if (newstr.matches(regex)) {
                L.e("登陆后免税商店path==" + url);
                view.loadUrl(url);
            } else {
                goWebActivity(url);
                view.stopLoading();
            }
        }
        return true;
    }

    private void goWebActivity(String loadUrl) {
        if (LoginControl.isLogin() && !loadUrl.startsWith(KgHttp.getKuaigouWebAPI() + "user/login") && !loadUrl.startsWith(KgHttp.getKuaigouWebAPI() + "user/logout")) {
            String url = null;
            // yws and activity/shake links skip all tagging and rewriting and open exactly as
            // clicked.
            if (!loadUrl.startsWith(KgHttp.getKuaigouWebAPI() + "yws") && !loadUrl.startsWith(KgHttp.getKuaigouWebAPI() + "activity/shake")) {

                // Checked before isAppUrl because these paths also start with nethead_url; the URL
                // built is the same as in the generic branch, with an added debug toast.
                if (!TextUtils.isEmpty(loadUrl) && (loadUrl.startsWith(MineHttp.nethead_url + "banner-glist") || loadUrl.startsWith(MineHttp.nethead_url + "activity-detail"))) {
                    if (loadUrl.contains("?")) {
                        url = String.format("%s&type=android&buyer_bid=%s&token=%s", loadUrl, LoginControl.getUserId(), LoginControl.getToken());
                    } else {
                        url = String.format("%s?type=android&buyer_bid=%s&token=%s", loadUrl, LoginControl.getUserId(), LoginControl.getToken());
                    }
                    T.ds(context, "url=" + url);
                } else if (isAppUrl(loadUrl)) {
                    if (loadUrl.contains("?")) {
                        url = String.format("%s&type=android&buyer_bid=%s&token=%s", loadUrl, LoginControl.getUserId(), LoginControl.getToken());
                    } else {
                        url = String.format("%s?type=android&buyer_bid=%s&token=%s", loadUrl, LoginControl.getUserId(), LoginControl.getToken());
                    }
                } else {
                    url = loadUrl;
                }

                // Uses the incoming URL, since the tagged one already contains the user id; e.g.
                // "shop/123.html" has the segment "123", which is all digits, so it becomes
                // "shop/<user id>.html" with the query kept.
                if (!loadUrl.contains(LoginControl.getUserId())) {
                    if (loadUrl.contains(".html")) {
                        String myUrl = url;
                        String regex = "[0-9]{1,}$";
                        String newstr = myUrl.replace(MineHttp.nethead_url, "");
                        newstr = newstr.substring(newstr.lastIndexOf("/", newstr.indexOf(".html")) + 1, newstr.indexOf(".html"));
                        String oldStr = url.substring(url.lastIndexOf("/", url.indexOf(".html")) + 1, url.indexOf(".html"));
                        if (!TextUtils.isEmpty(newstr) && newstr.matches(regex)) {
                            url = url.substring(0, url.lastIndexOf("/", url.indexOf(".html")) + 1) + LoginControl.getUserId() + url.substring(url.indexOf(".html"));
                        }
                        L.e("myUrl=" + myUrl + " newstr= " + newstr + " bool= " + newstr.matches(regex) + " oldStr = " + oldStr);
                    }
                }
            } else {
                url = loadUrl;
            }

            L.e("StartKnownPlugin Web path==" + url);
            StartKnownPlugin.startWebActivity(context, url);
        } else {
            // Logged out, or heading to login or logout: clears cookies, opens the login plugin
            // and posts "index".
            T.s(context, "请先登录");
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            StartKnownPlugin.startPlugin(context, "plugin.login", null);
            EventBus.getDefault().post("index");
        }
    }

    private boolean isAppUrl(String url) {
        return url != null && (url.startsWith(MineHttp.nethead_url) || url.startsWith(KgHttp.getKuaigouWebAPI()));
    }

}
