/*
 * Adapts a Cursor to a RecyclerView of FeedViewHolder rows. swapCursor replaces the cursor and
 * tells the view what changed, and getItemCount reads the cursor's row count. onBindViewHolder
 * moves the cursor to the row, has the subclass turn it into a FeedItem and binds that item's
 * display builder. Subclasses supply the row factory and the diff between two cursors, and can
 * read the layout, prefix, style, colour and display settings held here.
 */
package com.mivorio.dev753202.app945598;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over a Cursor; each row is bound from the FeedItem that the subclass
 * creates for it.
 */
public abstract class BaseFeedAdapter extends RecyclerView.Adapter<FeedViewHolder> {
    protected final LayoutSpec layoutSpec;
    protected final String layoutPrefix;
    protected boolean itemStyleEnabled;
    protected final ItemStyle itemStyle = new ItemStyle();
    protected final Colors colors = new Colors();
    protected final DisplayConfig displayConfig = new DisplayConfig();
    /**
     * Every bind shares this cursor, and getCursorAt repositions it, so createItem must read its
     * row before the next move.
     */
    private Cursor cursor;

    protected BaseFeedAdapter(final LayoutSpec layoutSpec, final String layoutPrefix) {
        this.layoutSpec = layoutSpec;
        this.layoutPrefix = layoutPrefix;
    }

    protected abstract FeedItem createItem(Context context, Cursor cursor, int position);

    /**
     * Receives each cursor's _id column index so the diff can match rows across the two cursors.
     */
    protected abstract DiffUtil.DiffResult createDiff(Cursor old, Cursor current, int oldIdCol, int curIdCol);

    /**
     * The cursor moved to the position; a position of -1 leaves it before the first row.
     */
    public final Cursor getCursorAt(final int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
        }
        return cursor;
    }

    /**
     * Rows whose _id is in both cursors stay the same rows; the changes are dispatched by the diff.
     */
    public final void swapCursor(final Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        // A diff needs two distinct cursors, so the first cursor, a cleared one or the same cursor
        // passed again each fall back to a full refresh.
        if (old != null && newCursor != null && old != newCursor) {
            createDiff(old, newCursor, old.getColumnIndexOrThrow(BaseColumns._ID),
                    newCursor.getColumnIndexOrThrow(BaseColumns._ID)).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        // With no cursor the list is empty, so no bind asks for a row.
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public final FeedViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutSpec.layout, parent, false));
    }

    @Override
    public final void onBindViewHolder(final FeedViewHolder holder, final int position) {
        Context context = holder.itemView.getContext();
        holder.bind(createItem(context, getCursorAt(position), position).createDisplayBuilder(context));
    }

    public static final class ItemStyle {
        int color;

        public final void setColor(final int color) {
            this.color = color;
        }
    }

    public static final class Colors {
        public int accent;
    }

    public static final class DisplayConfig {
        public int mode;
    }
}
