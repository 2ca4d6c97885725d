package com.alvatix.youliagent.finance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class WithdrawalRecords extends HY_BaseEasyActivity implements
		PullToRefreshLayout.OnPullListener {

	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	ListView listview;

	MyAdapter adapter;

	int page = 1;
	{
		activity = this;
		HY_R_layout_id = R.layout.withdrawal_records;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		adapter = new MyAdapter(activity);
		listview.setAdapter(adapter);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	class MyAdapter extends BaseAdapter {
		Activity activity;

		public MyAdapter(Activity activity) {
			this.activity = activity;

		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup arg2) {
			final HoldView holdView;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_mine_score, null);
				holdView = new HoldView();
				holdView.tv_fee = (TextView) convertView
						.findViewById(R.id.tv_fee);
				holdView.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holdView.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			holdView.tv_fee.setText("-80");
			holdView.tv_title.setText("提现");

			return convertView;
		}

		class HoldView {

			TextView tv_fee;
			TextView tv_title;
			TextView tv_time;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;

		refreahview.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;

		refreahview.loadmoreFinish(0);
	}
}
