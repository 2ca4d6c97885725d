/*
 * Edits one line of text and returns it to the caller as the "name" extra with RESULT_OK. An int
 * "from" extra of 1 switches the title and hint to shop-category wording; any other value, or
 * none, uses shop-name wording. The "name" extra pre-fills the field, and an empty entry shows a
 * toast and keeps the screen open.
 */
package com.alvatix.youliagent.info;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.youliagent.R;
import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class EditUserName extends HY_BaseEasyActivity {
	@ViewInject(R.id.ed_name)
	EditText ed_name;
	@ViewInject(R.id.tv_title)
	TextView tv_title;

	int from = 0;
	{
		activity = this;
		HY_R_layout_id = R.layout.edit_name;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Defaults to 0 when the extra is absent, which selects the shop-name labels.
		from = getIntent().getIntExtra("from", 0);
		if (from == 1) {
			tv_title.setText("商家类别");
			ed_name.setHint("请输入商家类别");
		} else {
			ed_name.setHint("请输入商家名");
			tv_title.setText("商家名");
		}
		ed_name.setText(getIntent().getStringExtra("name"));
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick(R.id.btn)
	void btn(View v) {
		// An empty field blocks the result; any non-empty text, including spaces only, is
		// returned.
		if (ed_name.getText().toString().equals("")) {
			if (from == 1) {
				showToast("请输入商家类别");
			} else {
				showToast("请输入商家名");
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", ed_name.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
