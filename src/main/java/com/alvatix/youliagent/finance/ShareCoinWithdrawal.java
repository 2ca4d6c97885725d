/*
 * Withdrawal screen for share coins. HY_init relabels the layout's text views and requests the
 * shop info so the available balance can be appended to the tv2 label. The lay1 and lay2 rows act
 * as a two-way choice stored in paytype, and tv_record opens WithdrawalRecords.
 */
package com.alvatix.youliagent.finance;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.DateUtils;
import com.alvatix.youliagent.utils.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShareCoinWithdrawal extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv2)
	TextView tv2;
	@ViewInject(R.id.tv3)
	TextView tv3;

	@ViewInject(R.id.iv1)
	ImageView iv1;
	@ViewInject(R.id.iv2)
	ImageView iv2;

	/**
	 * Holds 1 or 2, set by the lay1 and lay2 clicks, and starts at 1.
	 */
	int paytype = 1;
	int from = 0;

	{
		activity = this;
		HY_R_layout_id = R.layout.share_coin_witharawal;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {

		tv_title.setText("分享币提现");
		tv2.setText("可提分享币 : ");
		tv1.setText("提现分享币");
		tv3.setVisibility(View.VISIBLE);
		// Until this request succeeds, tv2 shows only the label without a number.
		GetShopInfo();
	}

	/**
	 * Sends the same encrypted request-time and login-token map as the share-coin screen's header
	 * fetch, but reads only "gold". A non-zero status toasts the server's "result" message, and
	 * decrypt or parse errors show the fixed busy toast.
	 */
	private void GetShopInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1",
				activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopInfo----" + "http://shop.example/Interface/GetShopInfo?" + params);
		client.post("http://shop.example/Interface/GetShopInfo?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");

					switch (status) {
					case 0:
						JSONObject jsonObject = json.getJSONObject("result");
						// Rebuilds the text from the fixed label plus the balance, replacing what
						// HY_init set.
						tv2.setText("可提分享币 : " + jsonObject.getString("gold"));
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

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			};
		});

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({ R.id.lay1, R.id.lay2, R.id.tv_record })
	void onClick(View view) {
		// Choosing a row shows its image and hides the other's. After any click, exactly one of
		// iv1 and iv2 is visible, and it matches paytype.
		switch (view.getId()) {
		case R.id.lay1:
			paytype = 1;
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
			break;
		case R.id.lay2:
			paytype = 2;
			iv2.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.GONE);
			break;
		case R.id.tv_record:
			mStartActivity(WithdrawalRecords.class);
			break;
		}
	}
}
