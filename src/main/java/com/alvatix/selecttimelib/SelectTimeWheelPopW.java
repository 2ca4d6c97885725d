package com.alvatix.selecttimelib;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

/** 时间选择: NODate 只选时分, 否则年月日时分 */
public class SelectTimeWheelPopW {
    public static final int INHOURS = 1; // 24小时制
    public static final int NODate = 1;

    public void showPopw(Activity a, int mode, int dateMode, View anchor, SelectTimeWheelPopWOnClick l) {
        Calendar c = Calendar.getInstance();
        boolean date = dateMode != NODate;
        int y0 = c.get(Calendar.YEAR);
        NumberPicker y = WheelPop.picker(a, y0 - 100, y0 + 50, y0),
                mo = WheelPop.picker(a, 1, 12, c.get(Calendar.MONTH) + 1),
                d = WheelPop.picker(a, 1, 31, c.get(Calendar.DAY_OF_MONTH)),
                h = WheelPop.picker(a, 0, 23, c.get(Calendar.HOUR_OF_DAY)),
                mi = WheelPop.picker(a, 0, 59, c.get(Calendar.MINUTE));
        h.setFormatter(v -> String.format("%02d", v));
        mi.setFormatter(v -> String.format("%02d", v));
        WheelPop.show(a, anchor, date ? new NumberPicker[] { y, mo, d, h, mi } : new NumberPicker[] { h, mi },
                () -> l.sureOnClick(date ? y.getValue() : 0, date ? mo.getValue() : 0, date ? d.getValue() : 0,
                        h.getValue(), mi.getValue()),
                l::cancleOnClick);
    }
}
