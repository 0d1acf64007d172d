/*
 * Drives MainActivity under Robolectric against the server FeedTestHost starts, checking what a
 * user sees: row order and texts, thumbnail and ad banner, paging, refresh progress, when start
 * and resume fetch, and what a tap or long press opens. Each test gets a fresh server from
 * @Before, which @After stops. launchAndFetch waits for three rows, and setLastUpdate rewrites
 * every channel's last_update through the content provider to force or skip the next fetch.
 */
package com.mivorio.dev753202.app945598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.YouTubeApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private YouTubeApiStandIn standIn;
    private ActivityController<MainActivity> controller;
    private RecyclerView list;

    @Before
    public void startStandIn() throws Exception {
        standIn = FeedTestHost.startStandIn(FeedTestHost.DATA);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    private MainActivity launchAndFetch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Launch must start exactly one service, the first fetch.
        assertEquals(1, FeedTestHost.runStartedServices());
        list = controller.get().findViewById(R.id.feedList);
        // Waits for the three rows the DATA feed gives.
        FeedTestHost.idleUntil(() -> list.getChildCount() == 3);
        return controller.get();
    }

    private void setLastUpdate(final String lastUpdate) {
        ContentValues values = new ContentValues();
        values.put("last_update", lastUpdate);
        // A null selection rewrites every channel row, and the provider's update notifies the URI.
        app.getContentResolver().update(FeedContract.Channels.contentUri, values, null, null);
    }

    private View row(final int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out view, so
        // tests ask only for the three shown rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(final View row, final int id) {
        TextView view = row.findViewById(id);
        // Returns null for a hidden view, so a test can assert that an empty description was
        // hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void launchShowsTheFeedNewestFirstWithAnAdBanner() throws Exception {
        MainActivity activity = launchAndFetch();

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(text(row(i), R.id.title));
        }
        // Newest first, which the provider's default pubdate DESC order gives.
        assertEquals(Arrays.asList("Android services and broadcasts", "RecyclerView from scratch",
                "Android layouts in ten minutes"), titles);
        // The first video has no description, so its view is hidden.
        assertEquals(null, text(row(0), R.id.description));
        assertEquals("Lists on Android that stay smooth with thousands of rows.", text(row(1), R.id.description));
        // The date text is set only when the item has a publication date.
        assertFalse(text(row(1), R.id.date).isEmpty());
        ImageView thumbnail = row(0).findViewById(R.id.thumbnail);
        // Glide loads the thumbnail asynchronously, so the test idles until a drawable arrives.
        FeedTestHost.idleUntil(() -> thumbnail.getDrawable() != null);

        LinearLayout adLayout = activity.findViewById(R.id.contentAdLayout);
        // The first child must be an AdView, as AdHelper.loadAd adds one.
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, adLayout.getChildAt(0).getVisibility());
    }

    @Test
    public void nextPageAddsTheFollowingVideosFromTheStoredPageToken() throws Exception {
        // This test swaps the shared server for one fed 55 videos from a temporary directory.
        standIn.stop();
        Path dir = Files.createTempDirectory("feed");
        StringBuilder data = new StringBuilder("key\tdemo-key\n");
        for (int i = 10; i < 65; i++) {
            // Writes one tab-separated line per video, vid10 to vid64, each with its own minute so
            // their publication times differ.
            data.append("video\tvid").append(i).append("\tPL1\t2024-01-01T00:").append(i).append(":00Z\tAndroid lesson ")
                    .append(i).append("\tPart ").append(i).append('\n');
        }
        Files.write(dir.resolve("data.tsv"), data.toString().getBytes("UTF-8"));
        // The new data directory gets the same thumbnail.png that sits beside DATA.
        Files.copy(FeedTestHost.DATA.resolveSibling("thumbnail.png"), dir.resolve("thumbnail.png"));
        standIn = FeedTestHost.startStandIn(dir.resolve("data.tsv"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        FeedTestHost.runStartedServices();
        list = controller.get().findViewById(R.id.feedList);
        // The first page holds 50 of the 55 videos.
        FeedTestHost.idleUntil(() -> list.getAdapter().getItemCount() == 50);

        setLastUpdate("");
        controller.get().updateFeed(false, true);
        // One more service run takes the count from 50 to 55, the five videos left.
        assertEquals(1, FeedTestHost.runStartedServices());
        FeedTestHost.idleUntil(() -> list.getAdapter().getItemCount() == 55);
    }

    @Test
    public void refreshFetchesWithinFiveMinutesAndShowsProgressWhileItRuns() throws Exception {
        MainActivity activity = launchAndFetch();
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        assertEquals("Refresh", refresh.getTitle().toString());
        assertFalse(refresh.isActionViewExpanded());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals(1, FeedTestHost.runStartedServices());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean shownWhileRunning = false;
        // Runs main-looper tasks one at a time and checks after each, because idling in one call
        // would show only the final collapsed state.
        while (!looper.isIdle()) {
            looper.runOneTask();
            shownWhileRunning |= refresh.isActionViewExpanded();
        }
        assertTrue(shownWhileRunning);
        // After all tasks have run, the progress view has collapsed again.
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void startAndResumeFetchOnlyWhenTheLastUpdateIsOverFiveMinutesOldOrEmpty() throws Exception {
        launchAndFetch();
        // A feed fetched just now is under five minutes old, so pause and resume start no service.
        controller.pause().resume();
        assertEquals(0, FeedTestHost.runStartedServices());

        // An old timestamp and an empty one must each start exactly one fetch on resume.
        for (String lastUpdate : new String[] {"2024-01-01 00:00:00.000", ""}) {
            setLastUpdate(lastUpdate);
            controller.pause().resume();
            assertEquals(1, FeedTestHost.runStartedServices());
            // Idles the main looper so that fetch's posted work finishes before the next round.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resumeRefreshesItsOwnFeedAfterAnotherFeedScreenOpened() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A second screen with the playlistItems URL is set up and paused, so it starts its own
        // fetch too.
        Robolectric.buildActivity(OtherFeedActivity.class).setup().pause();
        FeedTestHost.runStartedServices();
        setLastUpdate("");
        controller.pause().resume();
        // The service that the resumed MainActivity starts must carry its own feed_url, not the
        // other screen's URL.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(app.getString(R.string.feed_url), started.getStringExtra("URL"));
    }

    /**
     * A second feed screen whose URL differs from MainActivity's.
     */
    public static final class OtherFeedActivity extends YouTubeActivityBase {
        @Override
        protected BaseFeedAdapter createAdapter() {
            return new YouTubeFeedAdapter(this, "list_");
        }

        @Override
        protected String getFeedUrl() {
            return "https://www.googleapis.com/youtube/v3/playlistItems?playlistId=PL1&key=demo-key";
        }

        @Override
        protected void onFeedStopped() {
        }

        @Override
        protected void onRefreshStarted() {
        }
    }

    @Test
    public void tapOpensTheVideoInTheYouTubeAppOrElseTheWatchPage() throws Exception {
        launchAndFetch();
        // With no app handling vnd.youtube, a tap opens the watch page URL.
        row(0).performClick();
        assertEquals(Uri.parse("http://www.youtube.com/watch?v=vidAndro004"), shadowOf(app).getNextStartedActivity().getData());

        ResolveInfo youTubeApp = new ResolveInfo();
        youTubeApp.activityInfo = new ActivityInfo();
        youTubeApp.activityInfo.packageName = "com.example.player";
        youTubeApp.activityInfo.name = "Player";
        // Registering an activity for the vnd.youtube URI makes the next tap open it instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:vidAndro004")), youTubeApp);
        row(0).performClick();
        assertEquals(Uri.parse("vnd.youtube:vidAndro004"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void longPressSharesTheWatchUrlThroughAChooser() throws Exception {
        launchAndFetch();
        // performLongClick returns the listener's result, so true means the long press was
        // handled.
        assertTrue(row(1).performLongClick());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share);
        // The shared text is exactly the watch URL of row 1's video followed by ": ".
        assertEquals("http://www.youtube.com/watch?v=vidAndro002: ", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
