/*
 * Runs registration step one: the user enters a phone number, requests a verification code and
 * types it back. The server returns the code in its response, and the entered value is compared
 * against it on this screen. A match opens SetPassWord with from=0, the phone and the code under
 * request code 1, and when that returns RESULT_OK this screen finishes too. After a successful
 * send, MyCount disables the send button for 60 seconds with a per-second countdown label.
 */
package com.alvatix.youliagent.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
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
 * 注册页
 *
 */
public class RegistActivity extends HY_BaseEasyActivity {

    @ViewInject(R.id.ed_phone)
    EditText ed_phone;// 电话
    @ViewInject(R.id.ed_code)
    EditText ed_code;// 验证码
    @ViewInject(R.id.tv_send)
    TextView tv_send;// 发送验证码

    /**
     * Set true by a successful send. MyCount's onTick also clears it, so during the countdown it
     * is mainly the disabled button that blocks repeat sends.
     */
    boolean issend;
    /**
     * Empty until a send succeeds. An empty entry is rejected before the comparison, so no input
     * can match before a code has been received.
     */
    String code = "";
    MyCount myCount;

    public RegistActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_regist;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {


    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * Checks run in order: phone present, code present, code equal to the received one. Only the
     * first failing check shows its toast.
     */
    @OnClick(R.id.btn_ok)
    void btn_ok(View v) {
        if (ed_phone.getText().toString().equals("")) {
            showToast("请输入手机号", activity);
        } else if (ed_code.getText().toString().equals("")) {
            showToast("请输入验证码", activity);
        } else if (!ed_code.getText().toString().equals(code)) {
            showToast("输入的验证码有误，请重新输入", activity);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 0);
            bundle.putString("phone", ed_phone.getText().toString());
            bundle.putString("code", ed_code.getText().toString());
            // SetPassWord is opened with request code 1, which is the only code onActivityResult
            // acts on.
            mStartActivityForResult(SetPassWord.class, 1, bundle);
        }
    }

    @OnClick(R.id.tv_send)
    void tv_send(View v) {
        // If a send is already marked, the user gets a toast and no request is sent.
        if (issend) {
            showToast("验证码已发送", activity);
        } else {
            if (ed_phone.getText().toString().equals("")) {
                showToast("请输入手机号", activity);
            } else {
                ShopSendVerifyCode();
            }
        }
    }

    /**
     * 发送验证码
     */
    private void ShopSendVerifyCode() {

        showLoading();

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();

        // Only the time and the phone are encrypted into "content"; the user's entered code is not
        // sent.
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("phone", ed_phone.getText().toString());

        String content = AESUtil.Ase(map);
        params.add("content", content);

        System.out.println("---ShopSendVerifyCode----http://www.shop-service.example/Interface/ShopSendVerifyCode?" + params);

        client.post("http://www.shop-service.example/Interface/ShopSendVerifyCode?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String result = AESUtil.decrypt(responseBody);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:

                            // On status 0, "result" carries the verification code, which btn_ok
                            // later compares against.
                            code = json.getString("result");
                            showToast("发送成功，请注意查收", activity);
                            issend = true;
                            tv_send.setEnabled(false);
                            // Counts down 60 * 1000 = 60000 ms in 1000 ms steps, giving about
                            // sixty label updates before onFinish.
                            myCount = new MyCount(60 * 1000, 1000);
                            myCount.start();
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

    /**
     * Inner, non-static class, so its callbacks can reach tv_send, issend and activity directly.
     */
    public class MyCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the send button's label, enabled state and normal style once the countdown
            // ends.
            tv_send.setText("发送验证码");
            issend = false;
            tv_send.setEnabled(true);
            tv_send.setBackgroundResource(R.drawable.shape_login_btn);
            tv_send.setTextColor(activity.getResources().getColor(R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59400 ms left shows "59s".
            tv_send.setText("已发送" + millisUntilFinished / 1000 + "s");
            issend = false;
            tv_send.setEnabled(false);
            tv_send.setBackgroundResource(R.drawable.shape_code_send);
            tv_send.setTextColor(activity.getResources().getColor(R.color.gray_9));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating tv_send after the activity is destroyed.
        if (myCount != null) {
            myCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SetPassWord returns RESULT_OK only after the whole chain succeeds, and this screen then
        // closes as well.
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
}
