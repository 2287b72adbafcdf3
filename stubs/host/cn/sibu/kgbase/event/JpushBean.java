// Stand-in for the host app's JpushBean: a push notification's intent, posted as a sticky event.
package cn.sibu.kgbase.event;

import android.content.Intent;

public class JpushBean {

    public Intent intent;

    @Override
    public String toString() {
        return "JpushBean{intent=" + intent + "}";
    }
}
