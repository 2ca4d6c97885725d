package com.alvatix.youliagent.finance;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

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

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({ R.id.lay1, R.id.lay2, R.id.tv_record })
	void onClick(View view) {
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
