/*
 * Shows a contact's timeline of tasks, follow-up records and ownership-change records, choosing a
 * row layout from each item's type code 1, 2 or 3. Every row gets a local date and time derived
 * from the item's UTC add time, and the rest of bindData fills fields specific to the type. Task
 * rows also become clickable and open the task detail screen. The click passes whether the
 * logged-in user is among the task's recipients.
 */
package com.dordevo.wechatc.views.home.contacts.contactsdetail;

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
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.ContactsDetailModel;
import com.dordevo.wechatc.views.home.mine.mission.MineMissionDetailActivity;

import java.util.List;

public class ContactsDetailAdapter extends BaseRecyclerAdapter<ContactsDetailModel> {
    public ContactsDetailAdapter(Context context, List<ContactsDetailModel> datas) {
        super(context, datas);
    }


    /**
     * The type code doubles as the view type, so getLayoutId and bindData switch on the same
     * values.
     */
    @Override
    public int getItemViewType(int position) {
        //类型 1-任务 2-跟进记录 3-归属记录
        return mDatas.get(position).type;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, final ContactsDetailModel bean) {
        TextView tvDate = (TextView) holder.getView(R.id.tv_date);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        // addtime is converted from UTC to a local timestamp once, then split into two labels:
        // month-day and hours-minutes-seconds.
        long date = DateUtils.utcToLocalTimestap(bean.addtime);
        tvDate.setText(DateUtils.formatDate("MM-dd", date));
        tvTime.setText(DateUtils.formatDate("HH:mm:ss", date));
        switch (bean.type) {
            //类型 1-任务 2-跟进记录 3-归属记录
            case 1: {
                //任务
                TextView tvNicknameHint = (TextView) holder.getView(R.id.tv_nickname_hint);
                TextView tvNickname = (TextView) holder.getView(R.id.tv_nickname);
                TextView tvExecutePersonHint = (TextView) holder.getView(R.id.tv_execute_person_hint);
                TextView tvExecutePerson = (TextView) holder.getView(R.id.tv_execute_person);
                TextView tvContent = (TextView) holder.getView(R.id.tv_content);
                TextView tvExecuteState = (TextView) holder.getView(R.id.tv_execute_state);
                tvNicknameHint.setText("安排人:");
                tvNickname.setText(bean.arrangePeople);
                tvExecutePersonHint.setText("执行人:");
                tvExecutePerson.setText(bean.recipientPeople);
                tvContent.setText(bean.content);
                tvExecuteState.setText(bean.statusName);
                // recipientPeople is a comma-separated list of usernames, and the user counts as
                // executor only on an exact match with one entry. For example, "alice,bob" with
                // username "bob" gives true, while "bobby" would not match.
                if (!TextUtils.isEmpty(bean.recipientPeople)) {
                    String[] recipientPeople = bean.recipientPeople.split(",");
                    if (recipientPeople != null && recipientPeople.length > 0) {
                        boolean isExecutePerson = false;
                        for (int i = 0; i < recipientPeople.length; i++) {
                            // LoginSupport.INSTANCE.mineBean must already hold the logged-in user
                            // when rows are bound.
                            if (TextUtils.equals(recipientPeople[i], LoginSupport.INSTANCE.mineBean.username)) {
                                isExecutePerson = true;
                                break;
                            }
                        }
                        // Copied into a final local so the anonymous listener can capture it.
                        final boolean finalIsExecutePerson = isExecutePerson;
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // mContext is cast to Activity, so this adapter must be created
                                // with an Activity context.
                                MineMissionDetailActivity.launch((Activity) mContext, bean.id, finalIsExecutePerson);
                            }
                        });
                    }
                } else {
                    // With no recipients the user cannot be the executor, so the detail screen
                    // opens with false.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MineMissionDetailActivity.launch((Activity) mContext, bean.id, false);
                        }
                    });
                }
                break;
            }
            case 2: {
                //跟进记录
                TextView tvNickname = (TextView) holder.getView(R.id.tv_nickname);
                TextView tvStatus = (TextView) holder.getView(R.id.tv_status);
                TextView tvContent = (TextView) holder.getView(R.id.tv_content);
                tvNickname.setText(bean.arrangePeople);
                tvStatus.setText(bean.statusName);
                tvContent.setText(bean.content);
                break;
            }
            case 3: {
                //归属记录
                TextView tvNickname = (TextView) holder.getView(R.id.tv_nickname);
                // For ownership records, arrangePeople is shown as the previous owner,
                // operationLater as the new one, and operationPeople as the person who made the
                // change.
                TextView tvAffiliationBefore = (TextView) holder.getView(R.id.tv_affiliation_before);
                TextView tvAffiliationAfter = (TextView) holder.getView(R.id.tv_affiliation_after);
                tvNickname.setText(bean.operationPeople);
                tvAffiliationBefore.setText(bean.arrangePeople);
                tvAffiliationAfter.setText(bean.operationLater);
                break;
            }
        }
    }


    @Override
    protected int getLayoutId(int viewType) {
        switch (viewType) {
            case 1://任务
                return R.layout.item_layout_mission;
            case 2://跟进记录
                return R.layout.item_layout_follow_up;
            case 3://归属记录
                return R.layout.item_layout_affiliation_record;
            // Unknown codes fall back to the task layout; bindData sets only the date and time for
            // them, since its switch has no default.
            default:
                return R.layout.item_layout_mission;
        }
    }
}
