/*
 * Supplies the main screen's tab strip and pages to the indicator view pager: a new fragment for
 * each page position, and a tab view showing that position's icon and title. The titles and icons
 * arrays are parallel, so index i of each describes tab i, and getCount takes the tab count from
 * titles alone.
 */
package plugin.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import core.chat.views.indicator.IndicatorViewPager;

import plugin.main.R;
import plugin.main.fragment.ClassfiyFragment;
import plugin.main.fragment.IndexFragment;
import plugin.main.fragment.MineFragment;
import plugin.main.fragment.ShopCartFragment25;

/**
 * The main screen's four tabs: 0 home, 1 category, 2 cart, 3 me.
 */
public class TabMainAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    /**
     * Parallel to icons and to the switch in getFragmentForPage, so a tab is added by growing all
     * three together; a title without a matching icon would make getViewForTab index past the end
     * of icons.
     */
    private final String[] titles = {"首页", "分类", "购物车", "我"};
    private final int[] icons = {
            R.drawable.maintab_index_selector, R.drawable.maintab_sixin_selector,
            R.drawable.maintab_shopcart_selector, R.drawable.maintab_mine_selector
    };

    public TabMainAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // Inflates only when the pager hands back no recycled view; the icon and text are set on
        // every call, so a reused view never keeps another tab's content.
        if (convertView == null) {
            convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.tab_main, container, false);
        }
        ((ImageView) convertView.findViewById(R.id.plugin_main_tabmain_indicator_img)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.plugin_main_tabmain_indicator_tv)).setText(titles[position]);
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // Any position other than 0, 1 or 2 falls to default, so position 3, and anything higher,
        // builds the last tab's fragment; each call creates a new instance.
        switch (position) {
            case 0:
                return new IndexFragment();
            case 1:
                return new ClassfiyFragment();
            case 2:
                return new ShopCartFragment25();
            default:
                return new MineFragment();
        }
    }
}
