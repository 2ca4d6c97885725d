/*
 * Final password step of two flows, chosen by the "from" intent extra. With from == 1 it posts the
 * phone, code and new password to change the password, and on success returns RESULT_OK and
 * finishes. Any other value, as sent by RegistActivity, forwards the phone, code and password to
 * AddShopInfor under request code 1. When AddShopInfor returns RESULT_OK, this screen passes
 * RESULT_OK on to its own caller and finishes, which lets RegistActivity close in turn.
 */
package com.alvatix.youliagent.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.DateUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置密码
 *
 */
public class SetPassWord extends HY_BaseEasyActivity {

    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.lay_code)
    LinearLayout lay_code;


    @ViewInject(R.id.ed_code)
    EditText ed_code;
    @ViewInject(R.id.ed_pass)
    EditText ed_pass;

    @ViewInject(R.id.ed_pass2)
    EditText ed_pass2;

    /**
     * 1 selects the change-password request; any other value selects the registration hand-off.
     */
    int from = 0;

    public SetPassWord() {
        activity = this;
        HY_R_layout_id = R.layout.set_pass;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {

        // A missing extra yields 0, which selects the registration flow.
        from = getIntent().getIntExtra("from", 0);
        if (from == 1) {
            tv_title.setText("修改密码");
            // The code row is hidden in both modes; the code arrives through the intent rather
            // than from ed_code.
            lay_code.setVisibility(View.GONE);
        } else {
            tv_title.setText("注册");
            lay_code.setVisibility(View.GONE);
        }

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @OnClick(R.id.btn_ok)
    void btn_ok(View v) {

        // Both fields must be non-empty and identical before either flow proceeds. The first
        // failing check shows its toast and stops.
        if (ed_pass.getText().toString().equals("")) {
            showToast("请输入密码", activity);
        } else if (ed_pass2.getText().toString().equals("")) {
            showToast("请确认密码", activity);
        } else if (!ed_pass2.getText().toString().equals(ed_pass.getText().toString())) {
            showToast("两次输入的密码不一致", activity);
        } else {
            if (from == 1) {
                ShopEditForgotPass();
            } else {
                Bundle bundle = new Bundle();
                // The phone and code are passed through from the caller's intent unchanged, with
                // the entered password added.
                bundle.putString("phone", getIntent().getStringExtra("phone"));
                bundle.putString("code", getIntent().getStringExtra("code"));
                bundle.putString("pass", ed_pass.getText().toString());
                mStartActivityForResult(AddShopInfor.class, 1, bundle);
            }
        }

    }


    /**
     * 设置密码
     */
    private void ShopEditForgotPass() {

        showLoading();

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("requesttime", DateUtils.getCurrentDate());
        // The phone and code come from the starting intent, not from this screen's fields.
        map.put("phone", getIntent().getStringExtra("phone"));
        map.put("code", getIntent().getStringExtra("code"));
        map.put("newpass", ed_pass.getText().toString());

        String content = AESUtil.Ase(map);
        params.add("content", content);

        System.out.println("---ShopEditForgotPass----http://www.shop-service.example/Interface/ShopEditForgotPass?");

        client.post("http://www.shop-service.example/Interface/ShopEditForgotPass?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String result = AESUtil.decrypt(responseBody);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:

                            showToast("修改成功", activity);
                            Intent intent = new Intent();
                            // RESULT_OK tells the caller the password change succeeded; the intent
                            // carries no data.
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        default:
                            showToast(json.getString("result"), activity);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("服务器繁忙", activity);
                }

                dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                showToast("服务器繁忙", activity);
                dismissLoading();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the AddShopInfor call. Its success is relayed as RESULT_OK so each
        // screen back up the chain can finish.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
