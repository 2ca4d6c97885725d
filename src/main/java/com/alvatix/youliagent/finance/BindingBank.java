/*
 * A screen for entering the bank card used for payouts: the account location is picked from an
 * area wheel, the bank from a wheel filled by a server bank list, and the branch, holder name and
 * card number are typed in. HY_init fetches the bank list and pre-fills the form from the
 * launching intent's extras. The picker callbacks store provinceid, cityid and bankid, which the
 * submit handlers later read. Submitting validates the form, returns the values as result extras,
 * saves them to SharedPreferences and finishes. BindUserBankCard posts the same fields to the
 * server and returns them only when the server reports status 0.
 */
package com.alvatix.youliagent.finance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.selecttimelib.SelectWheelPopW;
import com.alvatix.selecttimelib.SelectWheelPopWOnClick;
import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.bean.BankList;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.DateUtils;
import com.alvatix.youliagent.utils.MySharedPreference;
import com.alvatix.youliagent.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class BindingBank extends HY_BaseEasyActivity {
	/**
	 * HY_init calls getInstance(activity) on this picker before any click can show it.
	 */
	SelectAreaWheelPopW popW = new SelectAreaWheelPopW();
	SelectWheelPopW bankPopw = new SelectWheelPopW();

	/**
	 * These ids start empty and change only through intent extras or the pickers. btn checks the
	 * visible text, not these ids, so they can still be empty or null when sent. getStringExtra
	 * returns null for a missing key.
	 */
	String provinceid = "";
	String cityid = "";
	String bankid = "";
	/**
	 * bankbranch is set only from the intent. It is not refreshed when ed_bank is edited, so btn
	 * reads ed_bank directly while BindUserBankCard sends this field.
	 */
	String bankbranch = "";
	/**
	 * Empty until GetBankList succeeds, and then replaced as a whole. While it is empty or null,
	 * tapping tv_bank does nothing.
	 */
	ArrayList<BankList> list = new ArrayList<BankList>();
	@ViewInject(R.id.tv_city)
	TextView tv_city;
	@ViewInject(R.id.tv_bank)
	TextView tv_bank;
	@ViewInject(R.id.ed_name)
	EditText ed_name;
	@ViewInject(R.id.ed_num)
	EditText ed_num;
	@ViewInject(R.id.ed_bank)
	EditText ed_bank;

	// -----------------------------------------------继承父类所写方法------------------------------------------------------------------

	public BindingBank() {
		// The base class inflates the layout from this id.
		HY_R_layout_id = R.layout.binding_bank;
		activity = this;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		popW.getInstance(activity);
		// The fetch is asynchronous, so the bank wheel can be empty if it is opened before the
		// response arrives.
		GetBankList();
		Intent intent = this.getIntent();
		// With no extras the form stays blank. With extras, every key is read, and absent ones
		// come back as null.
		if (intent.getExtras() != null) {
			ed_name.setText(intent.getStringExtra("cardusername"));
			ed_num.setText(intent.getStringExtra("num"));
			tv_city.setText(intent.getStringExtra("city"));
			tv_bank.setText(intent.getStringExtra("bankname"));
			provinceid = intent.getStringExtra("provinceid");
			cityid = intent.getStringExtra("cityid");
			bankid = intent.getStringExtra("bankid");
			bankbranch = intent.getStringExtra("bankbranch");
			ed_bank.setText(bankbranch);
		}

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * Posts a request whose only field is the request time, wrapped by AESUtil.Ase into one
	 * content parameter. On status 0 it fills list; otherwise it shows the server's message.
	 */
	private void GetBankList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetBankList----" + "http://api.agent.example/Interface/" + "GetBankList"
				+ "?" + params);
		client.post("http://api.agent.example/Interface/" + "GetBankList" + "?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {

							// The body is passed through AESUtil.decrypt before parsing. The
							// resulting JSON carries an integer status and a result field whose
							// meaning depends on that status.
							String result = AESUtil.decrypt(responseBody);

							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								Gson gson = new Gson();
								// A TypeToken keeps the element type that erasure would lose, so
								// Gson builds BankList objects and not generic maps.
								Type type = new TypeToken<ArrayList<BankList>>() {
								}.getType();
								list = gson.fromJson(json.getString("result"),
										type);
								break;
							default:
								showToast(json.getString("result"), activity);
								break;
							}
						} catch (Exception e) {
							// A decoding or JSON error reaches this point and ends in the same
							// toast as a network failure. dismissLoading below runs either way.
							e.printStackTrace();
							showToast("服务器繁忙", activity);
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

	@OnClick(value = { R.id.tv_city })
	void tv_city(View v) {
		// NOREGION asks for province and city only, so regionId and regionName are ignored.
		popW.showPopw(v, SelectAreaWheelPopW.NOREGION,
				new SelectAreaWheelPopWOnClick() {

					@Override
					public void sureOnClick(int provinceId, int cityId,
							int regionId, String provinceName, String cityName,
							String regionName) {
						// String concatenation turns the int ids into text, for example 11 becomes
						// "11".
						provinceid = provinceId + "";
						cityid = cityId + "";
						// The names are joined with no separator, so province "A" and city "B"
						// show as "AB".
						tv_city.setText(provinceName + cityName);
					}

					@Override
					public void cancleOnClick() {

					}
				});
	}

	@OnClick(value = { R.id.tv_bank })
	void tv_bank(View v) {
		if (list != null && list.size() > 0) {
			// Array positions match list positions, so the index the wheel returns can be used to
			// look up the bank id.
			String[] array = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				array[i] = list.get(i).getBankname();
			}
			bankPopw.showPopw(activity, v, array, new SelectWheelPopWOnClick() {

				@Override
				public void sureOnClick(int index, String txt) {
					tv_bank.setText(txt);
					bankid = list.get(index).getBankid();
				}

				@Override
				public void cancleOnClick() {

				}
			});
		}

	}

	@OnClick(value = { R.id.btn })
	void btn(View v) {
		// Fields are checked in screen order, and only the first empty one is reported. The checks
		// test for exact emptiness, so text made only of spaces passes.
		if (tv_city.getText().toString().equals("")) {
			showToast("请选择开户地", activity);
			return;
		}
		if (tv_bank.getText().toString().equals("")) {
			showToast("请选择开户行", activity);
			return;
		}
		if (ed_bank.getText().toString().equals("")) {
			showToast("请输入开户支行", activity);
			return;
		}
		if (ed_name.getText().toString().equals("")) {
			showToast("请输入持卡人姓名", activity);
			return;
		}
		if (ed_num.getText().toString().equals("")) {
			showToast("请输入银行卡号", activity);
			return;
		}

		// Holder name and card number go out under two keys each (name/cardusername and
		// num/bankcardno), so a caller reading either key gets the value.
		Intent intent = new Intent();
		intent.putExtra("bankbranch", ed_bank.getText().toString());
		intent.putExtra("city", tv_city.getText().toString());
		intent.putExtra("name", ed_name.getText().toString());
		intent.putExtra("num", ed_num.getText().toString());
		intent.putExtra("provinceid", provinceid);
		intent.putExtra("cityid", cityid);
		intent.putExtra("bankid", bankid);

		intent.putExtra("cardusername", ed_name.getText().toString());
		intent.putExtra("bankcardno", ed_num.getText().toString());
		intent.putExtra("bankname", tv_bank.getText().toString());

		// The result must be set before finish, or the caller receives no data.
		setResult(RESULT_OK, intent);

		// The same key set is saved to the private "bank_cardno" file. commit writes
		// synchronously, so the data is stored before finish runs.
		SharedPreferences sp = getSharedPreferences("bank_cardno", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bankbranch", ed_bank.getText().toString());
		editor.putString("city", tv_city.getText().toString());
		editor.putString("name", ed_name.getText().toString());
		editor.putString("num", ed_num.getText().toString());
		editor.putString("provinceid", provinceid);
		editor.putString("cityid", cityid);
		editor.putString("bankid", bankid);

		editor.putString("cardusername", ed_name.getText().toString());
		editor.putString("bankcardno", ed_num.getText().toString());
		editor.putString("bankname", tv_bank.getText().toString());

		editor.commit();
		finish();

	}

	/**
	 * 绑定用户银行卡
	 */
	private void BindUserBankCard() {
		// Builds the parameter map from the current form and picker state, wraps it as content,
		// and adds versioncode and terminalType as separate plain parameters.
		showLoading();
		// 创建AsyncHttpClient对象
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// 把参数封装后加密
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("cardusername", ed_name.getText().toString());
		map.put("bankcardno", ed_num.getText().toString());
		map.put("cityid", cityid);
		map.put("provinceid", provinceid);
		map.put("bankid", bankid);
		map.put("bankbranch", bankbranch);
		// The token value is read from the stored "userid" entry, with "-1" as the default when
		// none is stored.
		map.put("logintoken", MySharedPreference
				.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		params.add("versioncode", Tools.getVersion(activity));
		params.add("terminalType", "2");
		System.out.println("---BindUserBankCard----" + "http://api.agent.example/Interface/"
				+ "BindUserBankCard" + "?" + params);
		client.post("http://api.agent.example/Interface/" + "BindUserBankCard" + "?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							// status返回0，代表绑定成功
							case 0:
								Intent intent = new Intent();
								intent.putExtra("bankbranch", ed_bank.getText()
										.toString());
								intent.putExtra("city", tv_city.getText()
										.toString());
								intent.putExtra("name", ed_name.getText()
										.toString());
								intent.putExtra("num", ed_num.getText()
										.toString());
								intent.putExtra("provinceid", provinceid);
								intent.putExtra("cityid", cityid);
								intent.putExtra("bankid", bankid);

								intent.putExtra("cardusername", ed_name
										.getText().toString());
								intent.putExtra("bankcardno", ed_num.getText()
										.toString());
								intent.putExtra("bankname", tv_bank.getText()
										.toString());
								// Returns the same extras as btn, but here they come only after
								// the server accepts the card. Nothing is written to
								// SharedPreferences on this path.
								setResult(RESULT_OK, intent);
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
						// Runs after both success and caught errors, so the loading indicator
						// always closes.
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						showToast("服务器繁忙", activity);
						dismissLoading();
					}
				});
	}

}
