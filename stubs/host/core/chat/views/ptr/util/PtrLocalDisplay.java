// Stand-in for the host app's PtrLocalDisplay: dp to pixel conversion.
package core.chat.views.ptr.util;

import android.content.res.Resources;

public class PtrLocalDisplay {

    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
