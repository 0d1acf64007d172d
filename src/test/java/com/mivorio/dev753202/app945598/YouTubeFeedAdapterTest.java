package com.mivorio.dev753202.app945598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YouTubeFeedAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final YouTubeFeedAdapter adapter = new YouTubeFeedAdapter(context, "list_");

    /** Rows of _id, title, description and pubdate. */
    private static MatrixCursor entries(final Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title", "video_id", "description", "pubdate", "thumb"});
        for (Object[] row : rows) {
            cursor.addRow(new Object[] {row[0], row[1], "v" + row[0], row[2], row[3], ""});
        }
        return cursor;
    }

    @Test
    public void swappedCursorKeepsRowsOfTheSameIdAndChangesARowWhoseTitleChanged() {
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("all");
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                events.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                events.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                events.add("removed " + positionStart + "+" + itemCount);
            }
        });
        adapter.swapCursor(entries(new Object[] {1, "A", "", ""}, new Object[] {2, "B", "", ""}));
        adapter.swapCursor(entries(new Object[] {3, "C", "", ""}, new Object[] {1, "A", "", ""}, new Object[] {2, "B2", "", ""}));
        assertEquals(Arrays.asList("all", "changed 1+1", "inserted 0+1"), events);
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void createItemDropsARepeatedOrEmptyDescriptionTrimsLeadingBlanksAndParsesTheDate() {
        MatrixCursor cursor = entries(
                new Object[] {1, "Same", "Same", "2024-03-01T10:00:00.000Z"},
                new Object[] {2, "Title", "", ""},
                new Object[] {3, "Title", " \n Text", "not a date"});
        cursor.moveToPosition(0);
        FeedItem item = adapter.createItem(context, cursor, 0);
        assertNull(item.getDescription());
        assertEquals(Date.from(Instant.parse("2024-03-01T10:00:00Z")), item.getPubDate());
        ViewData.Builder display = item.createDisplayBuilder(context);
        assertEquals(Color.WHITE, display.backgroundColor);
        assertTrue(ColorUtils.calculateContrast(display.textColor, Color.WHITE) >= 4.5);

        cursor.moveToPosition(1);
        item = adapter.createItem(context, cursor, 1);
        assertNull(item.getDescription());
        assertNull(item.getPubDate());

        cursor.moveToPosition(2);
        item = adapter.createItem(context, cursor, 2);
        assertEquals("Text", item.getDescription());
        assertNull(item.getPubDate());
    }
}
