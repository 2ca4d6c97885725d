/*
 * Builds the shared bottom popup for the wheel pickers. picker makes a NumberPicker with a range
 * and a value, and fill swaps in a new set of options. show places the given pickers side by side
 * in equal widths above a cancel and a confirm button. Each button dismisses the popup and then
 * runs its action. A tap outside or a back press dismisses the popup without running either
 * action.
 */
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

    public static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard, so values change only by scrolling.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** 换成新的一组选项, 选中第一项 */
    public static void fill(NumberPicker picker, String[] values) {
        // An empty list would give a max of -1, which setMaxValue rejects, so it becomes one blank
        // option with range 0 to 0.
        if (values.length == 0) {
            values = new String[] { "" };
        }
        // Clearing the old labels first stops a shorter old array from being indexed out of bounds
        // when the range grows. The order is: clear, set the range, then attach the new array.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Always selects the first option, which the area picker's cascade depends on.
        picker.setValue(0);
    }

    public static void show(Context context, View anchor, NumberPicker[] pickers, Runnable sure, Runnable cancel) {
        LinearLayout root = new LinearLayout(context);
        LinearLayout row = new LinearLayout(context);
        LinearLayout bar = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        for (NumberPicker picker : pickers) {
            row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // A focusable popup with a background and outside touch enabled is dismissed by a back
        // press or a tap outside it.
        PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bar.addView(button(context, "取消", popupWindow, cancel), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(context, "确定", popupWindow, sure), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(row);
        root.addView(bar);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The anchor only supplies the window; the popup sits at the bottom of that window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private static Button button(Context context, String text, final PopupWindow popupWindow, final Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                action.run();
            }
        });
        return button;
    }
}
