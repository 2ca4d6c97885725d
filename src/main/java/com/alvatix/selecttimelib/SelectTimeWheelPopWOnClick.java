/*
 * Callback for the time wheels: the selected fields on confirm, or a cancel.
 */
package com.alvatix.selecttimelib;

public interface SelectTimeWheelPopWOnClick {
    void sureOnClick(int year, int month, int day, int hour, int minute);

    void cancleOnClick();
}
