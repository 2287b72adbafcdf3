/*
 * Drives the "mine" tab: it inflates one layout holding a buyer panel and a seller panel, binds
 * its views with ButterKnife and listens on the default EventBus. Clicks open other plugin
 * activities, web pages or the dialer. Results arriving as events on the main thread fill in the
 * profile, shop introduction, wallet balance, seller daily figures and the numeric badges. A
 * pull-to-refresh frame refreshes automatically right after setup to request the profile, and each
 * start of the fragment asks MineHttp again for the wallet and order counts. Bus registration
 * begins in onCreateViewLazy and ends in onDestroyViewLazy, together with the view binding.
 */
package plugin.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sibu.kgbase.event.ShareDataEvent;
import cn.sibu.kgbase.utils.ShareUtil;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import core.chat.api.SL;
import core.chat.api.SixinChatAPI;
import core.chat.api.imevent.IM_NoticeEvent;
import core.chat.api.message.SixinContact;
import core.chat.control.LoginControl;
import core.chat.fragment.LazyFragment;
import core.chat.log.L;
import core.chat.log.T;
import core.chat.utils.ABPrefsUtil;
import core.chat.views.drop.WaterDrop;
import core.chat.views.ptr.PtrClassicDefaultHeader;
import core.chat.views.ptr.PtrDefaultHandler;
import core.chat.views.ptr.PtrFrameLayout;
import core.chat.views.ptr.PtrHandler;
import core.chat.views.ptr.util.PtrLocalDisplay;
import core.dl.internal.DLIntent;
import core.dl.internal.DLPluginManager;
import core.util.StartKnownPlugin;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import plugin.main.R;
import plugin.main.bean.TodayResponse;
import plugin.main.event.CheckWalletEvent;
import plugin.main.event.FastNewQueryOrdersEvent;
import plugin.main.event.FastQueryBuyInfoEvent;
import plugin.main.event.FastQuerySellerInfoEvent;
import plugin.main.http.MineHttp;
import plugin.main.ui.chatService.ChatForServiceActivity;
import plugin.main.ui.moreSettings.FeedBackActivity;
import plugin.main.ui.moreSettings.MoreSettingsActivity;
import plugin.main.ui.userinfo.UserInfomationActivity;
import plugin.main.utils.ColorRoundedBitmapDisplayer;
import plugin.main.utils.ComfigDialog;
import plugin.main.utils.QRImageUtils;

/**
 * Extends LazyFragment, so setup happens in the *Lazy callbacks. The buyer panel (viewMine) and
 * the seller panel (viewMineSeller) share one content view and are toggled by visibility.
 */
public class MineFragment extends LazyFragment {

    /**
     * Static, so one value is shared by every instance; it starts true, and the profile handler
     * sets it true again when the account has a shop.
     */
    public static boolean isSeller = true;
    @Bind(R.id.mall_headline_tv_middle)
    TextView mineHeadTitle;
    @Bind(R.id.mine_nick_touxiang_iv)
    ImageView mineNickTouxiangIv;
    @Bind(R.id.mine_nick_name_tv)
    TextView mineNickNameTv;
    @Bind(R.id.buyer_headline_tv_right)
    TextView tvBuyer;

    @Bind(R.id.seller_headline_tv_right)
    TextView tvSeller;

    @Bind(R.id.tv_seller_money)
    TextView tvSellerMoney;

    @Bind(R.id.tv_seller_buyer)
    TextView tvSellerBuyer;

    @Bind(R.id.tv_seller_visitor)
    TextView tvSellerVisitor;

    @Bind(R.id.tv_seller_order)
    TextView tvSellerOrder;

    @Bind(R.id.plugin_main_mall_titlebar_tv_map)
    TextView tvChangeSeller;

    @Bind(R.id.plugin_mine_change_buyer)
    TextView tvChangeBuyer;

    @Bind(R.id.tv_wallet_num)
    TextView tv_wallet_num;

    @Bind(R.id.order_waitPay)
    TextView order_waitPay;

    @Bind(R.id.order_waitSend)
    TextView order_waitSend;

    @Bind(R.id.order_waitReceiver)
    TextView order_waitReceiver;

    @Bind(R.id.tv_open_shop)
    TextView tvOpenShop;

    @Bind(R.id.tv_call_service_phone)
    TextView tvCallServicePhone;

    @Bind(R.id.tv_advise_feed_back)
    TextView tvAdviseFeedBack;

    /**
     * Root of the inflated layout; setupUI looks up both panels inside it.
     */
    View tabMainMine;
    boolean isChange = true;
    /**
     * Avatar address from the last successful profile; sharePhoto uses it to choose between a
     * remote image and the bundled logo.
     */
    private String head_path = "";

    /**
     * Avatars are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
     * pixel instead of the four of ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new ColorRoundedBitmapDisplayer(360, 10))
            .build();
    @Bind(R.id.mine_showword_tv)
    TextView mineShowwordTv;
    /**
     * Talker id of the last chat notice. It stays null until an IM_NoticeEvent arrives, and until
     * then initWaterNotice does nothing.
     */
    String tochatid;
    @Bind(R.id.waterdrop_waitPay)
    WaterDrop waterDropPay;
    @Bind(R.id.waterdrop_waitSend)
    WaterDrop waterDropSend;
    @Bind(R.id.waterdrop_waitReceiver)
    WaterDrop waterDropReciver;
    @Bind(R.id.waterdrop_notice)
    WaterDrop waterDropNotice;
    /**
     * Both panels are found by id in setupUI rather than bound by annotation; the two switch
     * labels flip which one is visible.
     */
    View viewMine;
    View viewMineSeller;
    @Bind(R.id.user_head_layout)
    View user_head_layout;
    @Bind(R.id.wallet_ll)
    LinearLayout wallet_ll;

    /**
     * Order matters here. Views must be bound before setupUI, initPtrClassic and initFooterVeiw
     * touch them, and LoginControl must be initialised before setupUI reads the user name. The bus
     * registration pairs with the unregister in onDestroyViewLazy.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        tabMainMine = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_tabmain_mine, null);
        setContentView(tabMainMine);
        ButterKnife.bind(this, getContentView());
        EventBus.getDefault().register(this);
        LoginControl.init(getActivity());
        setupUI();
        initPtrClassic();
        initFooterVeiw();
        addListener();
    }

    /**
     * Switching to the seller panel also asks MineHttp for today's figures; the TodayResponse
     * handler fills the four seller fields when a successful response is posted. Switching back
     * only changes visibility and sends no request.
     */
    public void addListener() {
        tvChangeSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMine.setVisibility(View.GONE);
                viewMineSeller.setVisibility(View.VISIBLE);
                MineHttp.getInstance().queryTodayNum(getActivity(), LoginControl.getUserId(),LoginControl.getToken());
            }
        });
        tvChangeBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMine.setVisibility(View.VISIBLE);
                viewMineSeller.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both the header's right label and the notice badge open the service chat activity through
     * the plugin manager.
     */
    @OnClick({R.id.buyer_headline_tv_right, R.id.waterdrop_notice})
    public void clickInfo(View view) {
        //在线客服
        DLIntent dlIntent = new DLIntent(null, ChatForServiceActivity.class);
        DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), dlIntent);
    }

    /**
     * Seller-panel actions. Income and distributor management open web pages whose addresses come
     * from MineHttp, order management starts the plugin.sellerorder plugin, and sharing opens the
     * QR dialog.
     */
    @OnClick({
            R.id.tv_seller_ordermanager,
            R.id.tv_proxy_seller_ordermanager,
            R.id.tv_seller_myincome,
            R.id.tv_seller_shareshop
    })
    public void clickTv(View view) {
        switch (view.getId()) {
            case R.id.tv_seller_myincome:
                //我的收入
                L.e(this.getClass().getName(), "我的收入点击");
                String bill_url = MineHttp.getInstance().getWithDrawUrl();
                StartKnownPlugin.startWebActivity(getActivity(), bill_url);
                break;
            case R.id.tv_seller_ordermanager:
                //订单管理
                L.e(this.getClass().getName(), "订单管理点击");
                StartKnownPlugin.startPlugin(getActivity(), "plugin.sellerorder", new DLIntent());
                break;
            case R.id.tv_seller_shareshop:
                //分享店铺
                L.e(this.getClass().getName(), "分享店铺点击");
                shareQRBitmap();
                break;
            case R.id.tv_proxy_seller_ordermanager:
                //分销商管理
                L.e(this.getClass().getName(), "分销商管理");
                String sellerUrl = MineHttp.getInstance().manageWeb("Android");
                StartKnownPlugin.startWebActivity(getActivity(), sellerUrl);
                break;

        }
    }

    /**
     * The seller switch starts INVISIBLE, so it keeps its layout space; it becomes visible only
     * once a profile reports a shop.
     */
    private void setupUI() {
        viewMineSeller = tabMainMine.findViewById(R.id.fragment_mine_seller);
        viewMine = tabMainMine.findViewById(R.id.plugin_mine_root);
        tvChangeSeller.setVisibility(View.INVISIBLE);


        waterDropPay.setTextSize(8);
        waterDropReciver.setTextSize(8);
        waterDropSend.setTextSize(8);


        tvChangeSeller.setText("切换为卖家");
        mineHeadTitle.setText("我");
        // Masks the login name as its first three characters, five asterisks and characters 8 to
        // 10. For example, "abcdefghijk" becomes "abc*****ijk". substring(8, 11) needs a name of
        // at least 11 characters, or it throws.
        mineNickNameTv.setText(LoginControl.getUserName().substring(0, 3) + "*****" + LoginControl.getUserName().substring(8, 11));
        user_head_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLIntent intent = new DLIntent(null, UserInfomationActivity.class);
                DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), intent);
            }
        });
    }


    /**
     * Buyer-panel actions. Order management passes order_type 0 to plugin.order, while
     * clickListener passes 1, 2 and 3 for the three order entries.
     */
    @OnClick({
            R.id.tv_buyer_ordermanager, R.id.tv_open_shop,
            R.id.tv_advise_feed_back,
            R.id.tv_call_service_phone,
            R.id.tv_buyer_safe, R.id.tv_more
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_buyer_ordermanager:
                //买家订单管理
                DLIntent order = new DLIntent();
                order.putExtra("order_type", 0);
                StartKnownPlugin.startPlugin(getActivity(), "plugin.order", order);
                break;
            case R.id.tv_open_shop:
                //开店
                String open_store_url = MineHttp.getInstance().getOpenStore();
                StartKnownPlugin.startWebActivity(getActivity(), open_store_url);
                break;
            case R.id.tv_buyer_safe:
                //账户安全
                L.e(this.getClass().getName(), "账户安全");
                String security_url = MineHttp.getInstance().getSecurityUrl();
                StartKnownPlugin.startWebActivity(getActivity(), security_url);
                break;
            case R.id.tv_more:
                //更多设置
                DLIntent more_settings_dlIntent = new DLIntent(null, MoreSettingsActivity.class);
                DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), more_settings_dlIntent);
                break;
            case R.id.tv_advise_feed_back:
                //意见反馈
                DLIntent feedback_dlIntent = new DLIntent(null, FeedBackActivity.class);
                DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), feedback_dlIntent);
                break;
            case R.id.tv_call_service_phone:
                callPhone("000-555-0100");
                break;

        }
    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * involved. Null or blank numbers are ignored, and surrounding spaces are trimmed before the
     * tel: URI is built.
     */
    public void callPhone(String phoneNum) {
        if (phoneNum != null && !phoneNum.trim().equals("")) {
            String number = phoneNum.trim();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getActivity().startActivity(intent);
        }

    }

    /**
     * Each order entry starts plugin.order with its own order_type; the wallet row starts
     * plugin.wallet with an empty intent.
     */
    @OnClick({R.id.order_waitPay, R.id.order_waitSend, R.id.order_waitReceiver,
            R.id.wallet_ll})
    public void clickListener(View view) {

        switch (view.getId()) {
            case R.id.order_waitPay:
                //待付款
                DLIntent intent = new DLIntent();
                intent.putExtra("order_type", 1);
                StartKnownPlugin.startPlugin(getActivity(), "plugin.order", intent);
                break;
            case R.id.order_waitSend:
                //我的待发货
                DLIntent intent2 = new DLIntent();
                intent2.putExtra("order_type", 2);
                StartKnownPlugin.startPlugin(getActivity(), "plugin.order", intent2);
                break;
            case R.id.order_waitReceiver:
                //待收货
                DLIntent intent3 = new DLIntent();
                intent3.putExtra("order_type", 3);
                StartKnownPlugin.startPlugin(getActivity(), "plugin.order", intent3);
                break;

            case R.id.wallet_ll:
                //钱包
                DLIntent wallet = new DLIntent();
                StartKnownPlugin.startPlugin(getActivity(), "plugin.wallet", wallet);
                break;

        }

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

//        初始化小气泡
        initWaterNotice();

        MineHttp.getInstance().check_walletmoney(getActivity(), "myWallet");
        MineHttp.getInstance().fastNewQueryOrders(getActivity());
    }

    /**
     * Reads the unread count of the last notified conversation. Zero hides the badge, 1 to 99 is
     * shown as the number, and anything above, such as 120, shows "99+".
     */
    public void initWaterNotice() {
        if (!TextUtils.isEmpty(tochatid)) {
            int num = SixinChatAPI.getInstance().getConversation(tochatid).getUnreadMsgCount();
            if (num == 0 && waterDropNotice != null) {
                waterDropNotice.setVisibility(View.GONE);
            } else {
                waterDropNotice.setVisibility(View.VISIBLE);
                if (num <= 99) {
                    waterDropNotice.setText(String.valueOf(num));
                } else {
                    waterDropNotice.setText("99+");
                }
            }
        }
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        Log.d("cccc", "Fragment 掩藏 " + this);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    /**
     * Unbinding and unregistering happen together, so bus delivery stops when the bound views are
     * released.
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        Log.d("cccc", "Fragment View将被销毁 " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
    }


    /**
     * 下拉刷新控件  相关
     */
    @Bind(R.id.plugin_main_fragment_footview)
    View plugin_main_fragment_footview;
    /**
     * 下拉刷新控件  相关
     */
    @Bind(R.id.plugin_main_fragment_ptrframelayout)
    PtrFrameLayout pluginMainFragmentPtrframelayout;

    /**
     * The footer reuses the classic header layout but shows only its progress bar, hiding the
     * arrow and the title.
     */
    private void initFooterVeiw() {
        View mFooterRotateView = plugin_main_fragment_footview.findViewById(R.id.ptr_classic_header_rotate_view);
        View mFooterProgressBar = plugin_main_fragment_footview.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        View mTitleTextView = plugin_main_fragment_footview.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        mFooterRotateView.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.GONE);
    }

    /**
     * Builds the pull-to-refresh header from this plugin's own layout and wires the frame. A pull
     * is accepted only when the content is scrolled to its top, and each refresh requests the
     * profile through fastQueryBuyInfo.
     */
    private void initPtrClassic() {
        View headerll = LayoutInflater.from(getActivity()).inflate(R.layout.plugin_mainapk_ptr_classic_default, null);
        View mRotateView = headerll.findViewById(R.id.ptr_classic_header_rotate_view);
        TextView mTitleTextView = (TextView) headerll.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        TextView mLastUpdateTextView = (TextView) headerll.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update);
        View mProgressBar = headerll.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);

        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity(), headerll, mRotateView, mTitleTextView, mLastUpdateTextView, mProgressBar);
        header.setPadding(
                0,
                PtrLocalDisplay.dp2px(2.0F),
                0,
                0);

        pluginMainFragmentPtrframelayout.setBackgroundColor(Color.parseColor("#fcfcfc"));
        // Ties the header's last-update time to this fragment.
        header.setLastUpdateTimeRelateObject(this);

        // Closing the header after a refresh animates over 1500 ms.
        pluginMainFragmentPtrframelayout.setDurationToCloseHeader(1500);
        pluginMainFragmentPtrframelayout.setHeaderView(header);
        pluginMainFragmentPtrframelayout.addPtrUIHandler(header);
        pluginMainFragmentPtrframelayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                L.e("调用了下拉刷新");
                //调用接口
                MineHttp.getInstance().fastQueryBuyInfo(getActivity());
                // The spinner is closed after a fixed 1000 ms rather than when the response
                // arrives, so the profile may land after the header has closed.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pluginMainFragmentPtrframelayout.refreshComplete();
                    }
                }, 1000L);
            }

        });
        // The post runs after this setup has returned. autoRefresh then calls onRefreshBegin,
        // which makes the first profile request.
        pluginMainFragmentPtrframelayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //自动刷新
                pluginMainFragmentPtrframelayout.autoRefresh(false);
            }
        }, 100L);
    }

    /**
     * Handles the profile result. Code "0" updates chat contact "0", the avatar, the nickname
     * (falling back to the masked login name) and the shop-dependent entries, then stores the
     * whole event as JSON under userInfo in the plugin.main prefs. Any other result clears the
     * saved token, and codes 1, 918 and 919 also clear WebView cookies and open plugin.login.
     */
    public void onEventMainThread(FastQueryBuyInfoEvent event) {
        L.e(this.getClass().getName(), "接收个人信息刷新回调");
        if (event.QuickBaseResponse != null && "0".equals(event.QuickBaseResponse.code)) {
            //修改聊天头像
            SixinContact mContact = SixinChatAPI.getInstance().getSixinContact("0");
            mContact.setTouxiangUrl(event.QuickBaseResponse.imgUrl);
            mContact.setDisplayName(event.QuickBaseResponse.nickName);
            mContact.setUserNick(event.QuickBaseResponse.nickName);
            //刷新大名
            if (TextUtils.isEmpty(event.QuickBaseResponse.imgUrl)) {
                // An empty image address becomes "default", so head_path is not empty after a
                // successful response. isUrl rejects "default" because it has no dot, and sharing
                // then uses the bundled logo.
                event.QuickBaseResponse.imgUrl = "default";
            }
            mineNickTouxiangIv.setImageResource(R.drawable.ic_mine_me_head);

            if (TextUtils.isEmpty(event.QuickBaseResponse.imgUrl)) {
                head_path = "";
            } else {
                head_path = event.QuickBaseResponse.imgUrl;
            }
            ImageLoader.getInstance().displayImage(head_path, mineNickTouxiangIv, options);
            if (!TextUtils.isEmpty(event.QuickBaseResponse.nickName)) {
                mineNickNameTv.setText(event.QuickBaseResponse.nickName);
            } else {
                mineNickNameTv.setText(LoginControl.getUserName().substring(0, 3) + "*****" + LoginControl.getUserName().substring(8, 11));

            }

            // 0: 无 1：有  是否有店铺
            if ("1".equals(event.QuickBaseResponse.haveShopFlag)) {

                //设置为卖家
                isSeller = true;
                // A shop owner gets the seller switch, loses the open-shop entry, and triggers a
                // request for the seller introduction.
                tvChangeSeller.setVisibility(View.VISIBLE);
                tvOpenShop.setVisibility(View.GONE);
                //请求接口，获取卖家简介的信息
                MineHttp.getInstance().fastQuerySellerInfo(LoginControl.getUserId(), getActivity());

                //只展示一次
                sp = getActivity().getSharedPreferences("mineFragment", Context.MODE_PRIVATE);
                // The "isFirst" flag in the mineFragment prefs is written as false before the tip
                // dialog opens. The seller tip therefore shows only the first time a shop is seen,
                // until app data is cleared.
                isFirst = sp.getBoolean("isFirst", true);
                if (isFirst) {//只执行一次
                    isFirst = false;
                    //保存
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isFirst", isFirst);
                    editor.commit();
                    //卖家提示
                    final ComfigDialog comfigDialog = new ComfigDialog(getActivity());
                    comfigDialog.sellerTipDialog();
                    comfigDialog.setOnItemClickListener(new ComfigDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            //关闭dialog
                            comfigDialog.dismiss();
                        }
                    });

                }


            } else {

                // A buyer without a shop keeps the open-shop entry.
                tvChangeSeller.setVisibility(View.INVISIBLE);
                tvOpenShop.setVisibility(View.VISIBLE);
            }
            //保存买家信息
            ABPrefsUtil.getPrefsUtil("plugin.main").putString("userInfo", JSON.toJSONString(event)).commit();
        } else {
            // Only these three codes lead to re-login; every other failure just clears the token
            // below.
            if (event != null && event.QuickBaseResponse != null && ("1".equals(event.QuickBaseResponse.code) || "918".equals(event.QuickBaseResponse.code) || "919".equals(event.QuickBaseResponse.code))) {
                T.s(getActivity(), "登录失效");
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                //打开登录页
                StartKnownPlugin.startPlugin(getActivity(), "plugin.login", null);
            }
            // Runs for every non-success, including a null response.
            LoginControl.saveToken("");
        }
    }

    /**
     * Keeps the talker of each notice so initWaterNotice can redraw the badge later. It uses the
     * same rule: zero hides the badge, 1 to 99 shows the number, larger counts show "99+". The
     * text size is reset to 8 on each notice.
     */
    public void onEventMainThread(IM_NoticeEvent noticeEvent) {
        SL.e(this.getClass().getName(), "接收消息noticeEvent=" + noticeEvent);
        if (noticeEvent.record != null) {
            tochatid = noticeEvent.record.talkerId;

            if (!TextUtils.isEmpty(tochatid) && waterDropNotice != null) {

                int num = SixinChatAPI.getInstance().getConversation(tochatid).getUnreadMsgCount();
                if (num != 0) {
                    waterDropNotice.setVisibility(View.VISIBLE);
                    waterDropNotice.setTextSize(8);
                    if (num <= 99) {
                        waterDropNotice.setText(String.valueOf(num));
                    } else {
                        waterDropNotice.setText("99+");
                    }
                } else {
                    waterDropNotice.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Only code "0" overwrites the four seller figures; otherwise the previous values stay.
     */
    public void onEventMainThread(TodayResponse todayResponse) {
        if (todayResponse.quickBaseResponse != null) {

            if ("0".equals(todayResponse.quickBaseResponse.code)) {
                tvSellerMoney.setText(todayResponse.quickBaseResponse.todayIncome);
                tvSellerBuyer.setText(todayResponse.quickBaseResponse.todayBuyers);
                tvSellerVisitor.setText(todayResponse.quickBaseResponse.todayVisitors);
                tvSellerOrder.setText(todayResponse.quickBaseResponse.todayOrders);
            }
        }
    }

    /**
     * sp and isFirst hold the one-time seller tip state used by the profile handler.
     */
    SharedPreferences sp;
    boolean isFirst = false;

    /**
     * The introduction view is made visible in both branches, so an empty introduction shows blank
     * text instead of hiding the line.
     */
    public void onEventMainThread(FastQuerySellerInfoEvent fastQuerySellerInfoEvent) {
        L.e(this.getClass().getName(), "查询卖家简介信息回调");
        if (fastQuerySellerInfoEvent.QuickBaseResponse != null) {
            if ("0".equals(fastQuerySellerInfoEvent.QuickBaseResponse.code)) {

                if (!TextUtils.isEmpty(fastQuerySellerInfoEvent.QuickBaseResponse.introduce)) {
                    L.e(this.getClass().getName(), "简介不空");
                    mineShowwordTv.setVisibility(View.VISIBLE);
                    mineShowwordTv.setText(fastQuerySellerInfoEvent.QuickBaseResponse.introduce);
                } else {
                    L.e(this.getClass().getName(), "简介空");
                    mineShowwordTv.setVisibility(View.VISIBLE);
                    mineShowwordTv.setText("");
                }
            }
        }
    }

    /**
     * The balance text is replaced only on code "0".
     */
    public void onEventMainThread(CheckWalletEvent checkWalletEvent) {
        L.e(checkWalletEvent.toString());
        if ("0".equals(checkWalletEvent.code)) {
            tv_wallet_num.setText(checkWalletEvent.money);
        }
    }

    /**
     * The three counts follow the same rule. An empty value hides the badge, above 99 shows "99+",
     * zero or below hides it, and otherwise the number is shown. For example, unpay "3" shows 3
     * and "0" hides the badge. Counts must be numeric strings, because Integer.parseInt throws on
     * anything else.
     */
    public void onEventMainThread(FastNewQueryOrdersEvent fastNewQueryOrdersEvent) {
        L.e(fastNewQueryOrdersEvent.toString());
        if (fastNewQueryOrdersEvent.QuickBaseResponse != null) {
            if ("0".equals(fastNewQueryOrdersEvent.QuickBaseResponse.code)) {
                if (!TextUtils.isEmpty(fastNewQueryOrdersEvent.QuickBaseResponse.unpay)) {
                    waterDropPay.setVisibility(View.VISIBLE);
                    int unpay = Integer.parseInt(fastNewQueryOrdersEvent.QuickBaseResponse.unpay);
                    if (unpay > 99) {
                        waterDropPay.setText("99+");
                    } else if (unpay <= 0)

                    {
                        waterDropPay.setVisibility(View.GONE);
                    } else {
                        waterDropPay.setText(String.valueOf(unpay));
                    }
                } else {
                    waterDropPay.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(fastNewQueryOrdersEvent.QuickBaseResponse.unshipped)) {
                    waterDropSend.setVisibility(View.VISIBLE);
                    int unsend = Integer.parseInt(fastNewQueryOrdersEvent.QuickBaseResponse.unshipped);
                    if (unsend > 99) {
                        waterDropSend.setText("99+");
                    } else if (unsend <= 0) {
                        waterDropSend.setVisibility(View.GONE);
                    } else {
                        waterDropSend.setText(String.valueOf(unsend));
                    }
                } else {
                    waterDropSend.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(fastNewQueryOrdersEvent.QuickBaseResponse.unreceived)) {
                    waterDropReciver.setVisibility(View.VISIBLE);
                    int unReciver = Integer.parseInt(fastNewQueryOrdersEvent.QuickBaseResponse.unreceived);
                    if (unReciver > 99) {
                        waterDropReciver.setText("99+");
                    } else if (unReciver <= 0) {
                        waterDropReciver.setVisibility(View.GONE);
                    } else {
                        waterDropReciver.setText(String.valueOf(unReciver));
                    }

                } else {
                    waterDropReciver.setVisibility(View.GONE);
                }


            }
        }
    }

    /**
     * 显示分享界面
     */
    public void sharePhoto(Context context, Bitmap bitmap) {
        // With a bitmap, this is an image-only share titled "APP" with empty text and link fields.
        // With null, it is a link share: the image comes from head_path if isUrl accepts it,
        // otherwise from the bundled share_logo. The title is built from contact "0"'s real name
        // and nickname, and every link field is nethead_url plus the user id, the same address the
        // QR code encodes.
        ShareDataEvent shareDataEvent = new ShareDataEvent();
        if (bitmap != null) {
            shareDataEvent.bitmap = bitmap;
            shareDataEvent.title = "APP";
            L.e(this.getClass().getName(), "head==" + head_path);
            // The site name is the app label read from the package manager.
            shareDataEvent.site = (String) (context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
            shareDataEvent.text = "";
            shareDataEvent.siteUrl = "";
            shareDataEvent.titleUrl = "";
            shareDataEvent.comment = "";
            shareDataEvent.url = "";
        } else {
            shareDataEvent.title = "";
            L.e(this.getClass().getName(), "head==" + head_path + "是不是正确的URL=" + isUrl(head_path));
            if (isUrl(head_path)) {
                shareDataEvent.imageURL = head_path;
                L.e("head_path::" + head_path);

            } else {
                L.e("head_path::本地的logo");
                shareDataEvent.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
            }
            SixinContact mSixinContact = SixinChatAPI.getInstance().getSixinContact("0");
            if (TextUtils.isEmpty(mSixinContact.getRealName())) {
                shareDataEvent.title = "欢迎光临" + mSixinContact.getUserNick() + "的星禾优选小店~";
            } else {

                shareDataEvent.title = "欢迎光临" + mSixinContact.getRealName() + "的星禾优选小店~" + " 【" + mSixinContact.getUserNick() + "】";
            }
            shareDataEvent.site = (String) (context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
            String url = MineHttp.nethead_url + LoginControl.getUserId();
            shareDataEvent.text = url;
            shareDataEvent.siteUrl = url;
            shareDataEvent.titleUrl = url;
            shareDataEvent.comment = "";
            shareDataEvent.url = url;
        }
        ShareUtil.oneKeyShare(shareDataEvent, null);
    }

    /**
     * 判断是否为合法的URL
     */
    public static boolean isUrl(String strUrl) {
        // Null or empty input returns false.
        if (!TextUtils.isEmpty(strUrl)) {
            // The pattern takes an optional http or https scheme and a host of two or more
            // dot-separated labels, made of any characters except slash, caret and dot. An
            // optional part may follow: a port of 1 to 5 digits and a path ending in an extension
            // or a slash.
            String regex = "((http|https)://)?[^/^\\^.]+(\\.[^/^\\^.]+)+" +
                    "((:([0-9]{1,5}))?" +
                    "(/([^/^\\^.]+[\\./]?)*" +
                    "((\\.[^/^\\^.]+)?|/)$))?";
            if (strUrl.matches(regex) && !strUrl.contains("\\\\") && !strUrl.matches(".*//.*//.*") && (!strUrl.contains("/.") || strUrl.contains("./"))) {
                return true;
            }
        }
        return false;
    }

    public void shareQRBitmap() {

        int width = 234;
        int height = 234;
        // The QR code encodes nethead_url plus the user id at 234 by 234 pixels.
        final Bitmap bitmap = QRImageUtils.createQRbitmap(MineHttp.nethead_url + LoginControl.getUserId(), width, height, null);
        final ComfigDialog comfigDialog = new ComfigDialog(this.getActivity());
        comfigDialog.shareQRDialog(bitmap);
        // Dialog positions: 0 saves the QR image, 1 shares it as an image, 2 shares a link card,
        // and 3 closes. Only position 3 dismisses the dialog.
        comfigDialog.setOnItemClickListener(new ComfigDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (position) {
                    case 0:
                        saveImage(bitmap, LoginControl.getUserId());
                        break;
                    case 1:
                        sharePhoto(getActivity(), bitmap);
                        break;
                    case 2:
                        sharePhoto(getActivity(), null);
                        break;
                    case 3:
                        comfigDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Writes the bitmap as a quality-100 JPEG to /sdcard/myFolder/name<uid>.jpg, replacing an
     * earlier file of that name. It returns the absolute path, or null after an IOException with a
     * failure toast. mkdir creates only the last folder level, and try-with-resources closes the
     * stream even when compress or flush throws.
     */
    private String saveImage(Bitmap bmp, String uid) {
        // 首先保存图片
        File file = new File("/sdcard/myFolder");
        if (!file.exists()) {
            //如果文件夹不存在，则创建新的的文件夹
            file.mkdir();

        }
        String newFilePath = "/sdcard/myFolder/name" + uid + ".jpg";
        File file1 = new File(newFilePath);
        try {

            file1.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file1)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            T.s(getActivity(), "已保存");
        } catch (IOException e) {
            e.printStackTrace();
            T.s(getActivity(), "保存头像失败！");
            return null;
        }

        return file1.getAbsolutePath();
    }

}
