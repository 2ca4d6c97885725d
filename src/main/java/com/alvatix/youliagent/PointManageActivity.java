/*
 * Shows the shop's avatar and remaining balance above a pageable list of balance records, and
 * opens RechargeActivity to top up. Every onResume calls GetShopInfo for the header and restarts
 * the record list at page 1, so coming back from a recharge reloads both. GetShopFee and
 * GetShopInfo each encrypt their parameters into one content field, post it, decrypt the reply and
 * update views on status 0 or show the server's result text otherwise. Pull-down reloads only the
 * records from page 1, and pull-up appends the next page. The inner MyAdapter draws rows directly
 * from the activity's list instance.
 */
package com.alvatix.youliagent;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullableListView;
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

/**
 * 余额管理
 */
public class PointManageActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{
	
	@ViewInject(R.id.lv)
	private PullableListView lv;
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;
	
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	
	MyAdapter adapter;
	@ViewInject(R.id.img_head)
	RoundImageView img_head;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	
	public PointManageActivity() {
		activity =this;
		HY_R_layout_id= R.layout.ac_pointmanagement;
	}

	@Override
	public void HY_initWidgetAction() {
		tvTitle.setText("余额管理");
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(this);
		
		// No fetch happens here; the first load comes from onResume, which also runs on every
		// return to this screen.
		adapter =new MyAdapter(activity, list);
		lv.setAdapter(adapter);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	/**
	 * One-based page number for GetShopFee; onLoadMore increments it first and onFailure rolls it
	 * back, never below 1.
	 */
	int page=1;
	void GetShopFee() {
		showLoading();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page+"");
		map.put("actiontype", "0");//积分明细类型 		0：全部
		map.put("feetype", "2");//积分类型 		2：余额
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		// All request fields are encrypted together into the single content parameter.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopFee----http://shop-api.example/Interface/GetShopFee?"+params);
		client.post("http://shop-api.example/Interface/GetShopFee?",params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// Decryption, JSON parsing and missing keys all fall into the catch, which
					// shows the busy toast.
					String result=AESUtil.decrypt(responseBody);
					JSONObject json=new JSONObject(result);
					System.out.println("GetShopFee>>"+result);
					int status=json.getInt("status");
					switch (status) {
						case 0:
							// A hasNext of "0" turns pull-up off so no request is made past the
							// last page; any other value turns it back on.
							if (json.getString("hasNext").equals("0")) {
								refreahview.setPullUpEnable(false);
							}else {
								refreahview.setPullUpEnable(true);
							}
							Gson gson=new Gson();
							Type type =new TypeToken<ArrayList<ShopFeeBean>>() {
							}.getType();
							ArrayList<ShopFeeBean> data =gson.fromJson(json.getString("result"), type);
							// Appends to the shared list; onRefresh and onResume clear it before
							// requesting page 1.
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
				// Reached after the switch or the catch, so loading and both pull animations
				// always end on an HTTP success.
				dismissLoading();
				refreahview.refreshFinish(0);
				refreahview.loadmoreFinish(0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				// Reverts the increment from onLoadMore so the next pull-up asks for the same page
				// again.
				if (page > 1) {
					page--;
				}
				dismissLoading();
				refreahview.refreshFinish(0);
				refreahview.loadmoreFinish(0);
			}
		});
	}
	
	private List<ShopFeeBean> list=new ArrayList<ShopFeeBean>();
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resets only the record list; the balance and avatar header is not re-fetched on
		// pull-down.
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		GetShopFee();
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		GetShopFee();
	}
	
	class MyAdapter extends BaseAdapter{

		/**
		 * The initial empty list is replaced by the constructor argument, so the adapter reads the
		 * activity's list directly and sees its changes after notifyDataSetChanged.
		 */
		private List<ShopFeeBean> list=new ArrayList<ShopFeeBean>();
		Activity activity;

		public MyAdapter(Activity activity ,List<ShopFeeBean> list ) {
			this.activity = activity;
			this.list = list;
		}
		/**
		 * The type argument is ignored; this only redraws the list.
		 */
		public void setType(int type){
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a new row is inflated once and its child views cached in the
			// tag, and a recycled convertView reuses that cache instead of calling findViewById
			// again.
			HoldView holdView;
			if (convertView==null) {
				convertView =LayoutInflater.from(activity).inflate(R.layout.item_mine_wallet, null);
				holdView =new HoldView();
				holdView.tv_fee =(TextView) convertView.findViewById(R.id.tv_fee);
				holdView.tv_title =(TextView) convertView.findViewById(R.id.tv_title);
				holdView.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
				holdView.tv_order_no =(TextView) convertView.findViewById(R.id.tv_order_no);
				
				convertView.setTag(holdView);
			}else {
				holdView =(HoldView) convertView.getTag();
			}
			// Each row shows the record's fee, title, creation time and order number as returned
			// by ShopFeeBean's getters.
			holdView.tv_fee.setText(list.get(position).getFee());
			holdView.tv_title.setText(list.get(position).getTitle());
			holdView.tv_time.setText(list.get(position).getCreatetime());
			holdView.tv_order_no.setText(list.get(position).getOrderno());
			return convertView;
		}

		class HoldView{
			TextView tv_fee;
			TextView tv_title;
			TextView tv_time;
			TextView tv_order_no;
		}
	}
	
	@OnClick({R.id.tv_pay})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pay:
			// Passes the balance text currently shown in the header to RechargeActivity as the fee
			// extra. This class has no onActivityResult; the reload after returning comes from
			// onResume.
			Intent it =new Intent(getApplicationContext(), RechargeActivity.class);
			it.putExtra("fee", tv_fee.getText().toString());
			startActivityForResult(it, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GetShopInfo();
		// Order matters: page is reset and rows cleared and redrawn before the fetch, so stale
		// pages never stay under new page-1 data.
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		GetShopFee();
	}
	
	/**
	 * Loads the header only: the avatar through Tools.ImageLoaderShow and the remainfee text. It
	 * does not touch the pull-to-refresh state.
	 */
	private void GetShopInfo() {
		showLoading();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopInfo----http://shop-api.example/Interface/GetShopInfo?"+params);
		client.post("http://shop-api.example/Interface/GetShopInfo?",params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result=AESUtil.decrypt(responseBody);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result);
					int status=json.getInt("status");
					switch (status) {
						case 0:
							JSONObject jsonObject=json.getJSONObject("result");
							Tools.ImageLoaderShow(activity, jsonObject.getString("headimgurl"), img_head);
							tv_fee.setText(jsonObject.getString("remainfee"));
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
}
