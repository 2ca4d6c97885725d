/*
 * Loads the shop's profile from the server when the screen opens, fills the form, lets the user
 * change it, and posts the whole form back. Both requests put their fields in a map, encrypt it
 * with AESUtil.Ase into one "content" parameter, decrypt the reply, and branch on its "status",
 * where 0 means success. The province, city and region ids are shared state: GetShopInfo or the
 * area picker sets them, and EditShopInfo reads them. The name comes back from EditUserName under
 * request code 1, and the times come from one shared time wheel.
 */
package com.alvatix.youliagent.info;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.alvatix.selecttimelib.SelectTimeWheelPopW;
import com.alvatix.selecttimelib.SelectTimeWheelPopWOnClick;
import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.DateUtils;
import com.alvatix.youliagent.utils.MySharedPreference;
import com.alvatix.youliagent.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditUserInfo extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_city)
	TextView tv_city;
	@ViewInject(R.id.ed_address)
	EditText ed_address;
	@ViewInject(R.id.ed_fee)
	EditText ed_fee;
	@ViewInject(R.id.tv_start)
	TextView tv_start;
	@ViewInject(R.id.tv_end)
	TextView tv_end;
	/**
	 * One time wheel serves both the start and end rows; each tap passes its own callback.
	 */
	SelectTimeWheelPopW timePopw = new SelectTimeWheelPopW();
	/**
	 * Region ids are kept as strings and stay empty until the server load or the area picker fills
	 * them; the save sends these ids, not the tv_city text.
	 */
	String provinceid = "";
	String cityid = "";
	String regionid = "";
	SelectAreaWheelPopW popW = new SelectAreaWheelPopW();
	String shoptypeid = "";
	/**
	 * Rebuilt on every tap of tv_phone by initPopw; the popup's button listeners dismiss whichever
	 * instance this field holds.
	 */
	PopupWindow phonePopw;
	TextView tv_send;

	{
		// Set in an instance initializer, so both values are present as soon as the object is
		// constructed, before any lifecycle callback.
		activity = this;
		HY_R_layout_id = R.layout.edit_user_info;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// The area popup gets the activity here, before lay_city can call showPopw, and the form
		// is then loaded from the server at once.
		popW.getInstance(activity);
		GetShopInfo();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * 商家信息
	 */
	private void GetShopInfo() {
		// Every branch of both callbacks, including the exception path, ends in dismissLoading, so
		// the loading indicator never stays up.
		showLoading();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		// The login token is the stored "userid", or "-1" when none is saved.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);

		params.add("content", content);
		System.out.println("---GetShopInfo----http://www.shop-service.example/Interface/GetShopInfo?" + params);
		client.post("http://www.shop-service.example/Interface/GetShopInfo?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// A decryption failure, invalid JSON or a missing key lands in the catch and
					// shows the busy toast; fields already set before the failure keep their new
					// text.
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						JSONObject jsonObject = json.getJSONObject("result");
						tv_phone.setText(jsonObject.getString("phone"));
						tv_name.setText(jsonObject.getString("shopname"));
						// The three names are joined with no separator, for example a province,
						// city and region shown as one string, while their ids are stored
						// separately.
						tv_city.setText(jsonObject.getString("provincename")
								+ jsonObject.getString("cityname")
								+ jsonObject.getString("regionname"));
						// Storing the loaded ids lets a save that never opens the area picker
						// resend the current region unchanged.
						provinceid = jsonObject.getString("provinceid");
						cityid = jsonObject.getString("cityid");
						regionid = jsonObject.getString("regionid");
						ed_address.setText(jsonObject.getString("address"));
						ed_fee.setText(jsonObject.getString("averagefee"));
						tv_start.setText(jsonObject.getString("starttime"));
						tv_end.setText(jsonObject.getString("endtime"));
						break;
					default:
						// On a non-zero status the "result" field holds a message string instead
						// of an object.
						showToast(json.getString("result"), activity);

						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器繁忙", activity);
				}

				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	/**
	 * 修改商家信息
	 */
	private void EditShopInfo() {
		showLoading();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		// tv_name is not editable here, so its text changes only through the EditUserName result.
		map.put("shopname", tv_name.getText().toString());
		map.put("provinceid", provinceid);
		map.put("cityid", cityid);
		map.put("regionid", regionid);
		map.put("address", ed_address.getText().toString());
		map.put("averagefee", ed_fee.getText().toString());
		map.put("starttime", tv_start.getText().toString());
		map.put("endtime", tv_end.getText().toString());

		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---EditShopInfo----http://www.shop-service.example/Interface/EditShopInfo?"
				+ params);

		client.post("http://www.shop-service.example/Interface/EditShopInfo?", params, new AsyncHttpResponseHandler() {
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
						showToast("修改成功", activity);
						// On success the screen closes without setting a result for its caller.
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

				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	@OnClick({ R.id.lay_name, R.id.lay_city, R.id.lay_start, R.id.lay_end,
			R.id.tv_phone, R.id.btn })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone:
			initPopw(v);
			break;
		case R.id.btn:
			// The checks run in order, and the first empty field shows its toast and stops the
			// save; only provinceid is checked for the region because the picker and the load
			// always set all three ids together.
			if (tv_name.getText().toString().equals("")) {
				showToast("请输入商家姓名", activity);
			} else if (provinceid.equals("")) {
				showToast("请选择地区", activity);
			} else if (ed_address.getText().toString().equals("")) {
				showToast("请输入详细地址", activity);
			} else if (ed_fee.getText().toString().equals("")) {
				showToast("请输入人均消费金额", activity);
			} else if (tv_start.getText().toString().equals("")) {
				showToast("请选择开始时间", activity);
			} else if (tv_end.getText().toString().equals("")) {
				showToast("请选择结束时间", activity);
			} else {
				EditShopInfo();
			}
			break;
		case R.id.lay_name:
			Bundle bundle = new Bundle();
			bundle.putString("name", tv_name.getText().toString());
			// Request code 1 matches case 1 in onActivityResult; no "from" extra is sent, so
			// EditUserName opens in shop-name mode.
			mStartActivityForResult(EditUserName.class, 1, bundle);
			break;
		case R.id.lay_city:
			popW.showPopw(v, new SelectAreaWheelPopWOnClick() {

				@Override
				public void sureOnClick(int provinceId, int cityId,
						int regionId, String provinceName, String cityName,
						String regionName) {
					tv_city.setText(provinceName + cityName + regionName);
					// The picker's int ids are turned into strings by concatenation, matching the
					// strings read from the server.
					provinceid = provinceId + "";
					cityid = cityId + "";
					regionid = regionId + "";
				}

				@Override
				public void cancleOnClick() {
				}
			});
			break;
		case R.id.lay_start:
			timePopw.showPopw(activity, SelectTimeWheelPopW.INHOURS,
					SelectTimeWheelPopW.NODate, v,
					new SelectTimeWheelPopWOnClick() {

						@Override
						public void sureOnClick(int year, int month, int day,
								int hour, int minute) {
							// the newly picked start time must be before the current end time
							if (!tv_end.getText().toString().equals("")
									&& DateUtils.getStringToDate("HH:mm",
											hour + ":" + minute) >= DateUtils
											.getStringToDate("HH:mm", tv_end
													.getText().toString())) {
								// Uses >=, so a start equal to the current end is also rejected,
								// and tv_start keeps its old value.
								showToast("结束时间不能比开始时间早");
							} else {
								// Pads to two digits, for example hour 9 and minute 5 become
								// "09:05", so the text matches the HH:mm form it is later compared
								// with.
								String min = minute + "";
								if (minute < 10) {
									min = "0" + min;
								}
								String hou = hour + "";
								if (hour < 10) {
									hou = "0" + hour;
								}
								tv_start.setText(hou + ":" + min);
							}
						}

						@Override
						public void cancleOnClick() {
						}
					});
			break;
		case R.id.lay_end:
			timePopw.showPopw(activity, SelectTimeWheelPopW.INHOURS,
					SelectTimeWheelPopW.NODate, v,
					new SelectTimeWheelPopWOnClick() {

						@Override
						public void sureOnClick(int year, int month, int day,
								int hour, int minute) {
							// Mirrors the start check: when no start is set, any end is accepted;
							// otherwise the end must be strictly later than the start.
							if (!tv_start.getText().toString().equals("")
									&& DateUtils.getStringToDate("HH:mm",
											tv_start.getText().toString()) >= DateUtils
											.getStringToDate("HH:mm", hour + ":"
													+ minute)) {
								showToast("结束时间不能比开始时间早");
							} else {
								String min = minute + "";
								if (minute < 10) {
									min = "0" + min;
								}
								String hou = hour + "";
								if (hour < 10) {
									hou = "0" + hour;
								}
								tv_end.setText(hou + ":" + min);
							}
						}

						@Override
						public void cancleOnClick() {
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-screen popup from popw_edit_phone on each tap of tv_phone; the cancel and
	 * confirm buttons each only dismiss it.
	 */
	void initPopw(View v) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.popw_edit_phone, null);
		EditText phoneEdit = (EditText) view.findViewById(R.id.ed_phone);
		EditText codeEdit = (EditText) view.findViewById(R.id.ed_code);
		tv_send = (TextView) view.findViewById(R.id.tv_send);

		view.findViewById(R.id.dialog_no).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						phonePopw.dismiss();
					}
				});
		view.findViewById(R.id.dialog_yes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						phonePopw.dismiss();
					}
				});

		phonePopw = new PopupWindow(view, Tools.getScreenWidth(activity),
				Tools.getScreenHeight(activity));
		phonePopw.setFocusable(true);
		// A background drawable is set so that setOutsideTouchable takes effect and a touch
		// outside the content dismisses the popup.
		phonePopw.setBackgroundDrawable(new BitmapDrawable()); // 设置背景
		phonePopw.setOutsideTouchable(true);

		// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
		// 此处是在屏幕中央
		phonePopw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so backing out of the name editor leaves tv_name unchanged;
		// data is read only in that case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				tv_name.setText(data.getStringExtra("name"));
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
