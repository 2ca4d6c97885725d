/*
 * Drives the app inside Robolectric as a user would: launch starts ShopServer and the launcher
 * activity, loginToMain types the data file's account and follows to MainActivity, and open and
 * follow start whatever activity a click requested. Server answers are posted to the main looper
 * from background work, so waitFor and settle sleep in real time and idle the looper between
 * checks. call reaches the same server directly, encrypting its key-value map with AESUtil as the
 * app does, and info uses it to read the stored shop. popup, pick, click and views find and work
 * popup windows by walking their view trees.
 */
package com.alvatix.youliagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.MySharedPreference;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubserver.ShopServer;

/** Helpers for the tests: open screens as the app does and wait for the server's answers. */
public final class TestSupport {

    /** The shop account in stubs/shop-data.json. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** The activity the manifest names as launcher, started through the package manager's launch intent; starts the replacement server first. */
    public static Activity launch() throws Exception {
        // ShopServer.start returns at once after its first run, so every test may call launch; the
        // server must be up before the activity's first request.
        ShopServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alvatix.youliagent");
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // laid out and shown.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts, as a user's screen would, the activity that {@code from} asked for last. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only the class name is compared; the intent itself, extras included, is passed to the
        // new activity.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Idles the main looper until the condition holds (answers from the server arrive there); at most 30 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms give the 30 s limit; the condition is checked before each sleep, so
        // one already true costs no wait.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again because the loop can end right after its last idle without looking once
        // more.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached in time");
        }
    }

    /** Clicks id on from and starts the activity that the click asked for. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        return follow(from, expected);
    }

    /** The shop as the server has it, for the token the app saved. */
    public static JSONObject info(Activity a) throws Exception {
        // The app keeps the login token under the key userid, so that value goes out as
        // logintoken; -1 is used when nothing was saved.
        return call("GetShopInfo", "logintoken", MySharedPreference.get("userid", "-1", a)).getJSONObject("result");
    }

    /** The screen's list, found the way the screens find it. */
    public static ListView lv(Activity a) {
        // The list sits inside the PullToRefreshLayout with id refreahview; a screen without that
        // layout fails here.
        return (ListView) ((PullToRefreshLayout) a.findViewById(R.id.refreahview)).getPullableView();
    }

    /**
     * Leaves the screen and comes back, as a user does: at once, before the reload answers, its list must agree with its
     * adapter. Then waits for the reload: the list's rows again and the shop's own field infoId filled anew.
     */
    public static void leaveAndComeBack(Activity a, int infoId) throws InterruptedException {
        int rows = lv(a).getCount();
        // Emptying the field lets the wait below tell reloaded text from text that was already
        // there.
        type(a, infoId, "");
        // Only pause and resume run, not stop and start.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // Checked before the looper is idled, so it must hold right after onResume, not only once
        // the reload arrives.
        assertEquals(lv(a).getAdapter().getCount(), lv(a).getCount());
        waitFor(() -> lv(a).getCount() == rows && text(a, infoId).length() > 0);
    }

    /** Waits for the screen's list to show rows, then lets any answer still on its way land too. */
    public static void settle(Activity a) throws InterruptedException {
        waitFor(() -> lv(a).getCount() > 0);
        // After the first rows show, a fixed 500 ms gives a slower answer still pending time to be
        // posted; the idle then runs it, so a later assert sees whether it changed the list.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of the screen's list, as its adapter draws it. */
    public static View row(Activity a, int i) {
        // A null convertView asks the adapter for a new row rather than one to recycle.
        return lv(a).getAdapter().getView(i, null, lv(a));
    }

    /**
     * Sets the text directly, with no key events; text watchers still run.
     */
    public static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    public static String text(Activity a, int id) {
        // Searches the whole window from its decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of the view id under root (id 0: root itself). */
    public static String text(View root, int id) {
        return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }

    /** Logs in on the launcher screen with the data file's account and opens the main screen the app starts. */
    public static MainActivity loginToMain() throws Exception {
        return loginToMain(PHONE, PASSWORD);
    }

    public static MainActivity loginToMain(String phone, String password) throws Exception {
        Activity login = launch();
        type(login, R.id.ed_phone, phone);
        type(login, R.id.ed_pass, password);
        login.findViewById(R.id.btn).performClick();
        // Waits until the login screen finishes itself, then requires that it started
        // MainActivity.
        waitFor(login::isFinishing);
        return follow(login, MainActivity.class);
    }

    /** Asks the replacement server directly, as the app does: call(name, key1, value1, key2, value2...). */
    public static JSONObject call(String name, String... keyValues) throws Exception {
        // Keys and values alternate: call("GetShopInfo", "logintoken", "abc") sends
        // {logintoken=abc}; an odd count throws on the last key.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        // ShopServer answers this /Interface/ path on port 80, the default for an http URL.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop-service.example/Interface/" + name).openConnection();
        // Asking for output turns the request into a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(("content=" + AESUtil.Ase(map)).getBytes());
        // The answer body is encrypted; decrypted, it is JSON with status and result.
        return new JSONObject(AESUtil.decrypt(c.getInputStream().readAllBytes()));
    }

    /** The content of the popup shown last (pickers, photo chooser, QR code, phone popup). */
    public static View popup() {
        // Robolectric keeps the last popup shown even after it is dismissed, which is how tests
        // can check that it is no longer shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Turns the wheels of the latest picker popup to these positions, as a user's scroll does (listeners told), then presses 确定. */
    public static void pick(int... positions) {
        View root = popup();
        // Pickers come in view-tree order, so positions[i] goes to the i-th wheel; more positions
        // than wheels throws.
        List<View> pickers = views(root, NumberPicker.class, null);
        for (int i = 0; i < positions.length; i++) {
            // setValueInternal with true also notifies the value-change listener, which setValue
            // does not; pick(8, 5) sets the first wheel to 8 and the second to 5.
            ReflectionHelpers.callInstanceMethod(pickers.get(i), "setValueInternal",
                    ClassParameter.from(int.class, positions[i]), ClassParameter.from(boolean.class, true));
        }
        // The popup needs a TextView whose text is exactly 确定, or get(0) throws.
        click(root, "确定");
    }

    /** Clicks the view under root whose text is text. */
    public static void click(View root, String text) {
        // Only the first match in tree order is clicked; buttons are TextViews, so they match too.
        views(root, TextView.class, text).get(0).performClick();
    }

    /** The views under root of that type (and, if text is not null, with that text), in layout order. */
    public static List<View> views(View root, Class<?> type, String text) {
        List<View> found = new ArrayList<>();
        // A text filter casts to TextView, so it needs a TextView type.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add(root);
        }
        // Depth first, the parent before its children.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type, text));
            }
        }
        return found;
    }

    public static String toast() {
        // null when no toast was shown; otherwise the latest toast's text, even if that toast is
        // older than the current step.
        return ShadowToast.getTextOfLatestToast();
    }
}
