/*
 * Feeds the merchant's orders to a list view, showing the order number, title, fee, creation time
 * and a status label. A row is inflated once and then reused: the holder stored in the row's tag
 * keeps the looked-up child views, so a recycled row only rebinds data. The adapter keeps the list
 * it was given, so changes to that list appear after the adapter is notified.
 */
package com.alvatix.youliagent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.youliagent.R;
import com.alvatix.youliagent.bean.ShopOrderBean;

import java.util.List;

/**
 * 订单管理列表
 */
public class OrderManageAdapter extends BaseAdapter {

    private Activity activity;
    private List<ShopOrderBean> list;

    public OrderManageAdapter(Activity activity, List<ShopOrderBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            // With a null parent, the item layout's root layout params are not applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_order, null);
            holdView = new HoldView();
            holdView.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
            holdView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holdView.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
            holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holdView.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        ShopOrderBean bean = list.get(position);
        holdView.tv_order_no.setText(bean.getOrderno());
        holdView.tv_title.setText(bean.getTitle());
        // The fee is shown as the raw string, with no formatting.
        holdView.tv_fee.setText(bean.getFee());
        holdView.tv_time.setText(bean.getCreatetime());
        // 订单类型 0：待发货 1：已发货
        holdView.tv_status.setText("0".equals(bean.getOrderstatus()) ? "待发货" : "已发货");
        return convertView;
    }

    class HoldView {
        TextView tv_order_no, tv_title, tv_fee, tv_time, tv_status;
    }
}
