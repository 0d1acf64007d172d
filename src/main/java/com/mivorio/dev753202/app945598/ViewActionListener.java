package com.mivorio.dev753202.app945598;

import android.app.Activity;
import android.view.View;

public interface ViewActionListener {

    /**
     * Function to handle a button click or other user action on the view.
     * @param myActivity managing the view
     * @param view that the user selected
     */
    void onAction(final Activity myActivity, final View view);

    /**
     * Clears whatever state onAction set up.
     */
    void onReset();
}
