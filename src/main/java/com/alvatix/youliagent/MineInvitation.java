/*
 * Shows the shop's invitation page: a header with avatar, name, invitation code and QR image, plus
 * a paged list of invited users. Every onResume reloads the header through GetShopInfo and reloads
 * the list from page 1 through GetShopInvitation. Pull-down and pull-up change page and call
 * GetShopInvitation again, which appends the decoded page to dataList and notifies the adapter.
 * GetShopInfo also stores the qrcode string that initPopw later renders into the enlarged popup.
 */
package com.alvatix.youliagent;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youliagent.adapter.InvitationAdapter;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.bean.UserInvitationBean;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.DateUtils;
import com.alvatix.youliagent.utils.MySharedPreference;
import com.alvatix.youliagent.utils.RoundImageView;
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

@SuppressWarnings("all")
public class MineInvitation extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	@ViewInject(R.id.img_head)
	RoundImageView img_head;
	@ViewInject(R.id.tv_num)
	TextView tv_num;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.my_code)
	ImageView my_code;
	@ViewInject(R.id.tv_code)
	TextView tv_code;
	/**
	 * Not injected; HY_init takes it from the refresh layout.
	 */
	ListView listview;
	InvitationAdapter adapter;
	int page = 1;
	/**
	 * Passed to InvitationAdapter when it is built; every change here is followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<UserInvitationBean> dataList = new ArrayList<UserInvitationBean>();
	/**
	 * Set by GetShopInfo and read again by initPopw, so the popup shows whatever code the last
	 * successful header load returned.
	 */
	String qrcode = "";

	@Override
	public void HY_initWidgetAction() {

	}

	public MineInvitation() {
		activity = this;
		HY_R_layout_id = R.layout.mine_invitation;
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// !@ 初始化方法
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);

		refreahview.setOnPullListener(this);

		// The list view is the scrollable child supplied by the pull-to-refresh layout, cast to
		// ListView.
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		adapter = new InvitationAdapter(dataList, activity);
		listview.setAdapter(adapter);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both requests run each time the activity comes back to the front, so the header and the
		// first page are refetched and the old rows are dropped.
		GetShopInfo();
		page = 1;
		dataList.clear();
		adapter.notifyDataSetChanged();
		GetShopInvitation();
	}

	private void GetShopInvitation() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page + "");
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopInvitation----http://www.agent-api.example/Interface/GetShopInvitation?");
		client.post("http://www.agent-api.example/Interface/GetShopInvitation?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
								case 0:
									// A hasNext of "0" turns pull-up off; any other value allows
									// loading the next page.
									if (json.getString("hasNext").equals("0")) {
										refreahview.setPullUpEnable(false);
									} else {
										refreahview.setPullUpEnable(true);
									}
									tv_num.setText(json.getString("totalcount") + "位");
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<UserInvitationBean>>() {
									}.getType();
									ArrayList<UserInvitationBean> list = gson
											.fromJson(json.getString("result"),
													type);
									// Appended, not replaced; onResume and onRefresh clear the
									// list before asking for page 1.
									dataList.addAll(list);
									adapter.notifyDataSetChanged();
									break;

								default:
									showToast(json.getString("result"),
											activity);
									break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("服务器繁忙", activity);
						}
						dismissLoading();
						refreahview.refreshFinish(0);
						refreahview.loadmoreFinish(0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										   Throwable error) {
						showToast("服务器繁忙", activity);
						// A failed load-more lowers page again so the same page is requested on
						// the next pull-up; page 1 stays as it is.
						if (page > 1) {
							page--;
						}
						dismissLoading();
						refreahview.refreshFinish(0);
						refreahview.loadmoreFinish(0);
					}

				});
	}

	/**
	 * Sends no page number, and its handlers never touch the refresh layout, which only
	 * GetShopInvitation finishes.
	 */
	private void GetShopInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopInfo----http://www.agent-api.example/Interface/GetShopInfo?");
		client.post("http://www.agent-api.example/Interface/GetShopInfo?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
								case 0:
									// Here "result" is a single object of shop fields, not a list.
									JSONObject jsonObject = json.getJSONObject("result");
									tv_code.setText(jsonObject.getString("invitationcode"));
									Tools.ImageLoaderShow(activity,
											jsonObject.getString("headimgurl"),
											img_head);
									tv_name.setText(jsonObject.getString("shopname"));
									qrcode = jsonObject.getString("qrcode");
									// Tools.createQRImage turns the qrcode string into the bitmap
									// shown in the header.
									my_code.setImageBitmap(Tools
											.createQRImage(qrcode));
									break;
								default:
									showToast(json.getString("result"),
											activity);
									break;
							}
						} catch (Exception e) {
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

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		dataList.clear();
		adapter.notifyDataSetChanged();
		GetShopInvitation();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		GetShopInvitation();
	}

	@OnClick(R.id.my_code)
	void my_code(View v) {
		// The popup is built again on every tap, so it picks up the current qrcode and shop name.
		initPopw();
		CodePopw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	PopupWindow CodePopw;

	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	private void initPopw() {
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_my_code, null);
		ImageView iv_code = (ImageView) view.findViewById(R.id.iv_code);
		iv_code.setImageBitmap(Tools.createQRImage(qrcode));

		TextView tv = (TextView) view.findViewById(R.id.tv);
		// Copies the shop name already shown in the header rather than fetching it again.
		tv.setText(tv_name.getText().toString());

		view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CodePopw.dismiss();
					}
				});
		// Sized to the full screen, so the popup covers the whole activity.
		CodePopw = new PopupWindow(view, Tools.getScreenWidth(activity), Tools.getScreenHeight(activity));
		// On older Android a PopupWindow needs a background drawable before outside touches and
		// the back key will dismiss it; together with focusable and outside-touchable this lets a
		// tap anywhere close it.
		CodePopw.setBackgroundDrawable(new BitmapDrawable());
		CodePopw.setFocusable(true);
		CodePopw.setOutsideTouchable(true);
	}
}
