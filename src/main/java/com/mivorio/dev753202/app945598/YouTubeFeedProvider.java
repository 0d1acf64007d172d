/*
 * Stores channels and their video entries in SQLite and serves them through content URIs under one
 * authority. A UriMatcher maps each URI to its table; query reads, insert creates or reuses a row,
 * and update changes rows by selection. Insert and update notify the URI, so cursors from query,
 * which watch it, reload. Delete is refused and no MIME type is given.
 */
package com.mivorio.dev753202.app945598;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The provider of FeedContract's URIs: channels and their entries, on SQLite.
 */
public final class YouTubeFeedProvider extends ContentProvider {
    private static final String AUTHORITY = "com.mivorio.dev753202.app945598.provider.YouTubeFeed";
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, "channels", CHANNELS);
        // The # wildcard matches only digits, so channels/12 is CHANNEL_ID while channels/abc
        // matches nothing and table throws.
        matcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        matcher.addURI(AUTHORITY, "entries", ENTRIES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Schema version 1; the tables are made on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        helper = new SQLiteOpenHelper(getContext(), "youtube_feed.db", null, 1) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " link TEXT UNIQUE, last_update TEXT)");
                // The unique pair stores a video once per channel; insert looks that pair up
                // before inserting.
                db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " video_id TEXT, title TEXT, description TEXT, pubdate TEXT, thumb TEXT, last_update TEXT,"
                        + " UNIQUE (channel_id, video_id))");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            }
        };
        return true;
    }

    private static String table(final Uri uri) {
        switch (matcher.match(uri)) {
            case CHANNELS:
            case CHANNEL_ID:
                return "channels";
            case ENTRIES:
                return "entries";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, String selection, String[] selectionArgs, final String sortOrder) {
        String table = table(uri);
        // A channel URI replaces the caller's selection with its own id, so channels/7 queries _id
        // = 7.
        if (matcher.match(uri) == CHANNEL_ID) {
            selection = "_id = ?";
            selectionArgs = new String[] {uri.getLastPathSegment()};
        }
        // Entries default to newest publication first; channels keep the database's order unless a
        // sort is given.
        String order = sortOrder == null && table.equals("entries") ? "pubdate DESC" : sortOrder;
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, order);
        // Watching the requested URI lets a notifyChange on it from insert or update reload this
        // cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * A channel whose link is stored, or an entry whose video its channel holds, keeps its row:
     * the entry is updated in place and the row's URI is returned.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(uri);
        long id;
        if (table.equals("channels")) {
            // Channels are matched by their unique link; a found channel is returned as it is, and
            // its new values are not written.
            id = findId(db, "SELECT _id FROM channels WHERE link = ?", values.getAsString("link"));
        } else {
            // Every entry write stamps last_update with the current UTC time text, whether it
            // updates or inserts.
            values.put("last_update", TimestampUtils.currentTimestamp());
            id = findId(db, "SELECT _id FROM entries WHERE channel_id = ? AND video_id = ?",
                    values.getAsString("channel_id"), values.getAsString("video_id"));
            // A stored (channel_id, video_id) pair is overwritten in place, so a refetched entry
            // keeps its _id.
            if (id >= 0) {
                db.update(table, values, "_id = ?", new String[] {Long.toString(id)});
            }
        }
        // -1 from findId means no row matched; insertOrThrow throws rather than returning -1 when
        // the insert fails.
        if (id < 0) {
            id = db.insertOrThrow(table, null, values);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static long findId(final SQLiteDatabase db, final String sql, final String... args) {
        try (Cursor cursor = db.rawQuery(sql, args)) {
            // Returns the first column of the first row, or -1 when nothing matches; the cursor is
            // closed either way.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // A null selection updates every row of the matched table, for example all channels.
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("Nothing deletes feed rows");
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }
}
