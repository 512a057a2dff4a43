/*
 * Lets the user edit a contact's profile and custom attributes, then sends the edits to the
 * server. initParams reads the launch extras and the shared region tables from App. initView binds
 * the widgets, and initData fills the form and finds the saved province, city, area and street by
 * code to get picker indices. initListener wires the clicks and the text watchers that copy each
 * edit into a ContactsInfoParamsModel.TextField, while one OnAreaSelectListener takes the region,
 * street and sex picks. Saving runs buildParamsData, posts paramsModel through
 * ApiManager.updateUserInfo and on success asks DatasSupport to reload the user info, which
 * MUserInfoListener returns as the activity result before closing.
 */
package com.dordevo.wechatc.views.home.contacts.contactsedit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.AreaSelectUtils;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.common.model.AreaModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.CustomAttributeModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.UserInfoModel;
import com.dordevo.wechatc.views.home.contacts.contactsedit.model.ContactsInfoParamsModel;
import com.dordevo.wechatc.views.home.contacts.contactsedit.model.SexModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click handler for the back, save, region, street and sex rows.
 */
public class ContactsEditActivity extends BaseActivity1 implements View.OnClickListener {

    /**
     * Custom attributes from the launch Intent, shown by CustomAttributeAdapter. buildParamsData
     * reads selectText, selectTime and isChecked from these same objects at save time. After
     * initParams this is never null.
     */
    private ArrayList<CustomAttributeModel> attributeModels;

    private RecyclerView mRvContent;
    private ImageView mIvBack;
    private View mAreaLayout;
    private View mStreetLayoutRoot;
    private View mStreetLayout;
    private TextView mTvArea;
    private ImageView mIvArrowDown;
    private TextView mTvSave;
    private LoadingLayout mLoadingLayout;
    private EditText mEtName;
    private EditText mEtTitle;
    private View mSexLayout;
    private TextView mTvSex;
    private EditText mEtPhone;
    private EditText mEtPhone2;
    private EditText mEtPhone3;
    private EditText mEtAddress;
    private UserInfoModel userInfo;
    //编辑个人信息参数实体类
    private ContactsInfoParamsModel paramsModel = new ContactsInfoParamsModel();
    private String weChat;//微信号
    /**
     * Read from key_friend_type. Any value above 0 sets paramsModel.from to 1, and the value is
     * passed to DatasSupport.getUserInfo when reloading after a save.
     */
    private int friendType;

    /**
     * Each TextField pairs a server field name with the value to send. initData and the text
     * watchers keep fieldsValue current, and buildParamsData decides which fields go into
     * paramsModel.
     */
    private ContactsInfoParamsModel.TextField nameParamsField = new ContactsInfoParamsModel.TextField("name");
    private ContactsInfoParamsModel.TextField titleParamsField = new ContactsInfoParamsModel.TextField("chenwei");
    /**
     * Filled in initParams with index 0 as key "0" and index 1 as key "1". sexSelectOptions is an
     * index into this list and preselects the sex picker.
     */
    private List<SexModel> sexModels = new ArrayList<>();
    private int sexSelectOptions = 0;
    /**
     * Set only by the sex picker. While it is null, buildParamsData sends no sex field, even when
     * initData has prefilled sexParamsField.
     */
    private SexModel mSexModel;
    private ContactsInfoParamsModel.TextField sexParamsField = new ContactsInfoParamsModel.TextField("sex");
    private ContactsInfoParamsModel.TextField phoneParamsField = new ContactsInfoParamsModel.TextField("moble");
    private ContactsInfoParamsModel.TextField phone2ParamsField = new ContactsInfoParamsModel.TextField("mobletwo");
    private ContactsInfoParamsModel.TextField phone3ParamsField = new ContactsInfoParamsModel.TextField("moblethree");
    private ContactsInfoParamsModel.TextField addressParamsField = new ContactsInfoParamsModel.TextField("address");
    private ContactsInfoParamsModel.TextField proviceParamsField = new ContactsInfoParamsModel.TextField("province");
    private ContactsInfoParamsModel.TextField cityParamsField = new ContactsInfoParamsModel.TextField("city");
    private ContactsInfoParamsModel.TextField areaParamsField = new ContactsInfoParamsModel.TextField("area");
    private ContactsInfoParamsModel.TextField streetParamsField = new ContactsInfoParamsModel.TextField("street");
    /**
     * Currently chosen region levels, where null means not chosen. buildParamsData sends a code
     * only for the levels that are set.
     */
    private AreaModel mProvice;
    private AreaModel mCity;
    private AreaModel mArea;
    private AreaModel mStreet;
    /**
     * Picker indices: mOptions1 into mProvices, mOptions2 into mCitys.get(mOptions1), mOptions3
     * into mAreas.get(mOptions1).get(mOptions2), and mOptions4 into the list from
     * streetsOfChosenArea. Each stays 0 when no saved value matches.
     */
    private int mOptions1 = 0;
    private int mOptions2 = 0;
    private int mOptions3 = 0;
    private int mOptions4 = 0;
    private List<AreaModel> mProvices;
    /**
     * Nested by index: mCitys.get(p) lists the cities of province p, and mAreas.get(p).get(c)
     * lists the areas of that city. mStreets adds one more level for the streets of an area.
     * initParams replaces these with the App-wide tables.
     */
    private List<List<AreaModel>> mCitys = new ArrayList<>();
    private List<List<List<AreaModel>>> mAreas = new ArrayList<>();
    private List<List<List<List<AreaModel>>>> mStreets = new ArrayList<>();

    /**
     * Kept in a field so onDestroy removes the same instance that onCreate registered.
     */
    private MUserInfoListener userInfoListener = new MUserInfoListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so the reload started after a successful update reaches this screen.
        DatasSupport.getInstance().setUserInfoListener(userInfoListener);
    }

    @Override
    protected void onDestroy() {
        // Removes the listener before teardown so it is no longer registered once this screen
        // ends.
        DatasSupport.getInstance().removeUserInfoListener(userInfoListener);
        super.onDestroy();
    }

    /**
     * Receives the reloaded user info after a successful save. It ends the loading state, puts the
     * info under "userInfo" in the result Intent, shows the success toast and closes with
     * RESULT_OK. It takes this same path whatever isSuccess is.
     */
    public class MUserInfoListener implements DatasSupport.OnGetUserInfoListener {

        @Override
        public void getUserInfoResult(boolean isSuccess, UserInfoModel userInfo) {
            mLoadingLayout.loadCompleted();
            Intent revealIntent = new Intent();
            revealIntent.putExtra("userInfo", userInfo);
            ToastUtils.showShort(mContext, "修改成功");
            setResult(Activity.RESULT_OK,revealIntent);
            onBackPressed();
        }
    }

    @Override
    protected void initParams() {
        // These extra keys must match the ones written in launch.
        if (null != getIntent()) {
            attributeModels = (ArrayList) getIntent().getSerializableExtra("attributeModels");
            weChat = getIntent().getStringExtra("weChat");
            userInfo = (UserInfoModel) getIntent().getSerializableExtra("userInfo");
            friendType = getIntent().getIntExtra("key_friend_type", 0);
        }
        // Guarantees a non-null list so the adapter in initView and the loop in buildParamsData
        // can use it without checks.
        if (attributeModels == null) {
            attributeModels = new ArrayList<>();
        }
        // The region tables are the App objects themselves and may be null. initData,
        // streetsOfChosenArea and listener.areaSelect check sizes before indexing them.
        mProvices = App.getInstance().mProvices;
        mCitys = App.getInstance().mCitys;
        mAreas = App.getInstance().mAreas;
        mStreets = App.getInstance().mStreets;
        paramsModel.weChat = weChat;
        // For example, friendType 2 gives from = 1, while 0 or a negative value gives 0.
        paramsModel.from = friendType > 0 ? 1 : 0;
        // The list order must match initData, which maps sex "0" to index 0 and any other value to
        // index 1.
        SexModel sexModel = new SexModel();
        sexModel.key = "0";
        sexModel.value = "女";
        sexModels.add(sexModel);
        sexModel = new SexModel();
        sexModel.key = "1";
        sexModel.value = "男";
        sexModels.add(sexModel);
    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        //单列纵向网格布局
        mRvContent.setLayoutManager(new GridLayoutManager(mContext, 1));
        // Needs attributeModels to be non-null already, so initParams must run first.
        mRvContent.setAdapter(new CustomAttributeAdapter(mContext, attributeModels));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mAreaLayout = findViewById(R.id.area_layout);
        mStreetLayoutRoot = findViewById(R.id.street_layout_root);
        // Hidden until initData finds a saved street, or until a newly chosen area has streets.
        mStreetLayoutRoot.setVisibility(View.GONE);
        mStreetLayout = findViewById(R.id.street_layout);
        mTvStreet = (TextView) findViewById(R.id.tv_street);
        mTvArea = (TextView) findViewById(R.id.tv_area);
        mIvArrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
        mTvSave = (TextView) findViewById(R.id.tv_save);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtTitle = (EditText) findViewById(R.id.et_title);
        mSexLayout = findViewById(R.id.sex_layout);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPhone2 = (EditText) findViewById(R.id.et_phone2);
        mEtPhone3 = (EditText) findViewById(R.id.et_phone3);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtAddress = (EditText) findViewById(R.id.et_address);
    }

    @Override
    protected void initData() {
        // Needs initParams and initView to have run. The attribute list is hidden when there is
        // nothing to edit.
        if (attributeModels != null && !attributeModels.isEmpty()) {
            mRvContent.setVisibility(View.VISIBLE);
        } else {
            mRvContent.setVisibility(View.GONE);
        }
        // Without userInfo the form stays empty and every region index stays 0.
        if (userInfo == null) {
            return;
        }
        // Each prefilled value is also copied into its TextField, so it is sent even if the user
        // never touches that field.
        if (!TextUtils.isEmpty(userInfo.name)) {
            mEtName.setText(userInfo.name);
            nameParamsField.fieldsValue = userInfo.name;
        }
        if (!TextUtils.isEmpty(userInfo.chenwei)) {
            mEtTitle.setText(userInfo.chenwei);
            titleParamsField.fieldsValue = userInfo.chenwei;
        }
        // Sex "0" shows 女 with index 0, and any other non-empty value shows 男 with index 1.
        // sexParamsField keeps the raw value either way.
        if (!TextUtils.isEmpty(userInfo.sex)) {
            if (TextUtils.equals(userInfo.sex, "0")) {
                mTvSex.setText("女");
                sexSelectOptions = 0;
            } else {
                mTvSex.setText("男");
                sexSelectOptions = 1;
            }
            sexParamsField.fieldsValue = userInfo.sex;
        }
        if (!TextUtils.isEmpty(userInfo.moble)) {
            mEtPhone.setText(userInfo.moble);
            phoneParamsField.fieldsValue = userInfo.moble;
        }
        if (!TextUtils.isEmpty(userInfo.mobletwo)) {
            mEtPhone2.setText(userInfo.mobletwo);
            phone2ParamsField.fieldsValue = userInfo.mobletwo;
        }
        if (!TextUtils.isEmpty(userInfo.moblethree)) {
            mEtPhone3.setText(userInfo.moblethree);
            phone3ParamsField.fieldsValue = userInfo.moblethree;
        }
        if (!TextUtils.isEmpty(userInfo.address)) {
            mEtAddress.setText(userInfo.address);
            addressParamsField.fieldsValue = userInfo.address;
        }

        // Finds the saved province's position by code so the picker opens on it. The loop has no
        // break, so the last match wins. With no match, mOptions1 stays 0; for example, a code
        // found at index 4 gives mOptions1 = 4.
        if (userInfo.provinceModel != null) {
            mProvice = userInfo.provinceModel;
            if (mProvices != null) {
                for (int i = 0; i < mProvices.size(); i++) {
                    if (mProvice.code == mProvices.get(i).code) {
                        //保存当前选择的省份改变
                        this.mOptions1 = i;
                    }
                }
            }
        }
        // Searches only the cities of province mOptions1, so it depends on the province lookup
        // above having run first.
        if (userInfo.cityModel != null) {
            mCity = userInfo.cityModel;
            if (mCitys != null && mCitys.size() > this.mOptions1 && mCitys.get(this.mOptions1) != null && !mCitys.get(this.mOptions1).isEmpty()) {
                for (int j = 0; j < mCitys.get(this.mOptions1).size(); j++) {
                    if (mCity.code == mCitys.get(this.mOptions1).get(j).code) {
                        //保存当前选择的城市改变
                        this.mOptions2 = j;
                    }
                }
            }
        }
        // Searches the areas under both mOptions1 and mOptions2, so it depends on the two lookups
        // above.
        if (userInfo.areaModel != null) {
            mArea = userInfo.areaModel;
            if (mAreas != null && mAreas.size() > this.mOptions1 && mAreas.get(this.mOptions1).size() > this.mOptions2
                    && mAreas.get(this.mOptions1).get(this.mOptions2) != null && !mAreas.get(this.mOptions1).get(this.mOptions2).isEmpty()) {
                for (int j = 0; j < mAreas.get(this.mOptions1).get(this.mOptions2).size(); j++) {
                    if (mArea.code == mAreas.get(this.mOptions1).get(this.mOptions2).get(j).code) {
                        //保存当前选择的区域改变
                        this.mOptions3 = j;
                    }
                }
            }
        }
        // A saved street shows the street row with its name even if its position is not found, in
        // which case mOptions4 stays 0.
        if (userInfo.streetModel != null) {
            mStreet = userInfo.streetModel;
            mStreetLayoutRoot.setVisibility(View.VISIBLE);
            mTvStreet.setText(mStreet.name);
            List<AreaModel> streets = streetsOfChosenArea();
            if (streets != null && !streets.isEmpty()) {
                for (int j = 0; j < streets.size(); j++) {
                    if (mStreet.code == streets.get(j).code) {
                        //保存当前选择的街道改变
                        this.mOptions4 = j;
                    }
                }
            }
        }
        // Builds the region label, with each name followed by a space; for example, province A,
        // city B and area C give "A B C ". The area name is added only when a city is set, and the
        // street appears in its own row.
        String position = "";
        if (mProvice != null) {
            position = position + mProvice.name + ' ';
        }
        if (mCity != null) {
            position = position + mCity.name + ' ';
        }
        if (mArea != null && mCity != null) {
            position = position + mArea.name + ' ';
        }
        mTvArea.setText(position);
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mAreaLayout.setOnClickListener(this);
        mStreetLayout.setOnClickListener(this);
        mSexLayout.setOnClickListener(this);

        // Each watcher mirrors the field's text into its TextField on every change, storing null
        // text as "". buildParamsData reads these TextFields, not the EditTexts.
        mEtName.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                nameParamsField.fieldsValue = charSequence == null ? "" : charSequence.toString();
            }
        });
        mEtPhone.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                phoneParamsField.fieldsValue = charSequence == null ? "" : charSequence.toString();
            }
        });
        mEtPhone2.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                phone2ParamsField.fieldsValue = charSequence == null ? "" : charSequence.toString();
            }
        });
        mEtPhone3.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                phone3ParamsField.fieldsValue = charSequence == null ? "" : charSequence.toString();
            }
        });
        mEtTitle.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                titleParamsField.fieldsValue = charSequence == null ? "" : charSequence.toString();
            }
        });
        mEtAddress.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                addressParamsField.fieldsValue = charSequence == null ? "" : charSequence.toString();
            }
        });
    }

    /**
     * The streets of the chosen province, city and area (mOptions1 to mOptions3), or null when the
     * area table holds none there.
     */
    private List<AreaModel> streetsOfChosenArea() {
        // Checks each nesting level for null and length before indexing. For example, with
        // mOptions1 = 2, mOptions2 = 0 and mOptions3 = 3 it returns mStreets.get(2).get(0).get(3).
        // It returns null if, say, mStreets.get(2) has no entry at 0.
        if (mStreets == null || mStreets.size() <= mOptions1 || mStreets.get(mOptions1) == null
                || mStreets.get(mOptions1).size() <= mOptions2 || mStreets.get(mOptions1).get(mOptions2) == null
                || mStreets.get(mOptions1).get(mOptions2).size() <= mOptions3) {
            return null;
        }
        return mStreets.get(mOptions1).get(mOptions2).get(mOptions3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();//返回
                break;
            case R.id.area_layout:
                // Opens the three-level picker on the current indices so the current choice is
                // preselected. The result arrives in listener.areaSelect.
                AreaSelectUtils.showAreaSelector(mContext, App.getInstance().mProvices, App.getInstance().mCitys, App.getInstance().mAreas, this.mOptions1, this.mOptions2, this.mOptions3, listener);
                break;
            case R.id.street_layout:
                // Tapping the street row does nothing when the chosen area has no streets.
                List<AreaModel> streets = streetsOfChosenArea();
                if (streets != null && !streets.isEmpty()) {
                    AreaSelectUtils.showStreetSelector(mContext, streets, this.mOptions4, listener);
                }
                break;
            case R.id.sex_layout:
                // sexSelectOptions preselects the current entry.
                AreaSelectUtils.showSexSelector(mContext, sexModels, sexSelectOptions, listener);
                break;
            case R.id.tv_save:
                // buildParamsData shows a toast and returns false for an invalid phone number, and
                // then nothing is sent.
                if (buildParamsData()) {
                    mLoadingLayout.loadStart();
                    // Logs the JSON of paramsModel before the request.
                    LogUtils.et(TAG, GsonUtils.gson.toJson(paramsModel));
                    ApiManager.updateUserInfo(paramsModel, new ApiManager.RequestCallBack() {
                        @Override
                        public void onUpdateUserInfoResult(boolean isSuccess, String msg) {
                            // On success the data is reloaded through DatasSupport, and the screen
                            // closes in MUserInfoListener. It closes here only when
                            // DatasSupport.getInstance() returns null, and then the result carries
                            // no user info.
                            if (isSuccess) {
                                if (null != DatasSupport.getInstance()) {
                                    DatasSupport.getInstance().getUserInfo(weChat, friendType,true);
                                } else {
                                    mLoadingLayout.loadCompleted();
                                    ToastUtils.showShort(mContext, "修改成功");
                                    setResult(Activity.RESULT_OK);
                                    onBackPressed();
                                }
                            } else {
                                // On failure the server message is shown and the form stays open
                                // for another try.
                                ToastUtils.showShort(mContext, msg);
                                mLoadingLayout.loadCompleted();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * One callback serves all three pickers. Each method stores the chosen model and index and
     * updates the matching TextView.
     */
    private AreaSelectUtils.OnAreaSelectListener listener = new AreaSelectUtils.OnAreaSelectListener() {
        @Override
        public void areaSelect(AreaModel mProvice, AreaModel mCity, AreaModel mArea, String position, int options1, int options2, int options3) {
            mTvArea.setText(position);
            ContactsEditActivity.this.mProvice = mProvice;
            ContactsEditActivity.this.mCity = mCity;
            ContactsEditActivity.this.mArea = mArea;
            mOptions1 = options1;
            mOptions2 = options2;
            mOptions3 = options3;
            //判断有没有街道
            if (mStreets == null || mStreets.size() <= mOptions1 || mStreets.get(options1) == null || mStreets.get(options1).isEmpty() || mStreets.get(options1).size() <= mOptions2
                    || mStreets.get(options1).get(options2) == null || mStreets.get(options1).get(options2).isEmpty() || mStreets.get(options1).get(options2).size() <= mOptions3
                    || mStreets.get(options1).get(options2).get(options3).isEmpty()) {
                //没有街道
                ContactsEditActivity.this.mStreetLayoutRoot.setVisibility(View.GONE);
                ContactsEditActivity.this.mStreet = null;
                mOptions4 = 0;
                //清除街道
                ContactsEditActivity.this.mTvStreet.setText("");
            } else {
                // The new area has streets, so the row is shown but left empty until the user
                // picks one.
                ContactsEditActivity.this.mStreetLayoutRoot.setVisibility(View.VISIBLE);
                ContactsEditActivity.this.mStreet = null;
                mOptions4 = 0;
                //清除街道
                ContactsEditActivity.this.mTvStreet.setText("");
            }
        }

        @Override
        public void streetSelect(int options4, AreaModel mStreet) {
            // options4 indexes the list that streetsOfChosenArea gave the street picker.
            ContactsEditActivity.this.mStreet = mStreet;
            ContactsEditActivity.this.mOptions4 = options4;
            //保存街道
            mTvStreet.setText(mStreet.name);
        }

        @Override
        public void sexSelect(int sexIndex, SexModel mSexModel) {
            // Setting mSexModel is what makes buildParamsData send the sex field.
            ContactsEditActivity.this.mSexModel = mSexModel;
            ContactsEditActivity.this.sexSelectOptions = sexIndex;
            //保存性别
            mTvSex.setText(mSexModel.value);
        }
    };

    /**
     * Street label, bound in initView and cleared whenever the area changes.
     */
    private TextView mTvStreet;

    /**
     * 构建参数值,防止出错，重置值
     */
    private boolean buildParamsData() {
        // Clearing first stops a repeated save, or a save after failed validation, from sending
        // duplicate fields.
        paramsModel.fields.clear();
        // Name and title are always sent; an emptied or null value goes as "" rather than being
        // left out.
        if (!TextUtils.isEmpty(nameParamsField.fieldsValue)) {
            paramsModel.fields.add(nameParamsField);
        } else {
            nameParamsField.fieldsValue = "";
            paramsModel.fields.add(nameParamsField);
        }
        if (!TextUtils.isEmpty(titleParamsField.fieldsValue)) {
            paramsModel.fields.add(titleParamsField);
        } else {
            titleParamsField.fieldsValue = "";
            paramsModel.fields.add(titleParamsField);
        }
        // Sex is sent as the picked model's key, so a value only prefilled by initData is not
        // included.
        if (mSexModel != null) {
            sexParamsField.fieldsValue = mSexModel.key;
            paramsModel.fields.add(sexParamsField);
        }
        // Any non-empty phone must be exactly 11 characters, spaces included, and no other check
        // is made. A 10-character entry, for example, shows a toast and returns false, leaving
        // paramsModel half built until the next call clears it.
        if (!TextUtils.isEmpty(phoneParamsField.fieldsValue)) {
            if (phoneParamsField.fieldsValue.length() != 11) {
                ToastUtils.showShort(mContext, "请输入11位正确的手机号码！");
                return false;
            } else {
                paramsModel.fields.add(phoneParamsField);
            }
        } else {
            phoneParamsField.fieldsValue = "";
            paramsModel.fields.add(phoneParamsField);
        }
        // The second number follows the same rule and the same "" handling when empty.
        if (!TextUtils.isEmpty(phone2ParamsField.fieldsValue)) {
            if (phone2ParamsField.fieldsValue.length() != 11) {
                ToastUtils.showShort(mContext, "请输入11位正确的手机号码！");
                return false;
            } else {
                paramsModel.fields.add(phone2ParamsField);
            }
        } else {
            phone2ParamsField.fieldsValue = "";
            paramsModel.fields.add(phone2ParamsField);
        }
        // The third number also follows the same rule, with a shorter toast text.
        if (!TextUtils.isEmpty(phone3ParamsField.fieldsValue)) {
            if (phone3ParamsField.fieldsValue.length() != 11) {
                ToastUtils.showShort(mContext, "请输入11位号码！");
                return false;
            } else {
                paramsModel.fields.add(phone3ParamsField);
            }
        } else {
            phone3ParamsField.fieldsValue = "";
            paramsModel.fields.add(phone3ParamsField);
        }
        // Region levels are sent as codes and only when chosen. A level that is null is left out
        // of the request, not sent as empty.
        if (mProvice != null) {
            proviceParamsField.fieldsValue = String.valueOf(mProvice.code);
            paramsModel.fields.add(proviceParamsField);
        }
        if (mCity != null) {
            cityParamsField.fieldsValue = String.valueOf(mCity.code);
            paramsModel.fields.add(cityParamsField);
        }
        if (mArea != null) {
            areaParamsField.fieldsValue = String.valueOf(mArea.code);
            paramsModel.fields.add(areaParamsField);
        }
        if (mStreet != null) {
            streetParamsField.fieldsValue = String.valueOf(mStreet.code);
            paramsModel.fields.add(streetParamsField);
        }
        // The address is always sent, as "" when empty, like name and title.
        if (!TextUtils.isEmpty(addressParamsField.fieldsValue)) {
            paramsModel.fields.add(addressParamsField);
        } else {
            addressParamsField.fieldsValue = "";
            paramsModel.fields.add(addressParamsField);
        }
        // All custom attributes go into one field named extend. Its value list holds one
        // single-entry map per attribute, keyed by the attribute id as a string.
        ContactsInfoParamsModel.CustomAttributeField attributeField = new ContactsInfoParamsModel.CustomAttributeField("extend");
        CustomAttributeModel attributeModel;
        Map<String, Object> map;
        List<CustomAttributeModel.AttributeModel> attributeModelList;
        for (int i = 0; i < attributeModels.size(); i++) {
            attributeModel = attributeModels.get(i);
            // customType values other than 1 to 4 add nothing to extend.
            switch (attributeModel.customType) {
                case 1:
                    //单行文本
                    map = new HashMap<>();
                    // A text attribute sends selectText under its id.
                    map.put(String.valueOf(attributeModel.id), attributeModel.selectText);
                    //封装属性特征值
                    attributeField.fieldsValue.add(map);
                    break;
                case 2:
                    //日期属性
                    map = new HashMap<>();
                    // A date attribute is formatted as yyyy-MM-dd HH:mm:ss, or sent as "" when no
                    // date is set.
                    if (attributeModel.selectTime != null) {
                        map.put(String.valueOf(attributeModel.id), String.valueOf(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", attributeModel.selectTime.getTime())));
                    } else {
                        map.put(String.valueOf(attributeModel.id), "");
                    }
                    //封装属性特征值
                    attributeField.fieldsValue.add(map);
                    break;
                case 3:
                    //单选字段
                    attributeModelList = attributeModel.customValJsonStr;
                    // An attribute with no options is left out of extend entirely. One with
                    // options but none checked still adds an empty map.
                    if (attributeModelList == null || attributeModelList.size() <= 0) {
                        continue;
                    }
                    map = new HashMap<>();
                    for (CustomAttributeModel.AttributeModel attr : attributeModelList) {
                        //如果选中了
                        if (attr.isChecked) {
                            // Only the first checked option is sent.
                            map.put(String.valueOf(attributeModel.id), String.valueOf(attr.key));
                            break;
                        }
                    }
                    //封装当前属性特征值
                    attributeField.fieldsValue.add(map);
                    break;
                case 4:
                    //复选
                    attributeModelList = attributeModel.customValJsonStr;
                    if (attributeModelList == null || attributeModelList.size() <= 0) {
                        continue;
                    }
                    map = new HashMap<>();
                    List<String> checkTypes = new ArrayList<>();
                    for (CustomAttributeModel.AttributeModel attr : attributeModelList) {
                        //添加选中的值
                        if (attr.isChecked) {
                            checkTypes.add(String.valueOf(attr.key));
                        }
                    }
                    // For example, id 7 with options keyed 1, 2 and 3, of which 1 and 3 are
                    // checked, gives {"7": ["1", "3"]}. With none checked the list is empty.
                    map.put(String.valueOf(attributeModel.id), checkTypes);
                    //封装当前属性特征值
                    attributeField.fieldsValue.add(map);
                    break;
            }
        }
        // The extend field is added even when attributeModels is empty, with an empty value list.
        paramsModel.fields.add(attributeField);
        return true;
    }

    /**
     * Starts this screen for a result with request code REQ_CODE_UPDATE_USER_INFO. On a successful
     * save through DatasSupport, the caller receives the refreshed info under "userInfo".
     */
    public static void launch(Activity activity, String weixin, int friendType, ArrayList<CustomAttributeModel> attributeModels, UserInfoModel mainModel) {
        Intent intent = new Intent(activity, ContactsEditActivity.class);
        intent.putExtra("attributeModels", attributeModels);
        intent.putExtra("weChat", weixin);
        intent.putExtra("userInfo", mainModel);
        intent.putExtra("key_friend_type", friendType);
        activity.startActivityForResult(intent, Constant.REQ_CODE_UPDATE_USER_INFO);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_contacts_edit;
    }

}
