// Stand-in for the host app's IndicatorBaseViewPager: a ViewPager whose swiping can be switched off.
package core.chat.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IndicatorBaseViewPager extends ViewPager {

    private boolean canScroll = true;

    public IndicatorBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** Pages kept ready beside the current one: the lazy fragments load a page's content only when it is shown anyway. */
    public void setPrepareNumber(int prepareNumber) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
