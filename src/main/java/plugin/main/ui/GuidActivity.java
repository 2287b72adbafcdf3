/*
 * Shows a three-page swipeable guide on the first launch and otherwise sends the user straight to
 * TabMainActivity. onCreate first resets the shared "selectshop" preference to false. If the
 * intent carries LOGIN = "token", it opens the main tabs at once; otherwise initFirst checks and
 * flips the "DlIsFirst" preference, and initView builds the pages. The inflated page views live in
 * one list that the inner adapter reads by position. Landing on the last page schedules the
 * main-tabs start on a handler, and onDestroy clears that handler.
 */
package plugin.main.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import core.chat.log.L;
import core.chat.utils.ABPrefsUtil;
import core.dl.DLFragmentActivity;
import core.dl.internal.DLIntent;
import core.dl.internal.DLPluginManager;

import java.util.ArrayList;
import java.util.List;

import plugin.main.R;

public class GuidActivity extends DLFragmentActivity {
    ViewPager viewPager ;
    Boolean isFirst = false ;
    /**
     * One inflated page view per guide page, indexed by pager position; the adapter adds and
     * removes these same objects, so each view is reused and never re-inflated.
     */
    List<View> list = new ArrayList<View>() ;
    MyViewPagerAdapter myViewPagerAdapter ;
    SharedPreferences sp  ;

    /**
     * Holds the delayed jump from the last page, so that both onPageSelected and onDestroy can
     * cancel it.
     */
    Handler handler = new Handler() ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guid_layout);

        //设置开机默认的判定为false  开机选择商店Activity用此判定   跳转时候是否要选择商店  默认为false
        ABPrefsUtil.getPrefsUtil("myconstant").putBoolean("selectshop",false).commit();
        L.e(this.getClass().getName(),"开机商店的标志为 = "+ABPrefsUtil.getPrefsUtil("myconstant").getBoolean("selectshop",false));

        //判断是否退出后重新进入
        if (getIntent().getStringExtra("LOGIN")!=null&&getIntent().getStringExtra("LOGIN").equals("token")){
            // The LOGIN extra equal to "token" skips both the first-run check and the guide pages.
            DLIntent dlIntent = new DLIntent(null,TabMainActivity.class) ;
            DLPluginManager.getInstance(that).startPluginActivity(that,dlIntent);
            finish();
        }else {
            //判断是否为第一次登陆
            initFirst() ;
            initView() ;
        }
    }


    /**
     * The preference defaults to true, so a missing key counts as the first launch. On that launch
     * it is written as false, so the next launch takes the else branch and opens the main tabs.
     */
    public void initFirst() {
        sp = getSharedPreferences("DlIsFirst", Context.MODE_PRIVATE);
        //取得相应的值，如果没有该值，则说明还未写入，用true作为默认值
        isFirst = sp.getBoolean("DlIsFirst", true);
       //判断程序与第几次运行，如果是第一次运行则显示引导界面，否则跳转到主界面
        if (isFirst) {
            //不再是第一次打开
            sp.edit().putBoolean("DlIsFirst", false).commit();
        } else {
            //如果非第一次打开则跳转到主页
            DLIntent dlIntent = new DLIntent(null,TabMainActivity.class) ;
            DLPluginManager.getInstance(that).startPluginActivity(that,dlIntent);
            finish();
        }
    }

    public void initView() {
        viewPager = (ViewPager)findViewById(R.id.ic_guid_viewPager);
        //引导页
        for (int i = 0;i<3;i++){
            // Inflated with a null parent because instantiateItem attaches each view to the pager
            // container itself.
            View view = LayoutInflater.from(this).inflate(R.layout.guid_item_layout,null) ;
            list.add(view);
        }
        myViewPagerAdapter = new MyViewPagerAdapter() ;
        viewPager.setAdapter(myViewPagerAdapter);


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 2 is the last page; after a 500 ms pause the main tabs open. Swiping back
                // and forth onto it again replaces the delayed start.
                if (position==2){
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DLIntent dlIntent = new DLIntent(null,TabMainActivity.class) ;
                            DLPluginManager.getInstance(that).startPluginActivity(that,dlIntent);
                            finish();
                        }
                    }, 500L);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed start so a destroyed activity does not go on to launch the
        // tabs and call finish.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 引导页 viewPager 适配器
     */
    class MyViewPagerAdapter extends PagerAdapter {

        //图片数组
        int [] images = new int[]{ R.drawable.guid_1, R.drawable.guid_2, R.drawable.guid_3 };
        /**
         * Page-indicator images, parallel to images: position 1 shows guid_2 with round_2.
         * getCount uses images.length, which is 3, so list must hold at least three views.
         */
        int [] rounds = new int[]{ R.drawable.round_1, R.drawable.round_2, R.drawable.round_3 };

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in list after removal; instantiateItem adds the same object back when
            // the page returns.
            container.removeView(list.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Both images are set again on every instantiation, even when the view was shown
            // before.
            ImageView image_background = (ImageView)list.get(position).findViewById(R.id.image_background) ;
            ImageView imageCircle = (ImageView)list.get(position).findViewById(R.id.imageCircle) ;
            image_background.setImageResource(images[position]);
            imageCircle.setImageResource(rounds[position]);
            container.addView(list.get(position));
            return list.get(position);
        }

    }
}
