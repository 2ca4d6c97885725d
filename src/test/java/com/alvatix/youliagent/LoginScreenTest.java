package com.alvatix.youliagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alvatix.youliagent.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherOpensLoginScreenWithPhoneAndPassword() throws Exception {
        Activity activity = TestSupport.launch();
        assertEquals(LoginActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.ed_phone) instanceof EditText);
        assertTrue(activity.findViewById(R.id.ed_pass) instanceof EditText);
    }
}
