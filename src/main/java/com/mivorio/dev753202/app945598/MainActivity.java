/*
 * Gives the base feed screen a YouTubeFeedAdapter with the "list_" prefix and the feed_url string
 * as its URL; its stop and refresh hooks do nothing.
 */
package com.mivorio.dev753202.app945598;

/**
 * The start: the feed of the feed_url string.
 */
public final class MainActivity extends YouTubeActivityBase {
    @Override
    protected BaseFeedAdapter createAdapter() {
        return new YouTubeFeedAdapter(this, "list_");
    }

    @Override
    protected String getFeedUrl() {
        return getString(R.string.feed_url);
    }

    @Override
    protected void onFeedStopped() {
    }

    @Override
    protected void onRefreshStarted() {
    }
}
