/*
 * Binds each task to a list row and makes the row open MineMissionDetailActivity for that task.
 * Before binding the click, it checks whether the logged-in user's id appears among the task's
 * recipients and passes the answer on as the executor flag.
 */
package com.dordevo.wechatc.views.home.mine.mission;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.views.home.mine.mission.model.MissionModel;

import java.util.List;

/**
 * 任务提醒适配器
 */
public class MissionAdapter extends BaseRecyclerAdapter<MissionModel> {
    /**
     * Task type from the hosting list; 1 labels the person column as the executor, and any other
     * value labels it as the arranger.
     */
    private int type = -1;

    public MissionAdapter(Context context, List<MissionModel> dataList, int type) {
        super(context, dataList);
        this.type = type;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, MissionModel item) {
        TextView mTvDate = (TextView) holder.getView(R.id.tv_date);
        TextView mTvTime = (TextView) holder.getView(R.id.tv_time);
        TextView mTvNickname = (TextView) holder.getView(R.id.tv_nickname);
        TextView mTvExecutePersonHint = (TextView) holder.getView(R.id.tv_execute_person_hint);
        TextView mTvExecutePerson = (TextView) holder.getView(R.id.tv_execute_person);
        TextView mTvContent = (TextView) holder.getView(R.id.tv_content);
        TextView mTvExecuteState = (TextView) holder.getView(R.id.tv_execute_state);

        // Rows show only the month-day and time of the converted local timestamp.
        long dateMillis = DateUtils.utcToLocalTimestap(item.addTime);
        mTvDate.setText(DateUtils.formatDate("MM-dd", dateMillis));
        mTvTime.setText(DateUtils.formatDate("HH:mm:ss", dateMillis));
        mTvNickname.setText(item.customerName);
        mTvExecutePerson.setText(item.arrangePeople);
        mTvContent.setText(item.followupsiTuation);
        // Status 0 reads as pending; every other value reads as completed.
        mTvExecuteState.setText(item.status == 0 ? "待处理" : "已完成");

        if (type == 1) { //按任务类型显示执行人或安排人
            mTvExecutePersonHint.setText("执行人:");
        } else {
            mTvExecutePersonHint.setText("安排人:");
        }

        //如果有执行人，就判断是否是当前登录账号
        if (item.recipient != null && item.recipient.size() > 0) {
            boolean isExecutePerson = false;
            for (int i = 0; i < item.recipient.size(); i++) {
                // TextUtils.equals tolerates nulls. Example: recipients a and b with user id b set
                // the flag and stop the loop.
                if (TextUtils.equals(item.recipient.get(i), LoginSupport.INSTANCE.mineBean.id)) {
                    isExecutePerson = true;
                    break;
                }
            }
            // Copied into a separate local for the click listener to capture.
            boolean finalIsExecutePerson = isExecutePerson;
            // The listener is set on every bind because recycled holders carry the previous row's
            // listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MineMissionDetailActivity.launch((Activity) mContext, item.id, finalIsExecutePerson);
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MineMissionDetailActivity.launch((Activity) mContext, item.id, false);
                }
            });
        }
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.item_layout_mission;
    }
}
