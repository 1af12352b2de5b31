package com.tm.uone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.f.a.a.b.flow.SdkConfig;
import com.tm.uone.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

/**
 * The start (README): runs the app as the launcher would. It starts the stand-in server, points the
 * app at it, launches LoadActivity with the MAIN/LAUNCHER intent and follows it into MainActivity;
 * each screen's texts are printed and its picture saved under target/start-*.png. On a first launch
 * the guide shows, and its last page's start button is pressed as a user would.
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
            SdkConfig.setHost(server.host());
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
            Thread.sleep(1000);
            show("3-browser", main);
        } finally {
            TestServer.stop(server);
            SdkConfig.setHost(null);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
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
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
