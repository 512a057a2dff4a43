/*
 * Creates a Presenter for this activity, passes it two flags taken from the logged-in user's
 * status, and stops it in onDestroy.
 */
package com.dordevo.wechatc.activity;

import android.os.Bundle;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.activity.qmsgBranch.Presenter;
import com.dordevo.wechatc.bean.MineBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;

public class QmsgRecordActivity extends BaseBaseActivity {

    private Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // LoginSupport.INSTANCE.mineBean and its status must be non-null by the time this screen
        // opens.
        MineBean mineBean = LoginSupport.INSTANCE.mineBean;

        presenter = new Presenter(this);
        // 状态含 79 或 114 时，对应的两项不启用
        presenter.bindServiceCompleted(!mineBean.status.contains("79"), !mineBean.status.contains("114"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_qmsg_record;
    }
}
