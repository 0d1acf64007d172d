package com.mivorio.dev753202.app945598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TintableImageViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tintAttributeColoursTheImage() {
        TintableImageView view = new TintableImageView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.tint, "#FFFF0000").build());
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), view.getColorFilter());
    }

    @Test
    public void stateListTintIsReappliedOnAStateChangeAndANullTintClearsIt() {
        TintableImageView view = new TintableImageView(context, Robolectric.buildAttributeSet().build());
        ColorStateList tint = new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, {}},
                new int[] {Color.GRAY, Color.BLUE});
        view.setImageTint(tint, PorterDuff.Mode.MULTIPLY);
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
        view.setEnabled(false);
        assertEquals(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
        view.setImageTint(null, PorterDuff.Mode.MULTIPLY);
        assertNull(view.getColorFilter());
    }
}
