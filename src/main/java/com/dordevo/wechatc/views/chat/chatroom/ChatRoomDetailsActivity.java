/*
 * Shows the details screen of a group chat from intent extras: portrait, name lines, member grid,
 * labels and a do-not-disturb toggle. onCreate reads the extras and then runs composeMember,
 * initView, initConfig, setLabel and initListener in that order, since each step uses fields or
 * views set earlier. With changePermission an invite entry is appended to memberBeans, and the
 * member count, grid rows and item clicks allow for it. The quit and disband dialogs return
 * RESULT_OK with a type extra of "0" or "1". finish broadcasts a refresh request when labels or
 * remark differ from those the screen opened with.
 */
package com.dordevo.wechatc.views.chat.chatroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.BaseDetailsActivity;
import com.dordevo.wechatc.activity.ChatRoomSelectContactsActivity;
import com.dordevo.wechatc.activity.IconActivity;
import com.dordevo.wechatc.activity.LabelActivity;
import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.saveresources.CustomerSaveResourceDetailActivity;
import com.dordevo.wechatc.widget.IOSTogglebutton;

import java.util.ArrayList;

public class ChatRoomDetailsActivity extends BaseDetailsActivity implements View.OnClickListener {

    private TextView mRightLayout;
    private ImageView iv_details_icon;
    private IOSTogglebutton mToggleButtonDisturb;
    private TagListView tlv_details_label;
    private ArrayList<Tag> mTags = new ArrayList<Tag>();
    private TextView tv_details1;
    private TextView tv_details2;
    private TextView tv_details3;
    private TextView tv_details_label;
    private TextView tv_title;
    private TextView tv_label_title;
    private TextView tv_member_num;
    private ScrollView sv_details;
    private Resources resources;
    private LinearLayout lin_label_title;
    private LinearLayout lin_details_label;
    private GridView gridView;
    /**
     * Members from chatRoomInfoBean plus, with changePermission, a trailing invite entry; the
     * adapter, the click listener and the member count all index into it.
     */
    private ArrayList<ChatRoomInfoBean.MemberBean> memberBeans = new ArrayList<>();
    private String url;
    private FriendInfoBean friendDetails;
    private InputMethodManager imm;
    /**
     * Remark at open, compared in finish to decide whether to broadcast a refresh.
     */
    private String oldRemark;
    private int colorAccent;
    private int colorText3;
    private String ad_wechat_id;
    private String ad_friend_wenober;
    private ChatRoomInfoBean chatRoomInfoBean;
    /**
     * Read from the intent and false when absent; it gates the invite entry, label editing and the
     * invite click.
     */
    private boolean changePermission;
    /**
     * Labels read from the intent; finish compares currentLabelList against this baseline.
     */
    public ArrayList<LabelListBean.LabelBean> labelList;
    public ArrayList<LabelListBean.LabelBean> currentLabelList;
    /**
     * Kept because setLabel(null) reads the label list from it.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();
        colorAccent = getResources().getColor(R.color.colorM17);
        colorText3 = resources.getColor(R.color.colorText3);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        intent = getIntent();
        friendDetails = intent.getParcelableExtra("friendDetails");
        chatRoomInfoBean = intent.getParcelableExtra("chatRoomInfoBean");
        changePermission = intent.getBooleanExtra("changePermission",false);
        // The friendDetails extra is required: this line and the next two dereference it.
        oldRemark = friendDetails.ad_relation_remark;
        ad_wechat_id = friendDetails.ad_wechat_id;
        ad_friend_wenober = friendDetails.ad_friend_wenober;

        // Must run before initConfig, whose initMember counts memberBeans and builds the grid from
        // it.
        composeMember();

        initView();

        initConfig();

        // Loads the label baseline from the intent; it runs after initView because it updates
        // label views.
        setLabel(null);

        // Registered after initConfig seeds the toggle, so that seeding cannot reach this
        // listener.
        initListener();

    }

    private void composeMember() {
        // Without chatRoomInfoBean the list stays empty and no invite entry is added, even with
        // permission.
        if (chatRoomInfoBean != null) {
            ArrayList<ChatRoomInfoBean.MemberBean> temp = chatRoomInfoBean.getMemberBeanArrayList();
            if (temp != null) {
                memberBeans.addAll(temp);
            }
            if(changePermission){
                // The invite entry carries only a name; getView gives it the add icon because it
                // sits at the last position.
                ChatRoomInfoBean.MemberBean addMember = new ChatRoomInfoBean.MemberBean();
                addMember.menberName = "邀请";
                memberBeans.add(addMember);
            }
        }
    }

    private void initView() {
        iv_details_icon = (ImageView) findViewById(R.id.iv_details_icon);
        tv_details_label = (TextView) findViewById(R.id.tv_details_label);
        lin_label_title = (LinearLayout) findViewById(R.id.lin_label_title);
        tv_details1 = (TextView) findViewById(R.id.tv_details1);
        tv_details2 = (TextView) findViewById(R.id.tv_details2);
        tv_details3 = (TextView) findViewById(R.id.tv_details3);
        sv_details = (ScrollView) findViewById(R.id.sv_details);
        tlv_details_label = (TagListView) findViewById(R.id.tlv_details_label);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_label_title = (TextView) findViewById(R.id.tv_label_title);
        tv_member_num = (TextView) findViewById(R.id.tv_member_num);
        lin_details_label = (LinearLayout) findViewById(R.id.lin_details_label);
        gridView = (GridView) findViewById(R.id.gv);
        mToggleButtonDisturb = (IOSTogglebutton) findViewById(R.id.toggle_btn_disturb);
        mRightLayout = (TextView) findViewById(R.id.bt);
        mRightLayout.setText("其他资料");
        mRightLayout.setOnClickListener(this);
    }

    private void initListener() {
        mToggleButtonDisturb.setOnCheckedChangeListener(new IOSTogglebutton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(IOSTogglebutton toggleButton, boolean isChecked) {
                // Only updates the HistoryBean that DatasSupport finds by fullId; nothing is
                // stored when none is found.
                HistoryBean historyBean = DatasSupport.getInstance().findHistory(friendDetails.fullId);
                if (historyBean != null) {
                    historyBean.isNotDisturb = isChecked;
                    historyBean.isChatRoom = true;
                }
            }
        });
    }

    private void initConfig() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_quit).setOnClickListener(this);
        // Disbanding is offered only when chatroomFlag is nonzero; otherwise the button is hidden.
        if (friendDetails.chatroomFlag != 0) {
            findViewById(R.id.tv_break_up).setOnClickListener(this);
        } else {
            findViewById(R.id.tv_break_up).setVisibility(View.GONE);
        }
        iv_details_icon.setOnClickListener(this);
        // Without permission labels cannot be edited: the row gets no click listener and
        // tv_details_label is hidden.
        if(changePermission){
            lin_label_title.setOnClickListener(this);
        }else{
            tv_details_label.setVisibility(View.GONE);
        }
        tv_title.setText("详细资料");
        initPortrait();
        initProfile();
        initMember();
        // Marks the history as a chat room and seeds the toggle from it; this runs before
        // initListener, so setChecked here writes nothing back.
        HistoryBean historyBean = DatasSupport.getInstance().findHistory(friendDetails.fullId);
        if (historyBean != null && mToggleButtonDisturb != null) {
            historyBean.isChatRoom = true;
            mToggleButtonDisturb.setChecked(historyBean.isNotDisturb);
        }

    }


    private void initPortrait() {
        url = friendDetails.ad_friend_photo;
        iv_details_icon.setTag(0);
        ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext,url,iv_details_icon);
    }


    private void initProfile() {
        // Without a remark the group name leads and the third line is empty; with one the remark
        // leads and the name and nick move down a line. setRemark calls this again to redraw.
        if (TextUtils.isEmpty(friendDetails.ad_relation_remark)) {
            tv_details1.setText(friendDetails.ad_friend_name);
            tv_details2.setText("机号:" + friendDetails.ad_wechat_nick);
            tv_details3.setText("");
        } else {
            tv_details1.setText(friendDetails.ad_relation_remark);
            tv_details2.setText("群名:" + friendDetails.ad_friend_name);
            tv_details3.setText("机号:" + friendDetails.ad_wechat_nick);
        }
    }


    private void initMember() {
        // Subtracts the invite entry only when composeMember added it: with permission and 5
        // members the list holds 6 and the text shows 5.
        if(changePermission && chatRoomInfoBean != null) {
            tv_member_num.setText(String.format("共%d人", (memberBeans.size() - 1)));
        }else{
            tv_member_num.setText(String.format("共%d人", memberBeans.size()));
        }
        gridView.setAdapter(new MAdapter());
        gridView.setOnItemClickListener(new MOnItemClickListener());
    }


    @Override
    public void setLabel(ArrayList<LabelListBean.LabelBean> temp) {
        mTags.clear();
        if (temp == null) {
            labelList = intent.getParcelableArrayListExtra("labelList");
            currentLabelList = labelList;
        } else {
            currentLabelList = temp;
        }
        if (currentLabelList != null) {
            if (currentLabelList.size() > 0) {
                for (int i = 0; i < currentLabelList.size(); i++) {
                    Tag tag = new Tag();
                    tag.setId(i);
                    tag.setChecked(true);
                    tag.setTitle(currentLabelList.get(i).ad_label_info_name);
                    mTags.add(tag);
                }
                lin_details_label.setVisibility(View.VISIBLE);
                tv_label_title.setVisibility(View.VISIBLE);
                tlv_details_label.setTagViewTextColorRes(R.color.colorWhite);
                tlv_details_label.setTags(mTags);
            } else {
                tv_label_title.setVisibility(View.GONE);
                lin_details_label.setVisibility(View.GONE);
                tlv_details_label.setTagViewTextColorRes(R.color.colorWhite);
                tlv_details_label.setTags(mTags);
            }
        }
    }


    @Override
    public void setScrollY(int scrollY) {
        sv_details.setScrollY(scrollY);
    }

    @Override
    public void setRemark(String remark) {
        // Stores the new remark, which finish compares with oldRemark, and redraws the name lines.
        friendDetails.ad_relation_remark = remark;
        initProfile();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
                CustomerSaveResourceDetailActivity.launch(mContext, friendDetails.ad_friend_wenober,0);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_details_icon:
                IconActivity.launch(this, iv_details_icon, url);
                break;
            case R.id.lin_label_title:
                // Passes the scroll view's height and scroll position along with the ids, the
                // current remark and the current labels.
                LabelActivity.launch(this, sv_details, sv_details.getHeight(), sv_details.getScrollY(), ad_friend_wenober,ad_wechat_id,friendDetails.ad_original_nober,friendDetails.fullId,friendDetails.ad_relation_remark,currentLabelList);
                break;
            case R.id.tv_quit:
                quitChatRoomDialog();
                break;
            case R.id.tv_break_up:
                breakUpChatRoomDialog();
                break;
        }
    }

    private void quitChatRoomDialog() {
        new AlertDialog.Builder(this).setMessage("确定退出该群聊么?").setTitle("提示").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("type","0");
                setResult(RESULT_OK, intent);
                finish();
            }
        }).show();
    }


    private void breakUpChatRoomDialog() {
        new AlertDialog.Builder(this).setMessage("确定解散该群聊么?").setTitle("提示").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("type","1");
                setResult(RESULT_OK, intent);
                finish();
            }
        }).show();
    }



    @Override
    public void finish() {
        // With no baseline, any non-null current list counts as a change; otherwise List.equals
        // compares element by element. Until setLabel gets a non-null list both fields hold the
        // same list, so nothing counts as changed.
        boolean labelChanged = labelList == null ? currentLabelList != null : !labelList.equals(currentLabelList);
        // TextUtils.equals treats two nulls as equal, so a remark that stays null triggers
        // nothing.
        if (labelChanged || !TextUtils.equals(oldRemark, friendDetails.ad_relation_remark)) {
            // Sent before super.finish, also when finish is reached from the quit or disband
            // dialog.
            Intent intent = new Intent("action.FINISH");
            intent.putExtra("refreshFriendDetails", true);
            sendBroadcast(intent);
        }
        super.finish();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_chatroom_details;
    }

    private class ViewHolder {

        /**
         * The row view is inflated when the holder is made; getView stores the holder as the
         * view's tag for reuse.
         */
        private View view = View.inflate(ChatRoomDetailsActivity.this, R.layout.chat_member_item, null);
        private final ImageView iv_icon;
        private final TextView tv_name;

        public ViewHolder() {
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    private class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return memberBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A recycled view already carries its holder in its tag, so only new rows are
            // inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = holder.view;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ChatRoomInfoBean.MemberBean memberBean = memberBeans.get(i);
            holder.tv_name.setText(memberBean.menberName);
            // the trailing "invite" entry only exists with change permission
            if (changePermission && i == (getCount() - 1)) {
                holder.tv_name.setTextColor(colorAccent);
                holder.iv_icon.setImageResource(R.drawable.add);
            } else {
                holder.tv_name.setTextColor(colorText3);
                holder.iv_icon.setImageResource(R.drawable.icon);
            }
            return view;
        }
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Only the invite entry, the last position when permission is set, reacts; clicks on
            // members do nothing.
            if (changePermission && i == (memberBeans.size() - 1)) {
                Intent intent = new Intent(ChatRoomDetailsActivity.this, ChatRoomSelectContactsActivity.class);
                intent.putExtra("chatRoomInfoBean", chatRoomInfoBean);
                intent.putExtra("friendInfoBean", friendDetails);
                startActivity(intent);
            }
        }
    }


}
