// Stand-in for the host app's PtrDefaultHandler: the usual "content is at its top" check.
package core.chat.views.ptr;

import android.view.View;

public class PtrDefaultHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
