/*
 * Shows an hour wheel (0 to 23) and a minute wheel (0 to 59), both preset to the device's current
 * time. The choice is reported to the listener with year, month and day always 0. Values are read
 * in the confirm action, which runs after the popup is dismissed.
 */
package com.alvatix.selecttimelib;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

/** 时间选择: 只选时分 */
public class SelectTimeWheelPopW {
    public static final int INHOURS = 1; // 24小时制
    public static final int NODate = 1;

    public void showPopw(Activity activity, int mode, int dateMode, View anchor,
            final SelectTimeWheelPopWOnClick listener) {
        Calendar calendar = Calendar.getInstance();
        final NumberPicker hour = WheelPop.picker(activity, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = WheelPop.picker(activity, 0, 59, calendar.get(Calendar.MINUTE));
        // Pads single digits, so 7 shows as 07 on both wheels.
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };
        hour.setFormatter(twoDigits);
        minute.setFormatter(twoDigits);
        WheelPop.show(activity, anchor, new NumberPicker[] { hour, minute }, new Runnable() {
            @Override
            public void run() {
                listener.sureOnClick(0, 0, 0, hour.getValue(), minute.getValue());
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.cancleOnClick();
            }
        });
    }
}
