/*
 * Runs each fetch on the IntentService worker thread. It picks the YouTubeConnector call by the
 * path ending of the URL extra, shows the connector's error message as a toast when nothing
 * loaded, and on a successful first-page refetch records when the fetch began for the channel.
 * FEED_PROCESSED is sent after every outcome, failures included.
 */
package com.mivorio.dev753202.app945598;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Fetches the feed of the URL extra through YouTubeConnector into the feed provider, broadcasting
 * FEED_STARTING as it begins and FEED_PROCESSED when it ends.
 */
public final class YouTubeService extends IntentService {

    public YouTubeService() {
        super("YouTubeService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String url = intent.getStringExtra("URL");
        long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        boolean nextPage = intent.getBooleanExtra("NEXT_PAGE", false);
        broadcast("com.mivorio.dev753202.app945598.intent.action.FEED_STARTING", url, true);
        // Taken before any entry is written, so each entry this fetch stores gets a last_update at
        // or after it.
        String fetchStarted = TimestampUtils.currentTimestamp();

        YouTubeConnector connector = new YouTubeConnector(this);
        Uri uri = Uri.parse(url);
        // A URL with no path counts as an empty path and falls to the error branch.
        String path = uri.getPath() != null ? uri.getPath() : "";
        boolean loaded = false;
        if (path.endsWith("/search")) {
            loaded = connector.searchVideos(uri, channelId, getContentResolver(), nextPage);
        } else if (path.endsWith("/playlistItems")) {
            loaded = connector.loadPlaylistItems(uri, channelId, getContentResolver(), nextPage);
        } else if (path.endsWith("/channels")) {
            loaded = connector.loadChannelUploads(uri, channelId, getContentResolver(), nextPage);
        } else {
            // An unknown path leaves loaded false, so the toast shows whatever errorMessage
            // setError(0) leaves.
            connector.setError(0);
        }

        if (!loaded) {
            final String message = connector.errorMessage;
            // A toast needs a looper thread, so it is posted to the main thread rather than shown
            // from this worker.
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
        } else if (intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false) && !nextPage) {
            // The screen leaves out the entries that this fetch did not stamp.
            getSharedPreferences("com.mivorio.dev753202.app945598.YouTubeRefreshDates", MODE_PRIVATE)
                    .edit().putString(Long.toString(channelId), fetchStarted).apply();
        }
        broadcast("com.mivorio.dev753202.app945598.intent.action.FEED_PROCESSED", url, false);
    }

    private void broadcast(final String action, final String url, final boolean starting) {
        Intent intent = new Intent(action);
        intent.putExtra("URL", url);
        intent.putExtra("STARTING", starting);
        sendBroadcast(intent);
    }
}
