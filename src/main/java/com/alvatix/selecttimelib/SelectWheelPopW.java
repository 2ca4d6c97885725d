package com.alvatix.selecttimelib;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

/** 单列选择 */
public class SelectWheelPopW {

    public void showPopw(Activity activity, View anchor, String[] items, SelectWheelPopWOnClick l) {
        if (items == null || items.length == 0) return;
        NumberPicker p = WheelPop.picker(activity, 0, 0, 0);
        WheelPop.fill(p, items);
        WheelPop.show(activity, anchor, new NumberPicker[] { p },
                () -> l.sureOnClick(p.getValue(), items[p.getValue()]), l::cancleOnClick);
    }
}
