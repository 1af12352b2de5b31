package com.tm.uone.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.tm.uone.download.DownloadInfo;
import com.tm.uone.download.LoadInfo;
import com.tm.uone.entity.ChannelpageUnit;
import com.tm.uone.entity.MediaPlayerInfo;
import com.tm.uone.entity.MsgInfo;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.entity.NewHomePageUnitRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Each of the app's databases keeps what its callers give it and gives it back.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uoneDbKeepsBookmarksChannelsAndPlayback() {
        BookmarkDao bookmarks = BookmarkDao.getInstance(context);
        bookmarks.addBookmark("http://news.example.com/", "新闻");
        assertTrue(bookmarks.hasBookmark("http://news.example.com/"));
        assertEquals("新闻", bookmarks.getBookmarks(true).get(0).getTitle());

        ChannelpageUnit channel = new ChannelpageUnit();
        channel.setCode("top");
        channel.setName("头条");
        channel.setUrl("http://news.example.com/top");
        ChannelDao.getInstance().replaceChannels(Arrays.asList(channel));
        assertEquals("http://news.example.com/top", ChannelDao.getInstance().getChannels().get(0).getUrl());

        MediaPlayerInfo video = new MediaPlayerInfo();
        video.setWebUrl("http://video.example.com/1");
        video.setMediaUrl("http://video.example.com/1.mp4");
        MediaPlayerDao.getInstance().insert(video);
        MediaPlayerDao.getInstance().updateProgress("http://video.example.com/1", 42000, 2);
        assertEquals(42000, MediaPlayerDao.getInstance().getCurrentPoint("http://video.example.com/1"));
        assertEquals(2, MediaPlayerDao.getInstance().getCurrentPart("http://video.example.com/1"));
    }

    @Test
    public void bookmarksOfTheOldFileMoveInPastALineThatDoesNotRead() throws Exception {
        java.nio.file.Files.write(new java.io.File(context.getFilesDir(), "bookmarks.dat").toPath(), Arrays.asList(
                "{\"title\":\"A\",\"url\":\"http://a.example.com/\",\"time\":1}",
                "{\"title\":\"broken\"",
                "{\"title\":\"B\",\"url\":\"http://b.example.com/\",\"time\":2}"));
        java.lang.reflect.Field instance = BookmarkDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BookmarkDao bookmarks = BookmarkDao.getInstance(context);
        assertTrue(bookmarks.hasBookmark("http://a.example.com/"));
        assertTrue(bookmarks.hasBookmark("http://b.example.com/"));
        // the database outlives the test, so later tests find only their own bookmarks
        bookmarks.removeBookmarks(Arrays.asList("http://a.example.com/", "http://b.example.com/"));
    }

    @Test
    public void customHotAppsKeepTheUsersEntriesInOrder() {
        CustomHotAppStore store = CustomHotAppStore.getInstance(context);
        NewHomePageUnit unit = new NewHomePageUnit();
        unit.setCode("game");
        unit.setName("游戏");
        unit.setLinkUrl("http://game.example.com/");
        unit.setImgUrl("homepage/game.png");
        assertTrue(store.insertHomepageUnit(unit));
        assertFalse(store.insertHomepageUnit(unit));
        assertTrue(store.insertCustomApp("http://a.example.com/", "甲站", "http://a.example.com/"));
        assertEquals(2, store.getCount());
        assertTrue(store.isDataChanged());

        // the grid saves the user's entries as it shows them (recommends and the add cell are not
        // kept), renamed and reordered
        List<NewHomePageUnitRecord> grid = store.getRecords(1000);
        NewHomePageUnitRecord recommend = new NewHomePageUnitRecord();
        recommend.setCode("news");
        recommend.setItemStatus(1000);
        grid.get(1).setName("甲");
        store.replaceAllRecords(Arrays.asList(grid.get(1), recommend, grid.get(0)));
        List<NewHomePageUnitRecord> saved = store.getRecords(1000);
        assertEquals(2, saved.size());
        assertEquals("甲", saved.get(0).getName());
        assertEquals("http://a.example.com/", saved.get(0).getLinkUrl());
        assertEquals("homepage/game.png", saved.get(1).getImgUrl());
        assertEquals("http://game.example.com/", store.getAllApps().get(1).getWebURL());
        store.deleteByName("game");
        assertFalse(store.existsByName("game"));
    }

    @Test
    public void messagesAreKeptOnceAndCountedUntilRead() {
        MessageDatabase db = MessageDatabase.getInstance();
        MsgInfo old = message(7, 1000L);
        MsgInfo fresh = message(9, 2000L);
        db.insertMessages(Arrays.asList(old, fresh));
        assertEquals(2, db.countUnread());
        assertEquals("9;7", db.getMessageIds());
        db.updateStatus(9, 1);
        assertEquals(1, db.countUnread());
        assertEquals("标题9", db.queryMessages().get(0).getTitle());
    }

    private static MsgInfo message(long id, long time) {
        MsgInfo info = new MsgInfo();
        info.setId(id);
        info.setTitle("标题" + id);
        info.setContent("<p>" + id + "</p>");
        info.setSummary("摘要");
        info.setCreateTime(time);
        return info;
    }

    @Test
    public void downloadDbKeepsFilesAndTheirSegments() {
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        String url = "http://dl.example.com/a.apk";
        db.insertLoadInfo(new LoadInfo(1000, 0, 1, "/sdcard/a.apk", url, "", 3, "a.apk", "", 0, ""));
        db.insertDownloadInfos(Arrays.asList(new DownloadInfo(0, 0, 499, 0, url), new DownloadInfo(1, 500, 999, 0, url)));
        db.updateCompleteSizes(new long[] {200, 300}, 500, url);
        assertTrue(db.hasLoadInfo(url));
        LoadInfo info = db.getFullLoadInfoByUrl(url);
        assertEquals(500, info.getComplete());
        assertEquals("a.apk", info.getTitle());
        List<DownloadInfo> segments = db.getDownloadInfos(url);
        assertEquals(300, segments.get(1).getCompleteSize());
        db.deleteByUrl(url);
        assertFalse(db.hasLoadInfo(url));
    }

    @Test
    public void historyKeepsTheLatestVisitOfEachPage() {
        HistoryDatabaseHelper history = HistoryDatabaseHelper.getInstance();
        history.addHistory("http://news.example.com/", "新闻");
        history.addHistory("http://news.example.com/", "新闻首页");
        history.addHistory("http://video.example.com/", "视频");
        history.deleteByUrl("http://video.example.com/");
        Cursor cursor = history.getReadableDatabase().query(HistoryDatabaseHelper.TABLE_HISTORY, null, null, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("新闻首页", cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.COLUMN_TITLE)));
        cursor.close();
    }

    @Test
    public void mobileDbIsCopiedFromTheAppAndLooksUpNumbers() {
        PhoneDatabase phones = new PhoneDatabase();
        phones.dbDirPath = context.getCacheDir().getAbsolutePath();
        phones.openDatabase(context);
        assertTrue(phones.existsPhoneNumber("1381234"));
        assertTrue(phones.existsPhone("1300000", "110000", "01"));
        assertFalse(phones.existsPhone("1300000", "310000", "01"));
        assertFalse(phones.existsPhoneNumber("1999999"));
    }
}
