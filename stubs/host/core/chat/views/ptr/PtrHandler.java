// Stand-in for the host app's pull-to-refresh PtrHandler: decides whether a refresh may start and runs it.
package core.chat.views.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
