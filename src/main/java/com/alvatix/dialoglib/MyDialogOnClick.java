/*
 * Callback for the two dialog buttons; each method is called after the dialog is dismissed.
 */
package com.alvatix.dialoglib;

import android.view.View;

public interface MyDialogOnClick {
    void sureOnClick(View v);

    void cancleOnClick(View v);
}
