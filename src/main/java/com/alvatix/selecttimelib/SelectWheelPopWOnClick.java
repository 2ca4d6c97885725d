/*
 * Callback for the single wheel: the chosen index and text, or a cancel.
 */
package com.alvatix.selecttimelib;

public interface SelectWheelPopWOnClick {
    void sureOnClick(int index, String text);

    void cancleOnClick();
}
