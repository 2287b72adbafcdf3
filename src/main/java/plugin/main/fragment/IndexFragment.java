/*
 * Shows a pull-to-refresh web view whose home page URL depends on login state and on the sticky
 * LocationEvent. onCreateViewLazy binds the views, sets up the refresh header and the web view,
 * loads the logged-out page and registers for sticky events. Each time the fragment is shown,
 * initData rebuilds the logged-in URL and reloads it when the "isChange" preference is "true".
 * EventBus handlers react to push notifications, login results and string flags, and share the
 * index, loginurl, mJpushUrl and mIsNeedLoadJpushUrl fields. A push URL that arrives while logged
 * out is kept and opened after a ResultEvent with code "0".
 */
package plugin.main.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sibu.kgbase.KgConstant;
import cn.sibu.kgbase.KgHttp;
import cn.sibu.kgbase.event.JpushBean;
import cn.sibu.kgbase.event.LocationEvent;
import cn.sibu.kgbase.event.ResultEvent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import core.chat.control.LoginControl;
import core.chat.fragment.LazyFragment;
import core.chat.log.L;
import core.chat.log.T;
import core.chat.utils.ABPrefsUtil;
import core.chat.views.ptr.PtrClassicDefaultHeader;
import core.chat.views.ptr.PtrDefaultHandler;
import core.chat.views.ptr.PtrFrameLayout;
import core.chat.views.ptr.PtrHandler;
import core.chat.views.ptr.util.PtrLocalDisplay;
import core.chat.views.webview.ProgressWebView;
import core.dl.internal.DLActivityManager;
import core.util.StartKnownPlugin;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import plugin.main.R;
import plugin.main.http.MineHttp;
import plugin.main.web.PluginMainIndexWebViewClient;

/**
 * Also acts as a touch listener whose onTouch blocks touches until the web view reports full
 * progress.
 */
public class IndexFragment extends LazyFragment implements View.OnTouchListener {

    @Bind(R.id.plugin_mall_fragment_ptrframelayout)
    PtrFrameLayout frameLayout;

    @Bind(R.id.plugin_mall_fragment_progresswebview)
    ProgressWebView progressWebView;

    /**
     * Holds the runtime class's full name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getName();


    @Bind(R.id.mall_head)
    View head_layout;
    @Bind(R.id.ic_index_head)
    ImageView index_head;
    private String head_path = "";


    /**
     * URL of the logged-out home page. initWebview sets it, and it is reloaded by pull-to-refresh,
     * by the "reload" flag and by initData when the user is logged out.
     */
    private String index;
    /**
     * Stays empty until initData or the "afterlogin" flag builds it, and refresh loads it whenever
     * the user is logged in.
     */
    String loginurl = "";

    /**
     * Set when a push URL arrives while logged out. The ResultEvent handler clears it after
     * opening mJpushUrl.
     */
    private boolean mIsNeedLoadJpushUrl=false;
    private String mJpushUrl;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // ButterKnife must bind first because initPtr and initWebview use the bound fields.
        // registerSticky comes last because EventBus delivers any stored sticky events at
        // registration, and the handlers need the web view and index ready.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.plugin_mall_fragment);
        ButterKnife.bind(this, getContentView());
        initPtr();
        initWebview();
        EventBus.getDefault().registerSticky(this);//注册到事件主线 接受stick事件  注意注销
    }


    /**
     * loginurl is rebuilt only when logged in. The page reloads only when the "isChange"
     * preference is "true", and it is then written back as "false", so each change causes one
     * reload.
     */
    private void initData() {
        if (LoginControl.isLogin()) {
            LocationEvent locationEvent = EventBus.getDefault().getStickyEvent(LocationEvent.class);
            if (locationEvent == null) {
                // Fixed values stand in for the location event's longitude and latitude when no
                // LocationEvent has been posted, in the same longitude-then-latitude order as the
                // call below.
                loginurl = MineHttp.getInstance().locationIsLoginUrl("113.24541413461382", "23.39418528946094");
            } else {
                loginurl = MineHttp.getInstance().locationIsLoginUrl(locationEvent.lontitude+"", locationEvent.latitude+"");
            }
        }

        // The default "false" means a missing key never triggers a reload.
        String isChange = ABPrefsUtil.getPrefsUtil("plugin.main").getString("isChange", "false");
        L.e("isChange = " + isChange);
        if (progressWebView != null && "true".equals(isChange)) {
            if (LoginControl.isLogin()) {
                progressWebView.loadUrl(loginurl);
                L.e(TAG, "isChange登录首页cookie=  "+CookieManager.getInstance().getCookie(loginurl));
            } else {
                progressWebView.loadUrl(index);
                L.e(TAG ,"isChange未登录首页cookie=  "+CookieManager.getInstance().getCookie(index));
            }
            ABPrefsUtil.getPrefsUtil("plugin.main").putString("isChange", "false");
            // commit is required to persist the reset, otherwise the reload would repeat on every
            // show.
            ABPrefsUtil.getPrefsUtil("plugin.main").commit();
        }
    }

    public static boolean isUrl(String url) {
        boolean b = false;
        if (!TextUtils.isEmpty(url)) {
            final String urls = "((http|https)://)?[^/^\\^.]+(\\.[^/^\\^.]+)+((:([0-9]{1,5}))?(/([^/^\\^.]+[\\./]?)*((\\.[^/^\\^.]+)?|/)$))?";
            if (url.matches(urls)) {
                if (!url.contains("\\\\") &&
                        !url.matches(".*//.*//.*") &&
                        (!url.contains("/.") || url.contains("./"))) {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * The header is hidden here. The app marker "/sibuyungouwebview/" and the version code are
     * appended to the existing user agent, so every page request carries them.
     */
    private void initWebview() {
        head_layout.setVisibility(View.GONE);
        L.e(TAG, " userAgent1 ==   " + progressWebView.getSettings().getUserAgentString());
        progressWebView.getSettings().setUserAgentString(progressWebView.getSettings().getUserAgentString()+"/sibuyungouwebview/"+ KgConstant.APP_VERSIONCODE);
        L.e(TAG, " userAgent2 ==   " + progressWebView.getSettings().getUserAgentString());
        progressWebView.setWebViewClient(new PluginMainIndexWebViewClient(getActivity()));
        progressWebView.setOnPictureLongClickListener(new ProgressWebView.OnPictureLongClickListener() {
            @Override
            public void onPictureLongClick(String PictureUrl) {
                T.ds(getActivity(), "开发提示:\n长按图片地址=" + PictureUrl);
            }
        });

        // The sticky location is read once instead of subscribed to. Without it, the location-fail
        // URL becomes the home page.
        LocationEvent locationEvent = EventBus.getDefault().getStickyEvent(LocationEvent.class);
        le("定位位置:locationEvent=" + locationEvent);
        if (locationEvent == null) {
            index = MineHttp.getInstance().locationFailUrl();
        } else {
            index = MineHttp.getInstance().locationIsNotLoginUrl(locationEvent.lontitude + "", locationEvent.latitude + "");
        }
        progressWebView.loadUrl(index);
        L.e(TAG ,"未登录首页cookie=  "+CookieManager.getInstance().getCookie(loginurl));
        T.ds(getActivity(), "首页链接=" + index);
    }


    /**
     * When logged in, it posts the "goSearch" string, which this fragment's own string handler
     * ignores. When logged out, it clears and syncs all cookies before starting the login plugin,
     * so no stale session reaches the web pages.
     */
    @OnClick(R.id.ic_index_goSearch)
    public void goSearch() {
        if (LoginControl.isLogin()) {
            EventBus.getDefault().post("goSearch");
        } else {
            T.s(getActivity(), "请先登录");
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            StartKnownPlugin.startPlugin(getActivity(), "plugin.login", null);
        }
    }

    /**
     * The custom header layout is wrapped in a PtrClassicDefaultHeader that is both the header
     * view and a UI handler, so it follows the pull state. disableWhenHorizontalMove stops
     * sideways swipes from starting a refresh.
     */
    private void initPtr() {
        View headerll = LayoutInflater.from(getActivity()).inflate(R.layout.plugin_mainapk_ptr_classic_default, null);
        View mRotateView = headerll.findViewById(R.id.ptr_classic_header_rotate_view);
        TextView mTitleTextView = (TextView) headerll.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        TextView mLastUpdateTextView = (TextView) headerll.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update);
        View mProgressBar = headerll.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity(), headerll, mRotateView, mTitleTextView, mLastUpdateTextView, mProgressBar);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        frameLayout.disableWhenHorizontalMove(true);
        frameLayout.setHeaderView(header);
        frameLayout.addPtrUIHandler(header);
        header.setLastUpdateTimeRelateObject(this);
        frameLayout.setBackgroundColor(Color.parseColor("#fcfcfc"));
        frameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates to the library's default test of whether the content may be pulled
                // down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Reloads the page for the current login state. If loginurl is still empty while
                // logged in, the empty string is what gets loaded.
                if (progressWebView != null) {
                    if (LoginControl.isLogin()) {
                        progressWebView.loadUrl(loginurl);
                    } else {
                        progressWebView.loadUrl(index);
                    }

                }
                // The header collapses after a fixed 1000 ms, whether or not the page has finished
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
        Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        Log.d("cccc", "Fragment 显示 " + this);
        // Runs on every show, so a preference change made elsewhere is picked up the next time
        // this fragment appears.
        initData();
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        Log.d("cccc", "Fragment 掩藏 " + this + "    进度条：" + ProgressWebView.progressbar.getVisibility());
        // progressbar is a static field of ProgressWebView shared across instances. It is hidden
        // here so it does not stay visible over other screens while this fragment is hidden.
        if (ProgressWebView.progressbar.getVisibility() == View.VISIBLE) {
            ProgressWebView.progressbar.setVisibility(View.GONE);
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
        // Pairs with registerSticky in onCreateViewLazy.
        EventBus.getDefault().unregister(this);//注销
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming the event and showing a wait message while progress is below 100 blocks
        // interaction during loading. Returning false lets the touch through.
        if (progressWebView.getProgress() < 100) {
            T.s(getActivity(), "正在加载中,请稍等...");
            return true;
        } else {
            return false;
        }
    }

    //接收极光推送的事件
    public void onEventMainThread(JpushBean mJpushBean) {
        // Removing the sticky event keeps it from being delivered again on a later registration.
        // Only http or https URLs taken from the "url" field of the push extra JSON are acted on.
        // Missing extras, bad JSON or a missing key all land in the catch block.
        if (!DLActivityManager.getInstance().currentActivity().toString().contains("KGWebviewActivity")) {//当前Activity不是WebViewActivity的话,就接收该事件,否则不接收（避免重复打开网页）
            try {
                Intent mIntent = mJpushBean.intent;
                String mJson = mIntent.getExtras().getString("cn.jpush.android.EXTRA");
                EventBus.getDefault().removeStickyEvent(JpushBean.class);
                L.e("JpushReceiver", TAG+"     移除JpushBean极光推送事件");
                mJpushUrl = new JSONObject(mJson).getString("url");
                L.e("JpushReceiver",TAG+"     极光推送附加的json" + mJson + "    网址 " + mJpushUrl);
                if (!TextUtils.isEmpty(mJpushUrl)&&mJpushUrl.startsWith("http")) {
                    if (LoginControl.isLogin()) {
                        goWebActivity(mJpushUrl);
                    } else {
                        T.s(getActivity(), "请先登录");
                        // The URL stays in mJpushUrl and is opened by the ResultEvent handler
                        // after login succeeds.
                        mIsNeedLoadJpushUrl = true;
                        CookieManager.getInstance().removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                        StartKnownPlugin.startPlugin(getActivity(), "plugin.login", null);
                    }
                }

            } catch (Exception mE) {
                mE.printStackTrace();
            }
        }
    }

    /**
     * Picks the final URL and starts the web activity. The "yws" prefix is tested first because it
     * also starts with the general web API prefix, which would otherwise append credentials to it.
     */
    private void goWebActivity(String mLoadUrl) {
        String url = "";
        if (mLoadUrl.startsWith(KgHttp.getKuaigouWebAPI()+"yws")) {//yws的游玩商的网页
            url = mLoadUrl;
        } else if (mLoadUrl.startsWith(MineHttp.nethead_url) || mLoadUrl.startsWith(KgHttp.getKuaigouWebAPI())) {
            // The banner and activity branch builds the same URL as the else branch and differs
            // only by the debug toast.
            if (!TextUtils.isEmpty(mLoadUrl)&&(mLoadUrl.startsWith(MineHttp.nethead_url+"banner-glist")||mLoadUrl.startsWith(MineHttp.nethead_url+"activity-detail"))){//如果是banner广告活动，则参数加上type。token等。
                if (mLoadUrl.contains("?")) {
                    url = String.format("%s&type=android&buyer_bid=%s&token=%s",mLoadUrl,LoginControl.getUserId(),LoginControl.getToken());
                }else {
                    url = String.format("%s?type=android&buyer_bid=%s&token=%s",mLoadUrl,LoginControl.getUserId(),LoginControl.getToken());
                }
                T.ds(getActivity(),"url="+url);
            } else {
                if (mLoadUrl.contains("?")) {
                    url = String.format("%s&type=android&buyer_bid=%s&token=%s",mLoadUrl,LoginControl.getUserId(),LoginControl.getToken());
                }else {
                    url = String.format("%s?type=android&buyer_bid=%s&token=%s",mLoadUrl,LoginControl.getUserId(),LoginControl.getToken());
                }
            }

            //将链接中.html前的数字替换为当前用户id
            if (!mLoadUrl.contains(LoginControl.getUserId())&&mLoadUrl.contains(".html")) {
                // Example: with user id "45", mLoadUrl is the nethead_url prefix plus
                // "shop/123.html" and url is that plus "?type=android&buyer_bid=45&token=T". The
                // segment before ".html" is "123", which is all digits, so url becomes the prefix
                // plus "shop/45.html?type=android&buyer_bid=45&token=T".
                String myUrl = url;
                String regex = "[0-9]{1,}$";
                String newstr = myUrl.replace(MineHttp.nethead_url,"");
                // lastIndexOf searches backward from ".html" for the nearest slash, and the +1
                // skips it. With no slash, -1+1 gives index 0.
                newstr = newstr.substring(newstr.lastIndexOf("/", newstr.indexOf(".html"))+1,newstr.indexOf(".html"));
                // oldStr is computed only for the log line below.
                String oldStr = url.substring(url.lastIndexOf("/", url.indexOf(".html"))+1,url.indexOf(".html"));
                // matches needs the whole segment to be digits, so a name like "a12" keeps its
                // original segment.
                if (!TextUtils.isEmpty(newstr)&&newstr.matches(regex)) {//如果.html前面是数字的话，就替换
                    url = url.substring(0,url.lastIndexOf("/", url.indexOf(".html")) + 1)+LoginControl.getUserId()+url.substring(url.indexOf(".html"));
                }
                L.e("myUrl="+myUrl+" newstr= "+newstr+ " bool= "+newstr.matches(regex)+" oldStr = "+oldStr);
            }
        } else {
            // URLs on other hosts open unchanged, with no credentials appended.
            url = mLoadUrl;
        }
        L.e("StartKnownPlugin Web path=="+url);
        StartKnownPlugin.startWebActivity(getActivity(), url);
    }

    //接收登陆返回结果的订阅
    public void onEventMainThread(ResultEvent event) {
        L.e("接收登陆返回结果加载极光推送的url");
        // Only code "0" counts as a successful login. The flag is cleared before opening, so a
        // later ResultEvent cannot reopen the same URL.
        if ("0".equals(event.code)) {
            if (mIsNeedLoadJpushUrl) {
                mIsNeedLoadJpushUrl = false;
                goWebActivity(mJpushUrl);
            }
        }

    }
    /**
     * Only "reload" and "afterlogin" are handled, and other strings such as "goSearch" are
     * ignored. "afterlogin" rebuilds loginurl with the same fallback values as initData, loads it
     * and then syncs cookies.
     */
    public void onEventMainThread(String flag) {
        if ("reload".equals(flag)) {
            L.e(getClass().getName(), "登陆前清空Cookie，重新加载首页，否则登陆后直接去微商城时，显示未登陆-" + flag);
            if (progressWebView != null) {
                progressWebView.loadUrl(index);
            }
        } else if ("afterlogin".equals(flag)) {
            L.e(getClass().getName(), "接收登陆后的通知，加载登陆后的首页  " + flag);
            if (progressWebView != null) {
                LocationEvent locationEvent = EventBus.getDefault().getStickyEvent(LocationEvent.class);
                loginurl = locationEvent == null ? MineHttp.getInstance().locationIsLoginUrl("113.24541413461382", "23.39418528946094")
                        : MineHttp.getInstance().locationIsLoginUrl(locationEvent.lontitude + "", locationEvent.latitude + "");
                progressWebView.loadUrl(loginurl);
                L.e(TAG, "接收登陆后的通知，加载登陆后的首页cookie=  "+CookieManager.getInstance().getCookie(loginurl));
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Caches images in memory and on disk, honours EXIF orientation, shows a fallback drawable on
     * failure, stretches images to the exact target size, uses RGB_565 (two bytes per pixel, no
     * alpha) and rounds corners with a radius of 360.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnFail(R.drawable.ic_mine_me_head)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(360))
            .build();
}
