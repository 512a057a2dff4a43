/*
 * Shows a detail screen for one contact, built from the FriendInfoBean, UserInfoModel, custom
 * attributes and label list passed in the launching intent. onCreate reads these extras, then
 * initView, initConfig, setLabel(null) and showUserInfo fill the header, order totals, labels,
 * contact fields and a four-tab pager of ContactsDetailFragment lists. Custom attribute values are
 * merged into their models on a background thread and handed back to the adapter on the UI thread.
 * Edits made in other screens come back through setLabel, setRemark, setScrollY and
 * onActivityResult. On finish, a broadcast is sent if the labels or the remark changed.
 */
package com.dordevo.wechatc.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.utils.StringUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.saveresources.CustomerSaveResourceDetailActivity;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.ContactsAttributeAdapter;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.ContactsDetailFragment;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.CustomAttributeModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.UserInfoModel;
import com.dordevo.wechatc.views.home.contacts.contactsedit.ContactsEditActivity;
import com.dordevo.wechatc.views.home.contacts.newfollowup.NewFollowUpActivity;
import com.dordevo.wechatc.views.home.contacts.newmission.NewMissionActivity;
import com.dordevo.wechatc.widget.floatbutton.FloatingActionMenu;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Most handlers are routed through the single onClick below by view id; the WeChat phone row and
 * the dialog buttons use their own listeners.
 */
public class DetailsActivity extends BaseDetailsActivity implements View.OnClickListener {

    private ImageView iv_details_icon;
    private ImageView iv_details_sex;
    private TextView tv_details_label;
    private LinearLayout lin_label_title;
    private TextView tv_details1;
    private TextView tv_details2;
    private TextView tv_details3;

    /**
     * Built in onCreate with pattern "################.##": at most two fraction digits, no
     * trailing zeros and no grouping, so 12.0 shows as "12" and 3.456 as "3.46".
     */
    private DecimalFormat decimalFormat;

    /**
     * Parses ad_relation_time, which must look like "2020-01-31T09:15"; any other form leaves the
     * second time field unchanged.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

    private ScrollView sv_details;
    private TagListView tlv_details_label;
    /**
     * The label list on screen now; setLabel(null) makes it the same list object as labelList, and
     * setLabel(data) replaces it with the edited one.
     */
    public ArrayList<LabelListBean.LabelBean> currentLabelList;
    private ArrayList<Tag> mTags = new ArrayList<>();

    private TextView tv_details_location;
    private TextView tv_details_sign;
    private TextView tv_del_total;
    private TextView tv_del_in;
    private TextView tv_del_sign;
    private TextView tv_del_return;
    private TextView tv_del_time1;
    private TextView tv_del_time2;
    private TextView tv_del_media;
    private TextView tv_del_adv;

    private TextView tv_title;
    private TextView tv_label_title;
    /**
     * The label list from the launching intent, kept so finish can tell whether currentLabelList
     * was later replaced.
     */
    public ArrayList<LabelListBean.LabelBean> labelList;
    private LinearLayout lin_details_label;

    private FriendInfoBean friendDetails;

    private Resources resources;
    private SharedPreferences sp;
    /**
     * Starts as the launching intent and is read again by setLabel(null); the WeChat phone click
     * also assigns to this field.
     */
    private Intent intent;
    private InputMethodManager imm;

    private String url;
    private String oldRemark;
    private String ad_wechat_id;
    private String ad_friend_wenober;

    /**
     * 0 selects ad_friend_wenober as the id passed to other screens; any other value selects
     * ad_friend_id.
     */
    private int friendType;
    private UserInfoModel userInfoModel;
    private ArrayList<CustomAttributeModel> customAttributeModels;
    /**
     * When false, the label title stays unclickable and the label hint, edit button and floating
     * menu are hidden in initConfig.
     */
    private boolean changePermission;

    private TextView mTvName;
    private TextView mTvChengWei;
    private TextView mTvSex;
    private TextView mTvPhone;
    private TextView mTvPhone2;
    private TextView mTvPhone3;
    private TextView mTvSource;
    private TextView mTvArea;
    private TextView mTvAddress;
    private RecyclerView mRvContent;
    private TextView mTvWechatPhone;
    private ContactsAttributeAdapter attributeAdapter;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // friendDetails is dereferenced right after it is read, so the intent must carry a
        // "friendDetails" parcelable.
        super.onCreate(savedInstanceState);

        resources = getResources();
        sp = getSharedPreferences(resources.getString(R.string.sharedPreferences), MODE_PRIVATE);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        decimalFormat = new DecimalFormat("################.##");

        intent = getIntent();
        friendDetails = intent.getParcelableExtra("friendDetails");
        friendType = intent.getIntExtra("key_friend_type", 0);
        userInfoModel = (UserInfoModel) intent.getSerializableExtra("userInfo");
        customAttributeModels = (ArrayList<CustomAttributeModel>) intent.getSerializableExtra("customAttribute");
        changePermission = intent.getBooleanExtra("changePermission", false);

        // The remark at launch; finish compares it with the current remark to decide whether to
        // broadcast a refresh.
        oldRemark = friendDetails.ad_relation_remark;
        ad_wechat_id = friendDetails.ad_wechat_id;
        ad_friend_wenober = friendDetails.ad_friend_wenober;

        // initView must run first: initConfig hides mEditView and mFabMenu, and the later calls
        // write to views that initView looks up.
        initView();
        initConfig();
        setLabel(null);
        showUserInfo();
    }

    private View mEditView;
    private FloatingActionMenu mFabMenu;
    private TextView mRightLayout;
    private TabLayout mTabLayout;
    private List<String> title = new ArrayList<>();
    private List<ContactsDetailFragment> fragments = new ArrayList<>();
    private ViewPager mVpContent;
    /**
     * Index of the selected tab, kept by the page listener and used when onActivityResult gives no
     * "position" extra.
     */
    private int currentPosition;

    /**
     * Looks up every view, sets click listeners and builds the tab pager and attribute list.
     * Titles and fragments are added in pairs, so index i of title names the fragment at index i
     * of fragments.
     */
    private void initView() {
        iv_details_icon = findViewById(R.id.iv_details_icon);
        iv_details_sex = findViewById(R.id.iv_details_sex);
        tv_details_label = findViewById(R.id.tv_details_label);
        lin_label_title = findViewById(R.id.lin_label_title);

        tv_details1 = findViewById(R.id.tv_details1);
        tv_details2 = findViewById(R.id.tv_details2);
        tv_details3 = findViewById(R.id.tv_details3);

        sv_details = findViewById(R.id.sv_details);
        tlv_details_label = findViewById(R.id.tlv_details_label);
        tv_details_location = findViewById(R.id.tv_details_location);
        tv_details_sign = findViewById(R.id.tv_details_sign);
        tv_del_total = findViewById(R.id.tv_del_total);
        tv_del_in = findViewById(R.id.tv_del_in);
        tv_del_sign = findViewById(R.id.tv_del_sign);
        tv_del_return = findViewById(R.id.tv_del_return);
        tv_del_time1 = findViewById(R.id.tv_del_time1);
        tv_del_time2 = findViewById(R.id.tv_del_time2);
        tv_del_media = findViewById(R.id.tv_del_media);
        tv_del_adv = findViewById(R.id.tv_del_adv);
        tv_title = findViewById(R.id.tv_title);
        tv_label_title = findViewById(R.id.tv_label_title);
        lin_details_label = findViewById(R.id.lin_details_label);

        mTvWechatPhone = findViewById(R.id.tv_wechat_phone);

        mEditView = findViewById(R.id.fl_edit);
        mEditView.setOnClickListener(this);

        findViewById(R.id.fab_mission).setOnClickListener(this);

        findViewById(R.id.fab_follow_up).setOnClickListener(this);

        mRightLayout = findViewById(R.id.bt);
        mRightLayout.setText("其他资料");
        mRightLayout.setOnClickListener(this);

        mTabLayout = findViewById(R.id.tab_layout);
        title.add("全部");
        // Each fragment gets its tab index (0 to 3) and the contact's ad_friend_wenober, so every
        // tab shows a different list for the same contact.
        fragments.add(ContactsDetailFragment.newInstance(0, friendDetails.ad_friend_wenober));
        title.add("待办");
        fragments.add(ContactsDetailFragment.newInstance(1, friendDetails.ad_friend_wenober));
        title.add("跟进");
        fragments.add(ContactsDetailFragment.newInstance(2, friendDetails.ad_friend_wenober));
        title.add("归属记录");
        fragments.add(ContactsDetailFragment.newInstance(3, friendDetails.ad_friend_wenober));

        mVpContent = findViewById(R.id.vp_content);

        mVpContent.setAdapter(new MPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mVpContent);

        mFabMenu = findViewById(R.id.fab_menu);
        mFabMenu.setOnClickListener(this);
        // Lets a touch outside the open menu close it.
        mFabMenu.setClosedOnTouchOutside(true);

        mTvName = findViewById(R.id.tv_name);
        mTvChengWei = findViewById(R.id.tv_chengwei);
        mTvSex = findViewById(R.id.tv_sex);
        mTvPhone = findViewById(R.id.tv_phone);
        mTvPhone2 = findViewById(R.id.tv_phone2);
        mTvPhone3 = findViewById(R.id.tv_phone3);
        mTvSource = findViewById(R.id.tv_source);
        mTvArea = findViewById(R.id.tv_area);
        mTvAddress = findViewById(R.id.tv_address);
        mRvContent = findViewById(R.id.rv_content);

        // A one-span grid, which lays the attribute rows out as a single column.
        mRvContent.setLayoutManager(new GridLayoutManager(this, 1));
        // The adapter starts with the intent's attribute list; buidSelectAttributeData later marks
        // the selected values in those same models and calls refresh.
        mRvContent.setAdapter(attributeAdapter = new ContactsAttributeAdapter(this, customAttributeModels));

        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Fills the contact fields from userInfoModel, then starts the attribute merge. Name, title
     * and phone fields are set only when non-empty, so on a second call an empty value leaves the
     * earlier text in place. Nothing happens when userInfoModel is null.
     */
    private void showUserInfo() {
        if (userInfoModel != null) {
            if (!TextUtils.isEmpty(userInfoModel.name)) {
                mTvName.setText(userInfoModel.name);
            }
            if (!TextUtils.isEmpty(userInfoModel.chenwei)) {
                mTvChengWei.setText(userInfoModel.chenwei);
            }
            // Only "0" gives the female text; any other value, including null, gives the male
            // text.
            mTvSex.setText(TextUtils.equals(userInfoModel.sex, "0") ? "女" : "男");
            if (!TextUtils.isEmpty(userInfoModel.moble)) {
                // Each phone number is masked through StringUtils.hidePhone before display.
                mTvPhone.setText(StringUtils.hidePhone(userInfoModel.moble));
            }
            if (!TextUtils.isEmpty(userInfoModel.mobletwo)) {
                mTvPhone2.setText(StringUtils.hidePhone(userInfoModel.mobletwo));
            }
            if (!TextUtils.isEmpty(userInfoModel.moblethree)) {
                mTvPhone3.setText(StringUtils.hidePhone(userInfoModel.moblethree));
            }
            // Joins the non-null region parts, each but the street followed by a space; province
            // "A" and city "B" alone give "A B ".
            String address = "";
            if (userInfoModel.provinceModel != null) {
                address += userInfoModel.provinceModel.name + " ";
            }
            if (userInfoModel.cityModel != null) {
                address += userInfoModel.cityModel.name + " ";
            }
            if (userInfoModel.areaModel != null) {
                address += userInfoModel.areaModel.name + " ";
            }
            if (userInfoModel.streetModel != null) {
                address += userInfoModel.streetModel.name;
            }
            mTvArea.setText(address);
            mTvAddress.setText(userInfoModel.address);

            // The merge walks and changes every attribute model, so it runs off the UI thread; the
            // adapter refresh is posted back at the end of buidSelectAttributeData.
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    buidSelectAttributeData();
                }
            });
        }
    }

    /**
     * Copies the stored values in userInfoModel.extend into the matching CustomAttributeModel
     * entries. Only the first entry of each map is read; its key is matched against
     * String.valueOf(id), so id 12 matches key "12". Each custom type then sets selectText,
     * selectTime or the isChecked flags. Returns early, with no refresh, when either list is
     * missing or empty.
     */
    private void buidSelectAttributeData() {
        if (customAttributeModels == null) {
            return;
        }
        if (userInfoModel == null || userInfoModel.extend == null || userInfoModel.extend.isEmpty()) {
            return;
        }
        for (int i = 0; i < userInfoModel.extend.size(); i++) {
            Set<Map.Entry<String, Object>> entries = userInfoModel.extend.get(i).entrySet();
            if (entries == null || entries.isEmpty()) {
                continue;
            }
            Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
            Map.Entry<String, Object> next = iterator.next();
            String key = next.getKey();
            Object value = next.getValue();
            for (int j = 0; j < customAttributeModels.size(); j++) {
                CustomAttributeModel customAttributeModel = customAttributeModels.get(j);
                if (!TextUtils.equals(String.valueOf(customAttributeModel.id), key)) {
                    continue;
                }
                // 1: text, 2: date, 3: single choice, 4: multiple choice
                switch (customAttributeModel.customType) {
                    case 1:
                        String discription = (String) value;
                        if (!TextUtils.isEmpty(discription)) {
                            customAttributeModel.selectText = discription;
                        }
                        break;
                    // Single choice: each option's flag is set to whether its key equals the
                    // stored value, so at most the options with that key stay checked.
                    case 3:
                        if (customAttributeModel.customValJsonStr == null || customAttributeModel.customValJsonStr.isEmpty()) {
                            break;
                        }
                        for (CustomAttributeModel.AttributeModel attributeModel : customAttributeModel.customValJsonStr) {
                            attributeModel.isChecked = TextUtils.equals(attributeModel.key, (CharSequence) value);
                        }
                        break;
                    // Multiple choice runs in two passes. The first records matching option
                    // positions and clears options that differ from some selection. The second
                    // sets the recorded positions to true. With options a, b, c and selections [a,
                    // c], option a is cleared when compared with c, but is set back in the second
                    // pass, leaving a and c checked.
                    case 4:
                        List<String> multiSelect = (List<String>) value;
                        List<Integer> multiSelectPos = new ArrayList<>();
                        if (customAttributeModel.customValJsonStr == null || customAttributeModel.customValJsonStr.isEmpty() || multiSelect == null || multiSelect.isEmpty()) {
                            break;
                        }
                        for (int k = 0; k < customAttributeModel.customValJsonStr.size(); k++) {
                            CustomAttributeModel.AttributeModel attributeModel = customAttributeModel.customValJsonStr.get(k);
                            for (String _multiSelect : multiSelect) {
                                if (TextUtils.equals(attributeModel.key, _multiSelect)) {
                                    multiSelectPos.add(k);
                                } else {
                                    attributeModel.isChecked = false;
                                }
                            }
                        }
                        // The size check keeps a recorded position inside the option list before
                        // it is used.
                        for (Integer k : multiSelectPos) {
                            if (customAttributeModel.customValJsonStr.size() > k) {
                                customAttributeModel.customValJsonStr.get(k).isChecked = true;
                            }
                        }
                        break;
                    // Dates are stored as "yyyy-MM-dd HH:mm:ss" strings and parsed into
                    // selectTime; an empty string leaves the previous value.
                    case 2:
                        String date = (String) value;
                        if (!TextUtils.isEmpty(date)) {
                            customAttributeModel.selectTime = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", date);
                        }
                        break;
                }
            }
        }
        // The adapter is touched only on the UI thread; this posts the refresh there after the
        // models have been changed.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attributeAdapter.refresh(customAttributeModels);
            }
        });
    }

    /**
     * Wires the back and avatar clicks, applies the permission rule, sets the sex icon and title,
     * then fills the avatar, profile, order totals, signature, manager and channel names, the two
     * times and the location.
     */
    private void initConfig() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        iv_details_icon.setOnClickListener(this);

        if (changePermission) {
            lin_label_title.setOnClickListener(this);
        } else {
            tv_details_label.setVisibility(View.GONE);
            mEditView.setVisibility(View.GONE);
            mFabMenu.setVisibility(View.GONE);
        }

        // 1 shows the male icon, 2 the female icon; any other value hides the icon.
        if (friendDetails.detailsBean.sex == 1) {
            iv_details_sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.man_sign));
        } else if (friendDetails.detailsBean.sex == 2) {
            iv_details_sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.women_sign));
        } else {
            iv_details_sex.setVisibility(View.GONE);
        }

        tv_title.setText("详细资料");

        initPortrait();

        initProfile();

        initForm();

        tv_details_sign.setText(friendDetails.detailsBean.sign);

        tv_del_adv.setText(friendDetails.ad_manage_name);
        tv_del_media.setText(friendDetails.ad_ditch_name);

        // ad_bind_time is in seconds; multiplying by 1000L turns it into milliseconds as a long
        // before it is formatted.
        tv_del_time1.setText(Utils.timeParse(friendDetails.ad_bind_time * 1000L, true));
        // A time that does not parse leaves tv_del_time2 showing its layout text.
        try {
            Date date = format.parse(friendDetails.ad_relation_time);
            tv_del_time2.setText(Utils.timeParse(date.getTime(), true));
        } catch (ParseException e) {
        }

        // Province and city are separated by three spaces only when a province is present; a city
        // alone is shown with no padding.
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(friendDetails.detailsBean.province)) {
            stringBuilder.append(friendDetails.detailsBean.province);
            stringBuilder.append("   ");
        }
        if (!TextUtils.isEmpty(friendDetails.detailsBean.city)) {
            stringBuilder.append(friendDetails.detailsBean.city);
        }
        tv_details_location.setText(stringBuilder);
    }

    /**
     * Swaps the last path segment of the photo URL for "0", so "a/b/132" becomes "a/b/0". If there
     * is no "/", substring(0, -1) throws and the raw value is used. The same url is passed to
     * IconActivity when the avatar is tapped.
     */
    private void initPortrait() {
        try {
            url = friendDetails.ad_friend_photo.substring(0, friendDetails.ad_friend_photo.lastIndexOf("/")) + "/0";
        } catch (Exception e) {
            url = friendDetails.ad_friend_photo;
        }
        // The avatar's view tag is set to 0 before the image loader is called.
        iv_details_icon.setTag(0);
        ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, url, iv_details_icon);
    }

    /**
     * First number from the WeChat profile, shown masked and used unmasked for dialing, including
     * after the permission grant.
     */
    private String wechatPhone;

    /**
     * Sets the name lines and the add-source text, then the WeChat phone row. setRemark runs this
     * again, so every branch writes all three name lines, and the empty-remark branch clears
     * tv_details3.
     */
    private void initProfile() {
        if (TextUtils.isEmpty(friendDetails.ad_relation_remark)) {
            tv_details1.setText(friendDetails.ad_friend_name);
            tv_details2.setText("机号:" + friendDetails.ad_wechat_nick);
            tv_details3.setText("");
        } else {
            tv_details1.setText(friendDetails.ad_relation_remark);
            tv_details2.setText("昵称:" + friendDetails.ad_friend_name);
            tv_details3.setText("机号:" + friendDetails.ad_wechat_nick);
        }
        // -1 means no add mode is known. 0 reads scene codes from the first table ("you added
        // them"); any other mode reads the second table ("they added you"). A code missing from
        // its table gives the unknown text.
        if (friendDetails.ad_relation_addedmode != -1) {
            String source = "";
            if (friendDetails.ad_relation_addedmode == 0) {
                source = "你添加对方";
            } else {
                source = "对方添加你";
            }
            if (friendDetails.ad_relation_addedmode == 0) {
                switch (friendDetails.ad_relation_scene) {
                    case 0:
                    case 9:
                    case 45:
                    case 61:
                        source += " 无数据";
                        break;
                    case 1:
                        source += " 通过搜索QQ号添加";
                        break;
                    case 3:
                        source += " 通过搜索微信号添加";
                        break;
                    case 6:
                        source += " 无数据";
                        break;
                    case 8:
                    case 14:
                        source += " 通过群聊添加";
                        break;
                    case 10:
                    case 13:
                        source += " 通过手机通讯录添加";
                        break;
                    case 15:
                        source += " 通过搜索手机号添加";
                        break;
                    case 17:
                        source += " 通过名片分享添加";
                        break;
                    case 18:
                        source += " 通过附近的人添加";
                        break;
                    case 25:
                        source += " 通过漂流瓶添加";
                        break;
                    case 24:
                    case 27:
                    case 28:
                    case 29:
                        source += " 通过摇一摇添加";
                        break;
                    case 30:
                        source += " 通过扫一扫添加";
                        break;
                    case 48:
                        source += " 雷达";
                        break;
                    default:
                        source += " 未知";
                        break;
                }
            } else {
                switch (friendDetails.ad_relation_scene) {
                    case 65:
                        source += " 对方通过搜索QQ号添加";
                        break;
                    case 67:
                        source += " 对方通过搜索微信号添加";
                        break;
                    case 89:
                        source += " 对方通过漂流瓶添加";
                        break;
                    case 77:
                    case 79:
                        source += " 对方通过搜索手机号添加";
                        break;
                    case 78:
                        source += " 对方通过群聊添加";
                        break;
                    case 74:
                        source += " 对方通过手机通讯录添加";
                        break;
                    case 82:
                        source += " 对方通过附近的人添加";
                        break;
                    case 81:
                        source += " 对方通过名片分享添加";
                        break;
                    case 93:
                        source += " 对方通过摇一摇添加";
                        break;
                    case 94:
                        source += " 对方通过扫一扫添加";
                        break;
                    default:
                        source += " 未知";
                        break;
                }
            }
            mTvSource.setText(source);
        } else {
            mTvSource.setText("未知");
        }

        // phoneNum holds a JSON array of strings, for example ["123","456"], which gives
        // wechatPhone "123". Malformed JSON is logged and leaves the row without text or click
        // listener.
        if (!TextUtils.isEmpty(friendDetails.detailsBean.phoneNum)) {
            List<String> list = null;
            try {
                list = GsonUtils.gson.fromJson(friendDetails.detailsBean.phoneNum, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (list != null && !list.isEmpty()) {
                wechatPhone = list.get(0);
                mTvWechatPhone.setText(StringUtils.hidePhone(wechatPhone));
                mTvWechatPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users with adOrderLogin 1 open Y3SystemActivity instead of dialing; that
                        // screen needs a bound y3user, otherwise only a toast is shown.
                        if (LoginSupport.INSTANCE.mineBean != null && LoginSupport.INSTANCE.mineBean.adOrderLogin == 1L) {
                            if (!TextUtils.isEmpty(LoginSupport.INSTANCE.mineBean.y3user)) {
                                intent = new Intent(DetailsActivity.this, Y3SystemActivity.class);
                                String ad_friend_uwenober = friendDetails.ad_friend_uwenober;
                                // The weChatId extra prefers ad_friend_uwenober and falls back to
                                // ad_friend_wenober when it is empty.
                                if (TextUtils.isEmpty(ad_friend_uwenober)) {
                                    intent.putExtra("weChatId", friendDetails.ad_friend_wenober);
                                } else {
                                    intent.putExtra("weChatId", ad_friend_uwenober);
                                }
                                intent.putExtra("Number", friendDetails.ad_wechat_nick);
                                intent.putExtra("wechat_id", friendDetails.ad_wechat_id);
                                startActivity(intent);
                            } else {
                                ToastUtils.showShort(DetailsActivity.this, "未绑定订单账号");
                            }
                        } else {
                            // Dialing needs mineBean.status to contain "114"; the CALL_PHONE
                            // runtime permission is then checked, and if missing it is requested,
                            // with the call made in onRequestPermissionsResult.
                            if (LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    callPhone(wechatPhone);
                                } else {
                                    ActivityCompat.requestPermissions(DetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, Constant.PERMMISION_REQ_CODE_CALL_PHONE);
                                }
                            } else {
                                ToastUtils.showShort(DetailsActivity.this, "没有电话显示权限,不能呼出电话,请打开相应权限!");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses ACTION_CALL, which dials at once without the dialer confirmation and so needs the
     * CALL_PHONE permission checked by both callers.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        mContext.startActivity(intent);
    }

    /**
     * Each order row shows the placeholder text when its count is 0; otherwise it shows the count
     * and the amount in decimalFormat, so 3 orders of 12.5 read as "3单(12.5元)".
     */
    private void initForm() {
        if (friendDetails.orderBean.Order_Count == 0) {
            tv_del_total.setText("无");
        } else {
            tv_del_total.setText(friendDetails.orderBean.Order_Count + "单" + "(" + decimalFormat.format(friendDetails.orderBean.Order_Total) + "元)");
        }
        if (friendDetails.orderBean.Sign_Count == 0) {
            tv_del_sign.setText("无");
        } else {
            tv_del_sign.setText(friendDetails.orderBean.Sign_Count + "单" + "(" + decimalFormat.format(friendDetails.orderBean.Sign_Money) + "元)");
        }
        if (friendDetails.orderBean.Route_Count == 0) {
            tv_del_in.setText("无");
        } else {
            tv_del_in.setText(friendDetails.orderBean.Route_Count + "单" + "(" + decimalFormat.format(friendDetails.orderBean.Route_Money) + "元)");
        }
        if (friendDetails.orderBean.Return_Count == 0) {
            tv_del_return.setText("无");
        } else {
            tv_del_return.setText(friendDetails.orderBean.Return_Count + "单" + "(" + decimalFormat.format(friendDetails.orderBean.Return_Money) + "元)");
        }
    }

    @Override
    public void setLabel(ArrayList<LabelListBean.LabelBean> data) {
        mTags.clear();
        if (data == null) {
            labelList = intent.getParcelableArrayListExtra("labelList");
            currentLabelList = labelList;
        } else {
            currentLabelList = data;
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
    public void setScrollY(int y) {
        sv_details.setScrollY(y);
    }

    @Override
    public void setRemark(String remark) {
        friendDetails.ad_relation_remark = remark;
        initProfile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
                // Both this and the edit button send ad_friend_wenober when friendType is 0 and
                // ad_friend_id otherwise.
                CustomerSaveResourceDetailActivity.launch(mContext, friendType == 0 ? friendDetails.ad_friend_wenober : friendDetails.ad_friend_id, friendType);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_details_icon:
                IconActivity.launch(this, iv_details_icon, url);
                break;
            case R.id.lin_label_title:
                LabelActivity.launch(this, sv_details, sv_details.getHeight(), sv_details.getScrollY(), ad_friend_wenober, ad_wechat_id, friendDetails.ad_original_nober, friendDetails.fullId, friendDetails.ad_relation_remark, currentLabelList);
                break;
            case R.id.fl_edit:
                ContactsEditActivity.launch(this,
                        friendType == 0 ? ad_friend_wenober : friendDetails.ad_friend_id,
                        friendType, customAttributeModels, userInfoModel);
                break;
            case R.id.fab_mission:
                // Long.valueOf needs ad_wechat_id to hold a decimal number; the same holds for the
                // follow-up action below.
                NewMissionActivity.launch(this, friendDetails.ad_friend_wenober, Long.valueOf(friendDetails.ad_wechat_id));
                break;
            case R.id.fab_follow_up:
                NewFollowUpActivity.launch(this, friendDetails.ad_friend_wenober, Long.valueOf(friendDetails.ad_wechat_id));
                break;
            case R.id.fab_menu:
                mFabMenu.toggle(true);
                break;
        }
    }

    @Override
    public void finish() {
        boolean labelsChanged = labelList == null ? currentLabelList != null : !labelList.equals(currentLabelList);
        if (labelsChanged || !TextUtils.equals(oldRemark, friendDetails.ad_relation_remark)) {
            Intent intent = new Intent("action.FINISH");
            intent.putExtra("refreshFriendDetails", true);
            sendBroadcast(intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQ_CODE_UPDATE_USER_INFO:
                    if (data != null) {
                        UserInfoModel userInfoModel = (UserInfoModel) data.getSerializableExtra("userInfo");
                        if (userInfoModel != null) {
                            this.userInfoModel = userInfoModel;
                            showUserInfo();
                        }
                    }
                    break;
                case Constant.REQ_CODE_REFRESH_PERSON_DETAIL:
                    // Without a "position" extra, the tab selected when the other screen opened
                    // stays selected.
                    int position = currentPosition;
                    if (data != null) {
                        position = data.getIntExtra("position", currentPosition);
                    }
                    mVpContent.setCurrentItem(position);
                    // The pager's fragments, which after a recreation are the restored ones and
                    // not those in the list, reload if already initialized.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof ContactsDetailFragment && ((ContactsDetailFragment) fragment).isInit) {
                            ((ContactsDetailFragment) fragment).loadData(false);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        switch (requestCode) {
            case Constant.PERMMISION_REQ_CODE_CALL_PHONE:
                // An empty result array, as when the request is interrupted, changes nothing.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 已禁止提示
                    if (!shouldShowRequestPermissionRationale((Manifest.permission.CALL_PHONE))) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("拨打电话需要拨打电话权限")
                                .setMessage("请在设置-更多应用-示例应用-权限管理-打开App拨打电话权限")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                        return;
                    }
                } else {
                    // Once granted, the call goes to the number read from the profile.
                    if (!TextUtils.isEmpty(wechatPhone)) {
                        callPhone(wechatPhone);
                    }
                }
                break;
        }
    }

    /**
     * Serves the pre-built fragments by index; the tab count comes from title, which has the same
     * length as fragments.
     */
    class MPagerAdapter extends FragmentPagerAdapter {

        public MPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initView; the fragment manager calls this only for a
            // page it has not created yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }
    }
}
