package com.quanoria;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec) {

        // Let the list take as much height as it needs so all rows are shown
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // Measuring with AT_MOST and a very large height makes the list report the full height of
        // all its rows, so it can sit inside a scrolling parent without its own scrolling.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
