/*
 * Builds a dialog from one of two layouts and fills a title, a message and one or two buttons
 * through the shared set helper. Each button dismisses the dialog and then calls the matching
 * listener method. The first constructor passes null button texts, so the second one falls back to
 * the built-in confirm and cancel labels.
 */
package com.alvatix.dialoglib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/** 提示框: type 1 只有确定按钮, 其它为确定+取消 */
public class MyDialog extends Dialog {

    public MyDialog(Activity activity, int type, String title, String msg, String des, int titleSize, int msgSize,
            String titleColor, String msgColor, String sureColor, String cancelColor, MyDialogOnClick listener) {
        this(activity, type, title, msg, des, null, null, titleSize, msgSize, titleColor, msgColor, sureColor,
                cancelColor, listener);
    }

    public MyDialog(Activity activity, int type, String title, String msg, String des, String sure, String cancel,
            int titleSize, int msgSize, String titleColor, String msgColor, String sureColor, String cancelColor,
            final MyDialogOnClick listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A type of 1 picks the single-button layout and any other value picks the two-button one.
        // With the single-button layout, dialog_no may be missing, so set can return null for it.
        setContentView(type == 1 ? R.layout.popupwindow_one_dialog : R.layout.popupwindow_sure_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        set(R.id.text, title, titleSize, titleColor);
        set(R.id.dialogMsg, msg, msgSize, msgColor);
        set(R.id.dialog_yes, sure == null ? "确定" : sure, 0, sureColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs first, so the dialog closes even when listener is null.
                dismiss();
                if (listener != null) {
                    listener.sureOnClick(v);
                }
            }
        });
        TextView no = set(R.id.dialog_no, cancel == null ? "取消" : cancel, 0, cancelColor);
        // The view is null when the layout has no dialog_no, and then no cancel handler is
        // attached.
        if (no != null) {
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.cancleOnClick(v);
                    }
                }
            });
        }
    }

    /**
     * Looks up a TextView by id and sets its text. A size above zero replaces the layout's size,
     * so the buttons' 0 keeps it. A non-null colour goes through Color.parseColor, which throws on
     * a string it cannot parse. Returns null when the view is missing, so callers can skip
     * optional views.
     */
    private TextView set(int id, String text, int size, String color) {
        TextView textView = (TextView) findViewById(id);
        if (textView == null) {
            return null;
        }
        textView.setText(text);
        if (size > 0) {
            textView.setTextSize(size);
        }
        if (color != null) {
            textView.setTextColor(Color.parseColor(color));
        }
        return textView;
    }
}
