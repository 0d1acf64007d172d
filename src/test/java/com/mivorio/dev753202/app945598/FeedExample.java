/*
 * Launches MainActivity against the server that FeedTestHost starts from its DATA file, then calls
 * FeedTestHost.runStartedServices and waits until every adapter row has a view. It prints the
 * screen title, each row's title, date and description, whether the ad banner shows, and the
 * refresh menu item's title. It prints and asserts nothing.
 */
package com.mivorio.dev753202.app945598;

import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.YouTubeApiStandIn;

/**
 * Starts the app under Robolectric with the YouTube Data API stand-in as its server and prints
 * what the screen shows. Left out of the test run; the README names its command.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedExample {

    @Test
    public void startTheApp() throws Exception {
        YouTubeApiStandIn standIn = FeedTestHost.startStandIn(FeedTestHost.DATA);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            FeedTestHost.runStartedServices();
            RecyclerView list = activity.findViewById(R.id.feedList);
            // Waits until at least one row is laid out and every adapter row has a child view, so
            // the loop below covers the whole feed.
            FeedTestHost.idleUntil(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());

            StringBuilder screen = new StringBuilder("\n== " + activity.getTitle() + " ==\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                screen.append(i + 1).append(". ").append(text(row, R.id.title)).append("  [").append(text(row, R.id.date))
                        .append("]\n   ").append(text(row, R.id.description)).append('\n');
            }
            LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
            // The banner counts as shown only if contentAdLayout has a first child and that child
            // and all its ancestors are visible.
            screen.append("Ad banner: ").append(ads.getChildCount() > 0 && ads.getChildAt(0).isShown() ? "shown" : "none").append('\n');
            MenuItem refresh = Shadows.shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
            screen.append("Menu: ").append(refresh.getTitle()).append('\n');
            System.out.println(screen);
        } finally {
            standIn.stop();
        }
    }

    private static String text(final View row, final int id) {
        TextView view = row.findViewById(id);
        // A hidden view, such as an emptied description, prints as (no description).
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(no description)";
    }
}
