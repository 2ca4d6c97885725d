package com.alvatix.selecttimelib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

/** 三个滚轮弹窗共用: 底部 PopupWindow, 一行滚轮 + 一行 取消/确定 */
public final class WheelPop {

    private WheelPop() {
    }

    public static NumberPicker picker(Context c, int min, int max, int value) {
        NumberPicker p = new NumberPicker(c);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return p;
    }

    /** 换成新的一组选项, 选中第一项 */
    public static void fill(NumberPicker p, String[] values) {
        if (values.length == 0) values = new String[] { "" };
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(values.length - 1);
        p.setDisplayedValues(values);
        p.setValue(0);
    }

    public static void show(Context c, View anchor, NumberPicker[] pickers, Runnable sure, Runnable cancel) {
        LinearLayout root = new LinearLayout(c), row = new LinearLayout(c), bar = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        for (NumberPicker p : pickers) row.addView(p, new LinearLayout.LayoutParams(0, -2, 1));
        PopupWindow w = new PopupWindow(root, -1, -2, true);
        bar.addView(button(c, "取消", w, cancel), new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(button(c, "确定", w, sure), new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(row);
        root.addView(bar);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.setOutsideTouchable(true);
        w.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private static Button button(Context c, String text, PopupWindow w, Runnable r) {
        Button b = new Button(c);
        b.setText(text);
        b.setOnClickListener(v -> {
            w.dismiss();
            r.run();
        });
        return b;
    }
}
