/*
 * Turns rows of YouTube feed entries into display items and handles taps on them. BaseFeedAdapter
 * calls createDiff to compare an old and a new cursor through EntryDiffCallback. It calls
 * createItem to build a YouTubeItem for each row, and this adapter registers itself as that item's
 * click and long-click listener. A tap opens the video in an app that handles vnd.youtube URIs or
 * in the browser, and a long press shares the video's web address through a chooser.
 */
package com.mivorio.dev753202.app945598;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.util.DiffUtil;
import android.view.View;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.ObjectKey;

import java.util.Date;

@SuppressWarnings("WeakerAccess")
public final class YouTubeFeedAdapter extends BaseFeedAdapter implements OnItemClickListener, OnItemLongClickListener {
    protected boolean showThumbnail;
    private int themeColor;
    protected boolean showExtra;

    @Override
    protected final DiffUtil.DiffResult createDiff(final Cursor old, final Cursor current, final int oldIdCol_, final int curIdCol_) {
        // Move detection is off, so a row that changes position is reported as a removal plus an
        // insertion, which keeps the diff cheaper on long lists.
        return DiffUtil.calculateDiff(new EntryDiffCallback(old, current, oldIdCol_, curIdCol_), false);
    }

    /**
     * The theme's colorPrimary is resolved once here and is later used as the accent whenever
     * colors.accent is zero.
     */
    public YouTubeFeedAdapter(final Context context, final String feedItemLayoutPrefix) {
        super(new LayoutSpec(R.layout.list_4x3_title_desc_date_01), feedItemLayoutPrefix);
        itemStyleEnabled = true;
        itemStyle.setColor(colors.accent);
        themeColor = ThemeUtil.resolveColor(context, R.attr.colorPrimary);
        showThumbnail = true;
        showExtra = false;
    }

    // Implements OnItemClickListener
    @Override
    public final void onItemClick(final View view, final FeedViewHolder vh) {
        final int pos = vh.getAdapterPosition();
        final Cursor cursor = getCursorAt(pos);
        if (pos < 0) return;
        Intent intent = null;
        String videoId = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
        String webUrl = "";
        if (videoId != null && !videoId.equals("")) {
            webUrl = "http://www.youtube.com/watch?" + "v=" + videoId;
        }

        if (videoId != null && !videoId.equals("")) {
            intent = new Intent(Intent.ACTION_VIEW,
                               Uri.parse("vnd.youtube:" + videoId));
            intent.putExtra("VIDEO_ID", videoId);
            if ((view.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0)) {
                // YouTube is not installed, use the browser instead
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            }
        } else if (webUrl != null && !webUrl.equals("")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
        // A launch can still fail after the resolver check, so ActivityNotFoundException retries
        // with the web URL, and any second failure is swallowed.
        if (intent != null) {
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // YouTube is not installed, use the browser instead
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));

                try {
                    view.getContext().startActivity(intent);
                } catch (Exception e1) {
                    // Nothing can show the video
                }
            }
        }
    }

    // Implements OnItemLongClickListener
    @Override
    public final boolean onItemLongClick(final View view, final FeedViewHolder vh) {
        final int pos = vh.getAdapterPosition();
        final Cursor cursor = getCursorAt(pos);
        if (pos < 0) return true;
        String videoId = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
        String webUrl = "http://www.youtube.com/watch?" + "v=" + videoId;
        // Sends plain text holding the watch URL, and the chooser lets the user pick the target
        // app each time.
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        String shareBody = webUrl;
        if (!shareBody.equals("")) {
            shareBody += ": ";
        }
        myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        view.getContext().startActivity(Intent.createChooser(myIntent, view.getContext().getString(R.string.share_using)));

        // Returning true marks the long press as handled.
        return true;
    }

    @Override
    public final FeedItem createItem(final Context context, final Cursor cursor, final int position) {
            if (cursor == null) return null;

        // When thumbnails are hidden, the item gets a null URL.
        String thumb = null;
            if (showThumbnail)
	            thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

		String desc = cursor.getString(cursor.getColumnIndexOrThrow("description"));
			// A description equal to the title, or an empty one, is dropped so the item does not
			// repeat the title. Otherwise leading whitespace is removed, for example "  New video"
			// becomes "New video".
			if (desc != null) {
				if (desc.equals(title) || desc.equals("")) {
                    desc = null;
				}
                if (desc != null) {
                    desc = desc.replaceAll("^\\s+", "");
                }
			}
        String pubdate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));

        Date dt = null;
        if (pubdate != null && !pubdate.equals("")) {
            dt = DateParser.parse(pubdate);
        }

        // The publication date serves as the Glide signature, so a changed date makes Glide fetch
        // the thumbnail again instead of reusing its cached copy. Rows without a date share the
        // empty signature.
        Key key = pubdate != null && !pubdate.equals("") ? new ObjectKey(pubdate) : EmptySignature.obtain();
        return new YouTubeItem.ItemBuilder()
                .setTitle(title)
				.setDescription(desc)
				.setPubDate(dt)
        .setThumbnail(thumb, key)
                .setLayoutPrefix(layoutPrefix)
                .setLayoutSpec(layoutSpec)
                .setDisplayMode(displayConfig.mode)
                .setContext(context)
                .setPosition(position)
                .setOnItemClickListener(this)
                .setOnItemLongClickListener(this)
                .setAccentColor(colors.accent != 0 ? colors.accent : themeColor)
                .build();
	}

}
