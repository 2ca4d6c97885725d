/*
 * Robolectric tests that walk the registration flow. RegistActivity sends and checks an SMS code,
 * SetPassWord accepts a matching password, and AddShopInfor refuses to submit until each required
 * field is filled, then registers the shop with its photos. Helpers reach each screen through the
 * ones before it, reading the sent code from the screen's code field. fill supplies one field per
 * refusal, and photo feeds real JPEG files through the camera or gallery route. Native graphics
 * mode makes Bitmap drawing and JPEG compression run for real.
 */
package com.alvatix.youliagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.alvatix.youliagent.info.EditUserName;
import com.alvatix.youliagent.login.AddShopInfor;
import com.alvatix.youliagent.login.RegistActivity;
import com.alvatix.youliagent.login.SetPassWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest {

    @Test
    public void registSendsCodeCountsDownAndChecksIt() throws Exception {
        RegistActivity regist = openRegist();
        TextView send = regist.findViewById(R.id.tv_send);
        // Without a phone number, the send is refused.
        send.performClick();
        assertEquals("请输入手机号", TestSupport.toast());
        TestSupport.type(regist, R.id.ed_phone, "13700000001");
        send.performClick();
        // The button is disabled once sending succeeds; the wait covers the asynchronous answer.
        TestSupport.waitFor(() -> !send.isEnabled());
        assertEquals("发送成功，请注意查收", TestSupport.toast());
        String before = send.getText().toString();
        // Five seconds of main-looper time advance the countdown, so the label changes while the
        // button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(before.startsWith("已发送"));
        assertNotEquals(before, send.getText().toString());
        assertFalse(send.isEnabled());
        // A code containing a letter can't match any sent code, so the check fails and no screen
        // opens.
        TestSupport.type(regist, R.id.ed_code, "000000x");
        regist.findViewById(R.id.btn_ok).performClick();
        assertEquals("输入的验证码有误，请重新输入", TestSupport.toast());
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    @Test
    public void setPassWordRefusesEmptyOrUnequalPasswordsAndOnlyRegistrationGoesOnToTheShopForm() throws Exception {
        SetPassWord set = openSetPassWord("13700000002");
        // Each case fails at the first rule it breaks: empty password, then empty confirmation,
        // then mismatch.
        String[][] cases = {{"", "", "请输入密码"}, {"abc123", "", "请确认密码"}, {"abc123", "abc124", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            TestSupport.type(set, R.id.ed_pass, c[0]);
            TestSupport.type(set, R.id.ed_pass2, c[1]);
            set.findViewById(R.id.btn_ok).performClick();
            assertEquals(c[2], TestSupport.toast());
        }
        assertNull(shadowOf(set).getNextStartedActivity());
        // With from=1 the screen changes a password, and matching passwords there must not start
        // AddShopInfor.
        Intent change = new Intent(set, SetPassWord.class).putExtra("from", 1).putExtra("phone", "13700000002");
        SetPassWord edit = Robolectric.buildActivity(SetPassWord.class, change).setup().get();
        TestSupport.type(edit, R.id.ed_pass, "abc123");
        TestSupport.type(edit, R.id.ed_pass2, "abc123");
        edit.findViewById(R.id.btn_ok).performClick();
        assertNull("changing the password opens no shop form", shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void addShopInforRegistersTheShopWithItsPhotos() throws Exception {
        String phone = "13700000003";
        AddShopInfor add = openAddShopInfor(phone);
        String[] refusals = {"请输入商家姓名", "请选择商家类别", "请至少上传一张店铺图片", "请上传营业执照", "请上传法人身份证正反面",
                "请选择地区", "请输入详细地址", "请输入人均消费金额", "请选择开始时间", "请选择结束时间"};
        // Each pass clicks, checks the refusal, then fills that field, so the next click reaches
        // the next rule in order.
        for (int step = 0; step < refusals.length; step++) {
            add.findViewById(R.id.btn).performClick();
            assertEquals(refusals[step], TestSupport.toast());
            fill(add, step);
        }
        add.findViewById(R.id.btn).performClick();
        // With every field filled, registration finishes the screen asynchronously.
        TestSupport.waitFor(add::isFinishing);
        assertEquals("注册成功", TestSupport.toast());
        // The uploaded photos are read back from the directory kept under this phone number.
        File dir = new File("target/stub-uploads/" + phone);
        // Compares each of the six pairs of shop photos byte by byte. fill gives every photo its
        // own colour, so equal bytes would mean one photo was sent twice.
        for (int i = 1; i <= 4; i++) {
            for (int j = i + 1; j <= 4; j++) {
                assertFalse("ad" + i + " and ad" + j + " are the same photo", Arrays.equals(
                        Files.readAllBytes(new File(dir, "ad" + i + ".jpg").toPath()), Files.readAllBytes(new File(dir, "ad" + j + ".jpg").toPath())));
            }
        }
        // The new account must be able to log in with the password set earlier.
        TestSupport.loginToMain(phone, "abc123");
    }

    @Test
    public void startTimeMustBeBeforeEndTime() throws Exception {
        AddShopInfor add = openAddShopInfor("13700000004");
        // The end time is set to 18:00 first, so the later start times are checked against it.
        add.findViewById(R.id.lay_end).performClick();
        TestSupport.pick(18, 0);
        add.findViewById(R.id.lay_start).performClick();
        // 19:00 is after the end, so it is refused and tv_start stays empty.
        TestSupport.pick(19, 0);
        assertEquals("结束时间不能比开始时间早", TestSupport.toast());
        assertEquals("", TestSupport.text(add, R.id.tv_start));
        add.findViewById(R.id.lay_start).performClick();
        // 9 and 5 are shown zero-padded as "09:05".
        TestSupport.pick(9, 5);
        assertEquals("09:05", TestSupport.text(add, R.id.tv_start));
        add.findViewById(R.id.lay_end).performClick();
        // An 08:00 end is earlier than the 09:05 start, so tv_end keeps 18:00.
        TestSupport.pick(8, 0);
        assertEquals("18:00", TestSupport.text(add, R.id.tv_end));
    }

    /** Fills what the refusal at this step asked for, as a user does. */
    private void fill(AddShopInfor add, int step) throws Exception {
        switch (step) {
            case 0:
                add.findViewById(R.id.lay_name).performClick();
                // The name is typed on its own screen, and the result is handed back by hand.
                EditUserName name = TestSupport.follow(add, EditUserName.class);
                TestSupport.type(name, R.id.ed_name, "新开的小店");
                name.findViewById(R.id.btn).performClick();
                shadowOf(add).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
                assertEquals("新开的小店", TestSupport.text(add, R.id.tv_name));
                break;
            case 1:
                add.findViewById(R.id.lay_type).performClick();
                TestSupport.pick(1);
                assertEquals("休闲娱乐", TestSupport.text(add, R.id.tv_type));
                break;
            case 2:
                GridView grid = add.findViewById(R.id.gv_photo);
                // The four grid cells alternate between camera (even i) and gallery (odd i), each
                // with its own colour: i=0 gives rgb(0,200,30) and i=3 gives rgb(180,80,30).
                for (int i = 0; i < 4; i++) {
                    grid.getAdapter().getView(i, null, grid).performClick();
                    photo(add, i % 2 == 0, Color.rgb(60 * i, 200 - 40 * i, 30));
                }
                // Four photos fill four grid entries.
                assertEquals(4, grid.getAdapter().getCount());
                break;
            case 3:
                add.findViewById(R.id.iv_logo).performClick();
                photo(add, true, Color.BLUE);
                break;
            case 4:
                // Both sides of the ID card are supplied, one from each source.
                add.findViewById(R.id.iv_logo2).performClick();
                photo(add, false, Color.GREEN);
                add.findViewById(R.id.iv_logo3).performClick();
                photo(add, true, Color.YELLOW);
                break;
            case 5:
                add.findViewById(R.id.lay_city).performClick();
                // Three wheel positions select province, city and district.
                TestSupport.pick(2, 1, 0);
                assertEquals("广东省深圳市罗湖区", TestSupport.text(add, R.id.tv_city));
                break;
            case 6:
                TestSupport.type(add, R.id.ed_address, "科技园一路1号");
                break;
            case 7:
                TestSupport.type(add, R.id.ed_fee, "45");
                break;
            case 8:
                add.findViewById(R.id.lay_start).performClick();
                TestSupport.pick(9, 0);
                break;
            case 9:
                add.findViewById(R.id.lay_end).performClick();
                // 21:30 is after the 09:00 start, so it is accepted.
                TestSupport.pick(21, 30);
                break;
        }
    }

    /** Chooses the camera or the gallery in the photo popup and hands back a real image of that colour. */
    private void photo(AddShopInfor add, boolean camera, int color) throws Exception {
        Thread.sleep(5);
        File file;
        if (camera) {
            TestSupport.click(TestSupport.popup(), "拍照");
            Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
            // The capture intent's EXTRA_OUTPUT names the file. The test writes its image under
            // that name in the external cache dir and returns RESULT_OK with no data.
            Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            file = new File(add.getExternalCacheDir(), out.getLastPathSegment());
            image(file, color);
            shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        } else {
            // nanoTime gives each gallery file a distinct name.
            file = new File(add.getExternalCacheDir(), System.nanoTime() + ".jpg");
            image(file, color);
            TestSupport.click(TestSupport.popup(), "从相册选择");
            Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The gallery result carries a file: Uri that points to the written image.
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
    }

    private static void image(File file, int color) throws Exception {
        // A 120×90 image of one solid colour, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static RegistActivity openRegist() throws Exception {
        return TestSupport.open(TestSupport.launch(), R.id.tv_regist, RegistActivity.class);
    }

    private static SetPassWord openSetPassWord(String phone) throws Exception {
        RegistActivity regist = openRegist();
        TestSupport.type(regist, R.id.ed_phone, phone);
        regist.findViewById(R.id.tv_send).performClick();
        // Waits until the code is sent, so the code field is set before it is read.
        TestSupport.waitFor(() -> !regist.findViewById(R.id.tv_send).isEnabled());
        // The code is read by reflection, so the right code is typed.
        TestSupport.type(regist, R.id.ed_code, ReflectionHelpers.getField(regist, "code"));
        regist.findViewById(R.id.btn_ok).performClick();
        return TestSupport.follow(regist, SetPassWord.class);
    }

    private static AddShopInfor openAddShopInfor(String phone) throws Exception {
        // Mounted external storage and write permission are set before the form opens, so both
        // photo routes can use storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SetPassWord set = openSetPassWord(phone);
        TestSupport.type(set, R.id.ed_pass, "abc123");
        TestSupport.type(set, R.id.ed_pass2, "abc123");
        set.findViewById(R.id.btn_ok).performClick();
        AddShopInfor add = TestSupport.follow(set, AddShopInfor.class);
        // Waits for the latest dialog to close before the form is used.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return add;
    }
}
