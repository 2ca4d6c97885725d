/*
 * Tells the pull layout whether the list sits at its top or bottom edge, so that a further drag
 * becomes a pull instead of a scroll.
 */
package com.alvatix.myviewlib.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canPullDown() {
        // 空列表, 或第一项完整显示在顶部
        return getCount() == 0 || getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    public boolean canPullUp() {
        // 空列表, 或最后一项底部到达列表底部
        int childCount = getChildCount();
        // childCount > 0 guards getChildAt when the adapter has items that are not laid out yet.
        return getCount() == 0 || childCount > 0 && getLastVisiblePosition() == getCount() - 1
                && getChildAt(childCount - 1).getBottom() <= getHeight() - getListPaddingBottom();
    }
}
