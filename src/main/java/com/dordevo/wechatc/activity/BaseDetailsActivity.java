/*
 * Declares three hooks that every details screen implements, so code holding this base type can
 * push a remark, a label list and a vertical scroll position into it.
 */
package com.dordevo.wechatc.activity;

import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;

import java.util.ArrayList;

public abstract class BaseDetailsActivity extends BaseBaseActivity {

    public abstract void setRemark(String remark);

    public abstract void setLabel(ArrayList<LabelListBean.LabelBean> labelBeenList);

    public abstract void setScrollY(int scrollY);
}
