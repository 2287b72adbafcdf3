// Stand-in for the host app's LazyFragment: a support Fragment that builds its content the first time its page is shown.
package core.chat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LazyFragment extends Fragment {

    protected String TAG = getClass().getName();

    private LayoutInflater inflater;
    private FrameLayout holder;
    private View contentView;
    private Bundle savedState;
    /** True when the fragment's container is a ViewPager (its pages are shown through setUserVisibleHint). */
    private boolean inPager;
    /** True once setUserVisibleHint has been called. */
    private boolean hintSet;
    /** True once onCreateViewLazy ran for the current view. */
    private boolean isInit;
    /** True between onFragmentStartLazy and onFragmentStopLazy. */
    private boolean isStarted;

    protected void le(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedState = savedInstanceState;
        inPager = container instanceof ViewPager;
        holder = new FrameLayout(getActivity());
        contentView = null;
        isInit = false;
        isStarted = false;
        if (isPageShown()) {
            initLazy();
        }
        return holder;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        hintSet = true;
        if (holder == null) {
            return; // no view yet: onCreateView decides
        }
        if (isVisibleToUser) {
            if (!isInit) {
                initLazy();
            }
            if (isResumed()) {
                startLazy();
            }
        } else {
            stopLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
            if (isPageShown()) {
                startLazy();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit) {
            stopLazy();
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        if (isInit) {
            stopLazy();
            onDestroyViewLazy();
        }
        isInit = false;
        isStarted = false;
        holder = null;
        contentView = null;
        inflater = null;
        super.onDestroyView();
    }

    /** A page in a pager is shown once its hint says so; a fragment outside a pager is shown unless told otherwise. */
    private boolean isPageShown() {
        if (hintSet) {
            return getUserVisibleHint();
        }
        return !inPager;
    }

    private void initLazy() {
        isInit = true;
        onCreateViewLazy(savedState);
    }

    private void startLazy() {
        if (isInit && !isStarted) {
            isStarted = true;
            onFragmentStartLazy();
        }
    }

    private void stopLazy() {
        if (isStarted) {
            isStarted = false;
            onFragmentStopLazy();
        }
    }

    protected void setContentView(int layoutResID) {
        LayoutInflater inf = inflater != null ? inflater : LayoutInflater.from(getActivity());
        setContentView(inf.inflate(layoutResID, holder, false));
    }

    protected void setContentView(View view) {
        holder.removeAllViews();
        contentView = view;
        holder.addView(view);
    }

    public View getContentView() {
        return contentView;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onFragmentStopLazy() {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }
}
