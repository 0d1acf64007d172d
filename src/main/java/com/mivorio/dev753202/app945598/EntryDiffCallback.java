/*
 * Snapshots two cursors of feed entries into lists and answers DiffUtil's questions about them, so
 * an adapter can work out row-level changes between an old and a new query result. The constructor
 * reads every row of both cursors up front into immutable Entry values, and the cursors are not
 * used after that. Rows are matched by their id column alone. A matched pair counts as unchanged
 * only when id, title, description, publication date and thumbnail all compare equal through
 * Entry.equals.
 */
package com.mivorio.dev753202.app945598;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class EntryDiffCallback extends DiffUtil.Callback {
    private final List<EntryDiffCallback.Entry> newItems;
    private final List<EntryDiffCallback.Entry> oldItems;

    /**
     * Walks each cursor from first to last, so both are left positioned after their last row when
     * this returns, and a caller that reuses them must reposition them. The id column index comes
     * from the caller, while the four text columns are found by name; getColumnIndexOrThrow throws
     * if one is absent.
     */
    public EntryDiffCallback(final Cursor old, final Cursor current, final int oldIdCol, final int curIdCol) {
        oldItems = new ArrayList<>(old.getCount());
        newItems = new ArrayList<>(current.getCount());
        int oldtitle = old.getColumnIndexOrThrow("title");
        int olddesc = old.getColumnIndexOrThrow("description");
        int oldPubDate = old.getColumnIndexOrThrow("pubdate");
        int oldthumburl = old.getColumnIndexOrThrow("thumb");
        for (old.moveToFirst(); !old.isAfterLast(); old.moveToNext() ) {
            oldItems.add(new EntryDiffCallback.Entry(
                old.getLong(oldIdCol),
                old.getString(oldtitle),
                old.getString(olddesc),
                old.getString(oldPubDate),
                old.getString(oldthumburl)
            ));
        }

        int curtitle = current.getColumnIndexOrThrow("title");
        int curdesc = current.getColumnIndexOrThrow("description");
        int curPubDate = current.getColumnIndexOrThrow("pubdate");
        int curthumburl = current.getColumnIndexOrThrow("thumb");

        for (current.moveToFirst(); !current.isAfterLast(); current.moveToNext() ) {
            newItems.add(new EntryDiffCallback.Entry(
                    current.getLong(curIdCol),
                    current.getString(curtitle),
                    current.getString(curdesc),
                    current.getString(curPubDate),
		            current.getString(curthumburl)
            ));
	    }
    }

    @Override
    public final int getOldListSize() {
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public final int getNewListSize() {
                return newItems != null ? newItems.size() : 0;
    }
	
    /**
     * Identity is the row id only, so an entry whose title changed still counts as the same item
     * and is then checked by areContentsTheSame.
     */
    @Override
    public final boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        long newId = newItems.get(newItemPosition).id;
        long oldId = oldItems.get(oldItemPosition).id;
        return newId == oldId;
    }

    /**
     * Delegates to Entry.equals, which compares all five fields, so any single difference marks
     * the row as changed.
     */
    @Override
    public final boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
            EntryDiffCallback.Entry newEntry = newItems.get(newItemPosition);
            EntryDiffCallback.Entry oldEntry = oldItems.get(oldItemPosition);
            return newEntry.equals(oldEntry);
	}

    @Override
    public final Object getChangePayload(final int oldItemPosition, final int newItemPosition) {
        // The default implementation returns null. Could show differences and animate them...
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

    /**
     * Immutable row snapshot whose equals and hashCode cover the same five fields, so entries stay
     * consistent in hash-based collections.
     */
    public static final class Entry {
            public final long id;
            public final String title;
            public final String description;
            public final String pubDate;
            public final String thumbnailUrl;
            private volatile int hash;

            public Entry(
		            final long id_,
                    final String title_,
                    final String description_,
                    final String pubDate_,
		            final String thumbnailUrl_) {
                id = id_;
                title = title_;
                description = description_;
                pubDate = pubDate_;
                thumbnailUrl = thumbnailUrl_;
            }

            @Override
            public final boolean equals(final Object o) {
                if (o == this)
                    return true;
                if (!(o instanceof EntryDiffCallback.Entry))
                    return false;
                EntryDiffCallback.Entry other_ = (EntryDiffCallback.Entry) o;
		        return
                    (EqualsUtil.equal(id, other_.id)) &&
                    (EqualsUtil.equal(title, other_.title)) &&
                    (EqualsUtil.equal(description, other_.description)) &&
                    (EqualsUtil.equal(pubDate, other_.pubDate)) &&
                    (EqualsUtil.equal(thumbnailUrl, other_.thumbnailUrl))
                        ;
            }

            /**
             * Caches the hash in a volatile field, using zero as the not-yet-computed marker, so
             * an entry whose hash really is zero is recomputed on each call. The two 32-bit halves
             * of the id are XORed before the text fields are folded in.
             */
            @Override
            public final int hashCode()
            {
                int h = hash;
                if (h == 0) {
                    h = 851
                            + (int)(id ^ (id >>> 32));
                    h = HashUtil.combine(h, title);
                    h = HashUtil.combine(h, description);
                    h = HashUtil.combine(h, pubDate);
                    h = HashUtil.combine(h, thumbnailUrl);
                    hash = h;
                }
                return h;
            }
        }

}
