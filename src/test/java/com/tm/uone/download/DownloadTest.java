package com.tm.uone.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;
import com.tm.uone.util.UoneConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Downloads as the user starts them: from a page's download callback (the Crosswalk stand-in hands
 * the page's download to DownloadHandler) or a link the browser hands to DownloadListener, through
 * the consent screen, the download service and its engine, to files on disk; and the downloads
 * screen. The files are served on 127.0.0.1 by this test: plain, ranged (held halfway until the test
 * lets it go on) and an m3u8 playlist with its segments.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final int HALF = 40960;
    private final Application app = RuntimeEnvironment.getApplication();
    private final CountDownLatch gate = new CountDownLatch(1);
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private HttpServer server;
    private String base;
    private Activity page;
    private ServiceController<AppDownloadService> service;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's folders were fixed when UoneConstants was first loaded, in the run's first test.
        ShadowEnvironment.setExternalStorageDirectory(new File(UoneConstants.DOWNLOAD_DIR_PATH).getParentFile().toPath());
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // The download database is one instance for the whole run; each test starts with no downloads.
        DownloadDatabase.getInstance(app).openDatabase().delete("load_info", null, null);
        DownloadDatabase.getInstance(app).openDatabase().delete("download_info", null, null);
        files.put("/plain/report.pdf", bytes(150000, 1));
        files.put("/plain/app.apk", bytes(150000, 7));
        files.put("/ranged/archive.zip", bytes(300000, 2));
        for (int i = 0; i < 3; i++) {
            files.put("/video/seg" + i + ".ts", bytes(20000 + i, 3 + i));
        }
        files.put("/video/movie.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXTINF:10,\nseg1.ts\n"
                + "#EXTINF:10,\nseg2.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        service = Robolectric.buildService(AppDownloadService.class).create();
        // The browser screen starts the service with type 0 when it opens.
        app.startService(new Intent(app, AppDownloadService.class).putExtra("type", 0));
        deliverCommands();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pageDownloadAsksConsentOnceAndSavesTheWholeFile() throws Exception {
        OrderCenterPrefs.setHasDownload(0);
        OrderCenterPrefs.setUserStatus(UserInfo.UserType.USER_UNORDERED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        String url = base + "/plain/report.pdf";
        new DownloadHandler(page).onDownloadStart(url, "UA", null, "application/pdf", 150000);
        click(R.id.tv_commit);
        // On mobile data an unordered user is asked once more before the download starts.
        click(R.id.tv_goon);
        Intent statement = shadowOf(page).getNextStartedActivity();
        assertEquals(StatementActivity.class.getName(), statement.getComponent().getClassName());
        Activity consent = Robolectric.buildActivity(StatementActivity.class, statement).setup().get();
        consent.findViewById(R.id.tv_download_check).performClick();
        assertEquals(1, OrderCenterPrefs.getHasDownload());
        // The started-download dialog leads to the downloads screen and closes the statement.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadManagementActivity.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        assertTrue(consent.isFinishing());

        LoadInfo info = waitForState(url, DownloadState.INSTALL);
        assertEquals("report.pdf", info.getTitle());
        assertEquals(150000, info.getComplete());
        assertArrayEquals(files.get("/plain/report.pdf"), Files.readAllBytes(new File(info.getLocalFile()).toPath()));
        // The server takes no ranges, so the file came in one piece.
        assertEquals(1, DownloadDatabase.getInstance(app).getDownloadInfos(url).size());
    }

    @Test
    public void downloadsScreenListsPausesResumesOpensAndDeletes() throws Exception {
        String url = base + "/ranged/archive.zip";
        DownloadManagementActivity screen = startHeldDownload(url);
        ListView list = screen.findViewById(R.id.download_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("archive.zip", ((TextView) row.findViewById(R.id.download_title)).getText().toString());
        // Once the speed is measured the row shows done/total and the speed.
        waitFor(() -> "120.0KB/293.0KB".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_total_size)).getText().toString()));
        assertTrue(((TextView) list.getAdapter().getView(0, row, list).findViewById(R.id.tv_speed)).getText().toString().endsWith("KB/S"));
        row.findViewById(R.id.btn_action).performClick();
        waitForPauseSaved(url);
        row = list.getAdapter().getView(0, row, list);
        assertEquals("已暂停", ((TextView) row.findViewById(R.id.tv_speed)).getText().toString());

        row.findViewById(R.id.btn_action).performClick();
        LoadInfo done = waitForState(url, DownloadState.INSTALL);
        File file = new File(done.getLocalFile());
        assertArrayEquals(files.get("/ranged/archive.zip"), Files.readAllBytes(file.toPath()));
        row = list.getAdapter().getView(0, row, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_total_size)).getText().toString().startsWith("293.0KB | "));

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/zip", open.getType());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        click(R.id.tv_commit);
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());

        screen.findViewById(R.id.download_statement).performClick();
        assertEquals(StatementActivity.MODE_VIEW, shadowOf(screen).getNextStartedActivity().getIntExtra("state", -1));
    }

    @Test
    public void movingToMobileDataPausesDownloadsUntilTheUserGoesOn() throws Exception {
        String url = base + "/ranged/archive.zip";
        startHeldDownload(url);
        OrderCenterPrefs.setUserStatus(UserInfo.UserType.USER_UNORDERED);
        // The browser's network receiver sends type 9 when the device moves onto mobile data.
        app.startService(new Intent(app, AppDownloadService.class).putExtra("type", 9).putExtra("isNeedTip", true));
        deliverCommands();
        waitForPauseSaved(url);

        click(R.id.tv_goon);
        assertArrayEquals(files.get("/ranged/archive.zip"),
                Files.readAllBytes(new File(waitForState(url, DownloadState.INSTALL).getLocalFile()).toPath()));
    }

    @Test
    public void aDownloadStoppedWhenTheBrowserClosesResumesAfterRestart() throws Exception {
        String url = base + "/ranged/archive.zip";
        startHeldDownload(url);
        File orphan = new File(UoneConstants.UONE_DOWNLOAD_DIR, "left.zip.tmp");
        orphan.createNewFile();
        // The browser screen sends type 10 as it closes: downloads stop, leftovers are cleaned up.
        app.startService(new Intent(app, AppDownloadService.class).putExtra("type", 10));
        deliverCommands();
        waitForPauseSaved(url);
        assertFalse(orphan.exists());
        LoadInfo paused = DownloadDatabase.getInstance(app).getFullLoadInfoByUrl(url);
        assertTrue(new File(paused.getLocalFile()).exists());

        service = Robolectric.buildService(AppDownloadService.class).create();
        app.startService(new Intent(app, AppDownloadService.class).putExtra("type", 0));
        deliverCommands();
        ListView list = openDownloadsScreen().findViewById(R.id.download_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已暂停", ((TextView) row.findViewById(R.id.tv_speed)).getText().toString());
        row.findViewById(R.id.btn_action).performClick();
        assertArrayEquals(files.get("/ranged/archive.zip"),
                Files.readAllBytes(new File(waitForState(url, DownloadState.INSTALL).getLocalFile()).toPath()));
    }

    @Test
    public void apkLinksNeedTheDownloadListAndAKnownFileIsAskedAgain() throws Exception {
        OrderCenterPrefs.setHasDownload(1);
        String url = base + "/plain/app.apk";
        new DownloadHandler(page).onDownloadStart(url, "UA", null, "application/vnd.android.package-archive", 150000);
        assertEquals(app.getString(R.string.download_restriction), latestToast());

        AppPreferences.putBoolean("download_list_is_open", true, app);
        new DownloadHandler(page).onDownloadStart(url, "UA", null, "application/vnd.android.package-archive", 150000);
        click(R.id.tv_commit);
        assertEquals(app.getString(R.string.download_pending), latestToast());
        File file = new File(waitForState(url, DownloadState.INSTALL).getLocalFile());
        assertEquals(DownloadTask.TYPE_APK, DownloadDatabase.getInstance(app).getFullLoadInfoByUrl(url).getType());

        file.delete();
        DownloadListener.startDownload(page, url);
        assertEquals(app.getString(R.string.dialog_download_exist),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_description)).getText().toString());
        click(R.id.tv_commit);
        waitFor(file::exists);
    }

    @Test
    public void m3u8VideoDownloadsItsSegmentsAndALocalPlaylist() throws Exception {
        OrderCenterPrefs.setHasDownload(1);
        String url = base + "/video/movie.m3u8";
        new DownloadHandler(page).onDownloadStart(url, "UA", null, "", 100);
        click(R.id.tv_commit);

        LoadInfo info = waitForState(url, DownloadState.INSTALL);
        assertEquals(DownloadTask.TYPE_M3U8, info.getType());
        File playlist = new File(info.getLocalFile());
        assertEquals("movie.m3u8", playlist.getName());
        String text = new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("\n0.ts\n") && text.contains("\n2.ts\n") && text.endsWith("#EXT-X-ENDLIST"));
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(files.get("/video/seg" + i + ".ts"),
                    Files.readAllBytes(new File(playlist.getParentFile(), i + ".ts").toPath()));
        }
        assertEquals(60003, info.getComplete());
    }

    @Test
    public void aPictureFromThePageMenuIsSavedToTheGallery() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        files.put("/img/photo.png", png.toByteArray());
        File gallery = new File(UoneConstants.DOWNLOAD_DIR_PATH);
        int before = gallery.exists() ? gallery.list().length : 0;
        DownloadListener.saveImage(app, base + "/img/photo.png");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.save_image_success), latestToast());
        assertEquals(before + 1, gallery.list().length);
    }

    @Test
    public void fileTypesComeFromTheNameBeforeTheMimeType() {
        assertEquals(DownloadTask.TYPE_APK, DownloadTask.detectType("text/html", "a.apk"));
        assertEquals(DownloadTask.TYPE_M3U8, DownloadTask.detectType("application/vnd.apple.mpegurl", "v.m3u8"));
        assertEquals(DownloadTask.TYPE_TS, DownloadTask.detectType("video/mp2ts", "0.ts"));
        assertEquals(DownloadTask.TYPE_VIDEO, DownloadTask.detectType("video/mp4", "v.mp4"));
        assertEquals(DownloadTask.TYPE_ARCHIVE, DownloadTask.detectType("", "a.zip"));
        assertEquals(DownloadTask.TYPE_OTHER, DownloadTask.detectType("", "a.pdf"));
    }

    @Test
    public void downloadsCutOffByAnEndedProcessComeBackPaused() {
        DownloadDatabase db = DownloadDatabase.getInstance(app);
        db.insertLoadInfo(new LoadInfo(100, 40, DownloadState.DOWNLOADING, "/x/a.tmp", "http://h/a", "", 0, "a", "", 0, null));
        db.insertLoadInfo(new LoadInfo(100, 100, DownloadState.INSTALL, "/x/b", "http://h/b", "", 0, "b", "", 0, null));
        DownloadListener manager = new DownloadListener(app);
        assertEquals(DownloadState.PAUSED, manager.getTask("http://h/a").getLoadInfo().getState());
        assertEquals(DownloadState.PAUSED, db.getFullLoadInfoByUrl("http://h/a").getState());
        assertEquals(DownloadState.INSTALL, manager.getTask("http://h/b").getLoadInfo().getState());
        manager.release();
    }

    /**
     * Starts the ranged download from a link and opens the downloads screen; returns once each of
     * the three ranges has its first HALF bytes and the server holds the rest.
     */
    private DownloadManagementActivity startHeldDownload(String url) throws InterruptedException {
        OrderCenterPrefs.setHasDownload(1);
        DownloadListener.startDownload(page, url);
        click(R.id.tv_commit);
        waitFor(() -> DownloadDatabase.getInstance(app).hasLoadInfo(url));
        DownloadManagementActivity screen = openDownloadsScreen();
        DownloadTask task = (DownloadTask) ((ListView) screen.findViewById(R.id.download_list)).getAdapter().getItem(0);
        waitFor(() -> task.getLoadInfo().getComplete() == 3 * HALF);
        return screen;
    }

    /** Lets the server go on and waits until every range has stopped and stored its progress. */
    private void waitForPauseSaved(String url) throws InterruptedException {
        gate.countDown();
        waitFor(() -> {
            int saved = 0;
            for (DownloadInfo segment : DownloadDatabase.getInstance(app).getDownloadInfos(url)) {
                saved += segment.getCompleteSize();
            }
            LoadInfo info = DownloadDatabase.getInstance(app).getLoadInfoByUrl(url);
            return saved == 3 * HALF && info.getState() == DownloadState.PAUSED && info.getComplete() == 3 * HALF
                    && !rangesRunning();
        });
    }

    /**
     * Whether a range's thread is still on the download pool. Progress saved every ten reads can match
     * the held HALF before the pause, so a range still waiting on the server would go on after a resume.
     */
    private static boolean rangesRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("SegmentedDownloadTask$SegmentDownloadThread")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    private DownloadManagementActivity openDownloadsScreen() {
        Intent intent = new Intent(app, DownloadManagementActivity.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppDownloadService.class),
                new ComponentName(app, AppDownloadService.class), service.get().onBind(intent));
        DownloadManagementActivity screen = Robolectric.buildActivity(DownloadManagementActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands what the app sent to the download service, as the system would. */
    private void deliverCommands() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        TestServer.waitFor(() -> {
            deliverCommands();
            return done.getAsBoolean();
        });
    }

    /** Waits for a download's state; a finished one also for its file under its own name, as the app leaves it. */
    private LoadInfo waitForState(String url, int state) throws InterruptedException {
        waitFor(() -> {
            LoadInfo info = DownloadDatabase.getInstance(app).getLoadInfoByUrl(url);
            return info != null && info.getState() == state
                    && (state != DownloadState.INSTALL || !info.getLocalFile().endsWith(".tmp"));
        });
        return DownloadDatabase.getInstance(app).getFullLoadInfoByUrl(url);
    }

    private static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    /**
     * Serves the files. The ranged one honours Range, and until the gate opens each answer stops
     * after HALF bytes.
     */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] data = files.get(path);
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        boolean ranged = path.startsWith("/ranged/");
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (ranged) {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        }
        if (ranged && range != null) {
            String[] ends = range.substring("bytes=".length()).split("-");
            from = Integer.parseInt(ends[0]);
            to = Math.min(to, Integer.parseInt(ends[1]));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(ranged && range != null ? 206 : 200, to - from + 1);
            int held = ranged ? Math.min(HALF, to + 1 - from) : 0;
            if (ranged) {
                out.write(data, from, held);
                out.flush();
                gate.await(20, TimeUnit.SECONDS);
            }
            out.write(data, from + held, to + 1 - from - held);
        } catch (IOException | InterruptedException e) {
            // the app stopped reading: a pause, or the size probe
        }
    }
}
