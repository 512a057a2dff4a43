/*
 * Builds and drives a drop-down filter panel for a two-page conversation view, where the
 * ViewPager's current page (0 or 1) picks which of two parallel sets of saved choices is shown and
 * edited. initFilter must run first to inflate the panel and wire its listeners. popupShow then
 * restores the saved first-level type, group tag, friend type and, on page 1, time tag, and
 * anchors the popup below the toggle button. The save* methods copy the panel's current choices
 * into the fields the getters return as query parameters, so edits that are not saved are
 * overwritten the next time popupShow reloads from those fields.
 */
package com.dordevo.wechatc.fragment.support;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.tag.TagView;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.conversation.MainConnFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ConnFilterSupport {

    private final HomeActivity activity;
    private final Resources resources;
    /**
     * Screen density, used to turn the 10dp margin in initTypePicker into pixels.
     */
    private final float density;
    private LinearLayout lin_conn_time;
    private LinearLayout lin_conn_type;
    private TagListView tlv_conn_group;
    private TagListView tlv_conn_time;
    private final ToggleButton bt_conn;
    private final ViewPager vp_conn;
    private RadioGroup rg_conn_type;
    private TextView mWechatFriendView;
    private TextView mPublicAccountView;
    private TextView mAppletView;
    private View friendTypeLayout;
    private LinearLayout lin_conn_group;
    /**
     * Status string of the logged-in user, read once in the constructor; Permission codes are
     * looked for in it with String.contains.
     */
    private final String permissions;
    private MainConnFragment connFragment;
    private PopupWindow popup;
    //选中第一层对应的第二层类型
    private int one_conn, two_connBind, two_connUnbind;             //会话
    //会话页
    private final String NEW_CONN = "会话(新增)", TEMP_CONN = "会话(排队)", PRIVATE_CONN = "会话(绑定)";
    //未回页
    private final String TEMP_NO_REPLY = "未回(排队)", NO_REPLY_PRIVATE = "未回(绑定)";
    //选中第一层对应的第二层类型
    private int one_noReply, two_noReplyBind, two_noReplyUnbind;    //未回
    /**
     * connTypeParams holds the chosen group's index in groupTagContent, or -2 for the "new"
     * first-level type; noReplyTypeParams holds the same index for page 1.
     */
    private int connTypeParams, noReplyTypeParams;                  //会话类型和未回类型参数
    //筛选Summary内容
    private String[] groupTagContent = {"自己", "其他", "团队", "团队未接", "其他团队", "其他团队未接"};//分组内容数组
    /**
     * Positions 0 to 3 here are the tag ids that initTime switches on.
     */
    private String[] timeTagContent = {"<5分钟", "5-30分钟", "今天内", "今天前"};//时间内容数组
    private String[] friendTypeContent = {"微信好友", "公众号", "小程序"};//类型内容数组
    //一分钟的毫秒数
    private int MINUTE = 60 * 1000;
    //筛选时间标签类型集合
    private ArrayList<Tag> timeTags = new ArrayList<>();

    /**
     * Rebuilt by setGroupPicker on every type change; the two_* fields store positions in this
     * list, not indexes into groupTagContent.
     */
    private ArrayList<Tag> currentGroupTags = new ArrayList<>();
    //筛选时间选择
    private int three_noReply = 1;
    //会话界面好友类型筛选数据
    private int initConnFriendType = 0; // 0-微信好友（默认） , 1-公众号 , 2-微信小程序,-1-不限
    /**
     * Working copy changed by friend-type clicks; only saveConnCheckedFriendType commits it to
     * initConnFriendType.
     */
    private int mConnCheckedFriendType = 0;

    private int initNoReplyFriendType =0 ; // 0-微信好友（默认） , 1-公众号 , 2-微信小程序,-1-不限
    private int mNoReplyCheckedFriendType =0;

    /**
     * Set by setCustomDate once both a date and a time are chosen; -1 until then.
     */
    private long customTime = -1;


    /**
     * Reads the hosting activity, resources, pager and toggle from the fragment, so it must be
     * built while the fragment is attached to a HomeActivity.
     */
    public ConnFilterSupport(MainConnFragment connFragment) {
        this.connFragment = connFragment;
        activity = (HomeActivity) connFragment.getActivity();
        resources = connFragment.getResources();
        density = resources.getDisplayMetrics().density;
        vp_conn = connFragment.getVp_conn();
        bt_conn = connFragment.getBt_conn();
        // Permissions are captured once here; a later change to the logged-in user is not seen by
        // this object.
        permissions = LoginSupport.INSTANCE.mineBean != null ? LoginSupport.INSTANCE.mineBean.status : "";
    }

    public void initFilter() {
        View view = View.inflate(activity, R.layout.activity_conn_popup, null);
        rg_conn_type = (RadioGroup) view.findViewById(R.id.rg_conn_type);
        friendTypeLayout = view.findViewById(R.id.friend_type_layout);
        mWechatFriendView = (TextView) view.findViewById(R.id.cb_wechat_friend);
        mPublicAccountView = (TextView) view.findViewById(R.id.cb_public_account);
        mAppletView = (TextView) view.findViewById(R.id.cb_applet);
        lin_conn_group = (LinearLayout) view.findViewById(R.id.lin_conn_group);
        lin_conn_time = (LinearLayout) view.findViewById(R.id.lin_conn_time);
        lin_conn_type = (LinearLayout) view.findViewById(R.id.lin_conn_type);
        TextView tv_conn_cancel = (TextView) view.findViewById(R.id.tv_conn_cancel);
        TextView tv_conn_submit = (TextView) view.findViewById(R.id.tv_conn_submit);
        tlv_conn_time = (TagListView) view.findViewById(R.id.tlv_conn_time);
        tlv_conn_group = (TagListView) view.findViewById(R.id.tlv_conn_group);
        // Cancel and submit clicks go straight to the fragment, which acts as their
        // OnClickListener.
        tv_conn_cancel.setOnClickListener(connFragment);//取消筛选
        tv_conn_submit.setOnClickListener(connFragment);//提交筛选


        //初始化PopupWindow
        popup = new PopupWindow(view);
        //设置宽高
        popup.setWidth(resources.getDisplayMetrics().widthPixels);
        // The popup spans the full screen width and wraps its content height.
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //增加时间标签
        for (int i = 0; i < timeTagContent.length; i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setTitle(timeTagContent[i]);
            timeTags.add(tag);
        }
        //标签属性
        tlv_conn_time.setTagViewBackgroundRes(R.drawable.selector_conn_rb);
        tlv_conn_time.setTags(timeTags, true);
        tlv_conn_group.setTagViewBackgroundRes(R.drawable.selector_conn_rb);

        // Changing the first-level radio rebuilds the group tags for that type.
        rg_conn_type.setOnCheckedChangeListener(new MOnCheckedChangeListener());


        OnFriendTypeCheckedChangeLisetener friendTypeCheckedListener = new OnFriendTypeCheckedChangeLisetener();
        // The view tag carries the friend type code (0, 1, 2) that the click listener reads back.
        mWechatFriendView.setTag(0);
        mWechatFriendView.setOnClickListener(friendTypeCheckedListener);
        mPublicAccountView.setTag(1);
        mPublicAccountView.setOnClickListener(friendTypeCheckedListener);
        mAppletView.setTag(2);
        mAppletView.setOnClickListener(friendTypeCheckedListener);
    }


    /**
     * Reloads the panel from the saved fields for the current page before showing it.
     */
    public void popupShow() {
        //选中分组标签
        largeType = vp_conn.getCurrentItem();
        switch (largeType) {
            case 0:
                // Resets the working copy to the saved value, dropping any unsaved click from a
                // previous showing.
                mConnCheckedFriendType = initConnFriendType;
                initConnFriendType(initConnFriendType);
                // check() in initTypePicker fires MOnCheckedChangeListener only when the checked
                // radio changes; the explicit initGroupPicker call that follows rebuilds the tags
                // either way and reapplies the saved group position.
                initTypePicker(one_conn);
                initGroupPicker(one_conn);
                // Page 0 has no time filter, so its row is hidden; page 1 shows it after restoring
                // the time tag.
                lin_conn_time.setVisibility(View.GONE);
                break;
            case 1:
                mNoReplyCheckedFriendType = initNoReplyFriendType;
                initConnFriendType(initNoReplyFriendType);
                initTypePicker(one_noReply);
                initGroupPicker(one_noReply);
                initTimePicker();
                lin_conn_time.setVisibility(View.VISIBLE);
                break;
        }

        popup.showAsDropDown(bt_conn, 0, 0);
    }

    /**
     * Marks at most one of the three friend-type views as selected for code 0, 1 or 2, and clears
     * all three for -1; any other code leaves the views as they are.
     */
    private void initConnFriendType(int connCheckedFriendType) {
        switch (largeType) {
            case 0:
                if (connCheckedFriendType == -1) {
                    mWechatFriendView.setSelected(false);
                    mPublicAccountView.setSelected(false);
                    mAppletView.setSelected(false);
                } else if (connCheckedFriendType == 0) {
                    mWechatFriendView.setSelected(true);
                    mPublicAccountView.setSelected(false);
                    mAppletView.setSelected(false);
                } else if (connCheckedFriendType == 1) {
                    mWechatFriendView.setSelected(false);
                    mPublicAccountView.setSelected(true);
                    mAppletView.setSelected(false);
                } else if (connCheckedFriendType == 2) {
                    mWechatFriendView.setSelected(false);
                    mPublicAccountView.setSelected(false);
                    mAppletView.setSelected(true);
                }
                break;
            case 1:
                if (connCheckedFriendType == -1) {
                    mWechatFriendView.setSelected(false);
                    mPublicAccountView.setSelected(false);
                    mAppletView.setSelected(false);
                } else if (connCheckedFriendType == 0) {
                    mWechatFriendView.setSelected(true);
                    mPublicAccountView.setSelected(false);
                    mAppletView.setSelected(false);
                } else if (connCheckedFriendType == 1) {
                    mWechatFriendView.setSelected(false);
                    mPublicAccountView.setSelected(true);
                    mAppletView.setSelected(false);
                } else if (connCheckedFriendType == 2) {
                    mWechatFriendView.setSelected(false);
                    mPublicAccountView.setSelected(false);
                    mAppletView.setSelected(true);
                }
                break;
        }
    }


    /**
     * The toggle is unchecked only when a showing popup was actually dismissed.
     */
    public void popupDismiss() {

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            bt_conn.setChecked(false);
        }
    }


    /**
     * 初始化时间（用于筛选）
     */
    public long[] initTime() {
        long[] times = new long[2];
        Calendar calendar = Calendar.getInstance();
        switch (tlv_conn_time.getCurrentChecked()) {
            case 0://<5分钟
                times[0] = calendar.getTimeInMillis() - MINUTE * 5;
                times[1] = calendar.getTimeInMillis();
                break;
            case 1://5-30分钟
                times[0] = calendar.getTimeInMillis() - MINUTE * 30;
                times[1] = calendar.getTimeInMillis() - MINUTE * 5;
                break;
            case 2://今天内
                Calendar startOfToday = Calendar.getInstance();
                // Clearing hour, minute, second and millisecond gives local midnight of today as
                // the start.
                startOfToday.set(Calendar.HOUR_OF_DAY, 0);         //将小时至0
                startOfToday.set(Calendar.MINUTE, 0);               //将分钟至0
                startOfToday.set(Calendar.SECOND, 0);               //将秒至0
                startOfToday.set(Calendar.MILLISECOND, 0);          //将毫秒至0
                times[0] = startOfToday.getTimeInMillis();
                times[1] = calendar.getTimeInMillis();
                break;
            case 3://今天前（昨天全天）
                // Calendar is lenient by default, so on the 1st of a month day minus one rolls
                // back to the last day of the previous month.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                times[0] = calendar.getTimeInMillis();

                // The end is the last millisecond of that same day, so the range covers yesterday
                // completely, e.g. 00:00:00.000 to 23:59:59.999.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);

                times[1] = calendar.getTimeInMillis();
                break;
            case -1://未选择
                times[0] = calendar.getTimeInMillis();
                times[1] = 0;
                break;

        }
        SPUtils.putLong("noReplyStartTime", times[0]);
        SPUtils.putLong("noReplyEndTime", times[1]);
        return times;
    }

    /**
     * Commits the working friend type, which getConnFriendTypeParams and the next popupShow then
     * use.
     */
    public void saveConnCheckedFriendType() {
        initConnFriendType = mConnCheckedFriendType;
    }

    public void saveNoReplyCheckedFriendType() {
        initNoReplyFriendType = mNoReplyCheckedFriendType;
    }

    /**
     * Maps the checked radio to a first-level code (rb_type1 to 2, rb_type2 to 0, rb_type3 to 1)
     * and puts the matching label on the given button; with no radio checked nothing changes.
     */
    public void saveOneConnCheckItem(RadioButton bt_conn) {
        switch (rg_conn_type.getCheckedRadioButtonId()) {
            case R.id.rb_type1://新增
                bt_conn.setText(NEW_CONN);
                one_conn = 2;
                break;
            case R.id.rb_type2://绑定
                bt_conn.setText(PRIVATE_CONN);
                one_conn = 0;
                break;
            case R.id.rb_type3://排队
                bt_conn.setText(TEMP_CONN);
                one_conn = 1;
                break;
        }
    }

    /**
     * Only the bind (0) and queue (1) radios are handled on this page; rb_type1 leaves one_noReply
     * and the label unchanged.
     */
    public void saveOneNoReplyCheckItem(RadioButton bt_conn) {
        switch (rg_conn_type.getCheckedRadioButtonId()) {
            case R.id.rb_type2://绑定
                bt_conn.setText(NO_REPLY_PRIVATE);
                one_noReply = 0;
                break;
            case R.id.rb_type3://排队
                bt_conn.setText(TEMP_NO_REPLY);
                one_noReply = 1;
                break;
        }
    }

    /**
     * Type 2 shows no group tags, so -2 is stored without reading the list. Otherwise the checked
     * position, or 0 if none, is stored under the current first-level type, and its tag value
     * becomes the parameter: with tags [自己, 团队] and position 1 checked, connTypeParams is 2.
     */
    public void saveTwoConnCheckItem() {
        if (one_conn == 2) {
            connTypeParams = -2;
        } else {
            int checkedPosition = tlv_conn_group.getCurrentChecked();
            if (checkedPosition < 0) checkedPosition = 0;
            connTypeParams = currentGroupTags.get(checkedPosition).getTag();
            if (one_conn == 1) {
                two_connUnbind = checkedPosition;
            } else {
                two_connBind = checkedPosition;
            }
        }
    }

    /**
     * Same as saveTwoConnCheckItem for page 1, with no "new" type: position falls back to 0 and is
     * kept under the queue or bind slot picked by one_noReply.
     */
    public void saveTwoNoReplyCheckItem() {
        int checkedPosition = tlv_conn_group.getCurrentChecked();
        if (checkedPosition < 0)
            checkedPosition = 0;
        noReplyTypeParams = currentGroupTags.get(checkedPosition).getTag();
        if (one_noReply == 1) {
            two_noReplyUnbind = checkedPosition;
        } else {
            two_noReplyBind = checkedPosition;
        }
    }

    /**
     * Stores the checked time position, or -1 when none is checked, which initTimePicker then
     * restores.
     */
    public void saveThreeNoReplyCheckItem() {
        three_noReply = tlv_conn_time.getCurrentChecked();
    }

    /**
     * The first radio ("new") is shown only on page 0 and only when the user has conn_new. The
     * second radio's start margin is 10dp when the first is visible and 0 otherwise, so the row
     * starts flush; at density 3 the margin is 30px.
     */
    private void initTypePicker(int one_type) {
        if (largeType == 0 && permissions.contains(Permission.conn_new.getValue())) {
            rg_conn_type.getChildAt(0).setVisibility(View.VISIBLE);
            RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) rg_conn_type.getChildAt(1).getLayoutParams();
            layoutParams.setMarginStart((int) (density * 10));
            // requestLayout makes the changed margin take effect.
            rg_conn_type.getChildAt(1).requestLayout();
        } else {
            rg_conn_type.getChildAt(0).setVisibility(View.GONE);
            RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) rg_conn_type.getChildAt(1).getLayoutParams();
            layoutParams.setMarginStart(0);
            rg_conn_type.getChildAt(1).requestLayout();
        }

        // Checks the radio for the saved code; codes other than 0, 1 and 2 leave the current check
        // as it is.
        switch (one_type) {
            case 0:
                //绑定
                rg_conn_type.check(R.id.rb_type2);
                break;
            case 1:
                //排队
                rg_conn_type.check(R.id.rb_type3);
                break;
            case 2:
                //新增
                rg_conn_type.check(R.id.rb_type1);
                break;
        }
    }


    /**
     * Page index (0 or 1) shared by the helper methods and both listeners.
     */
    private int largeType;

    /**
     * 初始化分组标签
     */
    private void initGroupPicker(int connType) {

        //1：激活
        int[] pickerData = {1, 0, 0, 0, 0, 0};
        int presetPosition = -1;
        switch (largeType) {
            case 0:
                switch (connType) {
                    case 1://临时(排队)
                        presetPosition = two_connUnbind;
                        if (permissions.contains(Permission.conn_1.getValue()))
                            pickerData[2] = 1;
                        if (permissions.contains(Permission.conn_2.getValue()))
                            pickerData[3] = 1;
                        if (permissions.contains(Permission.conn_3.getValue()))
                            pickerData[4] = 1;
                        if (permissions.contains(Permission.conn_4.getValue()))
                            pickerData[5] = 1;

                        setGroupPicker(pickerData);
                        break;
                    case 0://绑定(自己)
                        presetPosition = two_connBind;
                        if (permissions.contains(Permission.conn_5.getValue()))
                            pickerData[2] = 1;
                        if (permissions.contains(Permission.conn_0.getValue()))
                            pickerData[4] = 1;
                        setGroupPicker(pickerData);
                        break;
                    // Any type other than 0 or 1 on page 0 (the "new" type 2) shows an empty list,
                    // and -2 skips selection below.
                    default:
                        setGroupPicker(new int[]{0, 0, 0, 0, 0, 0});
                        presetPosition = -2;
                        break;

                }
                break;
            default:
                switch (connType) {
                    case 0://绑定(自己)
                        presetPosition = two_noReplyBind;
                        if (permissions.contains(Permission.reply_3.getValue()))
                            pickerData[2] = 1;
                        if (permissions.contains(Permission.reply_0.getValue()))
                            pickerData[4] = 1;
                        setGroupPicker(pickerData);
                        break;
                    // Every code other than 0 is treated as queue on page 1.
                    default://排队(自己)
                        presetPosition = two_noReplyUnbind;
                        if (permissions.contains(Permission.reply_1.getValue()))
                            pickerData[2] = 1;
                        if (permissions.contains(Permission.reply_2.getValue()))
                            pickerData[4] = 1;


                        setGroupPicker(pickerData);

                        break;
                }
                break;
        }

        //选中
        switch (presetPosition) {
            case -2://不选中
                break;
            case -1://默认选中第一个
                presetPosition = 0;
                tlv_conn_group.setChecked(currentGroupTags.get(presetPosition), true);
                break;
            default:
                tlv_conn_group.setChecked(currentGroupTags.get(presetPosition), true);
                break;
        }
    }

    /**
     * Keeps only the enabled groups; each kept Tag gets a consecutive id from 0 and its
     * groupTagContent index as tag value, which saveTwo* methods turn into the type parameter.
     */
    private void setGroupPicker(int[] pickerData) {
        currentGroupTags.clear();
        int id = 0;
        for (int i = 0; i < groupTagContent.length; i++) {
            if (pickerData[i] == 1) {
                Tag<String> tag = new Tag<>(id, groupTagContent[i]);
                tag.setTag(i);
                currentGroupTags.add(tag);
                id++;
            }
        }
        // Replaces the tags shown in the group list with the rebuilt set.
        tlv_conn_group.setTags(currentGroupTags, true);
    }

    /**
     * Reapplies the saved time position; -1 leaves no time tag checked and positions 0 to 3 check
     * the matching tag.
     */
    public void initTimePicker() {
        //0：<5分钟
        //1：5-30分钟
        //2：今天内
        //3：今天前
        //5:自定义
        switch (three_noReply) {
            case -1:

                break;
            case 0:
            case 1:
            case 2:
            case 3:
                tlv_conn_time.setChecked(timeTags.get(three_noReply), true);
                break;
            case 5:
                boolean checked = ((TagView) tlv_conn_time.getViewByTag(timeTags.get(5))).getText().equals("自定义");
                if (!checked) {
                    tlv_conn_time.setChecked(timeTags.get(5), true);
                } else {
                    tlv_conn_time.setChecked(timeTags.get(0), true);
                }
                break;
        }
    }

    //获取PopupWindow
    public PopupWindow getPopup() {
        return popup;
    }

    /**
     * Position in the rebuilt group list, or -1 when none is checked.
     */
    public int getCurrentGroupChecked() {
        return tlv_conn_group.getCurrentChecked();
    }

    //--------------------------------------------------Getter
    public int getOne_conn() {
        return one_conn;
    }

    /**
     * Returns the saved group position for whichever first-level type is saved: queue (1) or
     * otherwise bind.
     */
    public int getLevel2ConnType() {
        return one_conn == 1 ?
                two_connUnbind : two_connBind;
    }

    public int getOne_noReply() {
        return one_noReply;
    }

    public int getLevel2NoReplyType() {
        return one_noReply == 1 ?
                two_noReplyUnbind : two_noReplyBind;
    }


    /**
     * Either -2 for the "new" type or a groupTagContent index, as set by saveTwoConnCheckItem.
     */
    public int getConnTypeParams() {
        return connTypeParams;
    }

    /**
     * Returns the saved friend type, not the working copy, so unsaved clicks never reach the
     * query.
     */
    public int getConnFriendTypeParams() {
        return initConnFriendType;
    }

    public int getNoReplyFriendTypeParams() {
        return initNoReplyFriendType;
    }

    public int getNoReplyTypeParams() {
        return noReplyTypeParams;
    }

    /**
     * Returns at once unless the tag is checked. Each dialog listener ignores its first callback
     * through its own flag and acts from its second call on; the date listener then opens a time
     * picker, whose listener stores the combined date and time (seconds 0) in customTime and
     * writes it into the tag text as yyyy-MM-dd HH:mm.
     */
    private void setCustomDate(final TagView tagView) {
        if (!tagView.isChecked()) return;
        final Calendar instance = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    private boolean flag;

                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                        if (flag) {
                            TimePickerDialog dialog = new TimePickerDialog(activity,
                                    new TimePickerDialog.OnTimeSetListener() {
                                        private boolean flag;

                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            if (flag) {
                                                // DatePicker reports a 0-based month, the same base
                                                // Calendar.set expects, so it is passed through
                                                // unchanged.
                                                instance.set(year, month, dayOfMonth, hourOfDay, minute, 0);
                                                customTime = instance.getTimeInMillis();
                                                String text = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(customTime);
                                                tagView.setText("自定义:" + text);
                                            } else flag = true;
                                        }
                                    }, instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), true);
                            dialog.setTitle("选择时间");
                            dialog.show();
                        } else flag = true;
                    }
                }, instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle("选择日期");
        datePickerDialog.show();
    }


    /**
     * Each constant wraps a code that initTypePicker and initGroupPicker look for, as a substring,
     * in the user's status string.
     */
    private enum Permission {
        conn_new("83"),
        conn_0("47"),
        conn_1("51"),
        conn_2("52"),
        conn_3("53"),
        conn_4("54"),
        conn_5("86"),
        reply_0("55"),
        reply_1("56"),
        reply_2("57"),
        reply_3("87");
        private String value;

        Permission(String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }
    }


    /**
     * Makes the three friend-type views act as single choice that can be cleared: clicking the
     * selected view sets the working type to -1, and clicking another deselects the previous view
     * and selects the new one. For example, with working type 0 a click on the view tagged 2
     * deselects mWechatFriendView, selects mAppletView and sets the type to 2.
     */
    private class OnFriendTypeCheckedChangeLisetener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views without an Integer tag are ignored.
            Integer typeCode = (Integer) v.getTag();

            if (typeCode == null) {
                return;
            }

            switch (largeType) {
                case 0:
                    if (mConnCheckedFriendType == -1) {
                        mConnCheckedFriendType = typeCode;
                        v.setSelected(true);
                    } else {
                        // typeCode unboxes to int here, so the check compares values.
                        if (mConnCheckedFriendType == typeCode) {
                            v.setSelected(false);
                            mConnCheckedFriendType = -1;
                            return;
                        }
                        switch (mConnCheckedFriendType) {
                            case 0:
                                mWechatFriendView.setSelected(false);
                                break;
                            case 1:
                                mPublicAccountView.setSelected(false);
                                break;
                            case 2:
                                mAppletView.setSelected(false);
                                break;
                        }
                        v.setSelected(true);
                        mConnCheckedFriendType = typeCode;
                    }
                    break;
                case 1:
                    if (mNoReplyCheckedFriendType == -1) {
                        mNoReplyCheckedFriendType = typeCode;
                        v.setSelected(true);
                    } else {
                        if (mNoReplyCheckedFriendType == typeCode) {
                            v.setSelected(false);
                            mNoReplyCheckedFriendType = -1;
                            return;
                        }
                        switch (mNoReplyCheckedFriendType) {
                            case 0:
                                mWechatFriendView.setSelected(false);
                                break;
                            case 1:
                                mPublicAccountView.setSelected(false);
                                break;
                            case 2:
                                mAppletView.setSelected(false);
                                break;
                        }
                        v.setSelected(true);
                        mNoReplyCheckedFriendType = typeCode;
                    }
                    break;
            }
        }
    }



    /**
     * Reads the page again from the fragment, then rebuilds the group tags for the radio's code,
     * using the same id-to-code mapping as saveOneConnCheckItem.
     */
    private class MOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            largeType = connFragment.getCurrentItem();

            switch (checkedId) {
                case R.id.rb_type1://新增
                    initGroupPicker(2);
                    break;
                case R.id.rb_type2://绑定
                    initGroupPicker(0);

                    break;
                case R.id.rb_type3://排队
                    initGroupPicker(1);
                    break;
            }
        }
    }

}
