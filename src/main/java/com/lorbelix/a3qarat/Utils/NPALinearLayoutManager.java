/*
 * LinearLayoutManager that changes one thing: it reports no support for predictive item
 * animations. All three constructors pass straight through to the parent.
 */
package com.lorbelix.a3qarat.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NPALinearLayoutManager extends LinearLayoutManager {

    public NPALinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NPALinearLayoutManager(Context context) {
        super(context);
    }

    public NPALinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Returning false makes RecyclerView skip its predictive pre-layout pass when items change.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
