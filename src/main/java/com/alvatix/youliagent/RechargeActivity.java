/*
 * Lets the user enter a top-up amount, pick one of three payment channels and start the payment.
 * The current balance arrives as the fee extra and is only displayed. Pressing ok validates the
 * amount, and then AddShopRemit posts the amount and paytype encrypted. On status 0 the server's
 * result string is passed to the chosen channel's launcher: Tools.app_alipay, Tools.app_wxpay or
 * the UnionPay plugin. The UnionPay outcome returns through onActivityResult as a pay_result extra
 * and is shown with Tools.ShowPayOk.
 */
package com.alvatix.youliagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class RechargeActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_zhifubao)
	private TextView tvZhifubao;
	@ViewInject(R.id.tv_weixin)
	private TextView tvWeixin;
	
	@ViewInject(R.id.img_1)
	private ImageView img_1;
	@ViewInject(R.id.img_2)
	private ImageView img_2;
	@ViewInject(R.id.img_3)
	private ImageView img_3;
	
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.ed_num)
	EditText ed_num;
	@ViewInject(R.id.tv_fee)
	TextView tv_fee;
	
	public RechargeActivity() {
		activity =this;
		HY_R_layout_id= R.layout.ac_recharge;
	}

	@Override
	public void HY_initWidgetAction() {
		tvTitle.setText("充值");
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		tv_fee.setText(getIntent().getStringExtra("fee"));
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	@OnClick({R.id.tv_zhifubao,R.id.tv_weixin,R.id.tv_yinlian,R.id.tv_ok})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zhifubao:
			// Shows the check mark of the tapped channel and hides the other two, keeping paytype
			// in step with what is visible.
			isClick(img_1, img_2, img_3);
			paytype=1;
			break;
		case R.id.tv_weixin:
			isClick(img_2, img_1, img_3);
			paytype=2;
			break;
		case R.id.tv_yinlian:
			isClick(img_3, img_1, img_2);
			paytype=3;
			break;
		case R.id.tv_ok:
			try {
				// An empty field is caught first; non-numeric text makes Float.valueOf throw
				// NumberFormatException, which the catch turns into the same prompt. Input such as
				// "0" or "0.00" parses to 0 and gets the greater-than-zero prompt.
				if (ed_num.getText().toString().equals("")) {
					showToast("请输入充值的积分数", activity);
				}else if (Float.valueOf(ed_num.getText().toString())==0) {
					showToast("充值金额大于0", activity);
				}else {
					AddShopRemit(v);
				}
			} catch (NumberFormatException e) {
				showToast("请输入充值的积分数", activity);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Starts at 1, so submitting without tapping a channel uses channel 1, whose check mark state
	 * is whatever the layout starts with.
	 */
	int paytype=1;//支付类型 	1：支付宝 	2：微信 	3：银联
	private void isClick(ImageView checked,ImageView unchecked1,ImageView unchecked2){
		checked.setVisibility(View.VISIBLE);
		unchecked1.setVisibility(View.GONE);
		unchecked2.setVisibility(View.GONE);
	}
	
	/**
	 * The clicked view is taken so the WeChat branch can store it in AppConfig.view.
	 */
	void AddShopRemit(final View v) {
		showLoading();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("requesttime", DateUtils.getCurrentDate());
		// The amount is sent exactly as typed, not as the parsed float.
		map.put("fee", ed_num.getText().toString());
		map.put("paytype", paytype+"");
		map.put("logintoken", MySharedPreference.get("userid", "-1", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---AddShopRemit----http://shop-api.example/Interface/AddShopRemit?"+params);
		client.post("http://shop-api.example/Interface/AddShopRemit?",params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result=AESUtil.decrypt(responseBody);
					JSONObject json=new JSONObject(result);
					System.out.println(">>"+result);
					int status=json.getInt("status");
					switch (status) {
						case 0:
							// paytype is read when the reply arrives, so the channel used is the
							// one selected at that moment. The same result string is read as
							// channel-specific payment data for each branch.
							if (paytype==1) {
								Tools.app_alipay(json.getString("result"), activity,0);
							}
							else if (paytype==2) {
					            showToast("微信支付开启", activity);
					            AppConfig.view=v;
					            String wxpaydata =json.getString("result");
					            Tools.app_wxpay(wxpaydata, activity);
							}
							else if (paytype==3) {
								doStartUnionPayPlugin(activity,json.getString("result"), "00");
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
				// Loading is dismissed after the payment launcher has been called; channel results
				// are handled outside this callback.
				dismissLoading();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙", activity);
				dismissLoading();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		if (data != null) {
			// Cleared so a message from an earlier payment is never shown again. A pay_result
			// value other than the three checked leaves it empty, and it is still passed to
			// ShowPayOk.
			msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				 msg="支付成功！";
			}
			else if (str.equalsIgnoreCase("fail")) {
				 msg="支付失败";
			}
			else if (str.equalsIgnoreCase("cancel")) {
				 msg="用户取消了支付";
			}
			Tools.ShowPayOk(activity, msg);
		}
	}
	
	String msg="";
	// 银联支付：未安装控件时提示安装，否则以交易流水号 tn 和环境模式 mode 发起支付
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// The "确定" button is set as the negative button and installs the plugin; "取消", set as
		// positive, only closes the dialog.
		if (!UPPayAssistEx.checkInstalled(activity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(activity);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			// startPay always uses this activity as the context, not the activity parameter; the
			// returned code is only printed.
			int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
			System.out.println(">>>>>>>>>>ret:" + ret);
		}
	}
}
