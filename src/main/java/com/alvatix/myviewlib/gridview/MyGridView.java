/*
 * Makes a GridView take its full content height, so all rows are laid out and an enclosing scroll
 * view does the scrolling.
 */
package com.alvatix.myviewlib.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 全部展开的 GridView, 可放进 ScrollView */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is AT_MOST with a huge size. The shift by 2 keeps the size inside the 30
        // bits that MeasureSpec holds for size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
