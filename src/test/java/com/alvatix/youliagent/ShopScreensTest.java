/*
 * Robolectric tests that log in through the launcher against ShopServer and drive the screens
 * MainActivity opens: the shop info editor, the invitation page, ConcernUser's two tabs and order
 * management. Each test starts with loginToMain, opens a screen with TestSupport.open or follow,
 * and idles the main looper until server answers arrive before checking texts, rows, toasts and
 * popups. The editing test changes the server's in-memory shop and writes the old values back in a
 * finally block, so the server keeps the data file's shop. Two tests tap tabs in quick succession
 * to check that a late answer is not added to the tab now shown.
 */
package com.alvatix.youliagent;

import static com.alvatix.youliagent.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alvatix.youliagent.finance.FinanceManager;
import com.alvatix.youliagent.finance.ShareCoinWithdrawal;
import com.alvatix.youliagent.info.EditUserInfo;
import com.alvatix.youliagent.info.EditUserName;
import com.alvatix.youliagent.utils.MySharedPreference;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    /**
     * The drawable of a row's img_head; null means the row currently shows no head image.
     */
    private static Object head(View row) {
        return ((ImageView) row.findViewById(R.id.img_head)).getDrawable();
    }

    /** A finger drag on v from y0 to y1: down, several moves, up. */
    private static void drag(View v, float y0, float y1) {
        // All events share down time t and their event times step 20 ms apart, so the gesture
        // lasts 140 ms; the last argument of obtain is the meta state.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 6; i++) {
            // The six moves split the distance evenly: drag(v, 300, 20) passes y about 253.3,
            // 206.7, 160, 113.3, 66.7 and 20.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 6, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    @Test
    public void mainOpensEachOwnScreenAndNothingMore() throws Exception {
        MainActivity main = loginToMain();
        // rows[i] must open screens[i], so the two arrays keep the same order.
        int[] rows = {R.id.tv_info, R.id.tv_invitation, R.id.tv_concern, R.id.tv_order, R.id.tv_point, R.id.tv_finance, R.id.tv_share_coin};
        Class<?>[] screens = {EditUserInfo.class, MineInvitation.class, ConcernUser.class, OrderManagementActivity.class,
                PointManageActivity.class, FinanceManager.class, ShareCoinWithdrawal.class};
        for (int i = 0; i < rows.length; i++) {
            // All clicks go through the same MainActivity; follow consumes each started intent
            // before the next click.
            main.findViewById(rows[i]).performClick();
            follow(main, screens[i].asSubclass(Activity.class));
            // Once follow has taken the expected intent, nothing else may have started, which
            // catches one click opening two screens.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void editUserInfoLoadsEditsAndSaves() throws Exception {
        EditUserInfo a = open(loginToMain(), R.id.tv_info, EditUserInfo.class);
        // A non-empty tv_end is taken as the sign that the shop info has been shown.
        waitFor(() -> text(a, R.id.tv_end).length() > 0);
        // Kept for the finally block, which writes these values back.
        JSONObject old = info(a);
        // The expected text splits as the phone, name 优利测试小店, area 广东省深圳市南山区, address 科技园科苑路15号,
        // fee 50, start 09:00 and end 22:00.
        assertEquals(PHONE + "优利测试小店广东省深圳市南山区科技园科苑路15号5009:0022:00", text(a, R.id.tv_phone) + text(a, R.id.tv_name)
                + text(a, R.id.tv_city) + text(a, R.id.ed_address) + text(a, R.id.ed_fee) + text(a, R.id.tv_start) + text(a, R.id.tv_end));
        a.findViewById(R.id.tv_phone).performClick();
        assertNotNull(popup().findViewById(R.id.ed_phone));
        // 取消 must close the phone popup without a change.
        click(popup(), "取消");
        assertFalse(popup().isShown());

        a.findViewById(R.id.lay_name).performClick();
        EditUserName n = follow(a, EditUserName.class);
        assertEquals("优利测试小店", text(n, R.id.ed_name));
        type(n, R.id.ed_name, "新名小店");
        n.findViewById(R.id.btn).performClick();
        // Robolectric does not hand the result back on its own: the name screen's result code and
        // intent are delivered to EditUserInfo's onActivityResult here.
        shadowOf(a).receiveResult(n.getIntent(), shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
        a.findViewById(R.id.lay_city).performClick();
        // Turns the three area wheels to positions 3, 1 and 2, which the assert below expects to
        // show 浙江省宁波市北仑区.
        pick(3, 1, 2);
        a.findViewById(R.id.lay_start).performClick();
        // Hour 8 and minute 5 show zero-padded as 08:05.
        pick(8, 5);
        a.findViewById(R.id.lay_end).performClick();
        pick(21, 30);
        assertEquals("新名小店浙江省宁波市北仑区08:0521:30", text(a, R.id.tv_name) + text(a, R.id.tv_city) + text(a, R.id.tv_start) + text(a, R.id.tv_end));
        try {
            // Saving closes the screen, so isFinishing marks the save as handled before the toast
            // and stored values are checked.
            a.findViewById(R.id.btn).performClick();
            waitFor(a::isFinishing);
            assertEquals("修改成功", toast());
            JSONObject now = info(a);
            // regionid is the id of the region picked above; the server stores the ids it was sent
            // and reads the names from area.json.
            assertEquals("新名小店330206浙江省宁波市北仑区08:0521:30", now.getString("shopname") + now.getString("regionid")
                    + now.getString("provincename") + now.getString("cityname") + now.getString("regionname")
                    + now.getString("starttime") + now.getString("endtime"));
        } finally {
            // Keys at even indexes, values at odd; the logintoken value is the saved token and the
            // rest start empty.
            String[] kv = {"logintoken", MySharedPreference.get("userid", "-1", a), "shopname", "", "provinceid", "", "cityid", "",
                    "regionid", "", "address", "", "averagefee", "", "starttime", "", "endtime", ""};
            // i starts at 3, the value after shopname, and steps one pair at a time: kv[3] takes
            // old shopname, kv[5] old provinceid, and so on; every key here is in GetShopInfo's
            // answer.
            for (int i = 3; i < kv.length; i += 2) {
                kv[i] = old.getString(kv[i - 1]);
            }
            // Runs even when an assert above failed, so the server's shop is put back as it was.
            call("EditShopInfo", kv);
        }
    }

    @Test
    public void editUserInfoRefusesMissingFieldsAndTimesOutOfOrder() throws Exception {
        EditUserInfo a = open(loginToMain(), R.id.tv_info, EditUserInfo.class);
        waitFor(() -> text(a, R.id.tv_end).length() > 0);
        a.findViewById(R.id.lay_start).performClick();
        // A start of 22:00 equals the loaded end of 22:00 and is refused; the pick below, an end
        // of 09:00 against the start of 09:00, is refused too, so equal times fail both ways and
        // the old times stay.
        pick(22, 0);
        assertEquals("结束时间不能比开始时间早", toast());
        a.findViewById(R.id.lay_end).performClick();
        pick(9, 0);
        assertEquals("09:0022:00", text(a, R.id.tv_start) + text(a, R.id.tv_end));
        // Fields are emptied cumulatively from the last check back to the first, so each press
        // fails on the one just emptied: with only tv_end empty the toast names the end time, with
        // tv_start also empty the start time, and so on up to the name.
        int[] ids = {R.id.tv_end, R.id.tv_start, R.id.ed_fee, R.id.ed_address, R.id.tv_name};
        String[] msgs = {"请选择结束时间", "请选择开始时间", "请输入人均消费金额", "请输入详细地址", "请输入商家姓名"};
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], "");
            a.findViewById(R.id.btn).performClick();
            assertEquals(msgs[i], toast());
        }
        // None of the refused saves may close the screen.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.lay_name).performClick();
        EditUserName n = follow(a, EditUserName.class);
        // The name field arrives empty, tv_name having been emptied above, so this save must be
        // refused.
        n.findViewById(R.id.btn).performClick();
        assertEquals("请输入商家名", toast());
        assertFalse(n.isFinishing());
    }

    @Test
    public void mineInvitationShowsShopCodeQrAndInvitedUsers() throws Exception {
        MineInvitation a = open(loginToMain(), R.id.tv_invitation, MineInvitation.class);
        // Both the first page of ten invited users and the shop's code must be in before checking.
        waitFor(() -> lv(a).getCount() == 10 && text(a, R.id.tv_code).length() > 0);
        // The expected text splits as the shop name, code YL520138 (YL and six digits), count 12位
        // and row 0's name 15830034003.
        assertEquals("优利测试小店YL52013812位15830034003", text(a, R.id.tv_name) + text(a, R.id.tv_code) + text(a, R.id.tv_num)
                + text(row(a, 0), R.id.tv_name));
        // row 0 has a head image, row 1 none: a row view reused for row 1 shows none, even when row 0's image lands later
        View reused = row(a, 0);
        // Waits until row 0's image has loaded into this view.
        waitFor(() -> head(reused) != null);
        // Rebinding the same view to row 1 must clear the image row 0 left in it.
        lv(a).getAdapter().getView(1, reused, lv(a));
        assertNull(head(reused));
        // Binds the view to row 0, starting its image load, then at once to row 1 before that load
        // can finish.
        lv(a).getAdapter().getView(1, lv(a).getAdapter().getView(0, reused, lv(a)), lv(a));
        View later = row(a, 0);
        // A fresh row 0 view getting its image is taken as the sign that the earlier load for row
        // 0 has come in too.
        waitFor(() -> head(later) != null);
        assertNull(head(reused));
        // The QR bitmap's pixels are read as ARGB ints for ZXing; decode throws NotFoundException
        // when it finds no code, which fails the test.
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.my_code)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The decoded text must equal the server's qrcode, HOST plus Invite?code= plus the
        // invitation code.
        assertEquals(info(a).getString("qrcode"), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
        a.findViewById(R.id.my_code).performClick();
        assertTrue(popup().isShown());
        assertEquals("优利测试小店", text(popup(), R.id.tv));
        assertNotNull(((ImageView) popup().findViewById(R.id.iv_code)).getDrawable());
        popup().findViewById(R.id.iv_cancel).performClick();
        assertFalse(popup().isShown());
        // tv_code is cleared and must be filled again after pause and resume, with the list back
        // at ten rows.
        leaveAndComeBack(a, R.id.tv_code);
    }

    @Test
    public void concernUserShowsBothTabsAndCallsAUser() throws Exception {
        ConcernUser a = open(loginToMain(), R.id.tv_concern, ConcernUser.class);
        waitFor(() -> lv(a).getCount() == 10);
        // The count 12位 followed by the first follower's name, 13910012001.
        assertEquals("12位13910012001", text(a, R.id.tv_num) + text(row(a, 0), R.id.tv_name));
        a.findViewById(R.id.lay2).performClick();
        waitFor(() -> lv(a).getCount() == 10);
        View r = row(a, 0);
        // The count again, then the first row's phone, fee 58.00 and time.
        assertEquals("12位1372002300258.002025-05-28 10:20:00", text(a, R.id.tv_num) + text(r, R.id.tv_name2) + text(r, R.id.tv_fee)
                + text(r, R.id.tv_time));
        r.findViewById(R.id.lay_phone2).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer for that number without placing the call.
        assertEquals(Intent.ACTION_DIAL + " tel:13720023002", call.getAction() + " " + call.getData());
        // the followers' answer, still on its way when the other tab is tapped, is not added to that tab
        a.findViewById(R.id.lay1).performClick();
        a.findViewById(R.id.lay2).performClick();
        // Two requests were sent; settle lets both answers land before the count is checked.
        settle(a);
        // Ten, not twenty: the followers' page must not have been appended.
        assertEquals(10, lv(a).getCount());
        assertEquals("13720023002", text(row(a, 0), R.id.tv_name2));
    }

    @Test
    public void orderManagementTabsAndPulls() throws Exception {
        OrderManagementActivity a = open(loginToMain(), R.id.tv_order, OrderManagementActivity.class);
        waitFor(() -> lv(a).getCount() == 10);
        // The pull layout that wraps the list; drags are sent to it, not to the list.
        View pull = a.findViewById(R.id.refreahview);
        lv(a).setSelection(9); // scrolled to the end of page 1
        // Idling lays out the list at its new position before the drag.
        shadowOf(Looper.getMainLooper()).idle();
        // An upward drag at the list's end pulls for the next page.
        drag(pull, 300, 20);
        // Page 2 holds the remaining 4 orders, so 10 + 4 = 14 rows, all the data file's orders.
        waitFor(() -> lv(a).getCount() == 14);
        // Once loaded, the list must be back at its rest position.
        assertEquals(0, lv(a).getTranslationY(), 0);
        assertEquals("YL202506051092", text(row(a, 13), R.id.tv_order_no));
        lv(a).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A downward drag at the top refreshes from page 1.
        drag(pull, 20, 300);
        // The list is emptied as soon as the refresh starts, before page 1's ten rows come back.
        assertEquals(0, lv(a).getCount());
        waitFor(() -> lv(a).getCount() == 10);
        String[] tabs = {"已发货", "待发货"};
        int[] ids = {R.id.tv_has, R.id.tv_do};
        for (int t = 0; t < 2; t++) {
            a.findViewById(ids[t]).performClick();
            waitFor(() -> lv(a).getCount() > 0);
            // Shipped gives 8 and waiting 6, together the 14 orders seen above, and each row's
            // status must match its tab.
            assertEquals(t == 0 ? 8 : 6, lv(a).getCount());
            for (int i = 0; i < lv(a).getCount(); i++) {
                assertEquals(tabs[t], text(row(a, i), R.id.tv_status));
            }
        }
        // the shipped orders' answer, still on its way when 待发货 is tapped, is not added to that tab
        a.findViewById(R.id.tv_has).performClick();
        a.findViewById(R.id.tv_do).performClick();
        settle(a);
        // 6, not 14: the 8 shipped orders must not have been appended.
        assertEquals(6, lv(a).getCount());
    }
}
