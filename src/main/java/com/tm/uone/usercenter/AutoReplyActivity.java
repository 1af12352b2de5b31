/*
 * Hosts a full-screen WebView that loads the URL from the "url" extra and keeps later navigations
 * inside that same WebView. The page can close the activity by calling close on the object exposed
 * to JavaScript as "handler", which posts finish to the UI thread. The back key is handed to the
 * page: an injected script either returns to the page's index view or closes through the same
 * bridge. onDestroy detaches and destroys the WebView.
 */
package com.tm.uone.usercenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.WebviewInstrumentation;
import com.tm.uone.baseclass.BaseActivity;

@Instrumented
public class AutoReplyActivity extends BaseActivity {
    private Context context;
    private String url;
    private WebView webView;

    final class JsBridge {

        class FinishTask implements Runnable {
            FinishTask() {
            }

            @Override
            public void run() {
                AutoReplyActivity.this.finish();
            }
        }

        JsBridge() {
        }

        @JavascriptInterface
        public void close() {
            ((AutoReplyActivity) AutoReplyActivity.this.context).runOnUiThread(new FinishTask());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.webView = new WebView(this.context);
        setContentView(this.webView);
        // url stays null when the intent carries no extras, and that null is then passed to
        // loadUrl in initView.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.url = extras.getString("url");
        }
        initView();
    }

    private void initView() {
        this.webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript and the "handler" bridge are set up before the first load, so the page's
        // scripts and the back-key script can reach window.handler.close.
        this.webView.addJavascriptInterface(new JsBridge(), "handler");
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        WebviewInstrumentation.loadUrl(this.webView, this.url);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebviewInstrumentation.loadUrl(view, url);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    /**
     * The WebView is detached from its parent before it is destroyed, then set to null so a second
     * call does nothing. Any exception is swallowed, so teardown never stops onDestroy from
     * reaching super.
     */
    private void releaseWebView() {
        if (this.webView != null) {
            try {
                ViewGroup viewGroup = (ViewGroup) this.webView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(this.webView);
                }
                this.webView.stopLoading();
                this.webView.onPause();
                this.webView.clearHistory();
                this.webView.removeAllViews();
                this.webView.destroyDrawingCache();
                this.webView.destroy();
                this.webView = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. A repeat count of 0 limits handling to the initial press, so
        // holding the key down does not run the script again.
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            try {
                // Back goes to the page's index view if it is hidden, otherwise the page closes the activity via the bridge
                StringBuffer methodName = new StringBuffer();
                methodName.append("javascript:");
                methodName.append(" var allDiv = document.getElementById(\"allDiv\"); ");
                methodName.append(" if(allDiv){ ");
                methodName.append(" var isShow = allDiv.style.display == \"none\"; ");
                methodName.append(" if(!isShow){ goIndex();} else { window.handler.close(); } }");
                methodName.append(" else{ window.handler.close(); }");
                // evaluateJavascript exists from API 19; older versions run the same "javascript:"
                // string through loadUrl. Returning true consumes the back press, so the activity
                // closes only if the script calls handler.close. If an exception occurs, the code
                // falls through to the default back handling.
                if (Build.VERSION.SDK_INT >= 19) {
                    this.webView.evaluateJavascript(methodName.toString(), new ValueCallback<String>() {
                        @Override
                        @TargetApi(11)
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    WebviewInstrumentation.loadUrl(this.webView, methodName.toString());
                }
                return true;
            } catch (Exception e) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
