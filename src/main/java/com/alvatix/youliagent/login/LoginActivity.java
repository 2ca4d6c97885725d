/*
 * Runs the login screen. It posts the phone, password, request time and a device identifier as one
 * AES-encrypted "content" field, and on success stores the returned user id and opens
 * MainActivity. The constructor fills the inherited activity and HY_R_layout_id fields. HY_init
 * creates deviceUuidFactory, which both the device-number dialog and ShopLogin read, so clicks
 * depend on HY_init having run. The screen also links to registration and to an invitation-code
 * popup that can be filled from a scan result. Back must be pressed twice within two seconds to
 * exit.
 */
package com.alvatix.youliagent.login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alvatix.dialoglib.MyDialog;
import com.alvatix.dialoglib.MyDialogOnClick;
import com.alvatix.youliagent.MainActivity;
import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.DateUtils;
import com.alvatix.youliagent.utils.DeviceUuidFactory;
import com.alvatix.youliagent.utils.MySharedPreference;
import com.alvatix.youliagent.utils.Tools;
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
 * 登陆页
 *
 */
public class LoginActivity extends HY_BaseEasyActivity {

    @ViewInject(R.id.ed_phone)
    EditText ed_phone;// 电话
    @ViewInject(R.id.ed_pass)
    EditText ed_pass;// 密码

    View view;
    /**
     * Invitation-code popup built by initCodePopw. Its own buttons dismiss it, and
     * onActivityResult shows it again after a scan.
     */
    PopupWindow codePopw;
    /**
     * Code field inside the popup, read by its confirm button and filled by onActivityResult from
     * the scan result.
     */
    EditText ed_code;

    /**
     * 记录退出时间
     */
    private long mExitTime;

    /**
     * Assigned only in HY_init, so both the dialog in onClick and the request map in ShopLogin
     * depend on it.
     */
    DeviceUuidFactory deviceUuidFactory;

    public LoginActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_login;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        deviceUuidFactory = new DeviceUuidFactory(activity);

    }


    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @OnClick({R.id.tv_forget, R.id.tv_regist, R.id.btn})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget:
                // Shows the device identifier in a dialog. Both click callbacks are empty, so the
                // dialog does nothing beyond what MyDialog does itself.
                new MyDialog(activity, 1, "提示", "您的设备号:" + deviceUuidFactory.getDeviceUuid(), null, 18, 16, "#333333", "#666666",
                        "#40CDFF", "#666666", new MyDialogOnClick() {

                    @Override
                    public void sureOnClick(View v) {
                    }

                    @Override
                    public void cancleOnClick(View v) {
                    }
                }).show();
                break;
            case R.id.tv_regist:
                // Request code 3 is not handled in onActivityResult here, so the registration
                // result only reaches the superclass.
                mStartActivityForResult(RegistActivity.class, 3);
                break;
            case R.id.btn:
                ShopLogin();
                break;
        }
    }

    /**
     * 登录
     */
    private void ShopLogin() {

        // Every path below ends in dismissLoading, in onSuccess after the try/catch and in
        // onFailure, so the indicator is always cleared.
        showLoading();

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<String, Object>();

        // All four values go into one map that is encrypted as a whole, so the server receives
        // only the single "content" parameter.
        map.put("requesttime", DateUtils.getCurrentDate());
        map.put("phone", ed_phone.getText().toString());
        map.put("deviceno", deviceUuidFactory.getDeviceUuid());
        map.put("pass", ed_pass.getText().toString());

        String content = AESUtil.Ase(map);
        params.add("content", content);

        System.out.println("---ShopLogin----http://www.shop-service.example/Interface/ShopLogin?");

        // The post is asynchronous; the result arrives later in one of the two handler callbacks.
        client.post("http://www.shop-service.example/Interface/ShopLogin?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    // Decryption, JSON parsing and the getInt/getString lookups can all throw, and
                    // any such failure lands in the catch and shows the generic busy toast.
                    String result = AESUtil.decrypt(responseBody);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    // Status 0 means success, and "result" then holds the user id. Any other
                    // status reuses "result" as the message to show.
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            MySharedPreference.save("userid", json.getString("result"), activity);
                            mStartActivity(MainActivity.class);
                            // Finishing removes the login screen from the back stack, so Back from
                            // MainActivity does not return here.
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

    /**
     * Builds a full-screen popup whose size comes from Tools.getScreenWidth and getScreenHeight.
     */
    private void initCodePopw() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popw_regist_yanzheng, null);
        ed_code = (EditText) view.findViewById(R.id.ed_code);
        view.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                codePopw.dismiss();
            }
        });
        view.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty code only warns. A non-empty code opens RegistActivity with request
                // code 3 and "reginvitationcode" in the bundle.
                if (ed_code.getText().toString().equals("")) {
                    showToast("请输入邀请码", activity);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("reginvitationcode", ed_code.getText().toString());
                    mStartActivityForResult(RegistActivity.class, 3, bundle);
                    codePopw.dismiss();
                }
            }
        });

        view.findViewById(R.id.tv_scanl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", 0);
                // Opens the scanner with request code 2 and from=0; its result comes back through
                // onActivityResult.
                mStartActivityForResult(zijunlin.Zxing.Demo.CaptureActivity.class, 2, bundle);
                codePopw.dismiss();
            }
        });

        codePopw = new PopupWindow(view, Tools.getScreenWidth(activity), Tools.getScreenHeight(activity));
        // A background drawable together with the focusable and outside-touchable flags lets
        // touches outside the popup dismiss it.
        codePopw.setBackgroundDrawable(new BitmapDrawable());
        codePopw.setFocusable(true);
        codePopw.setOutsideTouchable(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 2 (the scan) is handled: the popup is shown
        // again and ed_code takes the "result" extra.
        if (resultCode == RESULT_OK && requestCode == 2) {
            codePopw.showAtLocation(view, Gravity.CENTER, 0, 0);
            ed_code.setText(data.getStringExtra("result"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean issucc = false;
        // Back is consumed for both down and up events. Only the first down event (repeat count 0)
        // counts as a press, so holding the key does not count as a second press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                openQiutDialog();
            }
            issucc = true;
        } else {
            issucc = super.dispatchKeyEvent(event);
        }
        return issucc;
    }

    /**
     * 两秒内再按一次返回键退出
     */
    private void openQiutDialog() {
        // mExitTime starts at 0, so the first press always shows the toast. For example, with a
        // press at t and the next at t+1500, 1500 ≤ 2000 and the screen finishes. A next press at
        // t+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
