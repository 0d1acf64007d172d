/*
 * Long-press callback; returning true marks the long press as handled.
 */
package com.mivorio.dev753202.app945598;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, FeedViewHolder vh);
}
