/*
 * Holds one feed row's views, found once by id when the holder is made, and bind fills them from a
 * ViewData.Builder and the FeedItem it carries.
 */
package com.mivorio.dev753202.app945598;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * One row of the feed: thumbnail, title, description and date.
 */
public final class FeedViewHolder extends RecyclerView.ViewHolder {
    private final ImageView thumbnail;
    private final TextView title;
    private final TextView description;
    private final TextView date;

    FeedViewHolder(final View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        title = itemView.findViewById(R.id.title);
        description = itemView.findViewById(R.id.description);
        date = itemView.findViewById(R.id.date);
    }

    void bind(final ViewData.Builder data) {
        final FeedItem item = data.item;
        itemView.setBackgroundColor(data.backgroundColor);
        title.setText(item.getTitle());
        description.setText(item.getDescription());
        // A null or empty description hides the view, so it takes no space; its text is still set
        // first.
        description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        // Uses the device's date format; an item with no publication date gets empty text.
        date.setText(item.getPubDate() != null ? DateFormat.getDateFormat(itemView.getContext()).format(item.getPubDate()) : "");
        for (TextView text : new TextView[] {title, description, date}) {
            text.setTextColor(data.textColor);
        }
        // The signature joins the Glide cache key, so a new signature reloads the same URL instead
        // of reusing the cached picture; the placeholder shows until the load ends.
        Glide.with(thumbnail).load(data.imageUrl)
                .apply(RequestOptions.signatureOf(data.imageSignature).placeholder(data.placeholder))
                .into(thumbnail);
        // Set again on every bind so a recycled row reports the item it now shows, with this
        // holder passed along.
        itemView.setOnClickListener(view -> item.onItemClickListener.onItemClick(view, this));
        itemView.setOnLongClickListener(view -> item.onItemLongClickListener.onItemLongClick(view, this));
    }
}
