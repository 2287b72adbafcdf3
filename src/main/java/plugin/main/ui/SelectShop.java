/*
 * Startup screen offering two shops. One choice stores "selectshop" = true and opens a web page at
 * the KgHttp base address plus "yws". The other choice clears WebView cookies when no one is
 * logged in, then opens TabMainActivity. A sticky EventBus registration lets a JpushBean posted
 * before this screen existed still reach onEventMainThread, which opens the pushed url. The
 * activity unregisters in onDestroy.
 */
package plugin.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import cn.sibu.kgbase.KgHttp;
import cn.sibu.kgbase.event.JpushBean;

import core.chat.control.LoginControl;
import core.chat.log.L;
import core.chat.utils.ABPrefsUtil;
import core.dl.DLActivity;
import core.dl.internal.DLIntent;
import core.dl.internal.DLPluginManager;
import core.util.StartKnownPlugin;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import plugin.main.R;

/**
 * 开机选择商店
 */

public class SelectShop extends DLActivity implements View.OnClickListener {
    private TextView tv_yunweishang;
    private TextView tv_weishangchang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shop);
        tv_yunweishang = (TextView) findViewById(R.id.tv_yunweishang);
        tv_weishangchang = (TextView) findViewById(R.id.tv_weishangchang);
        tv_weishangchang.setOnClickListener(this);
        tv_yunweishang.setOnClickListener(this);
        // Sticky registration delivers the latest stored JpushBean right away, not only events
        // posted after this call.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yunweishang:
                // Records the web-shop choice; GuidActivity resets this flag to false at each
                // start.
                ABPrefsUtil.getPrefsUtil("myconstant").putBoolean("selectshop", true).commit();
                L.e(this.getClass().getName(), "跳转云微商，商店的标志为 = " + ABPrefsUtil.getPrefsUtil("myconstant").getBoolean("selectshop", false));
                StartKnownPlugin.startWebActivity(that, KgHttp.getKuaigouWebAPI() + "yws");
                finish();
                break;
            case R.id.tv_weishangchang:
                L.e(this.getClass().getName(), "跳转微商城");

                // Logged-out users get no leftover cookies before the main tabs load.
                if (!LoginControl.isLogin()) {
                    //未登录时清除cookies
                    CookieManager.getInstance().removeAllCookie();//清除所有Cookie信息
                    CookieSyncManager.getInstance().sync();//立刻同步一下
                }

                DLIntent dlIntent = new DLIntent(null, TabMainActivity.class);
                DLPluginManager.getInstance(that).startPluginActivity(that, dlIntent);
                finish();
                break;
            default:
                break;
        }
    }

    //接收极光推送的网页数据
    @SuppressWarnings("unused")
    public void onEventMainThread(JpushBean mJpushBean) {
        // A missing extras bundle, invalid JSON or a missing "url" key all fall into the catch.
        // That branch also removes the sticky event, so a bad push is not delivered again.
        try {
            //获取Intent传过来的JPush Bundle
            Intent mIntent = mJpushBean.intent;
            //获取推送过来的附加字段
            String mJson = mIntent.getExtras().getString("cn.jpush.android.EXTRA");
            //解析Json获取url
            String mJpushUrl = new JSONObject(mJson).getString("url");
            L.e("JpushReceiver", "极光推送附加的json" + mJson + "    网址 " + mJpushUrl);
            // Removed before opening the page so that a later sticky registration does not replay
            // this push.
            EventBus.getDefault().removeStickyEvent(JpushBean.class);
            if (!TextUtils.isEmpty(mJpushUrl)) {
                StartKnownPlugin.startWebActivity(that, mJpushUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().removeStickyEvent(JpushBean.class);
        }
        L.e("JpushReceiver", "移除JpushBean极光推送事件");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
