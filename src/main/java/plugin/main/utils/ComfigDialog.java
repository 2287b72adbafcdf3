/*
 * Builds small dialogs from layouts and reports taps on chosen views to a single listener. Each
 * public dialog method calls show with a layout and the ids of its tappable views, and the order
 * of those ids sets the position each tap reports. show keeps the dialog it creates so dismiss can
 * close it.
 */
package plugin.main.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import plugin.main.R;

/**
 * The plug-in's small dialogs; a tap on an item calls the listener with the item's position.
 */
public class ComfigDialog {
    private final Context context;
    /**
     * Holds only the most recently shown dialog; showing another replaces the reference, so
     * dismiss closes just the latest one.
     */
    private Dialog dialog;
    /**
     * Read at tap time, not when the dialog is built, so a listener set after showing still
     * receives taps; with none set, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public ComfigDialog(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Two choices (positions 0 and 1) and cancel (2).
     */
    public void myDialog(String first, String second) {
        View view = show(R.layout.photo_dialog_layout, R.id.take_photo, R.id.select_from_album, R.id.cancel_take_pic);
        ((TextView) view.findViewById(R.id.take_photo)).setText(first);
        ((TextView) view.findViewById(R.id.select_from_album)).setText(second);
    }

    /**
     * The seller tip; a tap on it is position 0.
     */
    public void sellerTipDialog() {
        show(R.layout.dialog_seller_tip_layout, R.id.seller_tip_iv);
    }

    /**
     * The shop's QR code: save 0, share QR 1, share link 2, close 3.
     */
    public void shareQRDialog(Bitmap bitmap) {
        View view = show(R.layout.share_qr_dialog_layout, R.id.save_qr_btn, R.id.share_shop_qr_btn, R.id.share_shop_url_btn, R.id.close_btn);
        ((ImageView) view.findViewById(R.id.qr_image_view)).setImageBitmap(bitmap);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private View show(int layout, int... itemIds) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        // A view's position is the index of its id in itemIds: in shareQRDialog the close button
        // is the fourth id, so its tap reports 3.
        for (int i = 0; i < itemIds.length; i++) {
            final int position = i;
            view.findViewById(itemIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.show();
        return view;
    }
}
