/*
 * Feeds a list of invited users to a list view, showing each user's head image, phone and creation
 * time. A row is inflated once and then reused: the holder stored in the row's tag keeps the
 * looked-up child views, so a recycled row only rebinds data. The adapter keeps the list it was
 * given, so changes to that list appear after the adapter is notified.
 */
package com.alvatix.youliagent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.youliagent.R;
import com.alvatix.youliagent.bean.UserInvitationBean;
import com.alvatix.youliagent.utils.RoundImageView;
import com.alvatix.youliagent.utils.Tools;

import java.util.ArrayList;

/**
 * 我邀请的用户
 */
public class InvitationAdapter extends BaseAdapter {

    private ArrayList<UserInvitationBean> list;
    private Activity activity;

    public InvitationAdapter(ArrayList<UserInvitationBean> list, Activity activity) {
        this.list = list;
        this.activity = activity;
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_invitation, null);
            holdView = new HoldView();
            holdView.img_head = (RoundImageView) convertView.findViewById(R.id.img_head);
            holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        UserInvitationBean bean = list.get(position);
        // The head image is requested through Tools.ImageLoaderShow on every bind, including
        // recycled rows.
        Tools.ImageLoaderShow(activity, bean.getHeadimgurl(), holdView.img_head);
        // The name field shows the phone.
        holdView.tv_name.setText(bean.getPhone());
        holdView.tv_time.setText(bean.getCreatetime());
        return convertView;
    }

    class HoldView {
        RoundImageView img_head;
        TextView tv_name, tv_time;
    }
}
