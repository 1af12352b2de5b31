package com.tm.uone.ordercenter.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.WebviewInstrumentation;
import com.tm.uone.R;

@Instrumented
public class TipFragment extends Fragment {

    private Activity activity;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_tip_page, null);

        initViews(view);
        // resumeTimers restarts the JavaScript timers, which are shared by all WebViews in the
        // process.
        webView.resumeTimers();
        webView.setVisibility(View.VISIBLE);
        // webView is declared as a WebView, so for a non-null view the check holds and the page
        // loads through WebviewInstrumentation.
        if (!(webView instanceof WebView)) {
            webView.loadUrl("http://freeapp.example/app/freeapp_android.html");
        } else {
            WebviewInstrumentation.loadUrl((WebView) webView, "http://freeapp.example/app/freeapp_android.html");
        }


        return view;
    }

    private void initViews(View view) {
        TextView knowButton = (TextView) view.findViewById(R.id.tv_iknow);
        RelativeLayout buttonOne = (RelativeLayout) view.findViewById(R.id.rl_btnOne);
        RelativeLayout buttonTwo = (RelativeLayout) view.findViewById(R.id.rl_btnTwo);
        buttonOne.setVisibility(View.VISIBLE);
        buttonTwo.setVisibility(View.GONE);

        webView = (WebView) view.findViewById(R.id.webview_order);
        progressBar = (ProgressBar) view.findViewById(R.id.activity_bar);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                updateProgress(progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!(view instanceof WebView)) {
                    view.loadUrl(url);
                } else {
                    WebviewInstrumentation.loadUrl((WebView) view, url);
                }
                return true;
            }

        });

        WebSettings settings = webView.getSettings();
        // JavaScript is enabled, and the wide viewport with overview mode fits the page width to
        // the screen.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an AppPageActivity host can switch fragments; on any other host the button
                // does nothing.
                if (activity != null && activity instanceof AppPageActivity) {
                    AppListFragment appFragment = new AppListFragment();
                    ((AppPageActivity) activity).showFragment(appFragment, getArguments());
                }
            }
        });
    }

    // 动态改变加载条的长度
    public void updateProgress(int progress) {

        // Progress above the bar's current value animates up from where the bar is. Lower
        // progress, such as a new page starting, animates from 0. Example: bar at 80 and progress
        // 10 animates 0 to 10.
        if (progress > progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress",
                    progress);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else if (progress < progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress",
                    0, progress);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        // At 100 or more, the bar is hidden after 200 ms, the same as the animation length. Below
        // 100, any pending hide is cancelled and the bar is shown.
        if (progress >= 100) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            progressBar.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Created the first time progress reaches 100, and shared with onDestroy so pending hides can
     * be removed.
     */
    private Handler handler;


    @Override
    public void onDestroy() {
        // Removing pending callbacks keeps the hide runnable from touching the bar after the
        // fragment is destroyed. The WebView is then destroyed and set to null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
