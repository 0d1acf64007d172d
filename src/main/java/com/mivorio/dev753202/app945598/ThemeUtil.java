package com.mivorio.dev753202.app945598;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;

final class ThemeUtil {
    private ThemeUtil() {
    }

    /**
     * The colour that the context's theme gives the attribute, or 0 when it gives none.
     */
    static int resolveColor(final Context context, final int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }

    /**
     * Black for a light colour, white for a dark one.
     */
    static int contrastColor(final Context context, final int color) {
        return ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
