/*
 * Shows one day of planned moments posts fetched from the server and lets the user move from day
 * to day. The chosen day is held in checkedTime, which changes through arrow taps, a long-press
 * auto-repeat driven by the handler, or a date picker. All of these go through setCheckedTime,
 * which stops at a lower bound thirty days before today. loadData then requests that day's time
 * range and, on success, swaps momentsPlanBeans and refreshes the list on the UI thread. The
 * adapter builds a picture, video or link row from each item's ad_coshow_type, and tapping a row
 * opens one of three follow-up screens.
 */
package com.dordevo.wechatc.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.adapter.MomentsPicAdapter;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MomentsPlanBean;
import com.dordevo.wechatc.bean.MomentsPlanBeanList;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own click, long-click and pull-to-refresh listener, so onClick and onLongClick tell
 * their sources apart by view id.
 */
public class MomentsPlanActivity extends BaseBaseActivity implements View.OnClickListener, View.OnLongClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView tv_plan_current;
    private ImageView iv_plan_last, iv_plan_next;
    private SwipeRefreshLayout swipe_plan;
    private ListView lv_plan;
    private MBaseAdapter mBaseAdapter;
    /**
     * Backing list for the adapter. It is replaced as a whole after each load rather than edited
     * in place, and row positions index straight into it.
     */
    private ArrayList<MomentsPlanBean> momentsPlanBeans = new ArrayList<>();
    /**
     * Parses the end time string of each item; formatToStandard turns the result into the HH:mm
     * text shown on the row.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    private SimpleDateFormat formatToStandard = new SimpleDateFormat("HH:mm");
    private DateFormat formatToTitle = DateFormat.getDateInstance();
    /**
     * Shared calendar: init uses it to find today's start, and datePicker reuses it to seed and
     * read the dialog.
     */
    private Calendar calendar;
    private SharedPreferences sp;
    /**
     * Start of the day being shown, in epoch milliseconds; moves only in whole DAY_MILLIS steps or
     * via the date picker.
     */
    private long checkedTime;
    /**
     * Start of today, fixed when the activity is created; timeFormat and minTime are measured from
     * it.
     */
    private long currentTime;
    private final long DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Screen density used to turn the picture grid's dp sizes into pixels.
     */
    private float density;
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initConfig();
    }

    private void init() {
        resources = getResources();
        calendar = Calendar.getInstance();
        // Keeps today's date but sets hour, minute and second to zero, so day stepping and the
        // today/tomorrow/yesterday checks line up on day boundaries.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        currentTime = calendar.getTimeInMillis();   // 今天零点的时间
        // Earliest day that can be chosen: thirty days before today. setCheckedTime and the date
        // picker both enforce it.
        minTime = currentTime - 30 * DAY_MILLIS;
        sp = getSharedPreferences(resources.getString(R.string.sharedPreferences), MODE_PRIVATE);
        density = resources.getDisplayMetrics().density;
        tv_plan_current = (TextView) findViewById(R.id.tv_plan_current);
        iv_plan_last = (ImageView) findViewById(R.id.iv_plan_last);
        iv_plan_next = (ImageView) findViewById(R.id.iv_plan_next);
        swipe_plan = (SwipeRefreshLayout) findViewById(R.id.swipe_plan);
        lv_plan = (ListView) findViewById(R.id.lv_plan);
        ObjectsUtils.initSwipeRefreshLayout(swipe_plan, resources, this);
    }

    private void initConfig() {
        iv_plan_last.setOnClickListener(this);
        iv_plan_next.setOnClickListener(this);
        iv_plan_last.setOnLongClickListener(this);
        iv_plan_next.setOnLongClickListener(this);
        tv_plan_current.setOnClickListener(this);
        findViewById(R.id.iv_plan_back).setOnClickListener(this);
        // Selects today and greys or colours the back arrow before the first load.
        setCheckedTime(currentTime);
        loadData();
        lv_plan.setOnItemClickListener(new ListViewOnItemClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_plan_current:
                // Ignores date changes while a load is running, so an older response cannot land
                // after the title already names another day.
                if (swipe_plan.isRefreshing()) return;
                datePicker();
                break;
            case R.id.iv_plan_last:
                // While loading, a tap only cancels any running auto-repeat and leaves the day as
                // it is.
                if (swipe_plan.isRefreshing()) {
                    handler.removeMessages(0);
                    return;
                }
                // onLongClick returns false, so the platform still delivers this click when the
                // finger lifts after a long press. In that case the click stops the repeat and
                // loads the day it reached, without stepping one more day.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                } else {
                    setCheckedTime(checkedTime - DAY_MILLIS);
                }
                loadData();
                break;
            case R.id.iv_plan_next:
                if (swipe_plan.isRefreshing()) {
                    handler.removeMessages(1);
                    return;
                }
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                } else {
                    setCheckedTime(checkedTime + DAY_MILLIS);
                }
                loadData();
                break;
            case R.id.iv_plan_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false in every case lets the following click on release stop the repeat
        // started here.
        if (swipe_plan.isRefreshing()) return false;
        switch (v.getId()) {
            case R.id.iv_plan_last:
                handler.sendEmptyMessage(0);
                break;
            case R.id.iv_plan_next:
                handler.sendEmptyMessage(1);
                break;
        }
        return false;
    }

    /**
     * Auto-repeat for long presses: message 0 steps back one day and message 1 steps forward one
     * day, each re-posting itself every 100 ms until onClick or onDestroy removes it. Stepping
     * back past minTime is refused by setCheckedTime, so the repeat then runs without effect;
     * forward has no bound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setCheckedTime(checkedTime - DAY_MILLIS);
                    sendEmptyMessageDelayed(0, 100);
                    break;
                case 1:
                    setCheckedTime(checkedTime + DAY_MILLIS);
                    sendEmptyMessageDelayed(1, 100);
                    break;
            }
        }
    };

    private long minTime;

    /**
     * Greys the back arrow when no earlier day can be reached, then ignores any time before
     * minTime. Example: from 29 days back, one step gives exactly minTime, which is not greater
     * than minTime, so the arrow greys but the day is still accepted; one more step is below
     * minTime and is dropped.
     */
    private void setCheckedTime(long timeInMillis) {
        if (timeInMillis > minTime) {
            iv_plan_last.setColorFilter(getResources().getColor(R.color.colorM17));
        } else {
            iv_plan_last.setColorFilter(resources.getColor(R.color.colorDivider));
        }
        if (timeInMillis < minTime) return;
        checkedTime = timeInMillis;
        tv_plan_current.setText(timeFormat());
    }

    /**
     * Exact-millisecond comparisons work because every checkedTime is currentTime plus or minus
     * whole days, or a picker date built the same way. Any other day uses the default-locale date
     * text with its first five characters removed.
     */
    private String timeFormat() {
        return currentTime == checkedTime ? "今天" : currentTime == checkedTime - DAY_MILLIS ? "明天" : currentTime == checkedTime + DAY_MILLIS ? "昨天" : formatToTitle.format(checkedTime).substring(5);
    }

    private void datePicker() {
        // Opens the dialog on the day being shown; the dialog's year, month and day use the same
        // fields as Calendar, so month is zero-based on both sides.
        calendar.setTimeInMillis(checkedTime);
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Turns the picked date into the start of that day so it matches the values that
                // day stepping produces.
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                setCheckedTime(calendar.getTimeInMillis());
                loadData();
            }
        }, year, monthOfYear, dayOfMonth);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Stops the picker before minTime, the same bound that setCheckedTime applies.
        datePicker.setMinDate(minTime);
        datePicker.setOverScrollMode(View.OVER_SCROLL_NEVER);
        datePickerDialog.show();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Shows the spinner, which also blocks the arrows and title, then asks for all items between
     * the first and the last second of the chosen day. Example: checkedTime 86,400,000 ms gives
     * starttime 86400 and endtime (172,800,000 − 1000) / 1000 = 172799.
     */
    private void loadData() {
        swipe_plan.setRefreshing(true);
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "Friends?access_token=" + sp.getString("access_token", "")
                        + "&starttime=" + checkedTime / 1000L + "&endtime=" + (checkedTime + DAY_MILLIS - 1000) / 1000L)
                .get()
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // The spinner is cleared on failure too, or the arrows and title would stay
                // locked.
                refreshFinish();
                ToastUtils.showShort(mContext, "获取数据失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Clears the spinner before parsing, so every outcome below, success or failure,
                // leaves the screen unlocked.
                refreshFinish();
                if (response.code() == NetUtils.CODE_OK) {
                    // Html.fromHtml turns the body into plain text, decoding any HTML entities,
                    // before it is parsed as JSON.
                    String body = Html.fromHtml(response.body().string()).toString();
                    Utils.LogE("moments", body);
                    MomentsPlanBeanList momentsPlanBeanList;
                    try {
                        momentsPlanBeanList = GsonUtils.gson.fromJson(body, MomentsPlanBeanList.class);
                    } catch (Exception e) {
                        // When the body is not the expected list JSON, the toast text comes from
                        // NetUtils.getFailedReason, which receives the body and a default message.
                        ToastUtils.showShort(mContext, NetUtils.getFailedReason(body, "获取数据失败").values);
                        return;
                    }
                    if (momentsPlanBeanList == null) {
                        ToastUtils.showShort(mContext, "获取数据失败");
                        return;
                    }
                    // The adapter reads this field on every call, so replacing the list and then
                    // notifying is enough. Both run on the UI thread.
                    final ArrayList<MomentsPlanBean> values = momentsPlanBeanList.values;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A response without a values list shows an empty day instead of the
                            // previous day's items.
                            momentsPlanBeans = values != null ? values : new ArrayList<MomentsPlanBean>();
                            loadDataCompleted();
                        }
                    });
                } else {
                    ToastUtils.showShort(mContext, "获取数据失败");
                }
            }
        });
    }

    /**
     * OkHttp calls back on a background thread, so the spinner is changed through runOnUiThread.
     */
    private void refreshFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipe_plan.setRefreshing(false);
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first load and only notifies it after that. It is
     * already called from the UI thread, where runOnUiThread runs the task at once.
     */
    private void loadDataCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseAdapter == null) {
                    mBaseAdapter = new MBaseAdapter();
                    lv_plan.setAdapter(mBaseAdapter);
                } else {
                    mBaseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the video player library handles the back press, for example by leaving full
        // screen, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        // Removes pending auto-repeat messages so the handler stops posting to this activity once
        // it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens the follow-up screen for a tapped row, passing the item id and, for choose values 1 to
     * 4, whether the list is an allow list (selectType 0) or a block list (selectType 1).
     */
    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MomentsPlanBean momentsPlanBean = momentsPlanBeans.get(position);
            Intent intent = null;
            // targetScreenType returns only 0, 1 or 2, so intent is always set before use.
            switch (targetScreenType(momentsPlanBean)) {
                case 0:
                    intent = new Intent(MomentsPlanActivity.this, MomentsDeviceIdActivity.class);
                    break;
                case 1:
                    intent = new Intent(MomentsPlanActivity.this, MomentsContactsActivity.class);
                    break;
                case 2:
                    intent = new Intent(MomentsPlanActivity.this, MomentsSelectContactsActivity.class);
                    break;
            }
            // Choose 1 and 3 map to selectType 0, 2 and 4 map to 1, and choose 0 adds no
            // selectType extra.
            if (momentsPlanBean.ad_coshow_choose == 1 || momentsPlanBean.ad_coshow_choose == 3) {
                intent.putExtra("selectType", 0);
            } else if (momentsPlanBean.ad_coshow_choose == 2 || momentsPlanBean.ad_coshow_choose == 4) {
                intent.putExtra("selectType", 1);
            }
            intent.putExtra("ad_coshow_id", momentsPlanBean.ad_coshow_id);
            startActivity(intent);
        }

        /**
         * @param momentsPlanBean bean
         * @return 0  跳转到 MomentsDeviceIdActivity
         * 1  跳转到 MomentsContactsActivity
         * 2  跳转到 MomentsSelectContactsActivity
         */
        private int targetScreenType(MomentsPlanBean momentsPlanBean) {
            // Instant posts (send 0) go to screen 0 when choose is 0 and to screen 1 otherwise.
            // For timed posts, choose 0 goes to 0, 1 and 2 go to 1, and 3 and 4 go to 2 until the
            // end time passes, then to 1. Any other choose value stays 0. endTime is filled in by
            // formatTime during binding; if parsing failed it stays -1, which counts as already
            // passed.
            int click = 0;
            if (momentsPlanBean.ad_coshow_send == 0) {
                if (momentsPlanBean.ad_coshow_choose == 0) {
                    click = 0;
                } else {
                    click = 1;
                }
            } else {
                switch (momentsPlanBean.ad_coshow_choose) {
                    case 0:
                        click = 0;
                        break;
                    case 1:
                    case 2:
                        click = 1;
                        break;
                    case 3:
                    case 4:
                        if (momentsPlanBean.endTime < System.currentTimeMillis()) {
                            click = 1;
                        } else {
                            click = 2;
                        }
                        break;
                }
            }
            return click;
        }
    }

    /**
     * List adapter over momentsPlanBeans with three row layouts; rows are recycled by type, and
     * per-row state is kept in view tags.
     */
    private class MBaseAdapter extends BaseAdapter {
        private final MOnClickListener mOnClickListener = new MOnClickListener();

        @Override
        public int getViewTypeCount() {
            // Must cover every ad_coshow_type value, because getItemViewType returns that field
            // directly and ListView needs types in the range 0 to 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return momentsPlanBeans.get(position).ad_coshow_type;
        }

        @Override
        public int getCount() {
            return momentsPlanBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            View view = convertView;
            // New rows only: build the holder for the row type, store it as the view's tag, and
            // attach the shared click listener to the video play button or the link area. Recycled
            // rows reuse the holder that was stored earlier.
            if (view == null) {
                if (itemViewType == 0) {
                    PictureViewHolder pictureViewHolder = new PictureViewHolder();
                    view = pictureViewHolder.view;
                    view.setTag(pictureViewHolder);
                } else if (itemViewType == 1) {
                    VideoViewHolder videoViewHolder = new VideoViewHolder();
                    view = videoViewHolder.view;
                    videoViewHolder.tv_plan_item_play.setOnClickListener(mOnClickListener);
                    view.setTag(videoViewHolder);
                } else {
                    LinkViewHolder linkViewHolder = new LinkViewHolder();
                    linkViewHolder.lin_plan_item_link.setOnClickListener(mOnClickListener);
                    view = linkViewHolder.view;
                    view.setTag(linkViewHolder);
                }
            }

            MomentsPlanBean momentsPlanBean = momentsPlanBeans.get(position);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.tv_plan_item_content.setText(momentsPlanBean.ad_coshow_txt);
            viewHolder.tv_plan_item_time.setText(formatTime(momentsPlanBean));
            viewHolder.tv_plan_item_title.setText(momentsPlanBean.ad_coshow_title);
            // Also runs formatTime first (line above), so endTime is already filled in when
            // setLabel compares it with the current time.
            setLabel(momentsPlanBean, viewHolder.lin_plan_item);

            if (itemViewType == 0) {
                PictureViewHolder pictureViewHolder = (PictureViewHolder) viewHolder;
                // For picture rows, ad_coshow_img holds a JSON array of image URLs.
                ArrayList<String> momentsPics = GsonUtils.gson.fromJson(momentsPlanBean.ad_coshow_img, ArrayList.class);
                if (momentsPics != null && momentsPics.size() > 0) {
                    pictureViewHolder.gv_plan_item_pic.setVisibility(View.VISIBLE);
                    // The grid keeps its MomentsPicAdapter in its own tag and its click listener
                    // in place, so recycled rows only swap in the new URL list instead of building
                    // new objects.
                    MomentsPicAdapter momentsPicAdapter = (MomentsPicAdapter) pictureViewHolder.gv_plan_item_pic.getTag();
                    if (momentsPicAdapter == null) {
                        momentsPicAdapter = new MomentsPicAdapter(MomentsPlanActivity.this);
                        pictureViewHolder.gv_plan_item_pic.setAdapter(momentsPicAdapter);
                        pictureViewHolder.gv_plan_item_pic.setTag(momentsPicAdapter);
                    }
                    MomentsPicClickListener momentsPicClickListener = (MomentsPicClickListener) pictureViewHolder.gv_plan_item_pic.getOnItemClickListener();
                    if (momentsPicClickListener == null) {
                        momentsPicClickListener = new MomentsPicClickListener();
                        pictureViewHolder.gv_plan_item_pic.setOnItemClickListener(momentsPicClickListener);
                    }
                    momentsPicClickListener.setUrls(momentsPics);
                    ViewGroup.LayoutParams layoutParams = pictureViewHolder.gv_plan_item_pic.getLayoutParams();
                    // Grid sizes grow in 63 dp steps, that is one 60 dp cell plus a 3 dp gap: 60,
                    // 123 and 186. Example: 5 pictures give 3 columns, 186 dp wide and 123 dp
                    // tall, which is 372 by 246 px at density 2. One picture gives a 60 by 60 dp
                    // single column; 7 or more give 186 dp square.
                    layoutParams.width = (int) (186 * density);
                    pictureViewHolder.gv_plan_item_pic.setNumColumns(3);
                    if (momentsPics.size() <= 3) {
                        layoutParams.height = (int) (60 * density);
                        if (momentsPics.size() == 1) {
                            pictureViewHolder.gv_plan_item_pic.setNumColumns(1);
                            layoutParams.width = (int) (60 * density);
                        } else if (momentsPics.size() == 2) {
                            pictureViewHolder.gv_plan_item_pic.setNumColumns(2);
                            layoutParams.width = (int) (123 * density);
                        }
                    } else if (momentsPics.size() <= 6) {
                        layoutParams.height = (int) (123 * density);
                    } else {
                        layoutParams.height = (int) (186 * density);
                    }
                    pictureViewHolder.gv_plan_item_pic.requestLayout();
                    momentsPicAdapter.setData(momentsPics);
                } else {
                    pictureViewHolder.gv_plan_item_pic.setVisibility(View.GONE);
                }
            } else if (itemViewType == 1) {
                VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
                // The play button carries its row position so the shared MOnClickListener can find
                // the item.
                videoViewHolder.tv_plan_item_play.setTag(position);
            } else if (itemViewType == 2) {
                LinkViewHolder linkViewHolder = (LinkViewHolder) viewHolder;
                linkViewHolder.iv_plan_item_icon.setTag(position);
                linkViewHolder.lin_plan_item_link.setTag(position);
                // For link rows, ad_coshow_img holds a JSON array: entry 0 is the description,
                // entry 1 the icon URL and entry 2 the URL-encoded target read by
                // MOnClickListener. Fewer than two entries leaves the recycled text and icon
                // unchanged.
                ArrayList<String> momentsPics = GsonUtils.gson.fromJson(momentsPlanBean.ad_coshow_img, ArrayList.class);
                if (momentsPics != null && momentsPics.size() >= 2) {
                    linkViewHolder.tv_plan_item_desc.setText(momentsPics.get(0));
                    ImageLoaderUtils.INSTANCE.loadImage(mContext, momentsPics.get(1), linkViewHolder.iv_plan_item_icon);
                }
            }

            return view;
        }

        /**
         * Fills the label strip of a row. The four labels are inflated once per row view, in the
         * fixed order send mode, visibility, editable and sent, and the third and fourth get their
         * own colours; after that they are found by child index.
         */
        private void setLabel(MomentsPlanBean momentsPlanBean, LinearLayout lin_plan_item) {
            if (lin_plan_item.getChildCount() <= 0) {
                for (int i = 0; i < 4; i++) {
                    TextView view = (TextView) View.inflate(MomentsPlanActivity.this, R.layout.moments_label_item, null);
                    if (i == 3) {
                        view.setTextColor(resources.getColor(R.color.colorRed));
                    } else if (i == 2) {
                        view.setTextColor(getResources().getColor(R.color.colorM17));
                    }
                    lin_plan_item.addView(view);
                }
            }
            TextView tv_send_mode = (TextView) lin_plan_item.getChildAt(0);
            TextView tv_visibility = (TextView) lin_plan_item.getChildAt(1);
            TextView tv_editable = (TextView) lin_plan_item.getChildAt(2);
            TextView tv_sent = (TextView) lin_plan_item.getChildAt(3);

            // The sent label is set first because cases 3 and 4 below read its visibility to
            // decide whether to show the editable label.
            if (momentsPlanBean.endTime < System.currentTimeMillis()) {
                tv_sent.setVisibility(View.VISIBLE);
                tv_sent.setText("已发送");
            } else {
                tv_sent.setVisibility(View.GONE);
            }
            if (momentsPlanBean.ad_coshow_send == 0) {
                tv_send_mode.setText("即时");
            } else {
                tv_send_mode.setText("定时");
            }
            // Choose 1 and 3 read as partly visible and 2 and 4 as hidden from some; only 3 and 4
            // can show editable, and only while not yet sent.
            switch (momentsPlanBean.ad_coshow_choose) {
                case 0:
                    tv_visibility.setVisibility(View.GONE);
                    tv_editable.setVisibility(View.GONE);
                    break;
                case 1:
                    tv_visibility.setVisibility(View.VISIBLE);
                    tv_editable.setVisibility(View.GONE);
                    tv_visibility.setText("部分可见");
                    break;
                case 2:
                    tv_visibility.setVisibility(View.VISIBLE);
                    tv_editable.setVisibility(View.GONE);
                    tv_visibility.setText("不给谁看");
                    break;
                case 3:
                    tv_visibility.setVisibility(View.VISIBLE);
                    tv_visibility.setText("部分可见");
                    if (tv_sent.getVisibility() != View.VISIBLE) {
                        tv_editable.setVisibility(View.VISIBLE);
                        tv_editable.setText("可编辑");
                    } else {
                        tv_editable.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    tv_visibility.setVisibility(View.VISIBLE);
                    tv_visibility.setText("不给谁看");
                    if (tv_sent.getVisibility() != View.VISIBLE) {
                        tv_editable.setVisibility(View.VISIBLE);
                        tv_editable.setText("可编辑");
                    } else {
                        tv_editable.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        /**
         * endTime -1 means not parsed yet. The parsed value is cached on the bean so later binds
         * and targetScreenType reuse it. A parse failure leaves -1 and an empty time.
         */
        private String formatTime(MomentsPlanBean momentsPlanBean) {
            String format = "";
            if (momentsPlanBean.endTime == -1) {
                try {
                    Date parse = MomentsPlanActivity.this.format.parse(momentsPlanBean.ad_coshow_endime);
                    momentsPlanBean.endTime = parse.getTime();
                    format = formatToStandard.format(parse);
                } catch (ParseException e) {
                    format = "";
                }
            } else {
                // Later binds format the cached millisecond value instead of parsing the string
                // again.
                format = formatToStandard.format(momentsPlanBean.endTime);
            }
            return format;
        }

        private class PictureViewHolder extends ViewHolder {
            private final GridView gv_plan_item_pic;

            /**
             * The view is set before initView because initView looks up the shared widgets inside
             * it.
             */
            private PictureViewHolder() {
                view = View.inflate(MomentsPlanActivity.this, R.layout.activity_plan_item_picture, null);
                initView();
                gv_plan_item_pic = (GridView) view.findViewById(R.id.gv_plan_item_pic);
            }
        }

        private class VideoViewHolder extends ViewHolder {
            private TextView tv_plan_item_play;

            private VideoViewHolder() {
                view = View.inflate(MomentsPlanActivity.this, R.layout.activity_plan_item_video, null);
                initView();
                tv_plan_item_play = (TextView) view.findViewById(R.id.tv_plan_item_play);
            }
        }

        private class LinkViewHolder extends ViewHolder {
            private ImageView iv_plan_item_icon;
            private TextView tv_plan_item_desc;
            private LinearLayout lin_plan_item_link;

            private LinkViewHolder() {
                view = View.inflate(MomentsPlanActivity.this, R.layout.activity_plan_item_link, null);
                initView();
                lin_plan_item_link = (LinearLayout) view.findViewById(R.id.lin_plan_item_link);
                iv_plan_item_icon = (ImageView) view.findViewById(R.id.iv_plan_item_icon);
                tv_plan_item_desc = (TextView) view.findViewById(R.id.tv_plan_item_desc);
            }
        }

        /**
         * Widgets that all three row layouts share; each subclass inflates its layout into view
         * and then calls initView.
         */
        class ViewHolder {
            View view;
            TextView tv_plan_item_title, tv_plan_item_content, tv_plan_item_time;
            LinearLayout lin_plan_item;

            void initView() {
                tv_plan_item_title = (TextView) view.findViewById(R.id.tv_plan_item_title);
                tv_plan_item_content = (TextView) view.findViewById(R.id.tv_plan_item_content);
                tv_plan_item_time = (TextView) view.findViewById(R.id.tv_plan_item_time);
                lin_plan_item = (LinearLayout) view.findViewById(R.id.lin_plan_item);
            }
        }
    }

    /**
     * One instance serves every row's play button and link area; the row position comes from the
     * view tag set in getView.
     */
    private class MOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_plan_item_play:
                    int position = (int) v.getTag();
                    MomentsPlanBean momentsPlanBean = momentsPlanBeans.get(position);
                    // For video rows, entry 0 of ad_coshow_img is the video URL played full
                    // screen, with the title as its caption.
                    ArrayList<String> momentsVideoPics = GsonUtils.gson.fromJson(momentsPlanBean.ad_coshow_img, ArrayList.class);
                    if (momentsVideoPics.size() > 0) {
                        JZVideoPlayerStandard.startFullscreen(MomentsPlanActivity.this, JZVideoPlayerStandard.class, momentsVideoPics.get(0), momentsPlanBean.ad_coshow_title);
                    } else {
                        ToastUtils.showShort(mContext, "视频链接错误");
                    }
                    break;
                case R.id.lin_plan_item_link:
                    int position2 = (int) v.getTag();
                    MomentsPlanBean momentsLinkBean = momentsPlanBeans.get(position2);
                    ArrayList<String> momentsLinkPics = GsonUtils.gson.fromJson(momentsLinkBean.ad_coshow_img, ArrayList.class);
                    // The link target is entry 2, URL-decoded as UTF-8 and opened with
                    // ACTION_VIEW. A decode error or an activity that fails to start is caught and
                    // shown as a link error.
                    if (momentsLinkPics.size() > 3) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(momentsLinkPics.get(2), "UTF-8")));
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showShort(mContext, "链接错误");
                        }
                    } else {
                        ToastUtils.showShort(mContext, "链接错误");
                    }
                    break;
            }
        }
    }

    /**
     * Each picture grid has one of these; setUrls replaces its list on every bind, so a tap opens
     * the image of the item now bound to that grid.
     */
    private class MomentsPicClickListener implements AdapterView.OnItemClickListener {

        ArrayList<String> list = new ArrayList<>();

        private void setUrls(ArrayList<String> urls) {
            list = urls;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps whose position falls outside the current URL list.
            if (list.size() > position) {
                ImageActivity2.launch(MomentsPlanActivity.this, view, list.get(position));
            }
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_moments_plan;
    }
}
