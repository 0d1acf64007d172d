/*
 * Holds the content URIs of the feed provider: one for channels and two for entries, covering all
 * rows and the list view; each nested class inherits the _ID and _COUNT column names from
 * BaseColumns.
 */
package com.mivorio.dev753202.app945598;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FeedContract {

	public static final class Channels implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://com.mivorio.dev753202.app945598.provider.YouTubeFeed/channels");
    }

    public static final class Entries implements BaseColumns {
		// URI for all entries
		public static final Uri contentUri = Uri.parse("content://com.mivorio.dev753202.app945598.provider.YouTubeFeed/entries");

		// URI for the entries list
		public static final Uri listContentUri = Uri.parse("content://com.mivorio.dev753202.app945598.provider.YouTubeFeed/entrieslist");
	}
}
