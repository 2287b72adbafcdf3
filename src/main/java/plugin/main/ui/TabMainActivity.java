/*
 * Main tabbed screen: an Indicator drives an IndicatorBaseViewPager, whose fragments come from
 * TabMainAdapter, with swiping turned off. Tab 0 opens freely. Any other tab needs a login; when
 * logged out, the "plugin.login" plugin starts with this class's TAG, and the answer arrives later
 * as a ResultEvent carrying that key. Plain String events "goSearch" and "index" switch tabs from
 * elsewhere. A back press exits only when it follows the previous one within three seconds.
 */
package plugin.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sibu.kgbase.event.ResultEvent;

import core.chat.control.LoginControl;
import core.chat.log.L;
import core.chat.log.T;
import core.chat.views.drop.CoverManager;
import core.chat.views.indicator.Indicator;
import core.chat.views.indicator.IndicatorViewPager;
import core.chat.views.viewpager.IndicatorBaseViewPager;
import core.dl.DLFragmentActivity;
import core.dl.internal.DLIntent;
import core.dl.internal.DLPluginManager;
import core.util.StartKnownPlugin;

import de.greenrobot.event.EventBus;

import plugin.main.R;
import plugin.main.adapter.TabMainAdapter;
import plugin.main.http.MineHttp;

public class TabMainActivity extends DLFragmentActivity {
    /**
     * Sent as "key" to the login plugin and compared against ResultEvent.key, so only login
     * results meant for this screen are acted on.
     */
    public static final String TAG = TabMainActivity.class.getName() ;

    @Bind(R.id.tabmain_viewPager)
    IndicatorBaseViewPager viewPager ;
    @Bind(R.id.tabmain_indicator)
    Indicator indicator ;
    IndicatorViewPager indicatorViewPager ;

    private int prepareGotoPosition = 0 ;
    private int mbeforePosition = 0 ;

    /**
     * Starts at 0, so the first back press always gives a gap far above 3000 ms and shows the
     * toast.
     */
    private long beforeBackTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabmain);
        ButterKnife.bind(this) ;
        // Must come before any login result can arrive, since both onEventMainThread handlers
        // depend on it.
        EventBus.getDefault().register(this);
        setupUI() ;


        //初始化CoverManager拖拽参数
        CoverManager.getInstance().init(that);
        CoverManager.getInstance().setMaxDragDistance(150);
        CoverManager.getInstance().setExplosionTime(150);

        //初始化登录
        LoginControl.init(that);
    }


    private void initSixinChat() {
    }

    private void setupUI() {
        indicatorViewPager = new IndicatorViewPager(indicator,viewPager);
        indicatorViewPager.setAdapter(new TabMainAdapter(getSupportFragmentManager()));
        //不让viewPager滑动
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(4);//写4个fragment载入到缓存中吧
        viewPager.setPrepareNumber(0);//预备数量为0 左右距离现在页无需预加载 只添加进viewpager 如果不够自动从现在页那加载
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View v, int currentPosition, int beforePosition) {
                L.e("选择了：currentPosition="+currentPosition +" beforePosition="+beforePosition);
                mbeforePosition = beforePosition ;
                prepareGotoPosition = currentPosition ;

                // Only tab 0 skips the login check.
                if (currentPosition!=0){
                    L.e(this.getClass().getName(),"LoginControl.isLogin()="+LoginControl.isLogin()+"   uid="+LoginControl.getUserId());
                    if (!LoginControl.isLogin()){
                        DLIntent intent = new DLIntent();
                        //如果要从哪个界面跳到登陆界面，登陆成功的时候要回调到那个界面 需要在当前的intent传一个tag 返回后根据这个tag决定去哪里
                        intent.putExtra("key",TAG);
                        // For any loadFlag other than 0, the indicator goes back to
                        // beforePosition. For example, tapping tab 2 from tab 0 while logged out
                        // puts it back on 0. In this branch the pager itself is never moved.
                        int loadFlag = StartKnownPlugin.startPlugin(that, "plugin.login", intent);
                        if (0!=loadFlag){
                            indicator.setCurrentItem(beforePosition);
                        }
                    }else {
                        indicatorViewPager.setCurrentItem(currentPosition,false);
                    }
                }else {
                    indicatorViewPager.setCurrentItem(currentPosition,false);
                }
            }
        });
    }





    @Override
    public void onBackPressed() {
        L.e("plugin_onBackPressed");
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms stores that time, and a press at 12000 ms gives 2000 <
        // 3000, so true is passed. A press at 14000 ms instead gives 4000, so the toast shows
        // again and the timer restarts.
        if ((currentTime - beforeBackTime) < 3000) {
            setBackFinish(true);
        } else {
            T.s(that, "再按一次退出");
            setBackFinish(false);
            beforeBackTime = System.currentTimeMillis();
        }
    }


    /**
     * 接收登陆返回结果的EventBus事件
     * @param event 登陆结果
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ResultEvent event) {
        if (TAG.equals(event.key)){
            L.e("接收登陆返回结果event="+event);
            // Code "0" returns to tab 0 and queries buy info, and an empty code also returns to
            // tab 0. Any other code leaves the current tab as it is.
            if ("0".equals(event.code)){
                //登陆了
                   indicatorViewPager.setCurrentItem(0,false);
                   MineHttp.getInstance().fastQueryBuyInfo(this);
            }else if (TextUtils.isEmpty(event.code)){
                indicatorViewPager.setCurrentItem(0,false);
            }
        }
    }
    public void onEventMainThread(String searchFlag) {
        // Both the pager and the indicator are set so the visible page and the highlighted tab
        // agree. Any other string is ignored.
        if (!TextUtils.isEmpty(searchFlag)&&"goSearch".equals(searchFlag)){
            //搜索
            indicatorViewPager.setCurrentItem(1,false);
            indicator.setCurrentItem(1);
        }else if (!TextUtils.isEmpty(searchFlag) && "index".equals(searchFlag)){
            indicatorViewPager.setCurrentItem(0,false);
            indicator.setCurrentItem(0);
        }
    }


    //跳转到当前 Activity
    public static void jump(final Context context) {
        // Static entry point that only needs a Context; it starts this activity through the plugin
        // manager, not through a plain Intent.
        DLIntent dlIntent = new DLIntent(null,TabMainActivity.class) ;
        DLPluginManager.getInstance(context).startPluginActivity(context, dlIntent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed activity stops receiving
        // ResultEvent and String events.
        EventBus.getDefault().unregister(this);
    }

}
