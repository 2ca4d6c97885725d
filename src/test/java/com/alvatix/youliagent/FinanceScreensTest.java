/*
 * Robolectric tests that drive the finance screens after a real login and compare what each screen
 * shows with the same records fetched straight from the server. Each test starts at the main
 * screen, opens screens by clicking, and waits for asynchronous loads before asserting. list
 * builds the server query with the saved login token, count and assertRows read the list a screen
 * shows, refuse checks the toast a click raises at once, and pay waits for the payment result
 * dialog. Server data is read before a screen opens, so each wait can compare against known
 * values.
 */
package com.alvatix.youliagent;

import static com.alvatix.youliagent.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.alvatix.youliagent.finance.*;
import com.alvatix.youliagent.utils.MySharedPreference;

import java.math.BigDecimal;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FinanceScreensTest {

    @Test
    public void pointManageShowsBalanceAndRecordsAndPayOpensRecharge() throws Exception {
        MainActivity main = loginToMain();
        // The balance and records come from the server first, so the screen's values can be
        // checked once its own loads finish.
        String fee = info(main).getString("remainfee");
        // This is the same query whose rows the point screen is expected to list.
        JSONArray fees = list(main, "GetShopFee", "actiontype", "0", "feetype", "2");
        PointManageActivity p = open(main, R.id.tv_point, PointManageActivity.class);
        // The wait passes only when both the list and the balance have loaded.
        waitFor(() -> count(p) == fees.length() && text(p, R.id.tv_fee).equals(fee));
        assertRows(p, fees);
        // Checks the order number on the first row, a field that assertRows doesn't cover.
        assertEquals(fees.getJSONObject(0).getString("orderno"), text(row(p, 0), R.id.tv_order_no));
        leaveAndComeBack(p, R.id.tv_fee);
        // The recharge screen opened from tv_pay must show the same balance.
        assertEquals(fee, text(open(p, R.id.tv_pay, RechargeActivity.class), R.id.tv_fee));
    }

    @Test
    public void rechargeRefusesEmptyOrZeroAndHandsEachRemitToItsPaymentService() throws Exception {
        MainActivity main = loginToMain();
        String fee = info(main).getString("remainfee");
        FinanceManager f = open(main, R.id.tv_finance, FinanceManager.class);
        waitFor(() -> text(f, R.id.tv_fee).equals(fee));
        RechargeActivity r = open(f, R.id.tv1, RechargeActivity.class);
        assertEquals(fee, text(r, R.id.tv_fee));
        // An empty amount, a lone "." and 0 are each refused before any payment way is used.
        refuse(r, R.id.tv_ok, "请输入充值的积分数");
        type(r, R.id.ed_num, ".");
        refuse(r, R.id.tv_ok, "请输入充值的积分数");
        type(r, R.id.ed_num, "0");
        refuse(r, R.id.tv_ok, "充值金额大于0");
        // 50 passes every amount check, so each payment button below reaches its service.
        type(r, R.id.ed_num, "50");
        // each outcome shows only once the server has taken the remit and answered its order
        pay(r, R.id.tv_zhifubao, "支付失败");
        pay(r, R.id.tv_weixin, "未安装微信，无法支付");
        pay(r, R.id.tv_yinlian, "完成购买需要安装银联支付控件，是否安装？");
        // None of the three payments completes, so the server balance is unchanged.
        assertEquals(fee, info(main).getString("remainfee"));
    }

    @Test
    public void financeManagerShowsRecordsAndWithdrawalsAndOpensItsScreens() throws Exception {
        MainActivity main = loginToMain();
        JSONObject info = info(main);
        // The first tab (lay1) shows these records and the second tab (lay2) shows these
        // withdrawals.
        JSONArray in = list(main, "GetShopFee", "actiontype", "1", "feetype", "2");
        JSONArray cash = list(main, "GetShopGetCashList", "feetype", "2");
        FinanceManager f = open(main, R.id.tv_finance, FinanceManager.class);
        // The first tab loads on open, together with the balance.
        waitFor(() -> count(f) == in.length() && text(f, R.id.tv_fee).equals(info.optString("remainfee")));
        assertEquals(info.getString("shopname"), text(f, R.id.tv_name));
        assertRows(f, in);
        f.findViewById(R.id.lay2).performClick();
        waitFor(() -> count(f) == cash.length());
        assertRows(f, cash);
        // the records' answer, still on its way when the withdrawals' tab is tapped, is not added to that tab
        f.findViewById(R.id.lay1).performClick();
        f.findViewById(R.id.lay2).performClick();
        // settle lets pending answers arrive. The count must still equal the withdrawals', which
        // shows that the records answer requested by the lay1 click was not appended to the lay2
        // tab.
        settle(f);
        assertEquals(cash.length(), count(f));
        WithdrawalsActivity w = open(f, R.id.tv2, WithdrawalsActivity.class);
        assertEquals(info.getString("remainfee"), text(w, R.id.tv_fee));
        // The finance screen passes feetype 2 to the withdrawal screen; the share-coin path
        // checked below passes 1.
        assertEquals(2, w.getIntent().getIntExtra("feetype", 0));
    }

    @Test
    public void mineShareCoinShowsCoinsAndWithdrawalsAndConfirmedFeeOpensWithdrawal() throws Exception {
        MainActivity main = loginToMain();
        String gold = info(main).getString("gold");
        JSONArray cash = list(main, "GetShopGetCashList", "feetype", "1");
        // At least one withdrawal is needed, or the count wait would pass on an empty list.
        assertTrue(cash.length() > 0);
        MineShareCoin m = open(open(main, R.id.tv_finance, FinanceManager.class), R.id.tv_share, MineShareCoin.class);
        // This screen shows gold as its balance, not remainfee.
        waitFor(() -> text(m, R.id.tv_fee).equals(gold) && count(m) == cash.length());
        assertRows(m, cash);
        leaveAndComeBack(m, R.id.tv_fee);
    }

    @Test
    public void shareCoinWithdrawalChecksAmountCardPhoneAndCodeThenTakesCoinsOff() throws Exception {
        MainActivity main = loginToMain();
        // BigDecimal keeps the later subtraction exact, with no float rounding.
        BigDecimal before = new BigDecimal(info(main).getString("gold"));
        FinanceManager f = open(main, R.id.tv_finance, FinanceManager.class);
        MineShareCoin m = open(f, R.id.tv_share, MineShareCoin.class);
        waitFor(() -> text(m, R.id.tv_fee).equals(before.toPlainString()));
        m.findViewById(R.id.btn_tixian).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The confirm dialog states the fee before the withdrawal screen opens.
        assertEquals("提现需要扣除16%的手续费", text(d.findViewById(R.id.dialogMsg), 0));
        d.findViewById(R.id.dialog_yes).performClick();
        WithdrawalsActivity w = follow(m, WithdrawalsActivity.class);
        assertEquals(before.toPlainString(), text(w, R.id.tv_fee));
        assertEquals(1, w.getIntent().getIntExtra("feetype", 0));
        refuse(w, R.id.btn, "请输入提现金额");
        // Each input passes the earlier rules and fails at the next one: "." and "0" fail the
        // amount rules, 150 isn't a multiple of 100, the balance plus 100 (whole part) exceeds the
        // balance, and 100 passes every amount rule but has no card yet. With a balance of 250.5,
        // the too-large input is "350".
        String[][] rules = {{".", "请输入提现金额"}, {"0", "提现金额大于0"}, {"150", "提现金额必须为一百的倍数"},
                {before.add(new BigDecimal(100)).toBigInteger().toString(), "提现金额过大"}, {"100", "请提供银行卡"}};
        for (String[] rule : rules) {
            type(w, R.id.ed_fee, rule[0]);
            refuse(w, R.id.btn, rule[1]);
        }
        // Binds a card and hands the result to w, so the card check passes from now on.
        BindingBank b = bindCard(w);
        Intent card = shadowOf(b).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        // The result intent carries the region, bank, holder and card number chosen in bindCard.
        assertEquals("440000/440300/5/王小利/6225880012345678", String.join("/", card.getStringExtra("provinceid"),
                card.getStringExtra("cityid"), card.getStringExtra("bankid"), card.getStringExtra("cardusername"),
                card.getStringExtra("bankcardno")));
        // Reopening tv_card shows the saved choice already filled in.
        BindingBank kept = open(w, R.id.tv_card, BindingBank.class);
        assertEquals("广东省深圳市/招商银行/科技园支行/王小利/6225880012345678", String.join("/", text(kept, R.id.tv_city),
                text(kept, R.id.tv_bank), text(kept, R.id.ed_bank), text(kept, R.id.ed_name), text(kept, R.id.ed_num)));
        // Both submit and send require a phone number first.
        refuse(w, R.id.btn, "请输入手机号");
        refuse(w, R.id.tv_send, "请输入手机号");
        type(w, R.id.ed_phone, "12345");
        // A five-digit number is refused as malformed before any code is sent.
        refuse(w, R.id.tv_send, "当前输入手机号有误");
        type(w, R.id.ed_phone, PHONE);
        w.findViewById(R.id.tv_send).performClick();
        waitFor(() -> "发送成功，请注意查收".equals(toast()));
        refuse(w, R.id.btn, "请输入验证码");
        // The code the screen holds after sending is read by reflection, so the test can type both
        // a wrong code and the right one.
        String sms = ReflectionHelpers.getField(w, "code");
        // Appending "9" makes a code that can't match. The rejection arrives asynchronously, so it
        // is awaited.
        type(w, R.id.ed_code, sms + "9");
        w.findViewById(R.id.btn).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        type(w, R.id.ed_code, sms);
        w.findViewById(R.id.btn).performClick();
        // Success finishes the withdrawal screen.
        waitFor(w::isFinishing);
        assertEquals("提现成功", toast());
        // The server balance drops by exactly the 100 requested.
        assertEquals(before.subtract(new BigDecimal(100)), new BigDecimal(info(main).getString("gold")));
        // A fresh share-coin screen lists the new withdrawal first.
        MineShareCoin list = open(f, R.id.tv_share, MineShareCoin.class);
        waitFor(() -> count(list) > 0);
        // Title and amount are joined: "提现" followed by "100.00".
        assertEquals("提现100.00", text(row(list, 0), R.id.tv_title) + text(row(list, 0), R.id.tv_fee));
        row(list, 0).performClick();
        WithdrawalProgress p = follow(list, WithdrawalProgress.class);
        // The new withdrawal's progress shows it under review, with the card's bank and holder.
        waitFor(() -> text(p, R.id.tv_status).equals("审核中"));
        assertEquals("招商银行 王小利/100.00", text(p, R.id.tv_tixian) + "/" + text(p, R.id.tv_fee));
    }

    @Test
    public void withdrawalProgressShowsDetailsAndStepStates() throws Exception {
        MainActivity main = loginToMain();
        FinanceManager f = open(main, R.id.tv_finance, FinanceManager.class);
        // The records load first and the tab is switched only afterwards, so their answer can't
        // land in the withdrawals tab.
        waitFor(() -> count(f) > 0);
        f.findViewById(R.id.lay2).performClick();
        JSONArray cash = list(main, "GetShopGetCashList", "feetype", "2");
        waitFor(() -> count(f) == cash.length());
        // Withdrawal "1" was paid to an Alipay account, so the bank field reads 支付宝 and the
        // account appears with the holder.
        WithdrawalProgress alipay = progress(f, cash, "1");
        waitFor(() -> text(alipay, R.id.tv_bank).equals("支付宝"));
        assertEquals("wangxiaoli@alipay.example 王小利", text(alipay, R.id.tv_tixian));
        // Withdrawal "2" went to a bank and has passed review, so it lists three steps.
        WithdrawalProgress p = progress(f, cash, "2");
        ViewGroup steps = p.findViewById(R.id.lay_item);
        waitFor(() -> steps.getChildCount() == 3);
        assertEquals("招商银行/招商银行 王小利/200.00/2025-06-10 15:30:00/TX202506101530000002/审核通过/审核已通过，等待银行到账",
                String.join("/", text(p, R.id.tv_bank), text(p, R.id.tv_tixian), text(p, R.id.tv_fee), text(p, R.id.tv_time),
                        text(p, R.id.tv_order), text(p, R.id.tv_status), text(p, R.id.tv_shuoming)));
        String[] names = {"提交申请", "审核通过", "到账"};
        // The first two steps show the passed picture and the last shows the waiting one, matching
        // the passed-review state.
        int[] pictures = {R.drawable.tongguo, R.drawable.tongguo, R.drawable.dengdai};
        for (int s = 0; s < 3; s++) {
            View step = steps.getChildAt(s);
            assertEquals(names[s], text(step, R.id.tv1));
            // getCreatedFromResId tells which drawable resource each step icon was built from.
            assertEquals(pictures[s], shadowOf(((ImageView) step.findViewById(R.id.iv1)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void shareCoinWithdrawalShowsCoinsMarksTheChosenWayAndOpensTheRecords() throws Exception {
        MainActivity main = loginToMain();
        String gold = info(main).getString("gold");
        JSONArray cash = list(main, "GetShopGetCashList", "feetype", "1");
        ShareCoinWithdrawal s = open(main, R.id.tv_share_coin, ShareCoinWithdrawal.class);
        assertEquals("分享币提现", text(s, R.id.tv_title));
        waitFor(() -> text(s, R.id.tv2).equals("可提分享币 : " + gold));
        s.findViewById(R.id.lay2).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.iv1).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.iv2).getVisibility());
        s.findViewById(R.id.lay1).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.iv1).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.iv2).getVisibility());
        WithdrawalRecords r = open(s, R.id.tv_record, WithdrawalRecords.class);
        assertTrue(cash.length() > 0);
        waitFor(() -> count(r) == cash.length());
        assertRows(r, cash);
    }

    // --- helpers ---

    /** Opens the progress of withdrawal id from the list f shows (cash). */
    private static WithdrawalProgress progress(FinanceManager f, JSONArray cash, String id) throws Exception {
        // A linear search for the row whose id matches. An id missing from cash runs past the end,
        // and getJSONObject throws.
        int i = 0;
        while (!cash.getJSONObject(i).getString("id").equals(id)) i++;
        // This relies on the screen listing rows in the same order as cash.
        row(f, i).performClick();
        return follow(f, WithdrawalProgress.class);
    }

    /** Through tv_card: each empty field refused, the area and bank wheels, the typed fields and 确定; hands the answer to w. */
    private static BindingBank bindCard(WithdrawalsActivity w) throws Exception {
        BindingBank b = open(w, R.id.tv_card, BindingBank.class);
        // Waits until the latest dialog has closed before the first click.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        refuse(b, R.id.btn, "请选择开户地");
        b.findViewById(R.id.tv_city).performClick();
        // These wheel positions are the ones that the next line checks read 广东省深圳市.
        pick(2, 1);
        assertEquals("广东省深圳市", text(b, R.id.tv_city));
        refuse(b, R.id.btn, "请选择开户行");
        b.findViewById(R.id.tv_bank).performClick();
        JSONArray banks = call("GetBankList").getJSONArray("result");
        // The bank wheel must list every bank name from GetBankList, in the same order.
        String[] shown = ((NumberPicker) views(popup(), NumberPicker.class, null).get(0)).getDisplayedValues();
        assertEquals(banks.length(), shown.length);
        for (int i = 0; i < shown.length; i++) assertEquals(banks.getJSONObject(i).getString("bankname"), shown[i]);
        // The bank is chosen by wheel position; the calling test's asserts show it as 招商银行.
        pick(4);
        refuse(b, R.id.btn, "请输入开户支行");
        type(b, R.id.ed_bank, "科技园支行");
        refuse(b, R.id.btn, "请输入持卡人姓名");
        type(b, R.id.ed_name, "王小利");
        refuse(b, R.id.btn, "请输入银行卡号");
        type(b, R.id.ed_num, "6225880012345678");
        b.findViewById(R.id.btn).performClick();
        // With every field filled, 确定 finishes BindingBank at once.
        assertTrue(b.isFinishing());
        // The result is passed to w by hand.
        shadowOf(w).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        return b;
    }

    /** Clicks id and checks the message the screen shows at once. */
    private static void refuse(Activity a, int id, String msg) {
        // Reset so that a toast left from an earlier step can't satisfy the assertion.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Only a toast shown synchronously by the click counts, since nothing is awaited.
        assertEquals(msg, toast());
    }

    private static void pay(RechargeActivity r, int way, String outcome) throws Exception {
        // Choose the payment way, then confirm.
        r.findViewById(way).performClick();
        r.findViewById(R.id.tv_ok).performClick();
        // Waits for a showing alert dialog whose message is exactly the expected outcome.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && outcome.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Dismissed so that the next pay call starts with no dialog from this one on screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private static JSONArray list(Activity a, String name, String... kv) throws Exception {
        // copyOf pads the array with four nulls, which are then filled. list(main, "GetShopFee",
        // "actiontype", "0", "feetype", "2") sends actiontype, 0, feetype, 2, page, 1, logintoken
        // and the saved token.
        String[] args = Arrays.copyOf(kv, kv.length + 4);
        args[kv.length] = "page";
        args[kv.length + 1] = "1";
        args[kv.length + 2] = "logintoken";
        args[kv.length + 3] = MySharedPreference.get("userid", "-1", a);
        // Only page 1 is fetched, so the comparisons assume every row fits on it.
        return call(name, args).getJSONArray("result");
    }

    private static int count(Activity a) {
        return lv(a).getAdapter().getCount();
    }

    private static void assertRows(Activity a, JSONArray rows) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            View v = row(a, i);
            // One joined string per row means a mismatch in any of the three fields fails on that
            // row.
            assertEquals(o.getString("title") + o.getString("fee") + o.getString("createtime"),
                    text(v, R.id.tv_title) + text(v, R.id.tv_fee) + text(v, R.id.tv_time));
        }
    }
}
