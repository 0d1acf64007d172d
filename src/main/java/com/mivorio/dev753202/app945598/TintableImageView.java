/*
 * An ImageView that tints its drawable with one color picked from a ColorStateList for the current
 * drawable state, applied as a color filter with SRC_IN unless another mode is set. The tint comes
 * from layout attributes at construction or from setImageTint, and it is reapplied on each
 * drawable-state change when the list is stateful.
 */
package com.mivorio.dev753202.app945598;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
    /**
     * Null means no tint; applyTint and drawableStateChanged then do nothing.
     */
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * With a null context the view keeps a null tintList, so it is never tinted by these methods.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (context == null) {
            return;
        }

        try {
            TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attrs, AttrResources.Styleable.TintableImageView, defStyleAttr, 0);

            // The tint is read twice: as a resource id first, so that a color-state-list resource
            // resolves through AppCompatResources, and otherwise as an inline color list.
            int tintId = attributes.getResourceId(R.styleable.TintableImageView_tint, 0);
            if (tintId != 0) {
                tintList = AppCompatResources.getColorStateList(context, tintId);
            } else {
                tintList = attributes.getColorStateList(R.styleable.TintableImageView_tint);
            }
            attributes.recycle();
            applyTint();
        } catch (Resources.NotFoundException e) {
            // The tint resource could not be resolved; leave the view untinted
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful list can give a different color after a state change, so a plain color
        // list is not reapplied.
        if (tintList != null && tintList.isStateful()) {
            applyTint();
        }
    }

    /**
     * A null tint clears any existing filter; otherwise the color for the current state is applied
     * at once, with 0 (transparent) when no state matches.
     */
    public final void setImageTint(ColorStateList tint, PorterDuff.Mode tintMode) {
        this.tintList = tint;
        this.tintMode = tintMode;

        if (tintList != null) {
            super.setColorFilter(tint.getColorForState(getDrawableState(), 0), tintMode);
            invalidate();
        } else {
            super.clearColorFilter();
        }
    }

    /**
     * getColorForState returns 0, fully transparent, when the list has no entry for the current
     * state.
     */
    private void applyTint() {
        if (tintList != null) {
            setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);
        }
    }
}
