/*
 * Lets a vertical drag at the top or bottom edge of a PullableListView move the content at half
 * the finger's speed and show a tip text. Releasing past a threshold starts a refresh or a
 * load-more. dispatchTouchEvent runs a small state machine: dir records the direction of the
 * current gesture, and state records a pending refresh (1) or load (-1). offset applies the
 * translation and the tip for every step. While state is nonzero no new pull can start, until the
 * owner calls refreshFinish or loadmoreFinish to put the content back at rest.
 */
package com.alvatix.myviewlib.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** 下拉刷新, 上拉加载: 内容跟手指半速移动, 超过阈值松手触发 */
public class PullToRefreshLayout extends RelativeLayout {

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * Entries 0 to 2 are the pull-down tips and 3 to 5 the pull-up tips. offset adds 0 while
     * pulling, 1 once past the threshold and 2 while in progress.
     */
    private static final String[] TIPS = { "下拉刷新", "释放立即刷新", "正在刷新...", "上拉加载更多", "释放立即加载", "正在加载..." };

    private OnPullListener listener;
    private boolean downEnable = true;
    private boolean upEnable = true;
    private PullableListView pullableView;
    private View content;
    private final TextView tip;
    /**
     * Finger distance in pixels (60dp) needed to trigger on release. While in progress, the
     * content rests at half of it.
     */
    private final float threshold;
    /**
     * A move must go further than this before a pull takes the gesture from the list.
     */
    private final float slop;
    private float downY;
    /**
     * Signed finger distance of the current pull. It is clamped to 0 when the finger goes back
     * past the start point.
     */
    private float pull;
    private int dir; // 本次手势: 1 下拉, -1 上拉, 0 无
    private int state; // 1 刷新中, -1 加载中, 0 空闲

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        threshold = 60 * dp;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        tip = new TextView(context);
        tip.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
        tip.setVisibility(INVISIBLE);
        // The tip is added in the constructor, before the XML children, so it is child 0. The
        // content drawn above it hides it until translated. It fills the layout, and gravity puts
        // its text at the top or bottom, in the gap the moved content leaves.
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        downEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        upEnable = enable;
    }

    /**
     * Clears only a refresh in progress; the call is ignored when state is not 1.
     */
    public void refreshFinish(int result) {
        if (state == 1) {
            reset();
        }
    }

    /**
     * Clears only a load in progress; the call is ignored when state is not -1.
     */
    public void loadmoreFinish(int result) {
        if (state == -1) {
            reset();
        }
    }

    public View getPullableView() {
        // Scans the direct children until one is or contains a PullableListView. content ends as
        // that child, which is the view offset translates. The tip at index 0 is skipped because
        // find returns null for it. When nothing is found, the result is null and the next call
        // searches again.
        for (int i = 0; pullableView == null && i < getChildCount(); i++) {
            pullableView = find(getChildAt(i));
            content = getChildAt(i);
        }
        return pullableView;
    }

    /**
     * Depth-first search that returns the first match in child order.
     */
    private static PullableListView find(View view) {
        if (view instanceof PullableListView) {
            return (PullableListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PullableListView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Resolves the list once the XML children exist, since the constructor runs before they
        // are added.
        getPullableView();
    }

    private void reset() {
        state = 0;
        offset(0, 0);
    }

    /**
     * A translation of 0 hides the tip. Its sign picks top or bottom gravity and the tip group.
     * Example: at density 2 the threshold is 120px; a pull-down of 130px gives a translation of
     * 65px and TIPS[0+1].
     */
    private void offset(float translationY, int tipIndex) {
        content.setTranslationY(translationY);
        tip.setVisibility(translationY == 0 ? INVISIBLE : VISIBLE);
        tip.setGravity(Gravity.CENTER_HORIZONTAL | (translationY > 0 ? Gravity.TOP : Gravity.BOTTOM));
        tip.setText(TIPS[(translationY > 0 ? 0 : 3) + tipIndex]);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getPullableView() == null) {
            // With no list there is nothing to pull, so events pass straight through.
            return super.dispatchTouchEvent(event);
        }
        float touchY = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = touchY;
            // Each gesture starts undecided, and downY marks where the pull is measured from.
            dir = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // A pull can begin only while no pull is active and nothing is refreshing or loading.
            if (dir == 0 && state == 0) {
                float moved = touchY - downY;
                // Down needs downEnable and the list at its top; up needs upEnable and the list at
                // its bottom. A move of 0 matches neither.
                if (moved > 0 ? downEnable && pullableView.canPullDown()
                        : moved < 0 && upEnable && pullableView.canPullUp()) {
                    if (Math.abs(moved) > slop) {
                        dir = moved > 0 ? 1 : -1;
                        // A copy of the event sent as ACTION_CANCEL through the normal dispatch
                        // makes the list drop the gesture it had started, so it stops scrolling
                        // and pressing while the layout owns the touch.
                        MotionEvent cancel = MotionEvent.obtain(event); // 子 view 不再处理本次手势
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                } else {
                    // While the list can still scroll, the origin follows the finger. A later pull
                    // is then measured from where the list reached its edge, not from the first
                    // touch.
                    downY = touchY; // 子 view 在滚动, 从这里重新算
                }
            }
            if (dir != 0) {
                // Moving back past the origin clamps pull to 0 instead of reversing the direction.
                // Example: with dir 1 and downY 100, touchY 80 gives 0 and touchY 300 gives 200.
                pull = (touchY - downY) * dir > 0 ? touchY - downY : 0;
                offset(pull / 2, Math.abs(pull) >= threshold ? 1 : 0);
                // Consuming the move keeps it from the list for the rest of the pull.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dir != 0) {
                int direction = dir;
                dir = 0;
                // Only a real lift past the threshold triggers. A cancel or a short pull springs
                // back to 0.
                if (Math.abs(pull) >= threshold && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    state = direction;
                    // The content stays at half the threshold, showing tip 2, until the matching
                    // finish method calls reset.
                    offset(direction * threshold / 2, 2);
                    if (listener != null) {
                        if (direction > 0) {
                            listener.onRefresh(this);
                        } else {
                            listener.onLoadMore(this);
                        }
                    }
                } else {
                    offset(0, 0);
                }
                // The end event is consumed because the list already received a cancel for this
                // gesture.
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(event);
    }
}
