package com.alvatix.selectarealib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.alvatix.selecttimelib.WheelPop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** 省市区选择, 数据为 assets/area.json */
public class SelectAreaWheelPopW {
    public static final int NOREGION = 1; // 只选省市

    private Activity activity;
    private JSONArray data;

    public SelectAreaWheelPopW getInstance(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void showPopw(View anchor, SelectAreaWheelPopWOnClick l) {
        showPopw(anchor, 0, l);
    }

    public void showPopw(View anchor, int mode, SelectAreaWheelPopWOnClick l) {
        Context c = activity != null ? activity : anchor.getContext();
        if (data == null) {
            try (InputStream in = c.getAssets().open("area.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
                data = new JSONArray(out.toString("UTF-8"));
            } catch (Exception e) {
                return;
            }
        }
        boolean region = mode != NOREGION;
        NumberPicker p = WheelPop.picker(c, 0, 0, 0), ci = WheelPop.picker(c, 0, 0, 0), r = WheelPop.picker(c, 0, 0, 0);
        WheelPop.fill(p, names(data));
        WheelPop.fill(ci, names(at(data, 0).optJSONArray("cities")));
        WheelPop.fill(r, names(at(at(data, 0).optJSONArray("cities"), 0).optJSONArray("regions")));
        p.setOnValueChangedListener((v, o, n) -> {
            JSONArray cities = at(data, n).optJSONArray("cities");
            WheelPop.fill(ci, names(cities));
            WheelPop.fill(r, names(at(cities, 0).optJSONArray("regions")));
        });
        ci.setOnValueChangedListener((v, o, n) -> WheelPop.fill(r,
                names(at(at(data, p.getValue()).optJSONArray("cities"), n).optJSONArray("regions"))));
        WheelPop.show(c, anchor, region ? new NumberPicker[] { p, ci, r } : new NumberPicker[] { p, ci }, () -> {
            JSONObject po = at(data, p.getValue()), co = at(po.optJSONArray("cities"), ci.getValue()),
                    ro = region ? at(co.optJSONArray("regions"), r.getValue()) : new JSONObject();
            l.sureOnClick(po.optInt("id"), co.optInt("id"), ro.optInt("id"), po.optString("name"),
                    co.optString("name"), ro.optString("name"));
        }, l::cancleOnClick);
    }

    // 越界时取最后一项
    private static JSONObject at(JSONArray a, int i) {
        if (a == null || a.length() == 0) return new JSONObject();
        return a.optJSONObject(Math.min(i, a.length() - 1));
    }

    private static String[] names(JSONArray a) {
        String[] s = new String[a == null ? 0 : a.length()];
        for (int i = 0; i < s.length; i++) s[i] = a.optJSONObject(i).optString("name");
        return s;
    }
}
