/*
 * Shows one page in a WebView under a title bar, with an animated progress bar and a bottom area
 * holding either one button that closes the page or two buttons passed to a ButtonListener.
 * onCreate reads the intent extras through initParams, then initViews wires the views and WebView
 * clients, and only then does loadPage start loading. A load error, or a page start with no
 * network, calls showFailure, which swaps the WebView for the failure layer; that layer's refresh
 * calls loadPage, which swaps them back.
 */
package com.tm.uone.baseclass;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.WebviewInstrumentation;
import com.tm.uone.R;
import com.tm.uone.util.NetworkUtil;
import com.tm.uone.widgets.DataLoadFailureLayout;

/**
 * 功能描述：webview打开指定链接
 * 包含功能：1-webview打开指定链接
 *          2-标题显示
 *          3-显示1个按钮或2个按钮
 */

@Instrumented
public class WebviewPageActivity extends BaseActivity {

    private WebView webView;
    private DataLoadFailureLayout failureLayout;
    private RelativeLayout bottomLayout;
    private String title;
    private String url;
    private String comeFrom;
    private int buttonNum;
    private ProgressBar progressBar;
    private Handler handler;

    private Context context;

    private ButtonListener buttonListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs BaseActivity's setup before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_tip);
        context = this;
        // With no extras, url and title stay null and buttonNum stays 0, which gives the
        // one-button layout.
        Bundle mBundle = getIntent().getExtras();
        if (null != mBundle){
            initParams(mBundle.getInt("buttonNum"),mBundle.getString("title"),mBundle.getString("url"),mBundle.getString("comefrom"),this);
        }
        // Order matters: initViews reads title and buttonNum set just above, and loadPage uses
        // webView and failureLayout found in initViews.
        initViews();
        loadPage();
    }

    private void initViews() {

        webView = (WebView) findViewById(R.id.webview_order);
        progressBar = (ProgressBar) findViewById(R.id.activity_bar);

        // Reports progress from 0 to 100 into updateProgress.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(!(view instanceof WebView)){
                    view.loadUrl(url);
                }else{
                    WebviewInstrumentation.loadUrl((WebView) view, url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                showFailure();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A network type of -1 is handled as no connection and shows the failure layer;
                // otherwise the bottom buttons are shown.
                if (NetworkUtil.getNetworkType(context) == -1){
                    showFailure();
                }else{
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);// 设置WebView属性，能够执行Javascript脚本
        // Wide viewport plus overview mode make the page render at its own width and zoom out to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        bottomLayout = (RelativeLayout) findViewById(R.id.rlv_bottomlayout);

        //数据加载失败时转到的图层
        failureLayout = (DataLoadFailureLayout) findViewById(R.id.data_load_failure_layout);
        // Refresh reloads the same url, and loadPage also hides this layer again.
        failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage();
            }
        });

        // 初始化顶部标题栏
        TextView backView = (TextView) findViewById(R.id.commontitle_back);
        TextView textCompont = (TextView) findViewById(R.id.commontitle_name);

        // title is null when initParams saved nothing.
        textCompont.setText(title);

        // 顶部标题后退按钮
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) context).finish();

            }
        });

        // 初始化底部按钮
        initButtons();

    }

    /**
     * Animates the bar toward newProgress over 200 ms. From 30 to 70 it runs upward from the
     * current value; if 10 arrives while the bar shows 70 (a new load began), it restarts from 0
     * up to 10 instead of running backwards; an equal value starts no animation.
     */
    public void updateProgress(int newProgress){
        // 更新progressBar的进度
        if (newProgress > progressBar.getProgress()) {
            ObjectAnimator progressAnim = ObjectAnimator.ofInt(progressBar,
                    "progress", newProgress);
            progressAnim.setDuration(200);
            progressAnim.setInterpolator(new DecelerateInterpolator());
            progressAnim.start();
        } else if(newProgress < progressBar.getProgress()){
            ObjectAnimator progressAnim = ObjectAnimator.ofInt(progressBar,
                    "progress", 0 ,newProgress);
            progressAnim.setDuration(200);
            progressAnim.setInterpolator(new DecelerateInterpolator());
            progressAnim.start();
        }

        // At 100 the bar stays visible 200 ms and is then hidden; the Handler is made on first
        // need on the calling thread.
        if (newProgress >= 100) {//加载完毕隐藏进度条
            if (null == handler) {
                handler = new Handler();
            }
            //到达100%时保持200毫秒后消失
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            // Below 100 any pending hide is cancelled, so a load that restarts does not lose its
            // bar halfway.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        // Drops a pending bar-hiding runnable so it does not run after the activity is gone.
        if(null != handler){
            handler.removeCallbacksAndMessages(null);
        }
        if (null != webView) {
            // pauseTimers in showFailure acts on every WebView in the process, so timers are
            // resumed before this view is destroyed.
            webView.resumeTimers();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Receives the two bottom buttons' clicks when buttonNum is 2.
     */
    public interface ButtonListener{
        public void onLeftClick();
        public void onRightClick();
    }

    /**
     * Clicks read the field when they happen, so a listener set after onCreate still takes effect;
     * with none set, the two buttons do nothing.
     */
    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * buttonNum 2 shows the two-button bar; any other value, including 0 when the extras are
     * missing, shows the single button that closes the page.
     */
    protected void initButtons(){
        //init base controls
        RelativeLayout btnOne = (RelativeLayout) findViewById(R.id.rl_btnOne);
        RelativeLayout btnTwo = (RelativeLayout) findViewById(R.id.rl_btnTwo);
        btnTwo.setBackgroundColor(getResources().getColor(R.color.titlebar_light_grey));
        if (buttonNum == 2){
            btnOne.setVisibility(View.GONE);
            btnTwo.setVisibility(View.VISIBLE);
            //init specail controls
            TextView leftBtn = (TextView) findViewById(R.id.btn_left);
            TextView rightBtn = (TextView) findViewById(R.id.btn_right);
            //add listener
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != buttonListener){
                        buttonListener.onLeftClick();
                    }

                }
            });
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != buttonListener){
                        buttonListener.onRightClick();
                    }
                }
            });
        }else {
            btnOne.setVisibility(View.VISIBLE);
            btnTwo.setVisibility(View.GONE);
            //init specail controls
            TextView oneBtn = (TextView) findViewById(R.id.tv_iknow);

            oneBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
        }

    }
    /**
     * 链接为空时不保存任何参数
     * @param num
     * @param titleStr
     * @param urlStr
     * @param comeFromStr
     * @param cons 该页面的上下文
     */
    protected void initParams(int num,String titleStr,String urlStr,String comeFromStr,Context cons){
        // With an empty url every field keeps its earlier value, so from onCreate title, url and
        // comeFrom stay null and buttonNum stays 0.
        if (!TextUtils.isEmpty(urlStr)){
            buttonNum = num;
            title = titleStr;
            url = urlStr;
            comeFrom = comeFromStr;
            context = cons;
        }
    }


    /**
     * Undoes showFailure: hides the failure layer, resumes the timers paused there and shows the
     * WebView before loading url.
     */
    private void loadPage() {
        failureLayout.hide();
        webView.resumeTimers();
        webView.setVisibility(View.VISIBLE);
        WebView view = webView;
        String urlStr = url;
        if(!(view instanceof WebView)){
            view.loadUrl(urlStr);
        }else{
            WebviewInstrumentation.loadUrl(view, urlStr);
        }
    }

    /**
     * Stops the load, clears back history, pauses WebView timers, then hides the page and bottom
     * buttons and shows the failure layer.
     */
    private void showFailure() {
        webView.stopLoading();
        webView.clearHistory();
        webView.pauseTimers();
        webView.setVisibility(View.GONE);
        failureLayout.show(context);
        bottomLayout.setVisibility(View.GONE);
    }
}
