// Stand-in for the host app's pull-to-refresh PtrFrameLayout: a header on top of one content view; a pull down starts a refresh.
package core.chat.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends LinearLayout {

    private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
    private final int touchSlop;
    private PtrHandler ptrHandler;
    private View header;
    private View content;
    private boolean disableWhenHorizontalMove;
    private boolean refreshing;

    private float downX;
    private float downY;
    private boolean pulling;
    private boolean horizontalGesture;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    public void setHeaderView(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    /** This stand-in closes the header without an animation. */
    public void setDurationToCloseHeader(int duration) {
    }

    public void autoRefresh(boolean atOnce) {
        if (!refreshing && canDoRefresh()) {
            beginRefresh();
        }
    }

    public void refreshComplete() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
        for (PtrUIHandler handler : new ArrayList<PtrUIHandler>(uiHandlers)) {
            handler.onUIRefreshComplete(this);
        }
    }

    private boolean canDoRefresh() {
        return ptrHandler != null && ptrHandler.checkCanDoRefresh(this, content, header);
    }

    private void beginRefresh() {
        refreshing = true;
        if (header != null) {
            header.setVisibility(VISIBLE);
        }
        for (PtrUIHandler handler : new ArrayList<PtrUIHandler>(uiHandlers)) {
            handler.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                horizontalGesture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !horizontalGesture && !refreshing && isEnabled()) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (disableWhenHorizontalMove && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        horizontalGesture = true;
                    } else if (dy > touchSlop * 1.5f && canDoRefresh()) {
                        pulling = true;
                        // the content loses the rest of this gesture
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pulling) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    if (!refreshing) {
                        beginRefresh();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    return true;
                }
                break;
            default:
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }
}
