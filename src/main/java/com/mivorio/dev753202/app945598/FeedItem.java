/*
 * Base for one feed row's data. Subclasses give its title, description and publication date and
 * build the ViewData.Builder that FeedViewHolder binds. Items are made from a self-typed Builder,
 * whose setters return the concrete builder type; the constructor copies only the two listeners
 * out of it.
 */
package com.mivorio.dev753202.app945598;

import android.content.Context;

import java.util.Date;

/**
 * Presentation class for one row of a feed.
 */
public abstract class FeedItem {
    final OnItemClickListener onItemClickListener;
    final OnItemLongClickListener onItemLongClickListener;

    /**
     * These two listeners are the ones FeedViewHolder.bind wires to a row's tap and long press.
     */
    protected FeedItem(final Builder<?, ?> builder) {
        onItemClickListener = builder.onItemClickListener;
        onItemLongClickListener = builder.onItemLongClickListener;
    }

    public abstract CharSequence getTitle();

    public abstract CharSequence getDescription();

    public abstract Date getPubDate();

    public abstract ViewData.Builder createDisplayBuilder(Context context);

    /**
     * B is the concrete builder, so each setter below returns B and a chain can go on with the
     * subclass's own setters.
     */
    public abstract static class Builder<T extends FeedItem, B extends Builder<T, B>> {
        private String layoutPrefix;
        private LayoutSpec layoutSpec;
        private int displayMode;
        private Context context;
        private int position;
        private int accentColor;
        private OnItemClickListener onItemClickListener;
        private OnItemLongClickListener onItemLongClickListener;

        /**
         * Subclasses return this; every setter ends with it so the chain keeps type B.
         */
        protected abstract B self();

        public final B setLayoutPrefix(final String layoutPrefix_) {
            layoutPrefix = layoutPrefix_;
            return self();
        }

        public final B setLayoutSpec(final LayoutSpec layoutSpec_) {
            layoutSpec = layoutSpec_;
            return self();
        }

        public final B setDisplayMode(final int displayMode_) {
            displayMode = displayMode_;
            return self();
        }

        public final B setContext(final Context context_) {
            context = context_;
            return self();
        }

        public final B setPosition(final int position_) {
            position = position_;
            return self();
        }

        public final B setAccentColor(final int accentColor_) {
            accentColor = accentColor_;
            return self();
        }

        public final B setOnItemClickListener(final OnItemClickListener listener) {
            onItemClickListener = listener;
            return self();
        }

        public final B setOnItemLongClickListener(final OnItemLongClickListener listener) {
            onItemLongClickListener = listener;
            return self();
        }
    }
}
