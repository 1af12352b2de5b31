/*
 * Lets the user choose which browsing data to clear (history, cookies, web cache) and clears the
 * chosen items. On create, a worker thread sums the sizes of the XWalk cache folder, the app cache
 * folder and, when mounted, the external cache folder, then hands the formatted total to
 * messageHandler, which writes it to the label on the main thread. Each check mark keeps its state
 * as a Boolean tag on its ImageView. After every click the start button is re-enabled only while
 * at least one tag is true. The confirm listener of a ClearConfirmDialog runs the clearing steps
 * for each selected item.
 */
package com.tm.uone;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.ordercenter.util.TrafficFormatter;
import com.tm.uone.widgets.ClearConfirmDialog;

import java.io.File;

import org.xwalk.core.XWalkCookieManager;

public class CleanDataActivity extends BaseActivity{
    private ImageView historyCheckView;
    private ImageView cookiesCheckView;
    private ImageView cacheCheckView;
    private TextView cacheSizeView;
    private RelativeLayout historyLayout;
    private RelativeLayout cookiesLayout;
    private RelativeLayout startCleanLayout;
    private RelativeLayout cacheLayout;
    private TextView startCleanView;
    private TextView backView;
    private TextView titleView;
    /**
     * Appended to "/data/data/" plus the package name in onCreate to form the XWalk web cache
     * folder.
     */
    private static final String WEB_CACHE_SUFFIX = "/app_xwalkcore/Default/Cache";
    /**
     * Static so the static clearCache can reach it; it is assigned in onCreate.
     */
    private static String xwalkCachePath = "";
    private static final int MSG_CACHE_SIZE = 0;
    /**
     * Written by the size worker thread with the formatted total, which is also sent as the
     * message payload.
     */
    private String cacheSize = "(0MB)";
    private com.tm.uone.ordercenter.widgets.LoadingDialog progressDialog;

    /**
     * Built when the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views posted to by the worker thread.
     */
    final Handler messageHandler = new Handler() {

        public void handleMessage(Message msg){
            switch(msg.what){
                case MSG_CACHE_SIZE:
                    // msg.obj is the String produced by TrafficFormatter.formatSize.
                    cacheSizeView.setText(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleandata);
        xwalkCachePath = "/data/data/" + getPackageName() + WEB_CACHE_SUFFIX;
        // The directory walks run off the UI thread, and the result comes back only through
        // messageHandler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                double xcacheSize = 0.00;
                double cacheSize = 0.00;
                double ecacheSize = 0.00;
                double size = 0.00;
                xcacheSize = TrafficFormatter.getDirSize(xwalkCachePath);
                cacheSize = TrafficFormatter.getDirSize(getCacheDir().getPath());
                // The external cache counts only while storage is mounted and getExternalCacheDir
                // is non-null; otherwise ecacheSize stays 0.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (getExternalCacheDir() != null) {
                        ecacheSize = TrafficFormatter.getDirSize(getExternalCacheDir().getPath());
                    }
                }
                // For example, sizes of 300, 200 and 0 in getDirSize's units give 500, which
                // formatSize then turns into display text.
                size = xcacheSize + cacheSize + ecacheSize;
                CleanDataActivity.this.cacheSize = TrafficFormatter.formatSize(size);
                Message msg = new Message();
                msg.what = MSG_CACHE_SIZE;
                msg.obj = CleanDataActivity.this.cacheSize;
                messageHandler.sendMessage(msg);
            }
        });
        // The message is queued on the main looper and handled only after onCreate returns, so
        // initViews has assigned cacheSizeView and set the placeholder before the real size
        // replaces it.
        thread.start();
        initViews();
    }

    /**
     * The start button begins greyed and disabled because no item is ticked yet.
     */
    private void initViews() {
        titleView = (TextView)findViewById(R.id.commontitle_name);
        titleView.setText("清除数据");
        backView = (TextView)findViewById(R.id.commontitle_back);
        historyCheckView = (ImageView)findViewById(R.id.img_clean_history);
        cookiesCheckView = (ImageView)findViewById(R.id.img_clean_cookies);
        cacheCheckView = (ImageView)findViewById(R.id.img_clean_cache);
        cacheSizeView = (TextView) findViewById(R.id.tv_cache_rest);
        cacheSizeView.setText("(计算中...)");
        historyLayout = (RelativeLayout)findViewById(R.id.rlv_clean_history);
        cookiesLayout = (RelativeLayout)findViewById(R.id.rlv_clean_cookies);
        cacheLayout = (RelativeLayout) findViewById(R.id.rlv_clean_cache);
        startCleanLayout = (RelativeLayout)findViewById(R.id.rlv_start_clean);
        startCleanView = (TextView) findViewById(R.id.tv_start_clean);
        startCleanView.setTextColor(getResources().getColor(R.color.applist_cpitem_desccolor));
        startCleanLayout.setEnabled(false);
        backView.setOnClickListener(clickListener);
        historyLayout.setOnClickListener(clickListener);
        cookiesLayout.setOnClickListener(clickListener);
        startCleanLayout.setOnClickListener(clickListener);
        cacheLayout.setOnClickListener(clickListener);
        // The tags must be set here: onClick unboxes each getTag() to boolean, and a null tag
        // would throw a NullPointerException.
        historyCheckView.setTag(false);
        cookiesCheckView.setTag(false);
        cacheCheckView.setTag(false);
    }

    /**
     * Each of the three rows flips its own tag and swaps the icon between ic_selected and
     * ic_no_select. The back title finishes the activity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commontitle_back:
                    finish();
                    break;
                case R.id.rlv_clean_history:
                    if (((boolean)historyCheckView.getTag())){
                        historyCheckView.setTag(false);
                        historyCheckView.setImageResource(R.mipmap.ic_no_select);
                    } else{
                        historyCheckView.setTag(true);
                        historyCheckView.setImageResource(R.mipmap.ic_selected);
                    }
                    break;
                case R.id.rlv_clean_cookies:
                    if (((boolean)cookiesCheckView.getTag())){
                        cookiesCheckView.setTag(false);
                        cookiesCheckView.setImageResource(R.mipmap.ic_no_select);
                    } else{
                        cookiesCheckView.setTag(true);
                        cookiesCheckView.setImageResource(R.mipmap.ic_selected);
                    }
                    break;
                case R.id.rlv_clean_cache:
                    if (((boolean)cacheCheckView.getTag())){
                        cacheCheckView.setTag(false);
                        cacheCheckView.setImageResource(R.mipmap.ic_no_select);
                    } else{
                        cacheCheckView.setTag(true);
                        cacheCheckView.setImageResource(R.mipmap.ic_selected);
                    }
                    break;
                // The ClearConfirmDialog is created and given a confirm listener here.
                case R.id.rlv_start_clean:
                    final ClearConfirmDialog dialog = new ClearConfirmDialog(CleanDataActivity.this);
                        dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The clearing steps below run in order on the UI thread inside
                                // this callback, so the loading dialog is shown and dismissed
                                // within the same call.
                                dialog.dismiss();
                            progressDialog = new
                                    com.tm.uone.ordercenter.widgets.LoadingDialog(CleanDataActivity.this);
                            progressDialog.show("数据清除中...");
                            startCleanLayout.setEnabled(false);
                                // Deletes all three cache folders through clearCache and then sets
                                // the size label to zero.
                                if (((boolean)cacheCheckView.getTag())){
                                    clearCache(BrowserApp.getContext());
                                    cacheSizeView.setText("(0B)");
                                }
                                if (((boolean)cookiesCheckView.getTag())){
                                    final XWalkCookieManager xcm = new XWalkCookieManager();
                                    // Cookie acceptance is switched on before removeAllCookie is
                                    // called on the XWalk cookie store.
                                    xcm.setAcceptCookie(true);
                                    xcm.removeAllCookie();
                                }
                                if (((boolean)historyCheckView.getTag())){
                                    BrowseHistory.clear(BrowserApp.getContext());
                                }
                            // Re-enabled after clearing because the selections are kept, so the
                            // user can clear again.
                            startCleanLayout.setEnabled(true);
                            progressDialog.dismiss();
                            TrafficCalculator.showToast(CleanDataActivity.this,"清除成功");
                        }
                    });
                    break;
                default:
                    break;
            }
            // Runs after every click, including back, so the start button's color and enabled
            // state always follow the three tags: enabled if any tag is true.
            if (!(((boolean)cookiesCheckView.getTag()))
                    && !(((boolean)cacheCheckView.getTag()))
                    && !(((boolean)historyCheckView.getTag()))){
                startCleanView.setTextColor(getResources().
                        getColor(R.color.applist_cpitem_desccolor));
                startCleanLayout.setEnabled(false);
            } else {
                startCleanView.setTextColor(getResources().
                        getColor(R.color.titlebar_textcolor_normal));
                startCleanLayout.setEnabled(true);
            }
        }
    };

    /**
     * Deletes depth-first, removing the children before the folder itself, because a non-empty
     * folder cannot be deleted. It stops at the first child that fails and returns false. A null
     * file returns false, and a plain file is just deleted. The folder passed in is removed too,
     * not only its contents.
     */
    private static boolean deleteRecursively(File f) {
        if (f != null && f.isDirectory()) {
            String[] children = f.list();
            if (children != null) {
                for (int i = 0;  i < children.length; i++) {
                    boolean success = deleteRecursively(new File(f, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return f != null && f.delete();
    }
    /**
     * Each folder is attempted in turn, and the boolean results are ignored. The XWalk step sits
     * in a try that swallows any exception, so the two cache folders below are still attempted. A
     * null external cache folder falls through to deleteRecursively, which returns false.
     */
    public static void clearCache(Context context) {
        try {
            File file_x = new File(xwalkCachePath);
            if (file_x != null) {
                deleteRecursively(file_x);
            }
        } catch (Exception e) {
        }
        deleteRecursively(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }
    /**
     * Drops any size message still queued so it is not delivered to the label after the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (messageHandler != null){
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
