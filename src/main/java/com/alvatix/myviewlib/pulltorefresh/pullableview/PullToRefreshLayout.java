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

    private static final String[] TIPS = { "下拉刷新", "释放立即刷新", "正在刷新...", "上拉加载更多", "释放立即加载", "正在加载..." };

    private OnPullListener listener;
    private boolean downEnable = true, upEnable = true;
    private View pullable, content;
    private final TextView tip;
    private final float threshold, slop;
    private float downY, pull;
    private int dir; // 本次手势: 1 下拉, -1 上拉, 0 无
    private int state; // 1 刷新中, -1 加载中, 0 空闲

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float dp = getResources().getDisplayMetrics().density;
        threshold = 60 * dp;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        tip = new TextView(context);
        tip.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
        tip.setVisibility(INVISIBLE);
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPullListener(OnPullListener l) {
        listener = l;
    }

    public void setPullDownEnable(boolean b) {
        downEnable = b;
    }

    public void setPullUpEnable(boolean b) {
        upEnable = b;
    }

    public void refreshFinish(int result) {
        if (state == 1) reset();
    }

    public void loadmoreFinish(int result) {
        if (state == -1) reset();
    }

    public View getPullableView() {
        for (int i = 0; pullable == null && i < getChildCount(); i++) {
            pullable = find(getChildAt(i));
            content = getChildAt(i);
        }
        return pullable;
    }

    private static View find(View v) {
        if (v instanceof Pullable) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getPullableView();
    }

    private void reset() {
        state = 0;
        offset(0, 0);
    }

    private void offset(float y, int tipIndex) {
        content.setTranslationY(y);
        tip.setVisibility(y == 0 ? INVISIBLE : VISIBLE);
        tip.setGravity(Gravity.CENTER_HORIZONTAL | (y > 0 ? Gravity.TOP : Gravity.BOTTOM));
        tip.setText(TIPS[(y > 0 ? 0 : 3) + tipIndex]);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (getPullableView() == null) return super.dispatchTouchEvent(e);
        Pullable p = (Pullable) pullable;
        float y = e.getY();
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = y;
            dir = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (dir == 0 && state == 0) {
                float d = y - downY;
                if (d > 0 ? downEnable && p.canPullDown() : d < 0 && upEnable && p.canPullUp()) {
                    if (Math.abs(d) > slop) {
                        dir = d > 0 ? 1 : -1;
                        MotionEvent c = MotionEvent.obtain(e); // 子 view 不再处理本次手势
                        c.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(c);
                        c.recycle();
                    }
                } else {
                    downY = y; // 子 view 在滚动, 从这里重新算
                }
            }
            if (dir != 0) {
                pull = (y - downY) * dir > 0 ? y - downY : 0;
                offset(pull / 2, Math.abs(pull) >= threshold ? 1 : 0);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dir != 0) {
                int d = dir;
                dir = 0;
                if (Math.abs(pull) >= threshold && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    state = d;
                    offset(d * threshold / 2, 2);
                    if (listener != null) {
                        if (d > 0) listener.onRefresh(this); else listener.onLoadMore(this);
                    }
                } else {
                    offset(0, 0);
                }
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(e);
    }
}
