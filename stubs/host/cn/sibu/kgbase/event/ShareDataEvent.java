// Stand-in for the host app's ShareDataEvent: what to share (texts, links and an optional bitmap).
package cn.sibu.kgbase.event;

import android.graphics.Bitmap;

public class ShareDataEvent {

    public Bitmap bitmap;
    public String title;
    public String site;
    public String text;
    public String siteUrl;
    public String titleUrl;
    public String comment;
    public String url;
    public String imageURL;

    @Override
    public String toString() {
        return "ShareDataEvent{bitmap=" + bitmap + ", title=" + title + ", site=" + site + ", text=" + text
                + ", siteUrl=" + siteUrl + ", titleUrl=" + titleUrl + ", comment=" + comment + ", url=" + url
                + ", imageURL=" + imageURL + "}";
    }
}
