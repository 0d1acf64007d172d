package com.mivorio.dev753202.app945598;

import android.support.v4.graphics.ColorUtils;

final class ColorUtil {
    private ColorUtil() {
    }

    /**
     * The colour made opaque.
     */
    static int deriveColor(final int color) {
        return color | 0xFF000000;
    }

    /**
     * Two parts of the first colour to one of the second.
     */
    static int blend(final int first, final int second) {
        return ColorUtils.blendARGB(first, second, 1f / 3);
    }
}
