/*
 * Shows a web page inside a pull-to-refresh frame on a lazily created tab fragment.
 * onCreateViewLazy builds the view once, binding the fields, setting the web client and user agent
 * and wiring the custom refresh header. The page URL is taken from MineHttp on each load, and a
 * load happens both in onFragmentStartLazy and in the pull handler. onFragmentStopLazy hides the
 * shared progress bar, and onDestroyViewLazy releases the bound views.
 */
package plugin.main.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sibu.kgbase.KgConstant;

import core.chat.fragment.LazyFragment;
import core.chat.views.ptr.PtrClassicDefaultHeader;
import core.chat.views.ptr.PtrDefaultHandler;
import core.chat.views.ptr.PtrFrameLayout;
import core.chat.views.ptr.PtrHandler;
import core.chat.views.ptr.util.PtrLocalDisplay;
import core.chat.views.webview.ProgressWebView;

import plugin.main.R;
import plugin.main.http.MineHttp;
import plugin.main.web.PluginClassfiesWebViewClient;

/**
 * Category tab: the order-list page in a web view inside a pull-to-refresh frame; loaded each time
 * the tab is shown and on a pull.
 */
public class ClassfiyFragment extends LazyFragment {
    @Bind(R.id.plugin_calssfy_fragment_ptrframelayout)
    PtrFrameLayout frameLayout;
    @Bind(R.id.fragment_calssfy_progresswebview)
    ProgressWebView progressWebView;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.classfiy_fragment_layout);
        // Binding has to follow setContentView, because the fields are looked up in the content
        // view; frameLayout and progressWebView stay null until this runs.
        ButterKnife.bind(this, getContentView());
        progressWebView.setWebViewClient(new PluginClassfiesWebViewClient(getActivity()));
        // The default agent string is read and extended rather than replaced, so the page sees the
        // usual agent followed by the marker and the app version code.
        progressWebView.getSettings().setUserAgentString(progressWebView.getSettings().getUserAgentString() + "/sibuyungouwebview/" + KgConstant.APP_VERSIONCODE);
        initPtr();
    }

    /**
     * Asks MineHttp for the URL on every call instead of keeping it, so both a pull and a tab
     * return load whatever URL it gives at that moment.
     */
    private void loadClassify() {
        progressWebView.loadUrl(MineHttp.getInstance().getClassifyUrl());
    }

    private void initPtr() {
        View headerll = LayoutInflater.from(getActivity()).inflate(R.layout.plugin_mainapk_ptr_classic_default, null);
        View mRotateView = headerll.findViewById(R.id.ptr_classic_header_rotate_view);
        TextView mTitleTextView = (TextView) headerll.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        TextView mLastUpdateTextView = (TextView) headerll.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update);
        View mProgressBar = headerll.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        // The header is built around a custom layout whose child views are passed in, then
        // registered both as the frame's header view and as a UI handler, so it is shown during
        // the pull and also reacts to its states.
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity(), headerll, mRotateView, mTitleTextView, mLastUpdateTextView, mProgressBar);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        frameLayout.setHeaderView(header);
        frameLayout.addPtrUIHandler(header);
        header.setLastUpdateTimeRelateObject(this);
        frameLayout.setBackgroundColor(Color.parseColor("#fcfcfc"));
        frameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the content can't scroll further up, as the
                // default check decides.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                loadClassify();
                // The frame is closed after a fixed 1000 ms instead of on page completion, so the
                // header's time on screen doesn't depend on how long the load takes.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        loadClassify();
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        // The progress bar is a static field of ProgressWebView, so this hides the one bar shared
        // by every instance, not one owned by this fragment's view.
        if (ProgressWebView.progressbar.getVisibility() == View.VISIBLE) {
            ProgressWebView.progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // After unbinding, frameLayout and progressWebView are null until the view is created
        // again.
        ButterKnife.unbind(this);
    }
}
