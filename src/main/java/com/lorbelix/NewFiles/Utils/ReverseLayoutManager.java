package com.lorbelix.NewFiles.Utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ReverseLayoutManager {

    /**
     * Vertical list drawn in reverse index order, as ma3_offer_frag does: the last item (the
     * newest message) is at the top.
     */
    public static LinearLayoutManager getReverseManager(Context context) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        return manager;
    }
}
