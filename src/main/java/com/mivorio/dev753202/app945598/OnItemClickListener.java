/*
 * Called with the tapped view and the holder of its row.
 */
package com.mivorio.dev753202.app945598;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, FeedViewHolder vh);
}
