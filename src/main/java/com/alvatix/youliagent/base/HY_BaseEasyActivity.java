/*
 * Base activity for the pages. onCreate sets the layout from HY_R_layout_id, lets xUtils inject
 * annotated views and click handlers, and then calls the three init hooks in order. Subclasses
 * must set HY_R_layout_id before onCreate, as MainActivity does in its constructor. The class also
 * offers a loading dialog created on first use, toasts and intent shortcuts.
 */
package com.alvatix.youliagent.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;

import java.util.Map;

/**
 * 所有页面的基类：加载布局、注入控件与点击事件，再依次调用各页面的初始化方法。
 */
public abstract class HY_BaseEasyActivity extends Activity {

    protected Activity activity;
    protected int HY_R_layout_id;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(HY_R_layout_id);
        // Injection needs the views from setContentView and must come before the hooks, so that
        // they see the bound fields.
        ViewUtils.inject(this);
        HY_initWidgetAction();
        HY_initLayoutParams();
        HY_init();
    }

    public abstract void HY_initWidgetAction();

    public abstract void HY_initLayoutParams();

    protected abstract void HY_init();

    protected abstract void HY_activity_refresh(Map<String, String> value);

    protected abstract void HY_activity_return(Map<String, String> value);

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage("加载中...");
        }
        // The dialog is created once and reused. It is not shown once the activity is finishing,
        // since showing a dialog then can fail.
        if (!isFinishing()) {
            loading.show();
        }
    }

    public void dismissLoading() {
        // Safe to call when the dialog was never created or is already hidden.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void showToast(String msg, Activity activity) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        showToast(msg, this);
    }

    public void mStartActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void mStartActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void mStartActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        // putExtras copies the bundle's entries into the intent.
        startActivityForResult(new Intent(this, cls).putExtras(bundle), requestCode);
    }
}
