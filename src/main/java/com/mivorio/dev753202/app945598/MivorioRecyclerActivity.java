package com.mivorio.dev753202.app945598;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Base screen: the feed adapter in a RecyclerView, with contentAdLayout below it.
 */
public abstract class MivorioRecyclerActivity extends FragmentActivity {
    private BaseFeedAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        adapter = createAdapter();
        RecyclerView list = findViewById(R.id.feedList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    protected abstract BaseFeedAdapter createAdapter();

    public final void swapCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    /**
     * Hook for subclasses that load an ad after the screen is shown.
     */
    public void onDelayedAdLoad() {
    }
}
