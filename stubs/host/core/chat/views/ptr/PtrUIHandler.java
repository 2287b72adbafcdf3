// Stand-in for the host app's pull-to-refresh PtrUIHandler: told when a refresh begins and completes.
package core.chat.views.ptr;

public interface PtrUIHandler {

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);
}
