package com.mivorio.dev753202.app945598;

import com.bumptech.glide.load.Key;

/**
 * What one row shows: the item's texts in textColor on backgroundColor, and the image at imageUrl
 * loaded with imageSignature.
 */
public final class ViewData {
    private ViewData() {
    }

    public static final class Builder {
        public FeedItem item;
        public String imageUrl;
        public Key imageSignature;
        public int placeholder;
        public int backgroundColor;
        int textColor;

        public final Builder setTextColor(final int color) {
            textColor = color;
            return this;
        }
    }
}
