/*
 * Shows the details and step-by-step progress of one withdrawal, identified by the "id" string
 * extra that a MineShareCoin row puts in the intent. HY_init issues one request. On success, the
 * handler fills the summary text views from the "result" object and replaces dataList with its
 * parsed "Progress" array. addItems then rebuilds lay_item as a vertical timeline with one
 * inflated row per step. Nothing is requested again after that.
 */
package com.alvatix.youliagent.finance;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.bean.WithdrawalProgressBean;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.MySharedPreference;
import com.alvatix.youliagent.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 提现进度
 */
public class WithdrawalProgress extends HY_BaseEasyActivity {

	@ViewInject(R.id.lay_item)
	LinearLayout lay_item;

	@ViewInject(R.id.tv_bank)
	TextView tv_bank;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_order)
	TextView tv_order;
	@ViewInject(R.id.tv_status)
	TextView tv_status;
	@ViewInject(R.id.tv_shuoming)
	TextView tv_shuoming;
	@ViewInject(R.id.tv_tixian)
	TextView tv_tixian;

	/**
	 * Replaced wholesale by a successful response. addItems reads it, so it must be assigned
	 * before addItems runs.
	 */
	List<WithdrawalProgressBean> dataList = new ArrayList<WithdrawalProgressBean>();

	{
		activity = this;
		HY_R_layout_id = R.layout.activity_withdrawal_progress;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {

		GetShopGetCashInfo();
	}

	/**
	 * Unlike the other fetches, this one sends the version code and terminal type as plain form
	 * fields next to the encrypted "content". Its encrypted map carries the id and login token but
	 * no request time.
	 */
	private void GetShopGetCashInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", getIntent().getStringExtra("id"));
		map.put("logintoken", MySharedPreference.get("userid", "-1",
				activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---GetShopGetCashInfo----"
				+ "http://shop.example/Interface/GetShopGetCashInfo?" + params);
		client.post("http://shop.example/Interface/GetShopGetCashInfo?", params,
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
							case 0:

								// AccountType "2" selects the bank fields: the bank name, then the
								// bank name plus the card holder. Every other value falls back to
								// the fixed label and the Alipay account and holder name.
								if (json.getJSONObject("result")
										.getString("AccountType")
										.equals("2")) {
									tv_bank.setText(json.getJSONObject("result")
											.getString("BankName"));
									tv_tixian.setText(json.getJSONObject(
											"result").getString("BankName")
											+ " "
											+ json.getJSONObject("result")
													.getString("CardUserName"));
								} else {
									tv_bank.setText("支付宝");
									tv_tixian.setText(json.getJSONObject(
											"result").getString("AlipayAccount")
											+ " "
											+ json.getJSONObject("result")
													.getString("AlipayUserName"));
								}

								tv_fee.setText(json.getJSONObject("result")
										.getString("Fee"));
								tv_time.setText(json.getJSONObject("result")
										.getString("CreateTime"));
								tv_order.setText(json.getJSONObject("result")
										.getString("GetCashNo"));
								tv_status.setText(json.getJSONObject("result")
										.getString("GetCashStatusName"));
								tv_shuoming.setText(json.getJSONObject("result")
										.getString("GetCashDesc"));

								// A missing key above or a malformed "Progress" string throws
								// before addItems. In that case lay_item keeps its current content
								// and the busy toast appears.
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<WithdrawalProgressBean>>() {
								}.getType();
								dataList = gson.fromJson(
										json.getJSONObject("result").getString(
												"Progress"), type);

								addItems();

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

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					};
				});
	}

	/**
	 * Clears lay_item first so a repeated call does not duplicate rows.
	 */
	private void addItems() {
		lay_item.removeAllViews();

		for (int i = 0; i < dataList.size(); i++) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.item_tixian_progress, null);
			View view1 = view.findViewById(R.id.view1);
			// Hides the connector above the first step and the one below the last. With three
			// steps, row 0 hides view1, row 2 hides view2 and row 1 shows both; a single step
			// hides both.
			if (i == 0) {
				view1.setVisibility(View.GONE);
			} else {
				view1.setVisibility(View.VISIBLE);
			}

			View view2 = view.findViewById(R.id.view2);
			if (i == dataList.size() - 1) {
				view2.setVisibility(View.GONE);
			} else {
				view2.setVisibility(View.VISIBLE);
			}
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_time.setText(dataList.get(i).getDateTime());

			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			tv1.setText(dataList.get(i).getProgressName());

			// A step name containing the fixed marker text gets the yichang image in red, and this
			// check wins over IsOpen. Otherwise IsOpen "1" gets tongguo in blue, and any other
			// value gets dengdai in grey.
			ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
			if (dataList.get(i).getProgressName().contains("账号异常")) {
				iv1.setImageResource(R.drawable.yichang);
				tv1.setTextColor(Color.parseColor("#f66065"));
			} else {
				if (dataList.get(i).getIsOpen().equals("1")) {
					iv1.setImageResource(R.drawable.tongguo);
					tv1.setTextColor(Color.parseColor("#36b7f5"));
				} else {
					tv1.setTextColor(Color.parseColor("#999999"));
					iv1.setImageResource(R.drawable.dengdai);
				}
			}

			lay_item.addView(view);
		}
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

}
