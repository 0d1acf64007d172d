package com.mivorio.dev753202.app945598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.YouTubeApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class YouTubeServiceTest {
    private static final String API = "https://www.googleapis.com/youtube/v3/";
    private static final String SEARCH = API + "search?part=snippet&q=android&key=demo-key";
    private final Application app = RuntimeEnvironment.getApplication();
    private YouTubeApiStandIn standIn;
    private long channelId;

    @Before
    public void setUp() throws Exception {
        standIn = FeedTestHost.startStandIn(FeedTestHost.DATA);
        channelId = insertChannel("feed");
    }

    private long insertChannel(final String link) {
        ContentValues channel = new ContentValues();
        channel.put("title", link);
        channel.put("link", link);
        return ContentUris.parseId(app.getContentResolver().insert(FeedContract.Channels.contentUri, channel));
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    private void fetch(final String url) {
        Intent intent = new Intent(app, YouTubeService.class);
        intent.putExtra("URL", url);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
        intent.putExtra("NEXT_PAGE", false);
        Robolectric.buildIntentService(YouTubeService.class, intent).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The channel's entries, newest first, as "_id title". */
    private List<String> entries() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(FeedContract.Entries.contentUri, new String[] {"_id", "title"},
                "channel_id = ?", new String[] {Long.toString(channelId)}, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getLong(0) + " " + cursor.getString(1));
            }
        }
        return rows;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (String row : entries()) {
            titles.add(row.substring(row.indexOf(' ') + 1));
        }
        return titles;
    }

    @Test
    public void searchStoresTheMatchingVideosNewestFirstAndRecordsTheRefreshDate() {
        fetch(SEARCH);
        assertEquals(Arrays.asList("Android services and broadcasts", "RecyclerView from scratch",
                "Android layouts in ten minutes"), titles());
        assertNotNull(app.getSharedPreferences("com.mivorio.dev753202.app945598.YouTubeRefreshDates", 0)
                .getString(Long.toString(channelId), null));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.mivorio.dev753202.app945598.intent.action.FEED_STARTING", broadcasts.get(0).getAction());
        assertEquals("com.mivorio.dev753202.app945598.intent.action.FEED_PROCESSED", broadcasts.get(1).getAction());
        assertEquals(SEARCH, broadcasts.get(1).getStringExtra("URL"));
        assertFalse(broadcasts.get(1).getBooleanExtra("STARTING", true));
    }

    @Test
    public void playlistStoresThePlaylistsVideos() {
        fetch(API + "playlistItems?part=snippet&playlistId=PLmivorioMusic3&key=demo-key");
        assertEquals(Arrays.asList("A winter song on guitar", "Three chords for beginners"), titles());
    }

    @Test
    public void channelStoresItsUploadsByUsernameAndById() {
        List<String> uploads = Arrays.asList("Android services and broadcasts", "Content providers explained",
                "RecyclerView from scratch", "Android layouts in ten minutes");
        fetch(API + "channels?part=contentDetails&forUsername=mivoriodemo&key=demo-key");
        assertEquals(uploads, titles());
        channelId = insertChannel("by id");
        fetch(API + "channels?part=contentDetails&id=UCmivorioDemo01&key=demo-key");
        assertEquals(uploads, titles());
    }

    @Test
    public void refetchKeepsEachVideosRowAndTheChannelsRow() {
        fetch(SEARCH);
        List<String> first = entries();
        fetch(SEARCH);
        assertEquals(first, entries());
        assertEquals(channelId, insertChannel("feed"));
    }

    @Test
    public void fetchErrorsAreShownToTheUserAndKeepWhatWasStored() {
        fetch(SEARCH);
        List<String> stored = entries();
        String[][] cases = {
            {API + "search?part=snippet&q=android", "YouTube data error (52)"},
            {API + "search?part=snippet&q=android&key=wrong-key", "YouTube data error (53)"},
            {API + "playlistItems?part=snippet&playlistId=PLnothing&key=demo-key", "YouTube data error (54)"},
            {API + "channels?part=contentDetails&forUsername=nobody&key=demo-key", "YouTube data error (55)"},
        };
        for (String[] errorCase : cases) {
            fetch(errorCase[0]);
            assertEquals(errorCase[0], errorCase[1], ShadowToast.getTextOfLatestToast());
            assertEquals(stored, entries());
        }
    }
}
