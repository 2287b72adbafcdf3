// Stand-in for the host app's ShareUtil: hands a share to Android's share sheet (ACTION_SEND) from the current activity.
package cn.sibu.kgbase.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.sibu.kgbase.event.ShareDataEvent;
import core.dl.internal.DLActivityManager;

public class ShareUtil {

    public static void oneKeyShare(ShareDataEvent data, Object listener) {
        Activity activity = DLActivityManager.getInstance().currentActivity();

        String title = data.title == null ? "" : data.title;
        String url = data.url == null ? "" : data.url;

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url.length() == 0 ? title : title + " " + url);

        if (data.bitmap != null) {
            File file = new File(activity.getCacheDir(), "share.png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    data.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } catch (IOException e) {
                android.util.Log.e("ShareUtil", "could not write the share image", e);
            }
        }

        activity.startActivity(Intent.createChooser(send, title));
    }
}
