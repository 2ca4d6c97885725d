/*
 * Withdrawal screen for a merchant. HY_init reads the balance and withdrawal type from the
 * launching intent and loads any saved bank card from the "bank_cardno" preferences. tv_send asks
 * the server for an SMS code and starts a 60-second countdown. tv_card opens BindingBank, whose
 * result replaces the card fields. btn checks the amount, card, phone and code before ShopGetCash
 * posts the withdrawal. Both requests pass a field map through AESUtil.Ase and send it as one
 * "content" parameter, and the server's reply is decrypted before it is parsed as JSON.
 */
package com.alvatix.youliagent.finance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.DateUtils;
import com.alvatix.youliagent.utils.MySharedPreference;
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
 * 商家提现
 */
public class WithdrawalsActivity extends HY_BaseEasyActivity {
    /**
     * Stores this instance and the layout resource in fields inherited from HY_BaseEasyActivity.
     */
    public WithdrawalsActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_withdrawals;
    }

    /**
     * Replaced in HY_init by the "fee" intent extra, which is shown in tv_fee as the available
     * balance.
     */
    String fee = "0.00";
    @ViewInject(R.id.ed_fee)
    EditText ed_fee;
    @ViewInject(R.id.tv_fee)
    TextView tv_fee;
    //******银行卡************
    String provinceid = "";//省id
    String cityid = "";//市id
    String bankid = "";//银行id
    String cardusername = "";//卡所对应的名字
    String bankcardno = "";//银行卡号

    String city = "";//所在城市
    String name = "";//持卡人姓名
    String num = "";
    String bankname = "";//银行名字
    String bankbranch = "";//支行

    @ViewInject(R.id.tv_send)
    TextView tv_send;
    @ViewInject(R.id.ed_phone)
    EditText ed_phone;
    @ViewInject(R.id.ed_code)
    EditText ed_code;
    @ViewInject(R.id.ed_pass)
    EditText ed_pass;
    /**
     * Holds the "result" text from a successful code request (status 0).
     */
    String code = "";

    /**
     * Sent as a string in the withdrawal request. It stays 1 when the launching intent has no
     * "feetype" extra.
     */
    int feetype = 1;

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @Override
    protected void HY_init() {
        // Intent extras must be read before the saved card is loaded, so that tv_fee holds the
        // balance before the amount watcher below compares against it.
        feetype = getIntent().getIntExtra("feetype", 1);
        fee = getIntent().getStringExtra("fee");
        tv_fee.setText(fee);//余额

        // Loads a previously stored card so the user need not bind one again. Each missing key
        // falls back to an empty string.
        SharedPreferences sp = getSharedPreferences("bank_cardno", MODE_PRIVATE);
        bankbranch = sp.getString("bankbranch", "");//分行名字
        city = sp.getString("city", "");//所在城市
        name = sp.getString("name", "");//持卡人姓名
        num = sp.getString("num", "");
        provinceid = sp.getString("provinceid", "");//省份Id
        cityid = sp.getString("cityid", "");//城市id
        bankid = sp.getString("bankid", "");//银行id
        cardusername = sp.getString("cardusername", "");//持卡人姓名
        bankcardno = sp.getString("bankcardno", "");//银行卡号
        bankname = sp.getString("bankname", "");//银行名


        ed_fee.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns while typing when the amount exceeds the balance. An empty field is
                // skipped. Partial input such as "." fails Float parsing and is ignored until it
                // becomes a number.
                if (!s.toString().equals("")) {
                    try {
                        if (Float.valueOf(tv_fee.getText().toString()) < Float
                                .valueOf(s.toString())) {
                            showToast("提现金额过大", activity);
                        }
                    } catch (NumberFormatException e) {
                        // 还不是数字时不提示
                    }
                }

            }
        });
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @OnClick(R.id.tv_send)
    void tv_send(View v) {
        // Checks that the phone field is filled and passes HYFormatImpl.isMobilePhone before
        // requesting a code. No request is sent otherwise.
        if (ed_phone.getText().toString().equals("")) {
            showToast("请输入手机号", activity);
        } else {
            // 验证手机号
            HYFormatImpl formatImpl = new HYFormatImpl();
            if (!formatImpl.isMobilePhone(ed_phone.getText().toString())) {
                showToast("当前输入手机号有误", activity);
            } else {
                ShopGetCashCode();
            }
        }

    }

    @OnClick(R.id.tv_card)
    void tv_card(View v) {
        // With a bound card, the current values are passed so BindingBank can show them. Without
        // one, an empty bundle is sent. Request code 1 is the one that onActivityResult checks.
        Bundle bundle = new Bundle();
        if (!provinceid.equals("")) { // 有卡
            bundle.putString("provinceid", provinceid);
            bundle.putString("city", city);
            bundle.putString("name", name);
            bundle.putString("num", num);
            bundle.putString("provinceid", provinceid);
            bundle.putString("cityid", cityid);
            bundle.putString("bankid", bankid);
            bundle.putString("cardusername", cardusername);
            bundle.putString("bankname", bankname);
            bundle.putString("bankcardno", bankcardno);
            bundle.putString("bankbranch", bankbranch);
        }
        mStartActivityForResult(BindingBank.class, 1, bundle);
    }

    @OnClick(R.id.btn)
    void btn(View v) {
        // Checks run in a fixed order and stop at the first failure: non-empty, non-zero, a
        // multiple of 100 and at least 100, not above the balance, card bound, phone filled, code
        // filled.
        if (ed_fee.getText().toString().equals("")) {
            showToast("请输入提现金额", activity);
        } else {
            try {
                if (Float.valueOf(ed_fee.getText().toString()) == 0) {
                    showToast("提现金额大于0", activity);
                } else if (Float.valueOf(ed_fee.getText().toString()) < 100
                        || (Float.valueOf(ed_fee.getText().toString()) % 100) != 0) {
                    showToast("提现金额必须为一百的倍数", activity);
                } else {
                    if (Float.valueOf(tv_fee.getText().toString()) < Float
                            .valueOf(ed_fee.getText().toString())) {
                        showToast("提现金额过大", activity);
                    } else {
                        if (provinceid.equals("")) {
                            showToast("请提供银行卡", activity);
                        } else {
                            if (ed_phone.getText().toString().equals("")) {
                                showToast("请输入手机号", activity);
                            } else {
                                if (ed_code.getText().toString().equals("")) {
                                    showToast("请输入验证码", activity);
                                } else {
                                    ShopGetCash();
                                }
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
                // Reached when the amount, or the balance text in tv_fee, cannot be parsed as a
                // float, for example "." or "1..2".
                showToast("请输入提现金额", activity);
            }
        }
    }

    /**
     * 提现验证码接口
     */
    void ShopGetCashCode() {
        // The loading indicator is dismissed in every outcome: after a parsed reply, after a parse
        // failure, and in onFailure.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        // Only the request time and the phone go into the map. AESUtil.Ase turns it into the
        // single string sent as "content".
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("phone", ed_phone.getText().toString());
        String content = AESUtil.Ase(map);
        params.add("content", content);

        System.out.println("---ShopGetCashCode----http://www.agent-service.example/Interface/ShopGetCashCode?" + params);
        client.post("http://www.agent-service.example/Interface/ShopGetCashCode?", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            // The reply body is decrypted before JSON parsing. A failure in either
                            // step falls into the catch and shows the busy message.
                            String result = AESUtil.decrypt(responseBody);
                            JSONObject json = new JSONObject(result);
                            System.out.println(">>" + result);
                            int status = json.getInt("status");
                            switch (status) {
                                case 0:// 发送成功
                                    // Status 0 means the code was sent. The send button is then
                                    // disabled and a 60-second countdown with 1-second ticks
                                    // begins. Any other status shows the server's "result" text
                                    // instead.
                                    code = json.getString("result");
                                    showToast("发送成功，请注意查收", activity);
                                    issend = true;
                                    tv_send.setEnabled(false);
                                    mc = new MyCount(60000, 1000);
                                    mc.start();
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
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        showToast("服务器繁忙", activity);
                        dismissLoading();
                    }
                });
    }

    /**
     * True while a code countdown is running. It is set on a successful send and on each tick, and
     * cleared in onFinish.
     */
    boolean issend;
    /**
     * Kept so onDestroy can cancel a running countdown. Each successful send creates a new timer.
     */
    MyCount mc;

    /**
     * Drives the send button during the resend wait. Each tick shows the remaining whole seconds
     * and keeps the button disabled, and onFinish restores the label and enables it again.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_send.setText("发送验证码");
            issend = false;
            tv_send.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time. For example, 59999 ms shows "59s" and
            // 42000 ms shows "42s".
            tv_send.setText("已发送" + millisUntilFinished / 1000 + "s");
            issend = true;
            tv_send.setEnabled(false);
        }
    }

    /**
     * 商家提现
     **/
    private void ShopGetCash() {
        // Sends the amount, phone, SMS code, withdrawal type, the bound card fields and the stored
        // "userid" as logintoken. The logintoken defaults to "-1" when none is saved.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("fee", ed_fee.getText().toString());
        map.put("phone", ed_phone.getText().toString());
        // Concatenating with "" stores feetype as a string like the other map values.
        map.put("feetype", feetype + "");
        map.put("code", ed_code.getText().toString());

        map.put("provinceid", provinceid);//省份
        map.put("cityid", cityid);//城市
        map.put("bankid", bankid);//银行的Id
        map.put("cardusername", cardusername);//持卡人真实姓名
        map.put("bankcardno", bankcardno);//银行卡号
        map.put("bankbranch", bankbranch);//银行分行
        map.put("logintoken", MySharedPreference.get("userid", "-1", activity));

        String content = AESUtil.Ase(map);
        params.add("content", content);

        System.out.println("---ShopGetCash----http://www.agent-service.example/Interface/ShopGetCash?" + params);
        client.post("http://www.agent-service.example/Interface/ShopGetCash?", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String result = AESUtil.decrypt(responseBody);
                            JSONObject json = new JSONObject(result);
                            System.out.println(">>" + result);
                            int status = json.getInt("status");
                            switch (status) {
                                // A status of 0 closes the screen after the success toast. Other
                                // statuses leave the form as it is, so the user can correct it and
                                // submit again.
                                case 0:// 提现成功
                                    showToast("提现成功", activity);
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
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        showToast("服务器繁忙", activity);
                        dismissLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the BindingBank request made in tv_card updates the card
        // fields. The new values are then used by the next tv_card or btn call.
        if (resultCode == RESULT_OK && requestCode == 1) {
            bankcardno = data.getStringExtra("bankcardno");
            provinceid = data.getStringExtra("provinceid");
            cityid = data.getStringExtra("cityid");
            bankid = data.getStringExtra("bankid");
            cardusername = data.getStringExtra("cardusername");
            city = data.getStringExtra("city");
            name = data.getStringExtra("name");
            bankname = data.getStringExtra("bankname");
            num = data.getStringExtra("num");
            bankbranch = data.getStringExtra("bankbranch");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from updating tv_send after the screen is
        // destroyed. mc is null when no code was ever sent.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }
}
