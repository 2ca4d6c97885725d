/*
 * Shows one of two paged lists of users, chosen by a two-tab header: the field type picks the list
 * (0 for users tied to the favourites endpoint, 1 for users tied to the fee endpoint). Tab clicks,
 * pull-down refresh and pull-up load-more all change page and dataList, then call
 * GetShopFavoriteUser or GetShopFeeUser. Each call posts an encrypted request and appends the
 * decoded page to dataList. The adapter holds that same list object and redraws when notified. The
 * result handlers check type again, so a reply that comes back after the tab has changed is
 * dropped.
 */
package com.alvatix.youliagent;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullableListView;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.bean.ShopFavoriteUserBean;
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
public class ConcernUser extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

	@ViewInject(R.id.tv1)
	TextView tv1;
	@ViewInject(R.id.tv2)
	TextView tv2;
	@ViewInject(R.id.view1)
	View view1;
	@ViewInject(R.id.view2)
	View view2;
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;
	@ViewInject(R.id.lv)
	private PullableListView listview;
	@ViewInject(R.id.tv_num)
	TextView tv_num;

	MyAdapter adapter;
	/**
	 * One-based page number sent with every request: load-more raises it, refresh and tab switches
	 * reset it to 1, and a failed request lowers it again.
	 */
	int page = 1;
	/**
	 * This is the same list object handed to MyAdapter, so clearing or filling it here changes
	 * what the list view shows once notifyDataSetChanged is called.
	 */
	ArrayList<ShopFavoriteUserBean> dataList = new ArrayList<ShopFavoriteUserBean>();

	/**
	 * Besides picking the endpoint in onRefresh and onLoadMore, this value is checked by each
	 * success handler before it accepts a reply.
	 */
	int type = 0;//0关注的用户1带来的用户

	@Override
	public void HY_initWidgetAction() {

	}

	public ConcernUser() {
		activity = this;
		HY_R_layout_id = R.layout.concern_user;
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// !@ 初始化方法
		refreahview.setPullDownEnable(true);
		// Pull-up stays off until a reply reports that another page exists.
		refreahview.setPullUpEnable(false);

		refreahview.setOnPullListener(this);

		adapter = new MyAdapter(type, dataList);
		listview.setAdapter(adapter);

		// The first load always fetches the favourites list, because type starts at 0.
		GetShopFavoriteUser();
	}

	private void GetShopFavoriteUser() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page + "");
		// The login token is the stored "userid" preference, or "-1" if none is stored.
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));

		// The whole parameter map goes through AESUtil.Ase and is sent as the single form field
		// "content".
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopFavoriteUser----http://www.agent-api.example/Interface/GetShopFavoriteUser?");
		client.post("http://www.agent-api.example/Interface/GetShopFavoriteUser?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// The body is decrypted before JSON parsing, so a decrypt or parse
							// failure falls into the catch below and shows the busy toast.
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println("GetShopFavoriteUser>>" + result);

							int status = json.getInt("status");
							switch (status) {
								case 0:
									// Drops stale replies: if the user taps lay2 while this
									// request is in flight, type is already 1 and this favourites
									// page is discarded, so the two lists never mix.
									if (type != 0) {
										break;
									}
									// A hasNext of "0" marks the last page, so pull-up is turned
									// off; any other value turns it on.
									if (json.getString("hasNext").equals("0")) {
										refreahview.setPullUpEnable(false);
									} else {
										refreahview.setPullUpEnable(true);
									}
									tv_num.setText(json.getString("totalcount") + "位");
									Gson gson = new Gson();
									// From here to the end of this case, type means this Gson Type
									// and not the tab field.
									Type type = new TypeToken<ArrayList<ShopFavoriteUserBean>>() {
									}.getType();
									ArrayList<ShopFavoriteUserBean> list = gson
											.fromJson(json.getString("result"),
													type);
									// Rows are appended, not replaced; every caller that wants
									// page 1 clears dataList first.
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
						// Runs after both the success path and the catch, so the spinner and both
						// pull headers are always released.
						dismissLoading();
						refreahview.refreshFinish(0);
						refreahview.loadmoreFinish(0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										   Throwable error) {
						showToast("服务器繁忙", activity);
						// Undoes the increment from onLoadMore: if page 3 fails, page goes back to
						// 2, so the next pull-up asks for page 3 again. Page 1 is never lowered.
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
	 * Same request and reply flow as GetShopFavoriteUser, but it calls the fee endpoint and keeps
	 * replies only while type is 1.
	 */
	void GetShopFeeUser() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		map.put("page", page + "");
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetShopFeeUser----http://www.agent-api.example/Interface/GetShopFeeUser?");
		client.post("http://www.agent-api.example/Interface/GetShopFeeUser?", params,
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
									// Discards the reply if the user has switched back to the
									// favourites tab in the meantime.
									if (type != 1) {
										break;
									}
									if (json.getString("hasNext").equals("0")) {
										refreahview.setPullUpEnable(false);
									} else {
										refreahview.setPullUpEnable(true);
									}
									tv_num.setText(json.getString("totalcount") + "位");
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<ShopFavoriteUserBean>>() {
									}.getType();
									ArrayList<ShopFavoriteUserBean> list = gson
											.fromJson(json.getString("result"),
													type);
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
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Clears the list and redraws before the request starts, so the old rows disappear at
		// once.
		page = 1;
		dataList.clear();
		adapter.notifyDataSetChanged();
		if (type == 1) {
			GetShopFeeUser();
		} else {
			GetShopFavoriteUser();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is raised before the request, and onFailure lowers it again if the request
		// fails.
		page++;
		if (type == 1) {
			GetShopFeeUser();
		} else {
			GetShopFavoriteUser();
		}
	}

	@OnClick({R.id.lay1, R.id.lay2})
	void onClick(View v) {
		switch (v.getId()) {
			case R.id.lay1:
				view1.setVisibility(View.VISIBLE);
				tv1.setTextColor(activity.getResources().getColor(R.color.top_color));
				view2.setVisibility(View.INVISIBLE);
				tv2.setTextColor(activity.getResources().getColor(R.color.gray_6));

				type = 0;
				// The adapter keeps its own copy of type, so it has to be updated here; setType
				// also triggers a redraw.
				adapter.setType(type);
				page = 1;
				dataList.clear();
				adapter.notifyDataSetChanged();
				GetShopFavoriteUser();
				break;

			case R.id.lay2:
				view2.setVisibility(View.VISIBLE);
				tv2.setTextColor(activity.getResources().getColor(R.color.top_color));
				view1.setVisibility(View.INVISIBLE);
				tv1.setTextColor(activity.getResources().getColor(R.color.gray_6));

				type = 1;
				adapter.setType(type);

				page = 1;
				dataList.clear();
				adapter.notifyDataSetChanged();
				GetShopFeeUser();
				break;

			default:
				break;
		}
	}

	/**
	 * Each row layout holds two variants, lay1 and lay2, and the adapter's type decides which one
	 * is visible.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<ShopFavoriteUserBean> list;
		int type = -1;

		public MyAdapter(int type, ArrayList<ShopFavoriteUserBean> list) {
			this.type = type;
			this.list = list;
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

		public void setType(int type) {
			this.type = type;
			notifyDataSetChanged();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			// The row is inflated only when no recycled view is given; its child views are kept in
			// a HoldView stored as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_concern_user, null);
				holdView = new HoldView();
				holdView.lay1 = (LinearLayout) convertView
						.findViewById(R.id.lay1);
				holdView.lay2 = (LinearLayout) convertView
						.findViewById(R.id.lay2);
				holdView.lay_phone = (LinearLayout) convertView
						.findViewById(R.id.lay_phone);
				holdView.lay_phone2 = (LinearLayout) convertView
						.findViewById(R.id.lay_phone2);
				holdView.tv_fee = (TextView) convertView
						.findViewById(R.id.tv_fee);
				holdView.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holdView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holdView.tv_name2 = (TextView) convertView
						.findViewById(R.id.tv_name2);
				holdView.img_head = (RoundImageView) convertView
						.findViewById(R.id.img_head);
				holdView.img_head2 = (RoundImageView) convertView
						.findViewById(R.id.img_head2);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			// The avatar and phone are set in both variants whatever the type, so either one is
			// filled when it is shown.
			Tools.ImageLoaderShow(activity, list.get(position).getHeadimgurl(),
					holdView.img_head);
			Tools.ImageLoaderShow(activity, list.get(position).getHeadimgurl(),
					holdView.img_head2);
			holdView.tv_name.setText(list.get(position).getPhone());
			holdView.tv_name2.setText(list.get(position).getPhone());
			// Type 1 shows lay2 with the fee and creation time; any other type shows lay1, which
			// has only the avatar and phone.
			if (type == 1) {
				holdView.lay1.setVisibility(View.GONE);
				holdView.lay2.setVisibility(View.VISIBLE);
				holdView.tv_fee.setText(list.get(position).getTotalfee());
				holdView.tv_time.setText(list.get(position).getCreatetime());
			} else {
				holdView.lay2.setVisibility(View.GONE);
				holdView.lay1.setVisibility(View.VISIBLE);
			}
			// Both phone listeners are set again on every bind, so a recycled row always dials the
			// phone of its current position.
			holdView.lay_phone
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tools.callPhone(activity, list.get(position)
									.getPhone());
						}
					});
			holdView.lay_phone2
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tools.callPhone(activity, list.get(position)
									.getPhone());
						}
					});
			return convertView;
		}

		/**
		 * Holds the child views found in one inflated row, reused while that row is recycled.
		 */
		class HoldView {
			LinearLayout lay1, lay2, lay_phone,
					lay_phone2;
			TextView tv_fee, tv_time, tv_name, tv_name2;
			RoundImageView img_head, img_head2;
		}
	}
}
