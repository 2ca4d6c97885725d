/*
 * Shows one wheel listing the given strings and reports the chosen index together with its text.
 */
package com.alvatix.selecttimelib;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

/** 单列选择 */
public class SelectWheelPopW {

    public void showPopw(Activity activity, View anchor, final String[] items, final SelectWheelPopWOnClick listener) {
        // Null or empty items show nothing and no callback fires.
        if (items == null || items.length == 0) {
            return;
        }
        final NumberPicker picker = WheelPop.picker(activity, 0, 0, 0);
        WheelPop.fill(picker, items);
        WheelPop.show(activity, anchor, new NumberPicker[] { picker }, new Runnable() {
            @Override
            public void run() {
                // The wheel's value is a valid index into items, because fill set its range to 0
                // through length - 1.
                listener.sureOnClick(picker.getValue(), items[picker.getValue()]);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.cancleOnClick();
            }
        });
    }
}
