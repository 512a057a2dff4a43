/*
 * Shows a scrolling feed of social posts inside a host activity, and lets the user like them and
 * comment on them. A host-supplied HandleListener fetches pages of JSON. loadFinished parses each
 * page into SnsBean objects, keeps them in momentsList and in momentsMap (keyed
 * "snsId.originalId"), and swaps both in on the UI thread for MBaseAdapter to bind. A click on
 * like, comment or a comment row first goes through readyToSend, which records the target in
 * currentReadyBean. addCommentStep1 to addCommentStep3 then build a comment bean, send it as a
 * task and, on success, store it locally and redraw every holder bound to that post. A receiver
 * registered in the constructor drops comments by task id when a status broadcast arrives, so
 * onDestroy must be called to unregister it.
 */
package com.dordevo.wechatc.views.home.mine.viewfriendcircle;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.ImageActivity2;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.adapter.MomentsPicAdapter;
import com.dordevo.wechatc.bean.ReadyCommentBean;
import com.dordevo.wechatc.bean.SnsBean;
import com.dordevo.wechatc.bean.SnsCommentBean;
import com.dordevo.wechatc.bean.SnsContentBean;
import com.dordevo.wechatc.bean.SnsListBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.chat.msgoperation.LoadingPopupWindow;
import com.dordevo.wechatc.views.common.message.TaskType;
import com.dordevo.wechatc.widget.EditLayout;
import com.dordevo.wechatc.widget.MaxHeightListView;
import com.dordevo.wechatc.widget.PullUpRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.rong.imlib.RongIMClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MomentsPager implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Label shown instead of a nickname when a like or comment came from the post's own account,
     * that is when ad_original_nober equals the comment's originalWechatId; also the nickname
     * given to beans created here.
     */
    private final String SELF = "我";
    /**
     * When true, each bind writes getAd_wechat_nick into tv_device; when false, tv_device is not
     * written at all.
     */
    private boolean showDevice;
    /**
     * Checked when a row is first created: if false, the like/comment bar is hidden and its
     * buttons get no listeners. Also blocks replying to comments that whoIs classifies as 0.
     */
    private boolean canReplySns;
    /**
     * When false, a tap on a comment classified as 1 opens a plain comment only if that commenter
     * is the post's friend account; otherwise the tap is refused with a toast.
     */
    private boolean canReplyContact;
    /**
     * When false, a tap on a comment classified as 2 (someone else) is refused with a toast
     * instead of opening the editor.
     */
    private boolean canReplyAnother;
    /**
     * Age window in days for liking or commenting; checkLimitDay turns it into seconds with
     * ONE_DAY.
     */
    private int limitDay = 30;
    /**
     * Last page loaded successfully. A refresh requests page 1 and resets this to 1; load-more
     * requests page + 1 and increments it only once that page has parsed.
     */
    private int page = 1;

    /**
     * Seconds per day (24 × 3600), matching ad_createtime, which is in seconds; with limitDay 30
     * the window is 2,592,000 seconds.
     */
    private int ONE_DAY = 86400;
    private int colorBlue;
    private int colorGray;
    /**
     * Supplies the screen height that jumpToNeededPosition uses to place rows above the editor.
     */
    private DisplayMetrics displayMetrics;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BaseBaseActivity context;
    private final View view;
    private PullUpRefreshListView lv_pager;
    /**
     * Converts the dp sizes of the picture grid to pixels; at density 3, 60 dp becomes 180 px.
     */
    private float density;
    /**
     * Two separate span objects are needed because a Spannable holds a given span instance only
     * once: setting the same object again moves it, so matchColor2 colors two ranges with span and
     * span1.
     */
    private ForegroundColorSpan span;
    private ForegroundColorSpan span1;
    /**
     * Created on first use by the bottom sheet's showLoading callback and reused afterwards.
     */
    private LoadingPopupWindow loadingPopupWindow;
    /**
     * Must be set through setEditView before any comment tap; the click handlers and readyToSend
     * call it without a null check.
     */
    private EditLayout editLayout;
    /**
     * When null, loading requests do nothing (no spinner, no fetch) and no send-state changes are
     * reported.
     */
    private HandleListener handleListener;
    /**
     * Account that counts as the contact in whoIs and filterAnotherComment; empty disables
     * contact-based hiding.
     */
    private String currentContact;
    /**
     * When true, setLike and setComment permanently remove likes and comments that
     * filterAnotherComment rejects from the post's lists.
     */
    private boolean filterAnotherComment;
    /**
     * Recomputed at the start of every handleData call and applied to the posts of that page only.
     */
    private boolean chatRecordPhonePer;
    private boolean displayNamePhonePer;
    /**
     * Adapter position of the post last tapped for commenting; jumpToNeededPosition scrolls
     * relative to it.
     */
    private int lastClickPosition;

    /**
     * Label for the expand button while a long post is collapsed.
     */
    private String QUAN_WEN;

    {
        QUAN_WEN = "全文";
    }

    /**
     * Label for the expand button while a long post is fully shown.
     */
    private String SHOU_QI;

    {
        SHOU_QI = "收起";
    }

    /**
     * When true, load-more finishes at once with zero new items instead of asking for another
     * page.
     */
    private boolean singleMoments;
    private SnsCommentStatusReceiver snsCommentStatusReceiver;
    /**
     * Line count at or above which post text is collapsed and the expand button is shown.
     */
    private final int MAX_LINE = 6;
    /**
     * Replaced as a whole on the UI thread by loadFinished, never edited in place there; the
     * adapter's count and every position lookup read it.
     */
    private ArrayList<SnsBean> momentsList = new ArrayList<>();
    /**
     * Same posts as momentsList, keyed "ad_snsid.ad_original_nober", so a comment or task status
     * can find its post without knowing its position.
     */
    private HashMap<String, SnsBean> momentsMap = new HashMap<>();
    /**
     * Unsent editor text keyed by the MD5 of currentReadyBean's JSON, so reopening the editor for
     * the same post and reply target restores the draft. A successful send removes the entry.
     */
    private HashMap<String, String> readySendContent = new HashMap<>();
    /**
     * Every row holder the current adapter has created; searchViewHolderAndRefresh scans it to
     * redraw rows whose last bound post matches. Reset on each refresh, because initData then
     * installs a new adapter.
     */
    private ArrayList<MBaseAdapter.ViewHolder> viewHolderList = new ArrayList<>();
    /**
     * momentsList size after the previous load, so load-more can report how many rows were added:
     * 20 before and 35 after passes 15 to loadCompleted.
     */
    private int oldMomentsCount;
    /**
     * Prefix of every comment id built here. SnsCommentStatusReceiver splits ids on dots and reads
     * the post key from parts 1 and 2.
     */
    private final String SNS_TASK_ID = "sns.";
    /**
     * Supplies the 8-digit random suffix of comment ids.
     */
    private Random random = new Random();
    /**
     * Target of the pending like or comment, set by readyToSend. addCommentStep1 and
     * saveReadyContent read it, so they need readyToSend to have run first.
     */
    private ReadyCommentBean currentReadyBean;
    /**
     * Created on first long press and reused; showBottomMenu replaces its model and callback each
     * time.
     */
    private BottomSheetPopupWindow bottomSheetPopupWindow;
    /**
     * Overlay that swallows every touch while a refresh runs; the listener is set in onRefresh and
     * cleared when the refresh ends or fails.
     */
    private View v_cover;

    /**
     * Inflates the pager's layout and registers the status receiver at once, so every instance
     * needs a matching onDestroy. The list stays hidden until data arrives.
     */
    public MomentsPager(BaseBaseActivity context) {
        this.context = context;
        this.view = View.inflate(context, R.layout.moments_pager, null);
        init();
        initConfig();
    }

    private void init() {
        // Blue marks a like button that can be pressed and gray one already used; setLike and
        // setCommentData switch between them.
        colorBlue = context.getResources().getColor(R.color.colorM17);
        colorGray = context.getResources().getColor(R.color.colorText2);
        displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        span = new ForegroundColorSpan(context.getResources().getColor(R.color.colorM17));
        span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.colorM17));
        // These ids must exist in moments_pager, or the later calls on these fields throw.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pager);
        lv_pager = (PullUpRefreshListView) view.findViewById(R.id.lv_pager);
        v_cover = view.findViewById(R.id.v_cover);
    }

    private void initConfig() {
        snsCommentStatusReceiver = new SnsCommentStatusReceiver();
        // Same action string that SnsCommentStatusReceiver switches on; a broadcast with any other
        // action is not delivered here.
        IntentFilter intentFilter = new IntentFilter("action.SNS_COMMENT_STATUS");
        context.registerReceiver(snsCommentStatusReceiver, intentFilter);
        // Hidden until the first non-empty refresh calls initData.
        lv_pager.setVisibility(View.GONE);
        // Makes this object the pull-to-refresh listener, so a pull calls onRefresh.
        ObjectsUtils.initSwipeRefreshLayout(swipeRefreshLayout, context.getResources(), this);
    }

    /**
     * Shows the list and installs a fresh MBaseAdapter, so every row is created again and receives
     * the current flags and listeners. Load-more either finishes empty for a single-post view or
     * requests the next page.
     */
    private void initData() {
        lv_pager.setVisibility(View.VISIBLE);
        lv_pager.setAdapter(new MBaseAdapter());
        lv_pager.setOnLoadMoreListener(new PullUpRefreshListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                if (singleMoments) {
                    // true with 0 tells the footer the load succeeded but added nothing.
                    lv_pager.loadCompleted(true, 0);
                } else {
                    loadMomentsData(1);
                }
            }
        });
    }

    /**
     * Blocks touches during reload so no click can index into a list that is about to be replaced.
     * loadFinished or loadFailure removes the blocker.
     */
    @Override
    public void onRefresh() {
        v_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadMomentsData(0);
    }

    public void setEditView(EditLayout editLayout) {
        this.editLayout = editLayout;
    }

    /**
     * loadType 0 is a refresh: it shows the spinner and asks for page 1. Any other value asks for
     * page + 1, so with page at 3 it requests 4. The host must answer through loadFinished or
     * loadFailure with the same loadType, or the spinner and touch blocker stay on.
     */
    public void loadMomentsData(int loadType) {
        if (handleListener != null) {
            if (loadType == 0) {
                swipeRefreshLayout.setRefreshing(true);
                handleListener.getData(1, loadType);
            } else {
                handleListener.getData(page + 1, loadType);
            }
        }
    }

    /**
     * May be called from any thread; the work is posted to the UI thread. A failed refresh keeps
     * the old list and re-enables touches; a failed load-more reports false to the footer.
     */
    public void loadFailure(int loadType) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadType == 0) {
                    ToastUtils.showShort(context, "获取数据失败");
                    swipeRefreshLayout.setRefreshing(false);
                    v_cover.setOnTouchListener(null);
                } else {
                    lv_pager.loadCompleted(false, 0);
                }
            }
        });
    }

    /**
     * Parsing runs on the caller's thread and only the swap is posted, so the host may call this
     * from a background thread. A missing or malformed result, a false succeed flag, or any
     * exception from handleData leads to loadFailure with nothing changed.
     */
    public void loadFinished(int loadType, String result) {
        ArrayList<SnsBean> tempMomentsList;
        HashMap<String, SnsBean> tempMomentsMap;
        // A refresh rebuilds fresh collections and, once it succeeds, resets page, counters and
        // the holder list on the UI thread. Load-more appends to copies of the list and map,
        // swapped in on the UI thread.
        if (loadType == 0) {
            tempMomentsList = new ArrayList<>();
            tempMomentsMap = new HashMap<>();
        } else {
            tempMomentsList = new ArrayList<>(momentsList);
            tempMomentsMap = new HashMap<>(momentsMap);
        }
        try {
            // A null result string gives a null bean, and the following dereference throws into
            // the catch below.
            SnsListBean snsListBean = GsonUtils.gson.fromJson(result, SnsListBean.class);
            if (!snsListBean.succeed) {
                loadFailure(loadType);
                return;
            } else {
                // Fills the map before the list grows, so after the swap every listed post can be
                // found by key.
                handleData(snsListBean, tempMomentsMap);
                tempMomentsList.addAll(snsListBean.values);
            }
        } catch (Exception e) {
            loadFailure(loadType);
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assigning on the UI thread keeps the adapter from seeing a partly built list
                // between getCount and getView.
                momentsList = tempMomentsList;
                momentsMap = tempMomentsMap;
                if (loadType == 0) {
                    page = 1;
                    oldMomentsCount = 0;
                    viewHolderList = new ArrayList<>();
                    // An empty first refresh leaves the list hidden; once an adapter is set,
                    // every refresh installs a new one.
                    if (momentsList.size() > 0 || lv_pager.getAdapter() != null) {
                        initData();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    v_cover.setOnTouchListener(null);
                } else {
                    page++;
                    // Passes the number of rows this page added; with 40 listed before and 52 now
                    // it passes 12.
                    lv_pager.loadCompleted(true, momentsList.size() - oldMomentsCount);
                }
                // Also set after a refresh, so the next load-more counts from the refreshed size.
                oldMomentsCount = momentsList.size();
            }
        });
    }

    /**
     * Turns the raw strings of each post into objects: the content JSON becomes a SnsContentBean,
     * and the comment JSON array is split into likes (type 1) and comments (any other type).
     * Comments stored on the device are then merged in, phone numbers are masked, and the post is
     * put into the given map. Each step has its own try, so a bad content string leaves the
     * content object unset while comments are still read.
     */
    private void handleData(SnsListBean snsListBean, HashMap<String, SnsBean> momentsMap) {
        // Both flags are true when the given code is absent from the login status. The loop below
        // then masks phone numbers in texts and names.
        chatRecordPhonePer = !LoginSupport.INSTANCE.mineBean.status.contains("79");
        displayNamePhonePer = !LoginSupport.INSTANCE.mineBean.status.contains("114");
        for (SnsBean snsBean : snsListBean.values) {
            try {
                // The raw string is cleared only after a successful parse, so a failed parse keeps
                // it.
                snsBean.setAd_client_content_exchange(GsonUtils.gson.fromJson(snsBean.getAd_client_content(), SnsContentBean.class));
                snsBean.setAd_client_content(null);
            } catch (Exception e) {
            }
            try {
                // Throws into the empty catch when ad_comment is null or not a JSON array; the
                // post then has no server likes or comments.
                JsonArray commentArray = Utils.parser.parse(snsBean.getAd_comment()).getAsJsonArray();
                for (JsonElement jsonElement : commentArray) {
                    SnsCommentBean snsCommentBean = GsonUtils.gson.fromJson(jsonElement, SnsCommentBean.class);
                    if (snsCommentBean.type == 1) {
                        snsBean.getAd_like_exchange().add(snsCommentBean);
                    } else {
                        snsBean.getAd_comment_exchange().add(snsCommentBean);
                    }
                }
            } catch (Exception e) {
            }
            try {
                //取出数据库里面的comment数据
                List<SnsCommentBean> snsCommentBeans = DatasSupport.getInstance()
                        .getSnsCommentBean(snsBean.getAd_snsid(), snsBean.getAd_original_nober());
                // Local records are appended after the server ones, so comments made earlier from
                // this screen appear at the end of each list.
                for (SnsCommentBean snsCommentBean : snsCommentBeans) {
                    if (snsCommentBean.type == 1) {
                        snsBean.getAd_like_exchange().add(snsCommentBean);
                    } else {
                        snsBean.getAd_comment_exchange().add(snsCommentBean);
                    }
                }

                if (chatRecordPhonePer) {
                    // A post whose content failed to parse has no content object, so only its
                    // comments are masked.
                    if (snsBean.getAd_client_content_exchange() != null)
                        snsBean.getAd_client_content_exchange().content = ObjectsUtils.matchPhoneNum(snsBean.getAd_client_content_exchange().content);
                    List<SnsCommentBean> snsCommentBeanList = snsBean.getAd_comment_exchange();
                    for (SnsCommentBean bean : snsCommentBeanList) {
                        bean.content = ObjectsUtils.matchPhoneNum(bean.content);
                    }
                }

                if (displayNamePhonePer) {
                    snsBean.setAd_friend_name(ObjectsUtils.matchPhoneNum(snsBean.getAd_friend_name()));
                    snsBean.setAd_relation_remark(ObjectsUtils.matchPhoneNum(snsBean.getAd_relation_remark()));
                    List<SnsCommentBean> snsCommentBeanList = snsBean.getAd_comment_exchange();
                    for (SnsCommentBean bean : snsCommentBeanList) {
                        bean.nickname = ObjectsUtils.matchPhoneNum(bean.nickname);
                        bean.replyNickname = ObjectsUtils.matchPhoneNum(bean.replyNickname);
                    }
                }

                // An exception here skips the rest for this post only. The post is still put into
                // the map below.
                snsBean.setAd_comment(null);
            } catch (Exception e) {
            }
            // Same key format as in addCommentStep1 and the status receiver; a later post with the
            // same key replaces an earlier one in the map.
            momentsMap.put(snsBean.getAd_snsid() + "." + snsBean.getAd_original_nober(), snsBean);
        }
    }

    private void copyText(CharSequence string) {
        // Puts the text on the system clipboard under the label "text" and confirms with a toast.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", string));
        ToastUtils.showShort(context, "文本已复制");
    }

    /**
     * The host adds this root view to its own layout.
     */
    public View getView() {
        return view;
    }

    /**
     * hind is the pixel height reported by editLayout.showIfHind. The row after the tapped post is
     * placed so its top sits hind pixels above the screen bottom, measured from the list's top in
     * the window. This leaves the tapped post ending just above the editor. With a 1920 px screen,
     * list top 200 and hind 600, it goes to 1120 px from the list's top. The last post has no next
     * row, so nothing moves.
     */
    private void jumpToNeededPosition(int hind) {
        int[] position = new int[2];
        lv_pager.getLocationInWindow(position);
        int listViewHind = position[1];
        if (momentsList.size() - 1 > lastClickPosition) {
            lv_pager.setSelectionFromTop(lastClickPosition + 1, displayMetrics.heightPixels - listViewHind - hind);
        }
    }

    /**
     * Places the tapped post itself so that the bottom of the tapped comment, tvCommentBtYDest
     * pixels below the row's top, lines up with the editor's top. With screen 1920, list top 200,
     * hind 600 and offset 240, the row's top goes to 880.
     */
    private void jumpToNeededPosition(int hind, float tvCommentBtYDest) {
        int[] position = new int[2];
        lv_pager.getLocationInWindow(position);
        int listViewHind = position[1];
        Utils.LogE("jump", displayMetrics.heightPixels + "  " + listViewHind + "  " +
                hind + "  " + tvCommentBtYDest);
        if (momentsList.size() > lastClickPosition) {
            lv_pager.setSelectionFromTop(lastClickPosition, (int) (displayMetrics.heightPixels - listViewHind - hind - tvCommentBtYDest));
        }
    }

    /**
     * One instance serves every row, and it dispatches on the view id. The avatar and the media
     * views carry an int position as tag, while the like, comment and expand buttons carry the
     * row's ViewHolder; casting a tag of the other kind throws ClassCastException.
     */
    private class MOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_icon://头像
                    // The position tag is rewritten on every bind, so it refers to the post
                    // currently shown in this recycled row.
                    int position = (int) v.getTag();
                    SnsBean snsBean = momentsList.get(position);
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("name", snsBean.getAd_friend_name());
                    intent.putExtra("key_friend_type", 0);
                    // The chat screen receives the friend id and the original account joined by a
                    // dash character.
                    intent.putExtra("fullId", snsBean.getAd_friend_id() + "—" + snsBean.getAd_original_nober());
                    intent.putExtra("icon", snsBean.getFileName());
                    context.startActivityForResult(intent, 0);
                    break;
                case R.id.tv_name://昵称
                    break;
                case R.id.tv_item_content://内容
                    break;
                case R.id.tv_comment_bt://评论按钮
                    MBaseAdapter.ViewHolder commentHolder = (MBaseAdapter.ViewHolder) v.getTag();
                    int commentPosition = commentHolder.getPosition();
                    lastClickPosition = commentPosition;
                    SnsBean commentSnsBean = momentsList.get(commentPosition);
                    // Posts older than limitDay stop here with a toast, before the editor opens.
                    if (!checkLimitDay(commentSnsBean)) return;
                    String snsId = commentSnsBean.getAd_snsid();
                    // Type 2 with no reply target opens the editor for a top-level comment,
                    // restoring any draft for this post.
                    readyToSend(2, commentSnsBean.getAd_friend_wenober(), commentSnsBean.getAd_original_nober(), snsId, null, null);
                    int hind = editLayout.showIfHind();
                    // When showIfHind returns -1 the editor is set up but the list is not
                    // scrolled.
                    if (hind == -1) return;
                    jumpToNeededPosition(hind);
                    break;
                case R.id.tv_like_bt://点赞按钮
                    MBaseAdapter.ViewHolder viewHolder = (MBaseAdapter.ViewHolder) v.getTag();
                    int likePosition = viewHolder.getPosition();
                    SnsBean likeSnsBean = momentsList.get(likePosition);
                    if (!checkLimitDay(likeSnsBean)) return;
                    String likeSnsId = likeSnsBean.getAd_snsid();
                    ArrayList<SnsCommentBean> ad_like_exchange = likeSnsBean.getAd_like_exchange();
                    if (ad_like_exchange != null) {
                        for (SnsCommentBean snsCommentBean : ad_like_exchange) {
                            // A like already present from the post's own account ends the click,
                            // so a second like task is not sent; setLike also disables the button
                            // in that case.
                            if (snsCommentBean.type == 1 && TextUtils.equals(snsCommentBean.originalWechatId, likeSnsBean.getAd_original_nober())) {
                                return;
                            }
                        }
                    }
                    // Type 1 sends the like immediately, without the editor.
                    readyToSend(1, likeSnsBean.getAd_friend_wenober(), likeSnsBean.getAd_original_nober(), likeSnsId, null, null);
                    break;
                case R.id.tv_item_all://全文按钮
                    MBaseAdapter.ViewHolder foldHolder = (MBaseAdapter.ViewHolder) v.getTag();
                    SnsBean foldSnsBean = momentsList.get(foldHolder.getPosition());
                    // The open state lives on SnsBean rather than on the holder, so setContent can
                    // restore it when a recycled row shows the post again.
                    if (foldSnsBean.isOpen()) {
                        foldHolder.tv_item_content.setMaxLines(MAX_LINE);
                        foldHolder.tv_item_all.setText(QUAN_WEN);
                        foldSnsBean.setOpen(false);
                    } else {
                        foldHolder.tv_item_content.setMaxLines(Integer.MAX_VALUE);
                        foldHolder.tv_item_all.setText(SHOU_QI);
                        foldSnsBean.setOpen(true);
                    }
                    break;
                case R.id.iv_item_video://视频播放
                    int videoPosition = (int) v.getTag();
                    SnsBean videoSnsBean = momentsList.get(videoPosition);
                    // Assumes the post's content parsed; a null content object throws here. An
                    // empty title falls back to a default caption.
                    String title = videoSnsBean.getAd_client_content_exchange().title;
                    title = TextUtils.isEmpty(title) ? "播放视频" : title;
                    JZVideoPlayerStandard.startFullscreen(context, JZVideoPlayerStandard.class,
                            videoSnsBean.getAd_client_content_exchange().url, title);
                    break;
                case R.id.lin_item_music://音乐播放
                    int musicPosition = (int) v.getTag();
                    SnsBean musicSnsBean = momentsList.get(musicPosition);
                    try {
                        // The stored URL is percent-decoded before it is parsed. Any exception,
                        // including a null URL or no app to open it, ends in the link-error toast.
                        String url = URLDecoder.decode(musicSnsBean.getAd_client_content_exchange().url, "UTF-8");
                        Intent intentMusic = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intentMusic);
                    } catch (Exception e) {
                        ToastUtils.showShort(context, "链接错误");
                    }
                    break;
                case R.id.lin_item_link://链接播放
                    int linkPosition = (int) v.getTag();
                    SnsBean linkSnsBean = momentsList.get(linkPosition);
                    try {
                        String url = URLDecoder.decode(linkSnsBean.getAd_client_content_exchange().url, "UTF-8");
                        Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intentLink);
                    } catch (Exception e) {
                        ToastUtils.showShort(context, "链接错误");
                    }
                    break;
            }
        }
    }

    /**
     * Compares seconds with seconds: with limitDay 30 and a current time of 1,000,000,000, any
     * post created before 997,407,999... rather, before 997,408,000, is refused with a toast. A
     * post exactly at the cutoff is still allowed.
     */
    private boolean checkLimitDay(SnsBean snsBean) {
        if (snsBean.getAd_createtime() < System.currentTimeMillis() / 1000 - limitDay * ONE_DAY) {
            ToastUtils.showShort(context, "只能互动" + limitDay + "天内的朋友圈");
            return false;
        }
        return true;
    }

    /**
     * Starts a new pending action. Type 1 (like) sends at once. Any other type loads the draft
     * saved for the same target and sets the hint, which names the person replied to when there is
     * one. Types 2 and 3 are handled alike here; a reply differs only by its non-null reply
     * fields.
     */
    private void readyToSend(int type, String senderId, String originalWeChatId, String snsId, String replyOriginalWeChatId, String replyNickname) {
        currentReadyBean = ReadyCommentBean.newInstance();
        currentReadyBean.originalWeChatId = originalWeChatId;
        currentReadyBean.snsId = snsId;
        currentReadyBean.replyOriginalWeChatId = replyOriginalWeChatId;
        currentReadyBean.replyNickname = replyNickname;
        currentReadyBean.senderId = senderId;
        Utils.LogE("step1", GsonUtils.gson.toJson(currentReadyBean));
        if (type == 1) {
            addCommentStep1(1, null);
        } else {
            // The draft key depends on every field of the bean, so a plain comment on a post and a
            // reply to someone on it keep separate drafts.
            String md5 = Utils.getPassWordMD5(GsonUtils.gson.toJson(currentReadyBean));
            String text = "";
            if (readySendContent.containsKey(md5)) {
                text = readySendContent.get(md5);
            }
            editLayout.setEditViewText(text);
            if (TextUtils.isEmpty(currentReadyBean.replyNickname)) {
                editLayout.setEditViewHint("");
            } else {
                editLayout.setEditViewHint("回复" + currentReadyBean.replyNickname + ":");
            }
        }
    }

    /**
     * Needs currentReadyBean from readyToSend, with a post still in momentsMap; if the post is
     * missing, the dereference below throws NullPointerException. Reports sending through
     * isSend(true) before the task goes out.
     */
    public void addCommentStep1(int type, String content) {
        if (handleListener != null) {
            handleListener.isSend(true);
        }
        // Saves the text as a draft before sending, so it survives a failed send; success removes
        // it again.
        saveReadyContent(content);
        SnsBean snsBean = momentsMap.get(currentReadyBean.snsId + "." + currentReadyBean.originalWeChatId);
        SnsCommentBean snsCommentBean = SnsCommentBean.newInstance(
                currentReadyBean.senderId,
                currentContact, snsBean.getAd_original_nober());
        snsCommentBean.originalWechatId = currentReadyBean.originalWeChatId;
        snsCommentBean.nickname = SELF;
        snsCommentBean.type = type;
        // Builds ids like "sns.<snsid>.<original>.<8 digits>", with the suffix drawn from 10000000
        // to 99999999. The status receiver parses this shape to find the post again.
        snsCommentBean.id = SNS_TASK_ID + snsBean.getAd_snsid() + "."
                + snsBean.getAd_original_nober() + "."
                + String.valueOf(random.nextInt(90000000) + 10000000);
        // Only comments carry text and a reply target; a like keeps just the ids and type.
        if (type == 2) {
            snsCommentBean.replyOriginalWechatId = currentReadyBean.replyOriginalWeChatId;
            snsCommentBean.replyNickname = currentReadyBean.replyNickname;
            snsCommentBean.content = content;
        }
        Utils.LogE("step2", GsonUtils.gson.toJson(snsCommentBean));
        addCommentStep2(snsBean, snsCommentBean);
    }

    /**
     * Picks the task type: a praise for type 1, a comment when there is no reply target, a reply
     * otherwise. A reply is addressed to the replied-to account, the others to the post's friend
     * account. The callback clears the sending state and, only on success, removes the draft and
     * moves on to addCommentStep3.
     */
    private void addCommentStep2(SnsBean snsBean, SnsCommentBean snsCommentBean) {
        final String sentKey = Utils.getPassWordMD5(GsonUtils.gson.toJson(currentReadyBean));
        RongIMClient.SendMessageCallback callback = new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                if (handleListener != null) {
                    handleListener.isSend(false);
                }
                // The draft key comes from currentReadyBean as it stood when the task was sent.
                readySendContent.remove(sentKey);
                addCommentStep3(snsBean, snsCommentBean);
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                if (handleListener != null) {
                    handleListener.isSend(false);
                }
                // On error nothing is added, and the draft stays for a retry.
                ToastUtils.showShort(context, "朋友圈互动失败");
            }
        };
        if (snsCommentBean.type == 1) {
            ObjectsUtils.generateTask(currentReadyBean.originalWeChatId, "",
                    TaskType.circlePraise,
                    snsCommentBean.id,
                    null,
                    0,
                    null,
                    null,
                    snsBean.getAd_friend_wenober(),
                    currentReadyBean.snsId,
                    callback);
        } else {
            if (TextUtils.isEmpty(snsCommentBean.replyOriginalWechatId)) {
                ObjectsUtils.generateTask(currentReadyBean.originalWeChatId, "",
                        TaskType.circleComment,
                        snsCommentBean.id,
                        null,
                        0,
                        snsCommentBean.content,
                        null,
                        snsBean.getAd_friend_wenober(),
                        currentReadyBean.snsId,
                        callback);
            } else {
                ObjectsUtils.generateTask(currentReadyBean.originalWeChatId, "",
                        TaskType.circleReply,
                        snsCommentBean.id,
                        null,
                        0,
                        snsCommentBean.content,
                        null,
                        snsCommentBean.replyOriginalWechatId,
                        currentReadyBean.snsId,
                        callback);
            }
        }
    }

    /**
     * Appends the new bean to the post's in-memory list, saves it on the device so handleData
     * merges it back on later loads, then redraws the rows that show this post.
     */
    private void addCommentStep3(SnsBean snsBean, SnsCommentBean snsCommentBean) {
        //添加数据库
        if (snsCommentBean.type == 1) {
            snsBean.getAd_like_exchange().add(snsCommentBean);
        } else {
            snsBean.getAd_comment_exchange().add(snsCommentBean);
        }
        DatasSupport.getInstance().addSnsCommentBean(snsCommentBean);
        searchViewHolderAndRefresh(snsBean);
    }

    /**
     * Scans all holders because each keeps the key of the post it last bound, and only rows
     * currently showing this post should be redrawn.
     */
    private void searchViewHolderAndRefresh(SnsBean snsBean) {
        for (MBaseAdapter.ViewHolder viewHolder : viewHolderList) {
            if (TextUtils.equals(viewHolder.getSnsId(), snsBean.getAd_snsid() + "." + snsBean.getAd_original_nober())) {
                snsBean.setComment_height(0);
                setCommentData(viewHolder, snsBean);
            }
        }
    }

    public void saveReadyContent(String content) {
        // Keyed by the same MD5 of the pending target that readyToSend uses to restore the draft.
        String md5 = Utils.getPassWordMD5(GsonUtils.gson.toJson(currentReadyBean));
        readySendContent.put(md5, content);
    }

    /**
     * Set on each row's comment list, whose tag is the row holder. The clicked position indexes
     * getAd_comment_exchange, the same list CommentBaseAdapter shows after filtering.
     */
    private class MOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MBaseAdapter.ViewHolder viewHolder = (MBaseAdapter.ViewHolder) parent.getTag();
            lastClickPosition = viewHolder.getPosition();
            SnsBean snsBean = momentsList.get(lastClickPosition);
            if (!checkLimitDay(snsBean)) return;
            SnsCommentBean comment = snsBean.getAd_comment_exchange().get(position);
            String snsId = snsBean.getAd_snsid();
            int flag;
            // whoIs returns 0, 1 or 2. Types 0 and 2 open a plain comment when allowed; type 1
            // opens a reply to that commenter when canReplyContact is true.
            switch (whoIs(snsBean, comment)) {
                case 0:
                    if (!canReplySns) {
                        ToastUtils.showShort(context, "不能回复朋友圈或自己");
                        return;
                    } else {
                        flag = 2;
                        readyToSend(flag, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, null, null);
                    }
                    break;
                case 1:
                    if (!canReplyContact) {
                        if (TextUtils.equals(snsBean.getAd_friend_wenober(), comment.originalWechatId)) {
                            flag = 2;
                            readyToSend(flag, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, null, null);
                        } else {
                            ToastUtils.showShort(context, "不能回复联系人");
                            return;
                        }
                    } else {
                        flag = 3;
                        // Flag 3 passes the commenter's account and nickname, so the task becomes
                        // a reply and the hint names that person.
                        readyToSend(flag, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, comment.originalWechatId, comment.nickname);
                    }
                    break;
                case 2:
                    if (!canReplyAnother) {
                        ToastUtils.showShort(context, "不能回复其他人");
                        return;
                    } else {
                        flag = 2;
                        readyToSend(flag, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, null, null);
                    }
                    break;
            }
            int hind = editLayout.showIfHind();
            if (hind == -1) return;
            int[] rowLocation = new int[2];
            int[] commentLocation = new int[2];
            viewHolder.view.getLocationInWindow(rowLocation);
            view.getLocationInWindow(commentLocation);
            // Offset of the tapped comment's bottom from the row's top: a comment at window y 900
            // and 40 px high in a row at y 700 gives 240.
            float tvCommentBtYDest = commentLocation[1] - rowLocation[1] + view.getHeight();
            jumpToNeededPosition(hind, tvCommentBtYDest);
        }
    }

    private class MOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Copies the pressed comment's text; returning true keeps a normal click from also firing.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            MBaseAdapter.ViewHolder viewHolder = (MBaseAdapter.ViewHolder) parent.getTag();
            lastClickPosition = viewHolder.getPosition();
            SnsBean snsBean = momentsList.get(lastClickPosition);
            SnsCommentBean snsCommentBean = snsBean.getAd_comment_exchange().get(position);
            copyText(snsCommentBean.content);
            return true;
        }
    }

    /**
     * Binds posts into six row kinds. Listeners and tags are attached once per new holder, while
     * data is bound on every getView call, so anything read from a tag must be refreshed during
     * binding.
     */
    private class MBaseAdapter extends BaseAdapter {

        private final MOnClickListener mOnClickListener = new MOnClickListener();
        private final MOnLongClickListener mOnLongClickListener = new MOnLongClickListener();
        private final MOnItemClickListener mOnItemClickListener = new MOnItemClickListener();
        private final MOnItemLongClickListener mOnItemLongClickListener = new MOnItemLongClickListener();

        @Override
        public int getCount() {
            return momentsList.size();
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
        public int getViewTypeCount() {
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps ad_type 1 to pictures, 2 to text, 3 to link, 4 to music and 15 to video; any
            // other value uses the text layout.
            int itemType = momentsList.get(position).getAd_type();
            switch (itemType) {
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 3:
                    return 2;
                case 4:
                    return 3;
                case 15:
                    return 4;
                default:
                    return 5;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            ViewHolder holder;
            View view = convertView;
            // A new holder is built only when there is no view to recycle; a recycled view already
            // carries its holder and listeners.
            if (view == null) {
                switch (itemViewType) {
                    case 0:
                        holder = new PictureViewHolder();
                        view = holder.view;
                        view.setTag(holder);
                        break;
                    case 1:
                        holder = new TextViewHolder();
                        view = holder.view;
                        view.setTag(holder);
                        break;
                    case 2:
                        holder = new LinkViewHolder();
                        view = holder.view;
                        ((LinkViewHolder) holder).lin_item_link.setOnClickListener(mOnClickListener);
                        view.setTag(holder);
                        break;
                    case 3:
                        holder = new MusicViewHolder();
                        ((MusicViewHolder) holder).lin_item_music.setOnClickListener(mOnClickListener);
                        view = holder.view;
                        view.setTag(holder);
                        break;
                    case 4:
                        holder = new VideoViewHolder();
                        view = holder.view;
                        ((VideoViewHolder) holder).iv_item_video.setOnClickListener(mOnClickListener);
                        view.setTag(holder);
                        break;
                    default:
                        holder = new TextViewHolder();
                        view = holder.view;
                        view.setTag(holder);
                        break;
                }

                // Recorded for searchViewHolderAndRefresh. The list only grows until the next
                // refresh.
                viewHolderList.add(holder);

                // canReplySns is read only here, so changing it later affects only rows created
                // afterwards.
                if (!canReplySns) {
                    holder.lin_like_and_comment.setVisibility(View.GONE);
                } else {
                    holder.tv_like_bt.setOnClickListener(mOnClickListener);
                    holder.tv_comment_bt.setOnClickListener(mOnClickListener);
                    holder.tv_like_bt.setTag(holder);
                    holder.tv_comment_bt.setTag(holder);
                }
                holder.view.setOnLongClickListener(mOnLongClickListener);
                holder.lv_comment.setOnItemClickListener(mOnItemClickListener);
                holder.lv_comment.setOnItemLongClickListener(mOnItemLongClickListener);
                holder.tv_item_content.setOnLongClickListener(mOnLongClickListener);
                holder.iv_icon.setOnClickListener(mOnClickListener);
                holder.tv_name.setOnClickListener(mOnClickListener);
                holder.tv_item_all.setOnClickListener(mOnClickListener);
                holder.tv_name.setTag(holder);
                holder.tv_item_content.setTag(holder);
                holder.tv_item_all.setTag(holder);
                holder.lv_comment.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Any exception while binding, for example a post whose content failed to parse, is
            // logged, and the partly bound view is returned.
            try {
                SnsBean snsBean = momentsList.get(position);
                // Positions and the post key are rewritten on every bind because a recycled row
                // may now show a different post.
                holder.iv_icon.setTag(position);
                holder.setPosition(position);
                holder.setSnsId(snsBean.getAd_snsid() + "." + snsBean.getAd_original_nober());
                if (showDevice) {
                    holder.tv_device.setText(snsBean.getAd_wechat_nick());
                }
                // A non-empty relation remark is shown instead of the friend's name.
                if (TextUtils.isEmpty(snsBean.getAd_relation_remark())) {
                    holder.tv_name.setText(snsBean.getAd_friend_name());
                } else {
                    holder.tv_name.setText(snsBean.getAd_relation_remark());
                }
                // ad_createtime is in seconds; multiplying by 1000L turns it into milliseconds in
                // long arithmetic.
                holder.tv_time.setText(Utils.timeParse(snsBean.getAd_createtime() * 1000L));
                setContent(holder, snsBean);
                ImageLoaderUtils.INSTANCE.loadRoudHeadImage(context, snsBean.getAd_friend_photo(), holder.iv_icon);
                setCommentData(holder, snsBean);
                ArrayList<String> imgUrl;
                MomentsPicAdapter adapter;
                ViewGroup.LayoutParams layoutParams;
                switch (itemViewType) {
                    case 0:
                        PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;
                        imgUrl = snsBean.getAd_client_content_exchange().imgUrl;
                        if (imgUrl != null && imgUrl.size() > 0) {
                            pictureViewHolder.gv_item_pic.setVisibility(View.VISIBLE);
                            // The grid adapter and both grid listeners are kept on the recycled
                            // grid and reused, and only their URL lists are replaced, so the grid
                            // is not set up again on each bind.
                            Object tag = pictureViewHolder.gv_item_pic.getTag();
                            if (tag != null) {
                                adapter = (MomentsPicAdapter) tag;
                            } else {
                                adapter = new MomentsPicAdapter(context, 1);
                                pictureViewHolder.gv_item_pic.setAdapter(adapter);
                                pictureViewHolder.gv_item_pic.setTag(adapter);
                            }
                            MomentsPicClickListener onItemClickListener = (MomentsPicClickListener) pictureViewHolder.gv_item_pic.getOnItemClickListener();
                            if (onItemClickListener == null) {
                                onItemClickListener = new MomentsPicClickListener();
                                pictureViewHolder.gv_item_pic.setOnItemClickListener(onItemClickListener);
                            }
                            onItemClickListener.setUrls(imgUrl);

                            MomentsPicLongClickListener onItemLongClickListener = (MomentsPicLongClickListener) pictureViewHolder.gv_item_pic.getOnItemLongClickListener();
                            if (onItemLongClickListener == null) {
                                onItemLongClickListener = new MomentsPicLongClickListener();
                                pictureViewHolder.gv_item_pic.setOnItemLongClickListener(onItemLongClickListener);
                            }
                            onItemLongClickListener.setUrls(imgUrl);

                            // Cells are 60 dp with 3 dp gaps: one image gives 60×60 and one
                            // column, two give 123 wide, three give 186 wide and 60 high. Four to
                            // six images take two rows (123 high), seven or more take three (186
                            // high). At density 3, a single image is 180×180 px.
                            layoutParams = pictureViewHolder.gv_item_pic.getLayoutParams();
                            layoutParams.width = (int) (186 * density);
                            pictureViewHolder.gv_item_pic.setNumColumns(3);
                            if (imgUrl.size() <= 3) {
                                layoutParams.height = (int) (60 * density);
                                if (imgUrl.size() == 1) {
                                    pictureViewHolder.gv_item_pic.setNumColumns(1);
                                    layoutParams.width = (int) (60 * density);
                                } else if (imgUrl.size() == 2) {
                                    pictureViewHolder.gv_item_pic.setNumColumns(2);
                                    layoutParams.width = (int) (123 * density);
                                }
                            } else if (imgUrl.size() <= 6) {
                                layoutParams.height = (int) (123 * density);
                            } else {
                                layoutParams.height = (int) (186 * density);
                            }
                            pictureViewHolder.gv_item_pic.requestLayout();
                            adapter.setData(imgUrl);
                        } else {
                            pictureViewHolder.gv_item_pic.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        LinkViewHolder linkViewHolder = (LinkViewHolder) holder;
                        linkViewHolder.iv_item_icon.setTag(position);
                        linkViewHolder.lin_item_link.setTag(position);
                        imgUrl = snsBean.getAd_client_content_exchange().imgUrl;
                        linkViewHolder.tv_item_desc.setText(snsBean.getAd_client_content_exchange().title);
                        if (imgUrl != null && imgUrl.size() > 0) {
                            // Stored image paths are relative, so the Utils.QINIU prefix is added
                            // before loading.
                            ImageLoaderUtils.INSTANCE.loadImage(context, Utils.QINIU + imgUrl.get(0), linkViewHolder.iv_item_icon);
                        }
                        break;
                    case 3:
                        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
                        musicViewHolder.iv_item_icon.setTag(position);
                        musicViewHolder.lin_item_music.setTag(position);
                        imgUrl = snsBean.getAd_client_content_exchange().imgUrl;
                        musicViewHolder.tv_item_author.setText(snsBean.getAd_client_content_exchange().author);
                        musicViewHolder.tv_item_desc.setText(snsBean.getAd_client_content_exchange().title);
                        if (imgUrl != null && imgUrl.size() > 0) {
                            ImageLoaderUtils.INSTANCE.loadImage(context, Utils.QINIU + imgUrl.get(0), musicViewHolder.iv_item_icon);
                        }
                        break;
                    case 4:
                        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                        videoViewHolder.iv_item_video.setTag(position);
                        // Gives the cover image a long-press menu; its position tag above tells
                        // the listener which post it belongs to.
                        videoViewHolder.iv_item_video.setOnLongClickListener(mOnLongClickListener);
                        imgUrl = snsBean.getAd_client_content_exchange().imgUrl;
                        if (imgUrl != null && imgUrl.size() > 0) {
                            ImageLoaderUtils.INSTANCE.loadImage(context, Utils.QINIU + imgUrl.get(0), videoViewHolder.iv_item_video);
                        }
                        break;
                }
            } catch (Exception e) {
                Utils.LogE("moments", "朋友圈数据错误");
            }
            return view;
        }

        /**
         * Line count is known only after layout, so the fold decision is posted to run after the
         * text is drawn. A post the user opened stays open. Otherwise text of MAX_LINE lines or
         * more is cut to MAX_LINE with the expand button, so exactly 6 lines also shows the
         * button.
         */
        private void setContent(ViewHolder viewHolder, SnsBean snsBean) {
            TextView tv_item_content = viewHolder.tv_item_content;
            tv_item_content.setText(EmoticonUtils.replaceEmoticon(context.getResources(), snsBean.getAd_client_content_exchange().content));
            tv_item_content.post(new Runnable() {
                @Override
                public void run() {
                    if (snsBean.isOpen()) {
                        viewHolder.tv_item_all.setText(SHOU_QI);
                        viewHolder.tv_item_all.setVisibility(View.VISIBLE);
                        viewHolder.tv_item_content.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        if (tv_item_content.getLineCount() >= MAX_LINE) {
                            viewHolder.tv_item_all.setText(QUAN_WEN);
                            viewHolder.tv_item_all.setVisibility(View.VISIBLE);
                            viewHolder.tv_item_content.setMaxLines(MAX_LINE);
                        } else {
                            viewHolder.tv_item_all.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        /**
         * Each subclass inflates its own layout before initView, because initView looks up the
         * shared ids inside view.
         */
        private class MusicViewHolder extends ViewHolder {
            private ImageView iv_item_icon;
            private TextView tv_item_desc;
            private TextView tv_item_author;
            private LinearLayout lin_item_music;

            private MusicViewHolder() {
                view = View.inflate(context, R.layout.moments_item_music, null);
                initView();
                lin_item_music = (LinearLayout) view.findViewById(R.id.lin_item_music);
                iv_item_icon = (ImageView) view.findViewById(R.id.iv_item_icon);
                tv_item_desc = (TextView) view.findViewById(R.id.tv_item_desc);
                tv_item_author = (TextView) view.findViewById(R.id.tv_item_author);
            }
        }

        private class LinkViewHolder extends ViewHolder {
            private ImageView iv_item_icon;
            private TextView tv_item_desc;
            private LinearLayout lin_item_link;

            private LinkViewHolder() {
                view = View.inflate(context, R.layout.moments_item_link, null);
                initView();
                lin_item_link = (LinearLayout) view.findViewById(R.id.lin_item_link);
                iv_item_icon = (ImageView) view.findViewById(R.id.iv_item_icon);
                tv_item_desc = (TextView) view.findViewById(R.id.tv_item_desc);
            }
        }

        private class TextViewHolder extends ViewHolder {
            private TextViewHolder() {
                view = View.inflate(context, R.layout.moments_item_text, null);
                initView();
            }
        }

        private class VideoViewHolder extends ViewHolder {
            /**
             * Clicks, long presses and the cover image all use this view, and its position tag is
             * set on every bind.
             */
            private final ImageView iv_item_video;

            private VideoViewHolder() {
                view = View.inflate(context, R.layout.moments_item_video, null);
                iv_item_video = (ImageView) view.findViewById(R.id.iv_item_video);
                initView();
            }
        }

        private class PictureViewHolder extends ViewHolder {
            /**
             * Holds a MomentsPicAdapter in its tag once the first picture post is bound.
             */
            private final GridView gv_item_pic;

            private PictureViewHolder() {
                view = View.inflate(context, R.layout.moments_item_picture, null);
                initView();
                gv_item_pic = (GridView) view.findViewById(R.id.gv_item_pic);
            }
        }

        /**
         * Base holder for every row kind. view must be assigned before initView runs. position and
         * snsId describe the post this holder was last bound to, and click handlers and
         * searchViewHolderAndRefresh read them.
         */
        class ViewHolder {
            private TextView tv_name;
            private TextView tv_device;
            private TextView tv_like;
            private TextView tv_time;
            private TextView tv_like_bt;
            private TextView tv_comment_bt;
            private TextView tv_item_content;
            private TextView tv_item_all;
            private ImageView iv_icon;
            private LinearLayout lin_item;
            private View lin_comment, lin_like;
            private View divider_comment;
            private MaxHeightListView lv_comment;
            View view;
            private int position;
            private String snsId;
            private boolean isOpen;
            private View lin_like_and_comment;

            void initView() {
                tv_item_content = (TextView) view.findViewById(R.id.tv_item_content);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_like = (TextView) view.findViewById(R.id.tv_like);
                tv_item_all = (TextView) view.findViewById(R.id.tv_item_all);
                tv_comment_bt = (TextView) view.findViewById(R.id.tv_comment_bt);
                tv_like_bt = (TextView) view.findViewById(R.id.tv_like_bt);
                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                lin_comment = view.findViewById(R.id.lin_comment);
                lv_comment = (MaxHeightListView) view.findViewById(R.id.lv_comment);
                lin_like = view.findViewById(R.id.lin_like);
                divider_comment = view.findViewById(R.id.divider_comment);
                tv_device = (TextView) view.findViewById(R.id.tv_device);
                lin_like_and_comment = view.findViewById(R.id.lin_like_and_comment);
            }

            public int getPosition() {
                return position;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public void setSnsId(String snsId) {
                this.snsId = snsId;
            }

            public String getSnsId() {
                return snsId;
            }

            public boolean isOpen() {
                return isOpen;
            }

            public void setOpen(boolean open) {
                isOpen = open;
            }
        }
    }

    /**
     * Consumes every long press it receives. Post text is copied to the clipboard; a video cover
     * opens the bottom menu with the cover image URL and the video URL.
     */
    private class MOnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.tv_item_content://内容
                    MBaseAdapter.ViewHolder viewHolder = (MBaseAdapter.ViewHolder) v.getTag();
                    int position = viewHolder.getPosition();
                    SnsBean snsBean = momentsList.get(position);
                    copyText(snsBean.getAd_client_content_exchange().content);
                    break;
                case R.id.tv_content://评论内容
                    break;
                case R.id.iv_item_video:
                    int videoPosition = -1;
                    if (v.getTag() != null) {
                        videoPosition = (int) v.getTag();
                    }
                    if (videoPosition != -1) {
                        ArrayList<String> imgUrl = momentsList.get(videoPosition).getAd_client_content_exchange().imgUrl;
                        // Uses an empty photo string when the video has no cover image.
                        String photo = imgUrl != null && !imgUrl.isEmpty() ? QiNiuUploadUtils.URL_QINIU_DOMAIN + imgUrl.get(0) : "";
                        String path = momentsList.get(videoPosition).getAd_client_content_exchange().url;
                        showBottomMenu(photo, path, false);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Reuses a single popup, but sets the callback and model again on every call, so the menu
     * always shows the latest item. The loading popup is created the first time the menu asks for
     * it.
     */
    private void showBottomMenu(String photo, String path, boolean isPic) {
        if (bottomSheetPopupWindow == null) {
            bottomSheetPopupWindow = new BottomSheetPopupWindow(context);
        }
        bottomSheetPopupWindow.setOnBottomSheetCallback(new BottomSheetPopupWindow.OnBottomSheetCallback() {
            @Override
            public void showLoading() {
                if (loadingPopupWindow == null) {
                    loadingPopupWindow = new LoadingPopupWindow(context);
                }
                loadingPopupWindow.showPopup(context);
            }

            @Override
            public void hideLoading() {
                if (loadingPopupWindow != null) {
                    loadingPopupWindow.dismiss();
                }
            }
        });
        bottomSheetPopupWindow.setModel(photo, path, isPic);
        bottomSheetPopupWindow.showPopup();
    }

    private class MomentsPicLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Replaced on each bind with the current post's image list; the size check guards taps on
         * cells beyond that list.
         */
        ArrayList<String> list = new ArrayList<>();

        private void setUrls(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (list.size() > position) {
                String photo = Utils.QINIU + list.get(position);
                showBottomMenu(photo, "", true);
            }
            return true;
        }
    }

    private class MomentsPicClickListener implements AdapterView.OnItemClickListener {

        ArrayList<String> list = new ArrayList<>();

        private void setUrls(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (list.size() > position) {
                // Opens the full image viewer for the tapped cell, using the tapped cell's view as
                // the transition source.
                ImageActivity2.launch(context, view, Utils.QINIU + list.get(position));
            }
        }
    }

    /**
     * Builds the comma-joined list of names that liked the post, using SELF for the post's own
     * account, so likes from own and "A" give "SELF,A". Likes rejected by filterAnotherComment are
     * removed from the post for good. The button is disabled and grayed when the own account
     * already liked. Returns true only when at least one name is shown.
     */
    private boolean setLike(MBaseAdapter.ViewHolder viewHolder, SnsBean snsBean) {
        ArrayList<SnsCommentBean> ad_like_exchange = snsBean.getAd_like_exchange();
        if (ad_like_exchange == null) return false;

        ArrayList<SnsCommentBean> removeLikes = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        boolean canLike = true;
        for (SnsCommentBean likeBean : ad_like_exchange) {
            if (filterAnotherComment(snsBean, likeBean)) {
                removeLikes.add(likeBean);
            } else {
                if (TextUtils.equals(snsBean.getAd_original_nober(), likeBean.originalWechatId)) {
                    viewHolder.tv_like_bt.setClickable(false);
                    viewHolder.tv_like_bt.setTextColor(colorGray);
                    viewHolder.tv_like_bt.setText("已赞");
                    stringBuilder.append(SELF).append(",");
                    canLike = false;
                } else {
                    stringBuilder.append(likeBean.nickname).append(",");
                }
            }
        }

        // Resets a recycled button that may still show the disabled state from another post.
        if (canLike) {
            viewHolder.tv_like_bt.setClickable(true);
            viewHolder.tv_like_bt.setTextColor(colorBlue);
            viewHolder.tv_like_bt.setText("赞");
        }

        if (removeLikes.size() > 0) {
            ad_like_exchange.removeAll(removeLikes);
        }

        if (stringBuilder.length() > 0) {
            viewHolder.lin_like.setVisibility(View.VISIBLE);
            // Drops the trailing comma left by the loop.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            viewHolder.tv_like.setText(stringBuilder);
            return true;
        }
        return false;
    }

    /**
     * Removes filtered comments from the post for good, then shows the rest in the row's comment
     * list. The list's adapter is reused and repointed at the current post, since the row may have
     * been recycled. Returns false when no comments remain.
     */
    private boolean setComment(MBaseAdapter.ViewHolder viewHolder, SnsBean snsBean) {
        ArrayList<SnsCommentBean> ad_comment_exchange = snsBean.getAd_comment_exchange();
        if (ad_comment_exchange == null) return false;

        ArrayList<SnsCommentBean> removeComments = new ArrayList<>();
        for (SnsCommentBean snsCommentBean : ad_comment_exchange) {
            if (filterAnotherComment(snsBean, snsCommentBean)) {
                removeComments.add(snsCommentBean);
            }
        }

        if (removeComments.size() > 0) {
            ad_comment_exchange.removeAll(removeComments);
        }

        if (ad_comment_exchange.size() > 0) {
            if (viewHolder.lv_comment.getAdapter() == null) {
                CommentBaseAdapter commentBaseAdapter = new CommentBaseAdapter();
                commentBaseAdapter.setSnsCommentBeans(snsBean, ad_comment_exchange);
                viewHolder.lv_comment.setAdapter(commentBaseAdapter);
            } else {
                CommentBaseAdapter commentBaseAdapter = (CommentBaseAdapter) viewHolder.lv_comment.getAdapter();
                commentBaseAdapter.setSnsCommentBeans(snsBean, ad_comment_exchange);
                commentBaseAdapter.notifyDataSetChanged();
            }
            // The comment list sits inside a list row, so its height is set explicitly from its
            // children.
            setListViewHeightBasedOnChildren(viewHolder.lv_comment, snsBean);
            return true;
        }
        return false;
    }

    /**
     * Holds a reference to the post's own comment list rather than a copy, so later changes show
     * after notifyDataSetChanged or a rebind.
     */
    private class CommentBaseAdapter extends BaseAdapter {

        private ArrayList<SnsCommentBean> snsCommentBeans;
        private SnsBean snsBean;

        public void setSnsCommentBeans(SnsBean snsBean, ArrayList<SnsCommentBean> snsCommentBeans) {
            this.snsBean = snsBean;
            this.snsCommentBeans = snsCommentBeans;
        }

        @Override
        public int getCount() {
            return snsCommentBeans.size();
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
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = holder.view;
                view.setTag(holder);
                holder.tv_content.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.setPosition(position);
            SnsCommentBean snsCommentBean = snsCommentBeans.get(position);


            String nickName;
            // Comments from the post's own account are labelled SELF instead of their stored
            // nickname.
            if (TextUtils.equals(snsBean.getAd_original_nober(), snsCommentBean.originalWechatId)) {
                nickName = SELF;
            } else {
                nickName = snsCommentBean.nickname;
            }
            if (TextUtils.isEmpty(snsCommentBean.replyOriginalWechatId)) {
                holder.tv_content.setText(matchColor1(nickName, snsCommentBean.content));
            } else {
                holder.tv_content.setText(matchColor2(nickName, snsCommentBean.replyNickname, snsCommentBean.content));
            }
            return view;
        }

        /**
         * Colors the name and its colon: "Ann" gives "Ann:content" with the span covering 0 to 4.
         * A null or empty name shows just ":content" with no color.
         */
        private SpannableStringBuilder matchColor1(String name, String content) {
            name = name == null ? "" : name;
            String nameStr = name + ":" + content;
            SpannableStringBuilder spannableString = EmoticonUtils.replaceEmoticon(context.getResources(), nameStr);
            if (!TextUtils.isEmpty(name))
                spannableString.setSpan(span, 0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        /**
         * Layout is name1, a two-character reply word, name2, a colon and the text. With name1
         * "Ann" and name2 "Bo", span covers 0 to 3 and span1 covers 5 to 7.
         */
        private SpannableStringBuilder matchColor2(String name1, String name2, String content) {
            name1 = name1 == null ? "" : name1;
            name2 = name2 == null ? "" : name2;
            String nameStr = name1 + "回复" + name2 + ":" + content;
            SpannableStringBuilder spannableString = EmoticonUtils.replaceEmoticon(context.getResources(), nameStr);
            spannableString.setSpan(span, 0, name1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(span1, name1.length() + 2, name1.length() + 2 + name2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        private class ViewHolder {
            private final View view;
            private final TextView tv_content;
            private int position;

            private ViewHolder() {
                view = View.inflate(context, R.layout.moments_comment_item, null);
                tv_content = (TextView) view.findViewById(R.id.tv_content);
            }

            public int getPosition() {
                return position;
            }

            public void setPosition(int position) {
                this.position = position;
            }

        }
    }

    /**
     * 评论item隐藏的逻辑
     */
    private boolean filterAnotherComment(SnsBean snsBean, SnsCommentBean snsCommentBean) {
        // With filtering on, a comment by the post's own account is hidden only when
        // currentContact is set and the comment replies to someone other than it. A comment by
        // anyone else is shown when its author is the post's friend account or currentContact; any
        // other author is hidden unless currentContact is empty.
        if (!filterAnotherComment) return false;
        if (TextUtils.equals(snsBean.getAd_original_nober(), snsCommentBean.originalWechatId)) {
            if (TextUtils.isEmpty(currentContact)) {
                return false;
            } else {
                if (TextUtils.isEmpty(snsCommentBean.replyOriginalWechatId)) {
                    return false;
                } else {
                    if (TextUtils.equals(currentContact, snsCommentBean.replyOriginalWechatId)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } else {
            if (TextUtils.equals(snsBean.getAd_friend_wenober(), snsCommentBean.originalWechatId)) {
                return false;
            } else {
                if (TextUtils.isEmpty(currentContact)) {
                    return false;
                } else {
                    if (TextUtils.equals(currentContact, snsCommentBean.originalWechatId)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * ad_friend_lei 0 gives 0 for the post's friend account, 1 for currentContact and 2 for anyone
     * else. Any other value gives 0 for the post's own account, 1 for the friend account and 2 for
     * anyone else. The item click handler picks the reply behaviour from this.
     */
    private int whoIs(SnsBean snsBean, SnsCommentBean snsCommentBean) {
        if (snsBean.getAd_friend_lei() == 0) {
            if (TextUtils.equals(snsBean.getAd_friend_wenober(), snsCommentBean.originalWechatId)) {
                return 0;
            } else {
                if (TextUtils.equals(currentContact, snsCommentBean.originalWechatId)) {
                    return 1;//联系人
                } else {
                    return 2;//其他人
                }
            }
        } else {
            if (TextUtils.equals(snsBean.getAd_original_nober(), snsCommentBean.originalWechatId)) {
                return 0;
            } else if (TextUtils.equals(snsBean.getAd_friend_wenober(), snsCommentBean.originalWechatId)) {
                return 1;//好友
            } else {
                return 2;//其他人
            }
        }
    }

    public void setListViewHeightBasedOnChildren(ListView listView, SnsBean snsBean) {
        // 获取ListView对应的Adapter
        if (listView.getAdapter() == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int comment_height = snsBean.getComment_height();
        // A cached height of 0 or less means the height has to be measured from this post's
        // comment rows; the result is cached and applied, and later binds apply the cached value.
        // searchViewHolderAndRefresh resets the cache to 0 before redrawing, so an added or
        // removed comment is measured again.
        if (comment_height <= 0) {
            // Height is the dividers between rows plus every row's measured height: three rows of
            // 50 px with 2 px dividers give 2×2 + 150 = 154.
            comment_height = listView.getDividerHeight() * (listView.getAdapter().getCount() - 1);
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                View item = listView.getAdapter().getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size
                // without the list's width limit.
                item.measure(0, 0);
                comment_height += item.getMeasuredHeight();
            }
            snsBean.setComment_height(comment_height);
        }
        params.height = comment_height;
        listView.setLayoutParams(params);
    }

    /**
     * Finds the post from the post key inside the task id and, for task types other than 0 and 1,
     * removes the comment or like carrying that id and redraws its rows. Ids too short to hold a
     * post key, and posts no longer in momentsMap, are ignored.
     */
    private class SnsCommentStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action.SNS_COMMENT_STATUS":
                    TaskExecStatusBean execStatusBean = intent.getParcelableExtra("TaskExecStatusBean");
                    if (execStatusBean.taskType == 0) return;
                    String[] taskId = execStatusBean.taskId.split("\\.");
                    // An id shaped as built in addCommentStep1 splits into four parts: prefix,
                    // snsid, original account and random suffix.
                    if (taskId.length < 4) return;
                    SnsBean snsBean = momentsMap.get(taskId[1] + "." + taskId[2]);
                    if (snsBean == null) return;
                    if (execStatusBean.taskType != 1) {
                        removeComment(snsBean, execStatusBean.taskId);
                        searchViewHolderAndRefresh(snsBean);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Looks in comments first, then likes, and removes the first bean whose id matches.
         * Leaving the loop right after remove keeps the for-each from touching the changed list,
         * which would throw ConcurrentModificationException.
         */
        private void removeComment(SnsBean snsBean, String msgId) {
            ArrayList<SnsCommentBean> ad_comment_exchange = snsBean.getAd_comment_exchange();
            for (SnsCommentBean snsCommentBean : ad_comment_exchange) {
                if (TextUtils.equals(snsCommentBean.id, msgId)) {
                    snsBean.getAd_comment_exchange().remove(snsCommentBean);
                    return;
                }
            }
            ArrayList<SnsCommentBean> ad_like_exchange = snsBean.getAd_like_exchange();
            for (SnsCommentBean snsCommentBean : ad_like_exchange) {
                if (TextUtils.equals(snsCommentBean.id, msgId)) {
                    snsBean.getAd_like_exchange().remove(snsCommentBean);
                    break;
                }
            }
        }
    }

    /**
     * Unregisters the receiver registered in initConfig. Call it once, when the host is destroyed;
     * unregistering a receiver that is already unregistered throws IllegalArgumentException.
     */
    public void onDestroy() {
        if (snsCommentStatusReceiver != null) {
            context.unregisterReceiver(snsCommentStatusReceiver);
        }
    }

    public void setSingleMoments(boolean singleMoments) {
        this.singleMoments = singleMoments;
    }

    /**
     * Shows the likes and comments block for a post. An empty post hides the block and resets the
     * like button, which a recycled row may still show as used. Otherwise the divider appears only
     * when both likes and comments are visible.
     */
    private void setCommentData(MBaseAdapter.ViewHolder viewHolder, SnsBean snsBean) {
        ArrayList<SnsCommentBean> ad_comment_exchange = snsBean.getAd_comment_exchange();
        ArrayList<SnsCommentBean> ad_like_exchange = snsBean.getAd_like_exchange();
        if ((ad_comment_exchange == null || ad_comment_exchange.size() <= 0) &&
                (ad_like_exchange == null || ad_like_exchange.size() <= 0)) {
            viewHolder.lin_comment.setVisibility(View.GONE);
            viewHolder.tv_like_bt.setClickable(true);
            viewHolder.tv_like_bt.setTextColor(colorBlue);
            viewHolder.tv_like_bt.setText("赞");
        } else {
            boolean like = setLike(viewHolder, snsBean);
            // Both run even when likes are absent, because each one also removes filtered entries
            // from its list.
            boolean comment = setComment(viewHolder, snsBean);
            if (!like && !comment) {
                viewHolder.lin_comment.setVisibility(View.GONE);
            } else {
                if (like && comment) {
                    viewHolder.divider_comment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.divider_comment.setVisibility(View.GONE);
                }
                viewHolder.lin_comment.setVisibility(View.VISIBLE);
                if (like) {
                    viewHolder.lin_like.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lin_like.setVisibility(View.GONE);
                }
                if (comment) {
                    viewHolder.lv_comment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lv_comment.setVisibility(View.GONE);
                }
            }
        }
    }

    public String getCurrentContact() {
        return currentContact;
    }

    /**
     * Read by filterAnotherComment and whoIs at each bind or tap, so a change shows once rows are
     * bound again.
     */
    public void setCurrentContact(String currentContact) {
        this.currentContact = currentContact;
    }

    public boolean isShowDevice() {
        return showDevice;
    }

    public void setShowDevice(boolean showDevice) {
        this.showDevice = showDevice;
    }

    public int getLimitDay() {
        return limitDay;
    }

    /**
     * Read at each tap by checkLimitDay, so a change applies to the next interaction.
     */
    public void setLimitDay(int limitDay) {
        this.limitDay = limitDay;
    }

    public void setFilterAnotherComment(boolean filterAnotherComment) {
        this.filterAnotherComment = filterAnotherComment;
    }

    public void setCanReplyAnother(boolean canReplyAnother) {
        this.canReplyAnother = canReplyAnother;
    }

    public boolean isCanReplySns() {
        return canReplySns;
    }

    public void setCanReplySns(boolean canReplySns) {
        this.canReplySns = canReplySns;
    }

    public boolean isCanReplyContact() {
        return canReplyContact;
    }

    public void setCanReplyContact(boolean canReplyContact) {
        this.canReplyContact = canReplyContact;
    }

    /**
     * getData must end in loadFinished or loadFailure with the same loadType. isSend(true) is
     * reported before a like or comment task goes out, and isSend(false) when its callback
     * returns.
     */
    public interface HandleListener {
        void getData(int page, int loadType);

        void isSend(boolean isSend);
    }

    public void setHandleListener(HandleListener handleListener) {
        this.handleListener = handleListener;
    }
}
