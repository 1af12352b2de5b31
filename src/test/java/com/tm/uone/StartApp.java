package com.tm.uone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.popwindow.PopWindowManager;
import com.tm.uone.testing.TestServer;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.AnimeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The start (README): runs the app as the launcher would. It starts the stand-in server, points the
 * app at it, gives the device free storage, launches LoadActivity with the MAIN/LAUNCHER intent and follows it into MainActivity;
 * each screen's texts are printed and its picture saved under target/start-*.png. On a first launch
 * the guide shows, and its last page's start button is pressed as a user would. Then the pop-ups
 * that the browser screen starts after the splash show one after the other (target/start-4-popup-*.png),
 * each closed as a user would.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.App.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    static StubServer server;

    /** The app, pointed at the stand-in server before it starts. */
    public static class App extends BrowserApp {
        @Override
        public void onCreate() {
            try {
                server = TestServer.start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // a device has free storage (4 KiB blocks): the hot-update patch and downloads have room
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LoadActivity.class);
            Activity load = Robolectric.buildActivity(LoadActivity.class, launcher).setup().get();
            Intent next = shadowOf(load).getNextStartedActivity();
            if (next == null) {
                show("1-guide", load);
                ViewPager guide = (ViewPager) load.findViewById(R.id.viewpager_loadpage);
                while (guide.getCurrentItem() < guide.getAdapter().getCount() - 1) {
                    guide.setCurrentItem(guide.getCurrentItem() + 1, false);
                }
                show("2-guide-last", load);
                load.findViewById(R.id.tv_welcome).performClick();
                next = shadowOf(load).getNextStartedActivity();
            }
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // the screen's start-up requests (the user's order check among them) are answered
            TestServer.waitFor(() -> !server.received("/pms/is/app/orderCheck").isEmpty());
            if (UserInfo.isOrdered()) {
                // the location stand-in's fix: a province other than the ordered one
                LocationClient.province = "北京".equals(BrowserUtils.getRegionName(OrderCenterPrefs.getRegionCode()))
                        ? "上海市" : "北京市";
            }
            Thread.sleep(1000);
            show("3-browser", main);
            // the pop-ups that follow the splash (PopWindowManager.showPopups): each is printed and
            // saved as it shows, then closed as a user would, so the chain goes on to the next
            for (int n = 1; popup(main, n); n++) {
            }
        } finally {
            TestServer.stop(server);
        }
    }

    /**
     * Waits for the next pop-up: a window of its own (a Dialog or PopupWindow), closed by its close
     * button, or the anime ad falling over the page, watched until it has fallen through. False
     * when none comes within ten seconds.
     */
    private static boolean popup(Activity main, int n) throws Exception {
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.main_contentview).getParent();
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (window.isShown() && ((WindowManager.LayoutParams) window.getLayoutParams()).type
                        != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    show("4-popup-" + n, "pop-up", window);
                    // its close button: the carrier page's cross, a dialog's 关闭 or 我知道了, the
                    // out-of-province notice's 我知道啦
                    for (int id : new int[] {R.id.btn_close, R.id.tv_cancel, R.id.txt_tip_dialog_enter}) {
                        View close = window.findViewById(id);
                        if (close != null && close.isShown()) {
                            close.performClick();
                            return true;
                        }
                    }
                    return false;
                }
            }
            View ad = frame.getChildAt(frame.getChildCount() - 1);
            if (ad instanceof AnimeAdView) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                show("4-popup-" + n, "anime ad over the page", main.getWindow().getDecorView());
                // the user watches it fall; each frame drawn moves it on, till it removes itself
                for (int t = 0; t < 60 && ad.getParent() != null; t++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    ad.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
                }
                return true;
            }
            // the carrier pop-up's page, loaded and waiting for its script to report its size
            Object carrier = field(PopWindowManager.getInstance(), "noticePopup");
            WebView page = carrier == null ? null : (WebView) field(carrier, "webView");
            if (page != null && page.getParent() == null && !shadowOf(page).wasDestroyCalled()) {
                playPage(shadowOf(page));
            }
        }
        return false;
    }

    /**
     * Plays the carrier pop-up page's part, as a renderer would: Robolectric's WebView runs no
     * script, so the start finishes the page's load and answers the app's script (which reports the
     * size of the page's first image) through the JavaScript interface the app registered on that
     * WebView, "handler".
     */
    private static void playPage(ShadowWebView page) throws Exception {
        page.performSuccessfulPageLoadClientCallbacks();
        URL url = new URL(page.getLastLoadedUrl());
        Matcher img = Pattern.compile("<img[^>]* src=\"([^\"]+)\"").matcher(
                new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        if (img.find()) {
            try (InputStream in = new URL(url, img.group(1)).openStream()) {
                BitmapFactory.decodeStream(in, null, size);
            }
        }
        Object handler = page.getJavascriptInterface("handler");
        Method show = handler.getClass().getMethod("show", int.class, int.class);
        show.setAccessible(true);
        show.invoke(handler, size.outHeight, size.outWidth);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void show(String name, Activity activity) throws Exception {
        show(name, activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private static void show(String name, String what, View root) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + what + "):" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof WebView) {
            texts.append(" [page ").append(((WebView) view).getUrl()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
