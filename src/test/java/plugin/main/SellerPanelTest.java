/*
 * Tests the seller panel of the "me" tab, reached through the seller switch once the server
 * reports a shop. It covers the figures and shop slogan loaded from the server, the buttons that
 * start the order plug-in and web pages, and the share dialog. The QR code in that dialog is
 * decoded with ZXing, and its buttons build share chooser intents.
 */
package plugin.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import core.util.KGWebviewActivity;
import plugin.main.http.MineHttp;
import plugin.main.ui.TabMainActivity;

import static org.junit.Assert.*;

public class SellerPanelTest extends PluginTestCase {

    /**
     * Logs in and opens the fourth tab, waits until the server answer makes the switch visible,
     * then clicks it.
     */
    private TabMainActivity sellerPanel() {
        login(TOKEN);
        TabMainActivity tabs = start(TabMainActivity.class, new Intent());
        tapTab(tabs, 3);
        View change = tabs.findViewById(R.id.plugin_main_mall_titlebar_tv_map);
        waitFor(() -> change.getVisibility() == View.VISIBLE);
        change.performClick();
        return tabs;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view with id inside v and idles the looper. It returns the next started intent,
     * or null if nothing started.
     */
    private Intent tap(View v, int id) {
        v.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return nextStarted();
    }

    /**
     * Sharing wraps an ACTION_SEND in a chooser intent's EXTRA_INTENT; this checks both actions
     * and returns the inner intent.
     */
    private Intent shared(View dialog, int id) {
        Intent chooser = tap(dialog, id);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void sellerPanelShowsTodayAndOpensTheSellerEntries() {
        install("plugin.sellerorder");
        TabMainActivity tabs = sellerPanel();
        // The panel replaces the profile: the seller layout is visible and the profile root is
        // gone.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.fragment_mine_seller).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.plugin_mine_root).getVisibility());
        // The figures come from the server, so the test waits for the money field before reading
        // the others.
        waitFor(() -> "128.50".equals(text(tabs, R.id.tv_seller_money)));
        // Buyers 6, visitors 42 and orders 7, joined with spaces.
        assertEquals("6 42 7", text(tabs, R.id.tv_seller_buyer) + " " + text(tabs, R.id.tv_seller_visitor)
                + " " + text(tabs, R.id.tv_seller_order));
        waitFor(() -> "新鲜水果，当天发货".equals(text(tabs, R.id.mine_showword_tv)));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.mine_showword_tv).getVisibility());

        View root = tabs.getWindow().getDecorView();
        // Order management starts the order plug-in, which resolves because it is installed above.
        assertEquals("plugin.sellerorder", tap(root, R.id.tv_seller_ordermanager).getPackage());
        Intent web = tap(root, R.id.tv_proxy_seller_ordermanager);
        assertEquals(KGWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MineHttp.getInstance().manageWeb("Android"), web.getStringExtra("url"));
        web = tap(root, R.id.tv_seller_myincome);
        assertEquals(KGWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MineHttp.getInstance().getWithDrawUrl(), web.getStringExtra("url"));
    }

    @Test
    public void shareShopShowsTheShopQrAndSharesIt() throws Exception {
        TabMainActivity tabs = sellerPanel();
        // Share shop starts no activity; it shows a dialog instead.
        assertNull(tap(tabs.getWindow().getDecorView(), R.id.tv_seller_shareshop));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View qr = dialog.getWindow().getDecorView();
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image_view)).getDrawable()).getBitmap();
        // getPixels copies ARGB values row by row with a stride of the width, the layout
        // RGBLuminanceSource expects.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The QR code must encode nethead_url followed by the UID from the login prefs.
        String link = MineHttp.nethead_url + UID;
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());

        Intent send = shared(qr, R.id.share_shop_qr_btn);
        assertEquals("image/png", send.getType());
        // The QR share sends a PNG whose text leaves the link out, while the URL share's text ends
        // with a space and the link.
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        send = shared(qr, R.id.share_shop_url_btn);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
        // Sharing leaves the dialog open; only the close button dismisses it.
        assertTrue(dialog.isShowing());
        qr.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
