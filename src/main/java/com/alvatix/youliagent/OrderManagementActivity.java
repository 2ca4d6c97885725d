/*
 * Shows the shop's orders in a pull-to-refresh list, filtered by three status tabs and fetched
 * from the server one page at a time. The first load in HY_init, every tab click and every
 * pull-down start from page 1 and an empty list. Pull-up adds 1 to page and appends the results.
 * GetShopOrder encrypts the paging and filter values into one content field, decrypts the reply
 * and adds the parsed orders to the same list instance the adapter renders. Every reply, success
 * or failure, ends both pull animations.
 */
package com.alvatix.youliagent;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullableListView;
import com.alvatix.youliagent.adapter.OrderManageAdapter;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.bean.ShopOrderBean;
import com.alvatix.youliagent.utils.AESUtil;
import com.alvatix.youliagent.utils.DateUtils;
import com.alvatix.youliagent.utils.MySharedPreference;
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

public class OrderManagementActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{

	@ViewInject(R.id.tv_all)
	private TextView tvAll;
	@ViewInject(R.id.tv_has)
	private TextView tvHas;
	@ViewInject(R.id.tv_do)
	private TextView tvDo;
	
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;
	@ViewInject(R.id.lv)
	private PullableListView lv;
	
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	
	OrderManageAdapter adapter;
	
	public OrderManagementActivity() {
		activity =this;
		HY_R_layout_id= R.layout.ac_ordermanagement;
	}

	@Override
	public void HY_initWidgetAction() {
		tvTitle.setText("订单管理");
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(this);
		
		// The adapter is given the field list itself, so later clear and addAll calls on list
		// change what it shows; the field initializer has already run by now, so list is never
		// null here.
		adapter =new OrderManageAdapter(activity, list);
		lv.setAdapter(adapter);
		GetShopOrder();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}
	
	int orderstatus=99;//订单类型 	0：待发货 	1：已发货 	99：全部
	/**
	 * One-based page number; onLoadMore advances it before the request and onFailure steps it
	 * back, never below 1.
	 */
	int page=1;
	void GetShopOrder() {
		
		showLoading();
		// Snapshot of the filter at send time. If the user taps another tab before the reply
		// arrives (for example request 99, then switch to 1), requested != orderstatus and that
		// reply is dropped instead of mixing into the new tab's list.
		final int requested = orderstatus;
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page+"");
		map.put("orderstatus", orderstatus+"");
		// The login token sent is the stored userid, or "-1" when none is saved.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		// The whole map is encrypted into a single content parameter, which is the only form field
		// posted.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopOrder----http://shop-api.example/Interface/GetShopOrder?"+params);
		client.post("http://shop-api.example/Interface/GetShopOrder?",params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decrypted before JSON parsing; a decrypt error, bad JSON or
					// missing key all reach the catch and show the busy toast.
					String result=AESUtil.decrypt(responseBody);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result);
					int status=json.getInt("status");
					switch (status) {
						case 0:
							// break here only leaves the switch, so loading is still dismissed and
							// the pull animations still finish below.
							if (requested != orderstatus) {
								break;
							}
							// A hasNext of "0" disables pull-up so no further page is requested;
							// any other value re-enables it.
							if (json.getString("hasNext").equals("0")) {
								refreahview.setPullUpEnable(false);
							}else {
								refreahview.setPullUpEnable(true);
							}
							Gson gson=new Gson();
							Type type =new TypeToken<ArrayList<ShopOrderBean>>() {
							}.getType();
							ArrayList<ShopOrderBean> dataList =gson.fromJson(json.getString("result"), type);
							// Appends rather than replaces, so callers that start a fresh listing
							// must clear list first.
							list.addAll(dataList);
							if (list.size()!=0) {
								adapter.notifyDataSetChanged();
							}
							break;
						default:
							showToast(json.getString("result"), activity);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器繁忙", activity);
				}
				// Runs after the switch or the catch, so the spinner and both pull states always
				// end on any successful HTTP reply.
				dismissLoading();
				refreahview.refreshFinish(0);
				refreahview.loadmoreFinish(0);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				if (page > 1) {
					page--;
				}
				dismissLoading();
				refreahview.refreshFinish(0);
				refreahview.loadmoreFinish(0);
			}
		});
	}
	
//	订单类型 	0：待发货 	1：已发货 	99：全部
	@OnClick({R.id.tv_all,R.id.tv_has,R.id.tv_do})
	public void onClick(View v) {
		page=1;
		// Each tab highlights itself, greys the other two and sets the server filter code.
		switch (v.getId()) {
		case R.id.tv_all:
			isClick(tvAll);
			noClick(tvDo);
			noClick(tvHas);
			orderstatus=99;
			break;
		case R.id.tv_has:
			isClick(tvHas);
			noClick(tvDo);
			noClick(tvAll);
			orderstatus=1;
			break;
		case R.id.tv_do:
			isClick(tvDo);
			noClick(tvHas);
			noClick(tvAll);
			orderstatus=0;
			break;

		default:
			break;
		}
		page=1;
		// Clearing and notifying before the fetch makes the previous tab's rows disappear at once
		// instead of staying until the reply.
		list.clear();
		adapter.notifyDataSetChanged();
		GetShopOrder();
	}
	
	/**
	 * Selected-tab style is red text with an underline background; noClick restores gray text on
	 * white.
	 */
	private void isClick(TextView tv){
		tv.setTextColor(getResources().getColor(R.color.tv_red));
		tv.setBackgroundResource(R.drawable.list_tv_down_line);
	}
	private void noClick(TextView tv){
		tv.setTextColor(getResources().getColor(R.color.gray_6));
		tv.setBackgroundResource(R.color.white);
	}
	
	private List<ShopOrderBean> list=new ArrayList<ShopOrderBean>();
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		GetShopOrder();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advanced before the request so GetShopOrder sends the next page; a failed request undoes
		// this.
		page++;
		GetShopOrder();
	}
	
}
