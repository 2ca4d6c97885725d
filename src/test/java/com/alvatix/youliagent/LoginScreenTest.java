/*
 * Robolectric tests of the login screen. Launching opens it. A correct login stores a token that
 * the server maps back to the test phone. A wrong password changes nothing. The device-number
 * dialog shows this install's id. Back must be pressed twice to leave.
 */
package com.alvatix.youliagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alvatix.youliagent.login.LoginActivity;
import com.alvatix.youliagent.utils.DeviceUuidFactory;
import com.alvatix.youliagent.utils.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherOpensLoginScreenWithPhoneAndPassword() throws Exception {
        Activity activity = TestSupport.launch();
        assertEquals(LoginActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.ed_phone) instanceof EditText);
        assertTrue(activity.findViewById(R.id.ed_pass) instanceof EditText);
    }

    @Test
    public void loginSavesTokenAndOpensMainScreen() throws Exception {
        MainActivity main = TestSupport.loginToMain();
        String token = MySharedPreference.get("userid", "-1", main);
        assertNotEquals("-1", token);
        // The saved token must identify the same account on the server.
        assertEquals(TestSupport.PHONE, TestSupport.call("GetShopInfo", "logintoken", token).getJSONObject("result").getString("phone"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        Activity login = TestSupport.launch();
        TestSupport.type(login, R.id.ed_phone, TestSupport.PHONE);
        TestSupport.type(login, R.id.ed_pass, "wrong");
        login.findViewById(R.id.btn).performClick();
        // The server's answer arrives asynchronously, so the test first waits for any toast.
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        assertEquals("手机号或密码错误", TestSupport.toast());
        assertFalse(login.isFinishing());
        // No next screen was started after the failed login.
        assertNull(shadowOf(login).getNextStartedActivity());
        // "-1" is the default that get returns, so no token was saved.
        assertEquals("-1", MySharedPreference.get("userid", "-1", login));
    }

    @Test
    public void deviceNumberDialogShowsThisDevicesId() throws Exception {
        Activity login = TestSupport.launch();
        login.findViewById(R.id.tv_forget).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A new DeviceUuidFactory reads the id the screen's own instance stored, so it must equal
        // the id shown.
        assertEquals("您的设备号:" + new DeviceUuidFactory(login).getDeviceUuid(),
                TestSupport.text(dialog.findViewById(com.alvatix.dialoglib.R.id.dialogMsg), 0));
        // The yes button must close the dialog.
        dialog.findViewById(com.alvatix.dialoglib.R.id.dialog_yes).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsCloses() throws Exception {
        Activity login = TestSupport.launch();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", TestSupport.toast());
        assertFalse(login.isFinishing());
        // The second press comes with no clock advance, so it falls inside the two-second window
        // and closes the screen.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }
}
