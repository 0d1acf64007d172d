/*
 * Holds the text, date and thumbnail of one YouTube feed entry and turns them into view data for
 * display. Values are set on a builder, copied into final fields by the constructor, and read back
 * through the getters and createDisplayBuilder. The abstract builder uses the self-typed generic
 * pattern so its setters return the concrete builder type. That lets ItemBuilder chain them with
 * the setters inherited from FeedItem.Builder.
 */
package com.mivorio.dev753202.app945598;

import android.content.Context;
import android.graphics.Color;

import com.bumptech.glide.load.Key;

import java.util.Date;

/**
 * Presentation class for items in a YouTube feed
 */
@SuppressWarnings("WeakerAccess")
public final class YouTubeItem extends FeedItem {
    private final String title;
    private final String description;
    private final Date pubDate;
    private final String thumbnailUrl;
    private final Key thumbnailKey;
    private final int placeholder;

    @Override
    public final CharSequence getTitle() {
        return title;
    }

    @Override
    public final CharSequence getDescription() {
        return description;
    }

    @Override
    public final Date getPubDate() {
        return pubDate;
    }

    @SuppressWarnings("unchecked")
    protected <T extends YouTubeItem, B extends AbstractItemBuilder<T,B>> YouTubeItem(final AbstractItemBuilder<T,B> builder) {
        // The builder's private fields are read directly, which Java permits because the builder
        // is nested in this class.
        super(builder);
        title = builder.title;
        description = builder.description;
        pubDate = builder.pubDate;
        thumbnailUrl = builder.thumbnailUrl;
        thumbnailKey = builder.thumbnailKey;
        placeholder = builder.placeholder;
    }

    @Override
    public final ViewData.Builder createDisplayBuilder(final Context context) {
        ViewData.Builder builder = new ViewData.Builder();
        builder.item = this;
        builder.imageUrl = thumbnailUrl;
        builder.imageSignature = thumbnailKey;
        builder.placeholder = placeholder;
        // The text color blends a color derived from the theme's colorForeground with that color's
        // contrast color, and the background is fixed to white whatever the theme.
        int foreground = ColorUtil.deriveColor(ThemeUtil.resolveColor(context, android.R.attr.colorForeground));
        ViewData.Builder result = builder.setTextColor(ColorUtil.blend(foreground, ThemeUtil.contrastColor(context, foreground)));
        result.backgroundColor = Color.WHITE;
        return result;
    }

/**
 * YouTubeItem Builder
 */
@SuppressWarnings({"CloneableClassWithoutClone", "WeakerAccess"})
public abstract static class AbstractItemBuilder<T extends YouTubeItem, B extends AbstractItemBuilder<T,B>> extends FeedItem.Builder<T,B> {

    private static String debugName = "YouTubeItem.AbstractBuilder";
    private String title;
    private String description;
    private Date pubDate;
    private String thumbnailUrl;
    private Key thumbnailKey;
    private int placeholder;

    // Default text values
    {
        // Title and description start as empty strings, so an item built without calling their
        // setters has non-null text; passing null to a setter still stores null.
        title = "";
        description = "";
    }

    public final B setTitle(final String title_) {
        title = title_;
        return self();
    }

    public final B setDescription(final String desc_) {
        description = desc_;
        return self();
    }

    public final B setPubDate(final Date pubDate_) { 
        pubDate = pubDate_;
        return self();
    }

    public final B setThumbnail(final String thumb_, final Key thumbKey_) {
        thumbnailUrl = thumb_;
        thumbnailKey = thumbKey_;
        // Setting a thumbnail clears the placeholder resource to zero.
        placeholder = 0;
        return self();
    }

}

    public static final class ItemBuilder extends AbstractItemBuilder<YouTubeItem, ItemBuilder> {
        private static String debugName = "YouTubeItem.Builder";

        public final YouTubeItem build() {
            return new YouTubeItem(this);
        }

        @Override
        protected final ItemBuilder self() {
            // Returning this lets the inherited setters give back an ItemBuilder, so a chain can
            // end in build().
            return this;
        }
    }

}
