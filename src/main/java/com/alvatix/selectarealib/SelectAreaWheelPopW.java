/*
 * Shows a province, city and optional district picker in a bottom popup. The data is a nested JSON
 * array read once from assets and cached on the instance. Each province holds a cities array and
 * each city a regions array, and every entry has a name and an id. Changing the province refills
 * the city and district wheels from index 0, and changing the city refills the districts.
 * Confirming reads the three selected entries and passes their ids and names to the listener.
 * getInstance only stores the activity and returns the same object, so it must run before
 * showPopw.
 */
package com.alvatix.selectarealib;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.alvatix.selecttimelib.WheelPop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** 省市区选择, 数据为 assets/area.json */
public class SelectAreaWheelPopW {
    /**
     * In this mode the district wheel is left out, and the listener gets district id 0 and an
     * empty name, taken from an empty JSONObject.
     */
    public static final int NOREGION = 1; // 只选省市

    private Activity activity;
    /**
     * Parsed area.json, loaded on the first show and reused by later ones.
     */
    private JSONArray data;

    public SelectAreaWheelPopW getInstance(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void showPopw(View anchor, SelectAreaWheelPopWOnClick listener) {
        showPopw(anchor, 0, listener);
    }

    public void showPopw(View anchor, int mode, final SelectAreaWheelPopWOnClick listener) {
        // On any read or parse failure the method returns without showing anything and data stays
        // null, so the next call tries again.
        if (data == null) {
            try {
                InputStream in = activity.getAssets().open("area.json");
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    // Reads in 8 KB chunks and decodes the whole buffer as UTF-8 at once, so
                    // multi-byte characters split across chunks stay intact.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    data = new JSONArray(out.toString("UTF-8"));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return;
            }
        }
        final boolean withRegion = mode != NOREGION;
        // fill below sets each wheel's real range from its option count.
        final NumberPicker provincePicker = WheelPop.picker(activity, 0, 0, 0);
        final NumberPicker cityPicker = WheelPop.picker(activity, 0, 0, 0);
        final NumberPicker regionPicker = WheelPop.picker(activity, 0, 0, 0);
        WheelPop.fill(provincePicker, names(data));
        // The first wheels show the first province's cities and that city's districts, matching
        // value 0 on every wheel.
        WheelPop.fill(cityPicker, names(at(data, 0).optJSONArray("cities")));
        WheelPop.fill(regionPicker, names(at(at(data, 0).optJSONArray("cities"), 0).optJSONArray("regions")));
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A province change resets city and district to their first entries, because fill
                // sets each value to 0.
                JSONArray cities = at(data, newVal).optJSONArray("cities");
                WheelPop.fill(cityPicker, names(cities));
                WheelPop.fill(regionPicker, names(at(cities, 0).optJSONArray("regions")));
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reads the current province again so the districts come from the selected
                // province's city list.
                JSONArray cities = at(data, provincePicker.getValue()).optJSONArray("cities");
                WheelPop.fill(regionPicker, names(at(cities, newVal).optJSONArray("regions")));
            }
        });
        // In region-less mode the district wheel is still built and kept in sync but is not added
        // to the popup.
        NumberPicker[] pickers = withRegion ? new NumberPicker[] { provincePicker, cityPicker, regionPicker }
                : new NumberPicker[] { provincePicker, cityPicker };
        WheelPop.show(activity, anchor, pickers, new Runnable() {
            @Override
            public void run() {
                JSONObject province = at(data, provincePicker.getValue());
                JSONObject city = at(province.optJSONArray("cities"), cityPicker.getValue());
                JSONObject region = withRegion ? at(city.optJSONArray("regions"), regionPicker.getValue())
                        : new JSONObject();
                listener.sureOnClick(province.optInt("id"), city.optInt("id"), region.optInt("id"),
                        province.optString("name"), city.optString("name"), region.optString("name"));
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.cancleOnClick();
            }
        });
    }

    // 越界时取最后一项
    private static JSONObject at(JSONArray array, int index) {
        // A null or empty array gives an empty object, so opt calls on it return null, an empty
        // string or 0 instead of throwing.
        if (array == null || array.length() == 0) {
            return new JSONObject();
        }
        return array.optJSONObject(Math.min(index, array.length() - 1));
    }

    private static String[] names(JSONArray array) {
        // Collects each entry's name in order. A null array gives an empty list, which fill turns
        // into one blank option.
        String[] names = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = array.optJSONObject(i).optString("name");
        }
        return names;
    }
}
