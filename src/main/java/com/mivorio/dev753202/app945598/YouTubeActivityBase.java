/*
 * Base activity that lists the videos of one feed URL, given by the subclass, through a cursor
 * loader over the feed entries of one channel row. onCreate and onResume call updateFeed, which
 * inserts the channel row, reads its id, decides whether a refresh is due, registers a response
 * receiver and starts YouTubeService. Broadcasts are matched against feedUrl: the start receiver
 * expands the refresh action view, and the response receiver collapses it, writes the new
 * last_update and unregisters itself. onPause unregisters both receivers and stops the service, so
 * a running refresh ends when the activity pauses.
 */
package com.mivorio.dev753202.app945598;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

public abstract class YouTubeActivityBase extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks {
    /**
     * Set by onCreate from getFeedUrl; both receivers compare broadcast URLs against it.
     */
    private String feedUrl;
    /**
     * Kept registered from onCreate or onResume until onPause.
     */
    private YouTubeStartReceiver startReceiver;
    /**
     * Non-null while a refresh is running; updateFeed does nothing while it is set.
     */
    private YouTubeResponseReceiver responseReceiver;
    private MenuItem refreshItem;
    /**
     * Remembers a showRefreshItem call made before the menu existed, so onCreateOptionsMenu can
     * expand the item later.
     */
    private boolean refreshPending;
    /**
     * Stays -1 until updateFeed reads the channel row; the loader uses it as its selection
     * argument.
     */
    private long channelId = -1;
    /**
     * Position of this class in the activity_000_classes array, or -1 when the class is not
     * listed.
     */
    int activityIndex = -1;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only loader id 1 is started, and its cursor becomes the list's data.
        switch (loader.getId()) {
            case 1:
                swapCursor((Cursor) data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedUrl = getFeedUrl();

        // Get the activity index from the list of activity classes
        if (activityIndex == -1) {
            String[] activityClasses = getResources().getStringArray(R.array.activity_000_classes);
            String selfName = getClass().getName();
            int i = 0;
            int n = -1;
            String classPrefix = getPackageName() + ".";
            for (String cls : activityClasses) {
                if (selfName.equals(classPrefix + cls)) {
                    n = i;
                    break;
                }
                i++;
            }
            activityIndex = n;
        }

        registerStartReceiver();
        // updateFeed runs before initLoader so that channelId is set when onCreateLoader builds
        // its selection; with -1 the query matches no channel.
        updateFeed(false, false);

        // Same empty-URL guard as updateFeed, so no loader runs for an activity without a feed.
        if (feedUrl != null && !feedUrl.equals("")) {
            getSupportLoaderManager().initLoader(1, null, this);
        }

        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String[] projection = new String[] {
                "_id",
                "title",
                "video_id",
                "description",
                "pubdate",
                "thumb"
        };

        String cId = Long.toString(channelId);
        String selection = "channel_id = ?";
        String[] selectionArgs = new String[]{cId};

        String channelRefreshDate = null;
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev753202.app945598.YouTubeRefreshDates", MODE_PRIVATE);
        if (settings != null) {
            channelRefreshDate = settings.getString(cId, null);
        }
        // A refresh date stored under this channel id in the YouTubeRefreshDates preferences
        // limits the list to entries with last_update at or after it.
        if (channelRefreshDate != null) {
            selection += " AND last_update >= ?";
            selectionArgs = new String[] {cId, channelRefreshDate};
        }
        // Initialize a loader
        return new CursorLoader(this, FeedContract.Entries.contentUri, projection, selection, selectionArgs, null);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        swapCursor(null);
    }

    /**
     * Clearing the field lets the next updateFeed start a new refresh.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    private void registerStartReceiver() {
        // The null check stops a second registration, since onCreate and onResume both call this.
        if (startReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev753202.app945598.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new YouTubeStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    public final void refresh() {
        updateFeed(true, false);
    }

    /**
     * forceUpdate skips the five-minute check and onRefreshStarted; nextPageOnly is only passed on
     * to the service as NEXT_PAGE.
     */
    public final void updateFeed(boolean forceUpdate, boolean nextPageOnly) {
        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            ContentResolver contentResolver = getContentResolver();
            boolean doUpdate = false;
            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            // The insert's returned URI is queried and its id parsed, so channelId comes from that
            // row.
            Uri entry = contentResolver.insert(FeedContract.Channels.contentUri, values);
            String lastRefreshDate = TimestampUtils.currentTimestamp();
            Cursor cursor = contentResolver.query(entry, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                channelId = ContentUris.parseId(entry);
                // Unless forced, update only when more than 5 minutes have passed since the channel was last updated.
                if (!forceUpdate) {
                    String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                    if (lastUpdate == null || lastUpdate.equals("")) {
                        doUpdate = true;
                    } else {
                        Date channelLastUpdateDate = TimestampUtils.parseTimestamp(lastUpdate);
                        if (channelLastUpdateDate != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(channelLastUpdateDate);
                            calendar.add(Calendar.MINUTE, 5);
                            Date channelNextUpdateDate = calendar.getTime();
                            Date now = TimestampUtils.parseTimestamp(lastRefreshDate);
                            doUpdate = (channelNextUpdateDate != null && now != null) ? channelNextUpdateDate.compareTo(now) < 0 : true;
                        } else {
                            doUpdate = true;
                        }
                    }
                } else {
                    doUpdate = true;
                }

                cursor.close();
            }

            if (doUpdate) {
                // A forced refresh from the menu or refresh() does not call onRefreshStarted.
                if (!forceUpdate) {
                    onRefreshStarted();
                }

                IntentFilter filter = new IntentFilter("com.mivorio.dev753202.app945598.intent.action.FEED_PROCESSED");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                responseReceiver = new YouTubeResponseReceiver();
                registerReceiver(responseReceiver, filter);
                ContentValues updateCV = new ContentValues();
                // Clearing last_update before the service starts means an interrupted refresh is
                // retried by the next updateFeed, which treats an empty value as due.
                updateCV.put("last_update", "");
                contentResolver.update(FeedContract.Channels.contentUri, updateCV, "_id=?", new String[] {""+channelId});

                Intent svc = new Intent(this, YouTubeService.class);
                svc.putExtra("URL", feedUrl);
                svc.putExtra("CHANNEL_ID", channelId);
                svc.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
                svc.putExtra("NEXT_PAGE", nextPageOnly);

                startService(svc);
            } else {
                unregisterResponseReceiver();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feed, menu);
        // The item may arrive after a refresh has started, so a pending expand is applied here.
        refreshItem = menu.findItem(R.id.refresh);
        if (refreshPending) {
            showRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Ignores the five-minute rule, but does nothing while a refresh is already
                // running.
                updateFeed(true, false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause removed the start receiver and the response receiver, so both are set up again
        // here.
        registerStartReceiver();
        updateFeed(false, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Tears down the receivers and stops the service so no broadcast reaches a paused
        // activity.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        unregisterResponseReceiver();
        hideRefreshItem();
        Intent updateIntent = new Intent(this, YouTubeService.class);
        stopService(updateIntent);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    protected final void showRefreshItem() {
        // Without a menu the request is stored in refreshPending instead of lost.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    protected final void hideRefreshItem() {
        // onFeedStopped is called and any stored expand is dropped even when there is no menu
        // item.
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        onFeedStopped();
        refreshPending = false;
    }

    public class YouTubeStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String updatingFeedUrl = intent.getStringExtra("URL");
            // Ignores broadcasts for other feed URLs.
            if (updatingFeedUrl != null && updatingFeedUrl.equals(feedUrl)) {
                showRefreshItem();
            }
        }
    }

    public class YouTubeResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String updatedFeedUrl = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);
            final String action = intent.getAction();

            if (action.equals("com.mivorio.dev753202.app945598.intent.action.FEED_STARTING")) {
                showRefreshItem();
            } else {
                // Check the feed URL to make sure that we're getting a response to our request
                if (updatedFeedUrl != null && updatedFeedUrl.equals(feedUrl)) {
                    if (starting) {
                        showRefreshItem();
                    } else {
                        hideRefreshItem();
                        unregisterResponseReceiver();
                        String lastUpdate = TimestampUtils.currentTimestamp();
                        ContentResolver contentResolver = getContentResolver();
                        ContentValues cv = new ContentValues();
                        cv.put("last_update", lastUpdate);
                        contentResolver.update(FeedContract.Channels.contentUri, cv, "_id=?", new String[] {""+channelId});
                    }
                }
            }
        }
    }

    /**
     * A null or empty URL turns off both refreshing and loading.
     */
    protected abstract String getFeedUrl();
    /**
     * Called from hideRefreshItem each time a refresh ends or the activity pauses.
     */
    protected abstract void onFeedStopped();
    /**
     * Called only when updateFeed starts a refresh without forceUpdate.
     */
    protected abstract void onRefreshStarted();
}
