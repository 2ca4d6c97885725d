/*
 * Home screen that opens one page per button. The constructor sets the layout id and activity
 * before onCreate runs, because the base class reads HY_R_layout_id there. The base class's
 * lifecycle hooks are left empty here.
 */
package com.alvatix.youliagent;

import android.view.View;

import com.alvatix.youliagent.base.HY_BaseEasyActivity;
import com.alvatix.youliagent.finance.FinanceManager;
import com.alvatix.youliagent.finance.ShareCoinWithdrawal;
import com.alvatix.youliagent.info.EditUserInfo;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 主页：登录后进入，打开商家的各个页面
 */
public class MainActivity extends HY_BaseEasyActivity {

    public MainActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_main;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * xUtils binds this method to the listed ids during ViewUtils.inject in the base onCreate. The
     * switch maps each id to one activity, started by mStartActivity with a plain intent and no
     * extras.
     */
    @OnClick({R.id.tv_info, R.id.tv_invitation, R.id.tv_concern, R.id.tv_order, R.id.tv_point,
            R.id.tv_finance, R.id.tv_share_coin})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_info:
                mStartActivity(EditUserInfo.class);
                break;
            case R.id.tv_invitation:
                mStartActivity(MineInvitation.class);
                break;
            case R.id.tv_concern:
                mStartActivity(ConcernUser.class);
                break;
            case R.id.tv_order:
                mStartActivity(OrderManagementActivity.class);
                break;
            case R.id.tv_point:
                mStartActivity(PointManageActivity.class);
                break;
            case R.id.tv_finance:
                mStartActivity(FinanceManager.class);
                break;
            case R.id.tv_share_coin:
                mStartActivity(ShareCoinWithdrawal.class);
                break;
        }
    }
}
