package com.mivorio.dev753202.app945598;

/**
 * The layout resource of a feed row.
 */
public final class LayoutSpec {
    public final int layout;

    public LayoutSpec(final int layout) {
        this.layout = layout;
    }
}
