/*
 * Shows a settings list and an exit view. The items and icons arrays are parallel and feed an
 * inline adapter, and a tap is dispatched by position to the about dialog, an image-cache clear,
 * or the feedback screen started through the plug-in manager. The exit view saves an empty token,
 * drops the web cookies, posts the string "index" on the EventBus and finishes.
 */
package plugin.main.ui.moreSettings;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import core.chat.control.LoginControl;
import core.chat.log.T;
import core.dl.DLActivity;
import core.dl.internal.DLIntent;
import core.dl.internal.DLPluginManager;

import de.greenrobot.event.EventBus;

import plugin.main.R;

/**
 * More settings: about us, clear cache, feedback, and the exit view that logs out.
 */
public class MoreSettingsActivity extends DLActivity {
    /**
     * Parallel to icons and to the position switch below: index 0, 1 and 2 of each must describe
     * the same row.
     */
    private final String[] items = {"关于我们", "清除缓存", "意见反馈"};
    private final int[] icons = {R.drawable.set_up_about_us_ico, R.drawable.set_up_clear_up_icon, R.drawable.set_up_feedback_icon};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_mine_activity_moresettings);
        findViewById(R.id.mine_settings_left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.mine_moresettings_lv);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates only when no recycled row is given; the icon and text are set on every
                // call, so a reused row shows its new position's content.
                if (convertView == null) {
                    convertView = LayoutInflater.from(that).inflate(R.layout.plugin_mine_item_single_line_lv, parent, false);
                }
                ((ImageView) convertView.findViewById(R.id.mine_menu_left_iv)).setImageResource(icons[position]);
                ((TextView) convertView.findViewById(R.id.mine_menu_left_tv)).setText(items[position]);
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of items; with three rows every tap hits a case, and
                // a row added without a case would do nothing when tapped.
                switch (position) {
                    case 0:
                        aboutUs();
                        break;
                    case 1:
                        // Clears both the in-memory and the on-disk cache of the shared
                        // ImageLoader, so later images are loaded again from their source.
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        T.s(that, "缓存已清除");
                        break;
                    case 2:
                        // The feedback screen is started through DLPluginManager with a DLIntent
                        // naming FeedBackActivity, not through a plain startActivity.
                        DLPluginManager.getInstance(that).startPluginActivity(that, new DLIntent(null, FeedBackActivity.class));
                        break;
                }
            }
        });
        findViewById(R.id.customView_exitView_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out saves an empty token, then removes every web cookie and syncs the
                // cookie store so the removal is written out.
                LoginControl.saveToken("");
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
                // Posts the plain string "index"; EventBus hands it to subscribers whose event
                // handlers take a String.
                EventBus.getDefault().post("index");
                finish();
            }
        });
    }

    private void aboutUs() {
        // Starts empty so the dialog still shows, as the app name followed by " v" and no number,
        // when the package lookup fails.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            le("about us: " + e);
        }
        View view = LayoutInflater.from(that).inflate(R.layout.plugin_mine_moresettings_aboutus, null);
        ((TextView) view.findViewById(R.id.mime_menu_middle_tv)).setText(getString(R.string.app_name) + " v" + version);
        new AlertDialog.Builder(that).setView(view).setPositiveButton("确定", null).show();
    }
}
