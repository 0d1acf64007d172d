package com.mivorio.dev753202.app945598;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.util.List;

/**
 * The YouTubeConnector class gets the data from the YouTube Data API.
 * Handles web errors gracefully
 */
public final class YouTubeConnector {

    private long channelId = -1;
    private Context context;
    private static int defaultMaxItems = 50;
    String errorMessage = "";
    private int errorCode = 0;

    com.google.api.services.youtube.YouTube youtube;

    public YouTubeConnector(final Context context) {
        this.context = context;
        this.errorMessage = "";
        this.errorCode = 0;

        com.google.api.services.youtube.YouTube.Builder builder = new com.google.api.services.youtube.YouTube.Builder(new com.google.api.client.http.javanet.NetHttpTransport(), new JacksonFactory(),
                new com.google.api.client.http.HttpRequestInitializer() {
                    @Override
                    public final void initialize(com.google.api.client.http.HttpRequest request) throws IOException {
                        // No request customization
                    }
                }).setApplicationName("com.mivorio.dev753202.app945598")
                .setRootUrl(System.getProperty("youtube.rootUrl", com.google.api.services.youtube.YouTube.DEFAULT_ROOT_URL));

        youtube = builder.build();
        // build() never returns null, so this branch cannot run.
        if (youtube == null) {
            setError(50);
        }
    }

    /**
     * Calculate the MaxResults for the YouTube API request
     * @param bPaged = true if paging
     * @param nextPageToken from a previous request
     * @param nTotalItems fetched so far
     * @param nMaxItems to fetch
     * @return the MaxResults argument for the YouTube API request
     */
    private static long calcMaxResults(final boolean bPaged, final String nextPageToken, final int nTotalItems, final int nMaxItems) {
        // Page size per request: 50 unless a page token is present. With a token, an unpaged load
        // asks for the remaining count capped at 50, for example 120 max and 100 loaded gives 20.
        // A paged load, or an unpaged one already at or past the limit, asks for 10.
        long nMaxResults = 50;

        if ((nextPageToken != null) && (!nextPageToken.isEmpty())) {

            if (!bPaged) {
                if ((nMaxItems - nTotalItems) >= nMaxResults) {
                    return nMaxResults;
                }
                if (nMaxItems > nTotalItems) {
                    return nMaxItems - nTotalItems;
                }
            }
            nMaxResults = 10;
        }

        return nMaxResults;
    }

    /**
     *
     * @param uri (youtube)
     * @param channelId (of entry in outlets DB table)
     * @param resolver (of ContentProvider)
     * @param bPaged = true if paging
     * @return true if any data loaded, false if error
     */
    final boolean searchVideos(final Uri uri, long channelId, final ContentResolver resolver, boolean bPaged) {
        if (uri != null) {
            String part = uri.getQueryParameter("part");
            if ((part == null) || (part.equals(""))) {
                part = "snippet";
            }

            String fields = uri.getQueryParameter("fields");
            if ((fields == null) || (fields.equals(""))) {
                fields = "items(id/videoId," +
                         "snippet/publishedAt," +
                         "snippet/title," +
                         "snippet/description," +
                         "snippet/thumbnails)," +
                         "nextPageToken," +
                         "pageInfo";
            }

            String q = uri.getQueryParameter("q");
            if ((q == null) || (q.equals(""))) {
                setError(52);
                return false;
            }

            String key = uri.getQueryParameter("key");
            if ((key == null) || (key.equals(""))) {
                // Error. There should be an API key in the URI...
                setError(52);
                return false;
            }

            int nMaxItems = YouTubeConnector.loadMaxItems(context, channelId);
            int nTotalItems = 0;

            try {

                com.google.api.services.youtube.YouTube.Search youtubeSearches = youtube.search();

                com.google.api.services.youtube.YouTube.Search.List
                search = youtubeSearches.list(part);

                //---------------------------------------------
                // API Key
                search.setKey(key);

                //---------------------------------------------
                // q query
                search.setQ(q);

                // Where type is "video", only videos can be returned
                search.setType("video");

                // The "fields" value limits the data returned, decreasing the network load
                search.setFields(fields);

                String nextPageToken = null;

                if (bPaged) {
                    // Restore the latest page token (if any)
                    nextPageToken = YouTubeConnector.loadNextPageToken(context, channelId);
                }

                // Records whether a token was restored; the end-of-paging check below relies on
                // it.
                boolean bPrevPage = (nextPageToken != null);
                if (bPaged && (nextPageToken == null)) {
                    // No further page to load
                    return true;
                }
                boolean bFound = false;
                int nTotalResults = 0;
                int nResultsPerPage = 0;

                do {
                    // A null token asks for the first page. The empty string set at the end of
                    // paging also counts as no token in calcMaxResults.
                    search.setPageToken(nextPageToken);

                    long maxResults = YouTubeConnector.calcMaxResults(bPaged, nextPageToken, nTotalItems, nMaxItems);

                    search.setMaxResults(maxResults);

                    // Call the API
                    com.google.api.services.youtube.model.SearchListResponse searchResponse = search.execute();
                    if (searchResponse != null) {
                        List<com.google.api.services.youtube.model.SearchResult> searchResultList = searchResponse.getItems();

                        int nlistSize = 0;
                        if ((searchResultList != null) && (!searchResultList.isEmpty())) {
                            bFound = true;

                            for (final com.google.api.services.youtube.model.SearchResult item : searchResultList) {

                                YouTubeConnector.insertEntry(resolver, channelId,
                                    item.getId().getVideoId(),
                                    item.getSnippet().getTitle(),
                                    item.getSnippet().getDescription(),
                                    item.getSnippet().getPublishedAt().toStringRfc3339(),
                                    YouTubeConnector.pickThumbnailUrl(item.getSnippet().getThumbnails()));
                            }

                            nTotalItems += searchResultList.size();
                            nlistSize = searchResultList.size();

                        } else {
                            // An empty result still counts as a successful load.
                            bFound = true; // No videos in response, but no error, so mark as found
                        }

                        com.google.api.services.youtube.model.PageInfo pageInfo = searchResponse.getPageInfo();
                        if (pageInfo != null) {
                            nTotalResults = pageInfo.getTotalResults();
                            nResultsPerPage = pageInfo.getResultsPerPage();

                            // Check for problem condition where totalResults isn't reset correctly or isn't reported correctly
                            if ((nTotalItems > nTotalResults) && (nTotalResults > 0)) {
                                nTotalItems = nTotalResults;
                            }
                        }

                        nextPageToken = searchResponse.getNextPageToken();

                        // When a restored token yields nothing and no next token, paging flips to
                        // unpaged with an empty token. The loop then runs again and refetches from
                        // the first page.
                        if (bPaged && bPrevPage && (nlistSize == 0) && (nextPageToken == null)) {
                            // Paging reached the end: continue unpaged from the first page
                            nextPageToken = "";
                            bPaged = false;
                        }
                    }
                } while ((nextPageToken != null) && (nTotalItems < nMaxItems) && !bPaged);

                // Only paged loads raise the stored limit, so a later unpaged refresh covers every
                // page loaded so far.
                if (bPaged) {
                    saveMaxItems(nTotalItems, nMaxItems, nResultsPerPage, nTotalResults, channelId);
                }

                // The token is saved even when null. A null token makes the next paged call return
                // at once with no request.
                YouTubeConnector.saveNextPageToken(context, channelId, nextPageToken);

                return bFound;

            } catch (com.google.api.client.googleapis.json.GoogleJsonResponseException e) {

                handleApiError(e);

            } catch (IOException e) {

                setError(99);

            } catch (Throwable t) {

                setError(99);
            }
        }

        return false;
    }

    /**
     * @param uri (youtube)
     * @param channelId (of entry in outlets DB table)
     * @param resolver (of ContentProvider)
     * @param bPaged = true if paging
     * @return true if any data loaded, false if error
     */
    final boolean loadPlaylistItems(final Uri uri, long channelId, final ContentResolver resolver, boolean bPaged) {
        if (uri != null) {
            String part = uri.getQueryParameter("part");
            if ((part == null) || (part.equals(""))) {
                part = "snippet";
            }

            String fields = uri.getQueryParameter("fields");
            if ((fields == null) || (fields.equals(""))) {
                fields = "items(snippet/resourceId/videoId," +
                         "snippet/publishedAt," +
                         "snippet/title," +
                         "snippet/description," +
                         "snippet/thumbnails)," +
                         "nextPageToken," +
                         "pageInfo";
            }

            String playlistId = uri.getQueryParameter("playlistId");
            if ((playlistId == null) || (playlistId.equals(""))) {
                // Error. There should be a playlistId in the URI...
                setError(52);
                return false;
            }

            String key = uri.getQueryParameter("key");
            if ((key == null) || (key.equals(""))) {
                // Error. There should be an API key in the URI...
                setError(52);
                return false;
            }

            int nMaxItems = YouTubeConnector.loadMaxItems(context, channelId);
            int nTotalItems = 0;

            try {
                com.google.api.services.youtube.YouTube.PlaylistItems playlistItems = youtube.playlistItems();

                com.google.api.services.youtube.YouTube.PlaylistItems.List
                playlistItemRequest = playlistItems.list(part);

                playlistItemRequest.setPlaylistId(playlistId);
                playlistItemRequest.setKey(key);
                playlistItemRequest.setFields(fields);

                String nextPageToken = null;

                if (bPaged) {
                    // Restore the latest page token (if any)
                    nextPageToken = YouTubeConnector.loadNextPageToken(context, channelId);
                }

                boolean bPrevPage = (nextPageToken != null);
                if (bPaged && (nextPageToken == null)) {
                    // No further page to load
                    return true;
                }
                boolean bFound = false;
                int nTotalResults = 0;
                int nResultsPerPage = 0;

                do {
                    playlistItemRequest.setPageToken(nextPageToken);

                    long maxResults = YouTubeConnector.calcMaxResults(bPaged, nextPageToken, nTotalItems, nMaxItems);

                    playlistItemRequest.setMaxResults(maxResults);

                    com.google.api.services.youtube.model.PlaylistItemListResponse playlistItemResult = playlistItemRequest.execute();
                    if (playlistItemResult != null) {
                        List<com.google.api.services.youtube.model.PlaylistItem> playlistItemList = playlistItemResult.getItems();

                        int nlistSize = 0;
                        if ((playlistItemList != null) && (!playlistItemList.isEmpty())) {
                            bFound = true;

                            for (com.google.api.services.youtube.model.PlaylistItem playlistItem : playlistItemList) {

                                YouTubeConnector.insertEntry(resolver, channelId,
                                    playlistItem.getSnippet().getResourceId().getVideoId(),
                                    playlistItem.getSnippet().getTitle(),
                                    playlistItem.getSnippet().getDescription(),
                                    playlistItem.getSnippet().getPublishedAt().toStringRfc3339(),
                                    YouTubeConnector.pickThumbnailUrl(playlistItem.getSnippet().getThumbnails()));

                            }
                            nTotalItems += playlistItemList.size();
                            nlistSize = playlistItemList.size();

                        } else {
                            bFound = true; // No videos in response, but no error, so mark as found
                        }

                        com.google.api.services.youtube.model.PageInfo pageInfo = playlistItemResult.getPageInfo();
                        if (pageInfo != null) {
                            nTotalResults = pageInfo.getTotalResults();
                            nResultsPerPage = pageInfo.getResultsPerPage();

                            // Check for problem condition where totalResults isn't reset correctly or isn't reported correctly
                            if ((nTotalItems > nTotalResults) && (nTotalResults > 0)) {
                                nTotalItems = nTotalResults;
                            }
                        }

                        nextPageToken = playlistItemResult.getNextPageToken();

                        // End of paging, handled as in searchVideos.
                        if (bPaged && bPrevPage && (nlistSize == 0) && (nextPageToken == null)) {
                            // Paging reached the end: continue unpaged from the first page
                            nextPageToken = "";
                            bPaged = false;
                        }
                    }

                } while ((nextPageToken != null) && (nTotalItems < nMaxItems) && !bPaged);

                if (bPaged) {
                    saveMaxItems(nTotalItems, nMaxItems, nResultsPerPage, nTotalResults, channelId);
                }

                YouTubeConnector.saveNextPageToken(context, channelId, nextPageToken);

                return bFound;

            } catch (com.google.api.client.googleapis.json.GoogleJsonResponseException e) {

                handleApiError(e);

            } catch (IOException e) {

                setError(99);

            } catch (Throwable t) {

                setError(99);

            }
        }

        return false;
    }

    /**
     * Raises the stored limit by one page size after a paged load. If that passes a positive
     * totalResults, the limit becomes the next multiple of resultsPerPage above it, for example 87
     * results at 25 per page gives 100. Nothing is saved when no items were counted.
     */
    private void saveMaxItems(int nTotalItems, int nMaxItems, int nResultsPerPage, int nTotalResults, long channelId) {
        if (nTotalItems > 0) {
            int nNewMaxItems = nMaxItems;

            // This grows the limit from the previous maximum, not from nTotalItems.
            nNewMaxItems = nNewMaxItems + nResultsPerPage;
            if ((nNewMaxItems > nTotalResults) && (nTotalResults > 0)) {
                if (nResultsPerPage > 0) {
                    // Round maxItems up to the next multiple
                    nNewMaxItems = ((nTotalResults / nResultsPerPage) * nResultsPerPage) + nResultsPerPage;
                }
            }

            // Save the max items for the next page token
            YouTubeConnector.putMaxItems(context, channelId, nNewMaxItems);
        }
    }

    /**
     * Helper method to save the nextPageToken in the SharedPreferences
     * @param context (field of this class)
     * @param channelId (of entry in outlets DB table)
     * @param nextPageToken to save
     */
    private static void saveNextPageToken(Context context, final long channelId, String nextPageToken) {
        // The id is never negative here by any rule; it is simply converted as is. A non-empty key
        // is therefore always produced.
        String sPrefKey = String.valueOf(channelId);
        if ((context != null) && (sPrefKey != null) && (sPrefKey.length() > 0)) {
            SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev753202.app945598.YouTubeConnector.nextPageTokens", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString(sPrefKey, nextPageToken);
                    // Apply asynchronously
                    editor.apply();
                }
            }
        }
    }

    /**
     * Helper method to load the nextPageToken from the SharedPreferences
     * @param context (field of this class)
     * @param channelId (of entry in outlets DB table)
     * @return nextPageToken
     */
    private static String loadNextPageToken(Context context, final long channelId) {
        String sPrefKey = String.valueOf(channelId);
        String nextPageToken = null;
        if ((context != null) && (sPrefKey != null) && (sPrefKey.length() > 0)) {
            SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev753202.app945598.YouTubeConnector.nextPageTokens", Context.MODE_PRIVATE);
            if (prefs != null) {
                nextPageToken = prefs.getString(sPrefKey, null);
            }
        }
        return nextPageToken;
    }

    /**
     * Helper method to save the maxItems in the SharedPreferences
     * @param context (field of this class)
     * @param channelId (of entry in outlets DB table)
     * @param maxItems
     */
    static void putMaxItems(Context context, final long channelId, int maxItems) {
        String sPrefKey = String.valueOf(channelId);
        if ((context != null) && (sPrefKey != null) && (sPrefKey.length() > 0)) {
            SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev753202.app945598.YouTubeConnector.maxItems", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(sPrefKey, maxItems);
                    // Apply asynchronously
                    editor.apply();
                }
            }
        }
    }

    /**
     * Helper method to load the maxItems from the SharedPreferences
     * @param context (field of this class)
     * @param channelId (of entry in outlets DB table)
     * @return maxItems
     */
    static int loadMaxItems(Context context, final long channelId) {
        // Falls back to 50 items when no limit is stored for the channel.
        String sPrefKey = String.valueOf(channelId);
        int nMaxItems = defaultMaxItems;
        if ((context != null) && (sPrefKey != null) && (sPrefKey.length() > 0)) {
            SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev753202.app945598.YouTubeConnector.maxItems", Context.MODE_PRIVATE);
            if (prefs != null) {
                nMaxItems = prefs.getInt(sPrefKey, defaultMaxItems);
            }
        }
        return nMaxItems;
    }

    /**
     * Load all the playlist Items related to a YouTube channel
     * @param uri (youtube)
     * @param channelId (of entry in outlets DB table)
     * @param resolver (of ContentProvider)
     * @param bPaged = true if paging
     * @return true if any data loaded, false if error
     */
    final boolean loadChannelUploads(final Uri uri, long channelId, final ContentResolver resolver, final boolean bPaged) {

        boolean bFound = false;

        if (uri != null) {

            String part = uri.getQueryParameter("part");
            if ((part == null) || (part.equals(""))) {
                part = "contentDetails";
            }

            String fields = uri.getQueryParameter("fields");
            if ((fields == null) || (fields.equals(""))) {
                fields = "items/contentDetails/relatedPlaylists/uploads"; // ID of the channel's uploads playlist.
            }

            String userName = uri.getQueryParameter("forUsername");
            String id = uri.getQueryParameter("id");

            if (((userName == null) || (userName.equals("")))
             && ((id == null) || (id.equals("")))) {
                // Error. There should be a username or channel ID in the URI...
                setError(52);
                return false;
            }

            String key = uri.getQueryParameter("key");
            if ((key == null) || (key.equals(""))) {
                // Error. There should be an API key in the URI...
                setError(52);
                return false;
            }

            try {
                com.google.api.services.youtube.YouTube.Channels channels = youtube.channels();

                com.google.api.services.youtube.YouTube.Channels.List channelRequest = channels.list(part);

                // Both filters are set if both parameters are given.
                if ((userName != null) && (!userName.equals(""))) {
                    channelRequest.setForUsername(userName);
                }

                if ((id != null) && (!id.equals(""))) {
                    channelRequest.setId(id);
                }

                channelRequest.setKey(key);
                channelRequest.setFields(fields);

                // Response from the channel list call
                com.google.api.services.youtube.model.ChannelListResponse channelListResponse = channelRequest.execute();

                if (channelListResponse != null) {
                    // The channelListResponse.items list will have a single resource, since an API request
                    // can only retrieve one channel at a time. It is used to retrieve the
                    // playlist ID for uploaded videos.
                    // The relatedPlaylists.uploads property identifies the playlist of the channel's uploaded videos.
                    List<com.google.api.services.youtube.model.Channel> channelList = channelListResponse.getItems();

                    if ((channelList != null) && (!channelList.isEmpty())) {
                        // This must be the first item in the list
                        String playlistIdAllUploads = channelList.get(0).getContentDetails().getRelatedPlaylists().getUploads();

                        if ((playlistIdAllUploads != null) && (!playlistIdAllUploads.equals(""))) {

                            // Use the PlaylistItems.list method to retrieve the list of videos in the specified playlist.
                            String playlistFull = "https://www.googleapis.com/youtube";

                            // The leading "&" after "?" makes an empty first parameter.
                            // Uri.getQueryParameter ignores it, so playlistId still parses.
                            String playlistQuery = "/v3/playlistItems?" +
                               "&playlistId=" +
                               playlistIdAllUploads;

                            playlistFull += playlistQuery;

                            String playlistEncoded = playlistFull + "&key=" + key;
                            Uri playlistUri = Uri.parse(playlistEncoded);

                            if (playlistUri != null) {
                                bFound = loadPlaylistItems(playlistUri, channelId, resolver, bPaged);
                            }
                        } else {
                            setError(56);
                        }
                    } else {
                        setError(55);
                    }
                }
            } catch (com.google.api.client.googleapis.json.GoogleJsonResponseException e) {

                handleApiError(e);

            } catch (IOException e) {

                setError(99);

            } catch (Throwable t) {

                setError(99);

            }
        }

        return bFound;

    }

    /**
     * Null fields are stored as empty strings, so readers never see a null column from this path.
     */
    private static void insertEntry(final ContentResolver resolver, long channelId, final String videoId, final String title, final String description, final String pubDate, final String thumbUrl) {
        ContentValues values = new ContentValues();

        values.put("channel_id", channelId);

        if (videoId != null) {
            values.put("video_id", videoId);
        } else {
            values.put("video_id", "");
        }

        if (title != null) {
            values.put("title", title);
        } else {
            values.put("title", "");
        }

        if (description != null) {
            values.put("description", description);
        } else {
            values.put("description", "");
        }

        if (pubDate != null) {
            values.put("pubdate", pubDate);
        } else {
            values.put("pubdate", "");
        }

        if (thumbUrl != null) {
            values.put("thumb", thumbUrl);
        } else {
            values.put("thumb", "");
        }

        resolver.insert(FeedContract.Entries.contentUri, values);
    }

    /**
     * Prefers the maxres thumbnail, then high, then default. It returns null when none is present;
     * insertEntry stores that as "".
     */
    private static String pickThumbnailUrl(final com.google.api.services.youtube.model.ThumbnailDetails thumbnails) {
        String thumbnailUrl = null;
        if (thumbnails != null) {
            com.google.api.services.youtube.model.Thumbnail thumb = thumbnails.getMaxres();
            if (thumb == null) {
                thumb = thumbnails.getHigh();
            }
            if (thumb == null) {
                thumb = thumbnails.getDefault();
            }
            if (thumb != null) {
                thumbnailUrl = thumb.getUrl();
            }
        }
        return thumbnailUrl;
    }

    /**
     * A code of 0 or below keeps the previous errorCode and leaves no number in the message.
     */
    final void setError(int nErrorCode) {
        errorMessage = context.getResources().getString(R.string.youtube_data_error);
        if (nErrorCode > 0) {
            errorMessage += " (" + nErrorCode + ")";
            errorCode = nErrorCode;
        }
    }

    /**
     * Maps the first recognised API error reason to a code from 53 to 59. Anything else, including
     * a missing error body, becomes 99.
     */
    private void handleApiError(com.google.api.client.googleapis.json.GoogleJsonResponseException e) {
        int nErrorCode = 99;

        if ((e.getDetails() != null) && (e.getDetails().getErrors() != null)) {
            for (com.google.api.client.googleapis.json.GoogleJsonError.ErrorInfo errorInfo : e.getDetails().getErrors()) {
                String reason = errorInfo.getReason();
                // A null reason would throw here.
                if (reason.equals("keyInvalid")) {
                    nErrorCode = 53;
                    break;
                }
                if (reason.equals("playlistNotFound")) {
                    nErrorCode = 54;
                    break;
                }
                if (reason.equals("playlistItemsNotAccessible")) {
                    nErrorCode = 57;
                    break;
                }
                if (reason.equals("quotaExceeded")) {
                    nErrorCode = 58;
                    break;
                }
                if (reason.equals("accessNotConfigured")) {
                    nErrorCode = 59;
                    break;
                }
            }
        }
        setError(nErrorCode);
    }
}
