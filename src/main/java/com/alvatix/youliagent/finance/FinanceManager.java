/*
 * Shows a shop's balance and a paged list of its account records in two tabs, loaded from three
 * encrypted HTTP endpoints. onResume loads the shop header and page 1 of the active tab. Tab
 * clicks, pull-down refresh and pull-up load-more all reset or advance the shared page counter,
 * then call whichever loader actiontype selects. Each loader appends decoded rows to the one list
 * the adapter also holds, so notifyDataSetChanged is enough to redraw. The action buttons pass the
 * displayed balance on to the recharge and withdrawal screens.
 */
package com.alvatix.youliagent.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youliagent.R;
import com.alvatix.youliagent.RechargeActivity;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.bean.ShopFeeBean;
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
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FinanceManager extends HY_BaseEasyActivity implements  PullToRefreshLayout.OnPullListener {

	@ViewInject(R.id.img_head)
	RoundImageView img_head;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	@ViewInject(R.id.tv01)
	TextView tv01;
	@ViewInject(R.id.view1)
	View view1;
	@ViewInject(R.id.tv02)
	TextView tv02;
	@ViewInject(R.id.view2)
	View view2;


	/**
	 * Not injected; HY_init takes it from refreahview's pullable child.
	 */
	ListView listview;
	MyAdapter adapter;
	/**
	 * One-based page number sent to the server. It is reset to 1 whenever list is cleared, raised
	 * by onLoadMore, and lowered again when a request fails.
	 */
	int page = 1;
	/**
	 * The same instance is handed to MyAdapter, so clearing or appending here changes what the
	 * ListView shows once notified.
	 */
	private List<ShopFeeBean> list = new ArrayList<ShopFeeBean>();
	/**
	 * 1 for the lay1 tab, 2 for the lay2 tab. It picks the loader and is read again when a
	 * response arrives and when a row is tapped.
	 */
	int actiontype =1;

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		// Pull-up stays off until a list response reports a hasNext other than "0".
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		adapter = new MyAdapter(activity, list);
		listview.setAdapter(adapter);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	public FinanceManager() {
		// Assigned in the constructor so activity and the layout id are set before any lifecycle
		// callback runs.
		activity = this;
		HY_R_layout_id = R.layout.finance_manager;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@OnClick(R.id.tv_share)
	void tv_share(View v){
		Bundle bundle = new Bundle();
		bundle.putInt("from", 1);
		mStartActivityForResult(MineShareCoin.class, 1, bundle);
	}

	@OnClick(R.id.tv1)
	void tv1(View v){
		Bundle bundle = new Bundle();
		// Sends the balance text exactly as shown. If GetShopInfo has not answered yet, this is
		// whatever tv_fee currently holds.
		bundle.putString("fee", tv_fee.getText().toString());
		mStartActivityForResult(RechargeActivity.class, 1, bundle);
	}
	@OnClick(R.id.tv2)
	void tv2(View v){
		Bundle bundle = new Bundle();
		// feetype 2 matches the value both list requests send.
		bundle.putInt("feetype", 2);
		bundle.putString("fee", tv_fee.getText().toString());
		mStartActivityForResult(WithdrawalsActivity.class, 1, bundle);
	}





	@OnClick({  R.id.lay1,  R.id.lay2})
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay1:
			view1.setVisibility(View.VISIBLE);
			tv01.setTextColor(activity.getResources().getColor(R.color.top_color));
			view2.setVisibility(View.INVISIBLE);
			tv02.setTextColor(activity.getResources().getColor(R.color.gray_6));
			actiontype =1;
			break;
		case R.id.lay2:
			view2.setVisibility(View.VISIBLE);
			tv02.setTextColor(activity.getResources().getColor(R.color.top_color));
			view1.setVisibility(View.INVISIBLE);
			tv01.setTextColor(activity.getResources().getColor(R.color.gray_6));
			actiontype =2;
			break;
		default:
			break;
		}
		// Resetting and clearing before the request keeps the previous tab's rows out of the new
		// list and restarts paging at 1.
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		if (actiontype==2) {
			GetShopGetCashList();
		}else {
			GetShopFee();
		}


	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs on return from the screens started above, so the balance and list
		// reload after a recharge or withdrawal.
		GetShopInfo();
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		if (actiontype==2) {
			GetShopGetCashList();
		}else {
			GetShopFee();
		}

	}

	private void GetShopInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Every request sends this map encrypted by AESUtil.Ase as a single "content" parameter.
		// The login token comes from the stored "userid", or "-1" when none is stored.
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1",activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopInfo----http://api.example/Interface/GetShopInfo?" + params);
		client.post("http://api.example/Interface/GetShopInfo?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					// Status 0 means success. Any other status shows the server's "result" text as
					// a toast.
					int status = json.getInt("status");
					switch (status) {
					case 0:
						JSONObject jsonObject=json.getJSONObject("result");
						Tools.ImageLoaderShow(activity, jsonObject.getString("headimgurl"),img_head);
						tv_fee.setText(jsonObject.getString("remainfee"));
						tv_name.setText(jsonObject.getString("shopname"));
						break;
					default:
						showToast(json.getString("result"), activity);
						break;
					}
				} catch (Exception e) {
					// A decrypt or JSON error lands here and shows the generic busy toast.
					// dismissLoading below still runs either way.
					e.printStackTrace();
					showToast("服务器繁忙", activity);
				}
				dismissLoading();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}

	void GetShopGetCashList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page + "");
		// Unlike GetShopFee, no actiontype is sent. This list is requested with feetype only.
		map.put("feetype", 2 + "");
		map.put("logintoken", MySharedPreference.get("userid","-1",activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopGetCashList----http://api.example/Interface/GetShopGetCashList?" + params);
		client.post("http://api.example/Interface/GetShopGetCashList?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						// Drops a response that arrives after the user has switched to tab 1, so
						// these records never enter the other tab's list.
						if (actiontype != 2) {
							break;
						}
						// "0" means no further page, so pull-up is turned off. Any other value
						// turns it on.
						if (json.getString("hasNext").equals("0")) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<ShopFeeBean>>() {
						}.getType();
						ArrayList<ShopFeeBean> data = gson.fromJson(json.getString("result"), type);
						// Appends, so page 2 follows page 1. Clearing for a fresh load is left to
						// the callers.
						list.addAll(data);
						adapter.notifyDataSetChanged();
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
				// Both finishers are called because the same request serves pull-down refresh and
				// pull-up load-more.
				refreahview.refreshFinish(0);
				refreahview.loadmoreFinish(0);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				// Undoes onLoadMore's increment so the next pull-up retries the same page. For
				// example, a failed page 3 sets page back to 2, and the next pull-up asks for 3
				// again. The page > 1 check keeps page at 1 or above.
				if (page > 1) {
					page--;
				}
				dismissLoading();
				refreahview.refreshFinish(0);
				refreahview.loadmoreFinish(0);
			}
		});
	}




	void GetShopFee() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page + "");
		// Always "1" here, since this loader only runs when actiontype is not 2.
		map.put("actiontype", actiontype + "");
		map.put("feetype", 2 + "");
		map.put("logintoken", MySharedPreference.get("userid","-1",activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopFee----http://api.example/Interface/GetShopFee?" + params);
		client.post("http://api.example/Interface/GetShopFee?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						// Mirror of the guard in GetShopGetCashList: a response arriving after a
						// switch to tab 2 is dropped.
						if (actiontype == 2) {
							break;
						}
						if (json.getString("hasNext").equals("0")) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<ShopFeeBean>>() {
						}.getType();
						ArrayList<ShopFeeBean> data = gson.fromJson(json.getString("result"), type);
						list.addAll(data);
						adapter.notifyDataSetChanged();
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
				refreahview.refreshFinish(0);
				refreahview.loadmoreFinish(0);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				// Same rollback as in GetShopGetCashList.
				if (page > 1) {
					page--;
				}
				dismissLoading();
				refreahview.refreshFinish(0);
				refreahview.loadmoreFinish(0);
			}
		});
	}


	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down reloads from scratch. Clearing first keeps the refreshed page 1 from being
		// appended after the old rows.
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		if (actiontype==2) {
			GetShopGetCashList();
		}else {
			GetShopFee();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advanced before the request. A failure response lowers it again.
		page = page + 1;
		if (actiontype==2) {
			GetShopGetCashList();
		}else {
			GetShopFee();
		}
	}






	/**
	 * Binds ShopFeeBean rows to item_mine_wallet views. It reads the same list object the activity
	 * fills.
	 */
	class MyAdapter extends BaseAdapter {
		private List<ShopFeeBean> list = new ArrayList<ShopFeeBean>();
		Activity activity;

		public MyAdapter(Activity activity, List<ShopFeeBean> list) {
			this.activity = activity;
			// Keeps the caller's reference rather than the empty list from the field initializer,
			// which is why the activity's clear and addAll show up here.
			this.list = list;
		}

		public void setType(int type) {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HoldView holdView;
			// A new row is inflated only when no recycled view is offered. Its child views are
			// cached in a HoldView tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_wallet, null);
				holdView = new HoldView();
				holdView.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
				holdView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holdView.lay = (LinearLayout) convertView.findViewById(R.id.lay);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			holdView.tv_fee.setText(list.get(position).getFee());
			holdView.tv_title.setText(list.get(position).getTitle());
			holdView.tv_time.setText(list.get(position).getCreatetime());
			// The listener is set on every bind, so a recycled row always opens the record at its
			// current position.
			holdView.lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only withdrawal records open the progress page
					if (actiontype!=1) {
						Intent intent=new Intent(activity,WithdrawalProgress.class);
						intent.putExtra("id", list.get(position).getId());
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		class HoldView {
			/**
			 * Holds the row's child views so a recycled row can be rebound without looking them up
			 * again.
			 */
			TextView tv_title, tv_time, tv_fee;
			LinearLayout lay;
		}
	}

}
