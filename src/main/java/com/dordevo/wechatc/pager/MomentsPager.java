/*
 * Shows a paged, pull-to-refresh feed of moments posts and lets the user like, comment on and
 * reply to them. The host supplies a DataService, an EditLayout and a HandleListener.
 * loadMomentsData asks the listener for a page, and the host answers with loadFinished or
 * loadFailure. Those parse and enrich the JSON on the calling thread, then swap momentsList and
 * momentsMap in on the UI thread. Likes and comments go through readyToSend and addCommentStep1 to
 * step 3. A broadcast receiver registered in the constructor removes entries whose task reports a
 * failing status, and onDestroy must unregister it.
 */
package com.dordevo.wechatc.pager;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.BaseActivity;
import com.dordevo.wechatc.activity.ImageActivity2;
import com.dordevo.wechatc.adapter.MomentsPicAdapter;
import com.dordevo.wechatc.bean.ReadyCommentBean;
import com.dordevo.wechatc.bean.SnsBean;
import com.dordevo.wechatc.bean.SnsCommentBean;
import com.dordevo.wechatc.bean.SnsContentBean;
import com.dordevo.wechatc.bean.SnsListBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.service.DataService;
import com.dordevo.wechatc.utils.BitmapManager;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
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

/**
 * 朋友圈
 */
public class MomentsPager implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page of the last successful load. A refresh resets it to 1 and each successful load-more
     * increments it. loadMomentsData(1) always asks for page + 1, so a failed load-more retries
     * the same page.
     */
    private int page = 1;//页数
    private BaseActivity context;
    private final View view;

    /**
     * 上线数据
     */
    private ArrayList<SnsBean> momentsList = new ArrayList<>();
    /**
     * Maps "snsid.original_nober" to the same SnsBean objects held in momentsList. addCommentStep1
     * and the status receiver use it to find a post without knowing its list position.
     */
    private HashMap<String, SnsBean> momentsMap = new HashMap<>();
    private PullUpRefreshListView lv_pager;
    private int colorBlue;//蓝色
    private int colorGray;//灰色
    private DisplayMetrics displayMetrics;
    /**
     * whoIs and filterAnotherComment compare commenters against this id, so it must be set before
     * replies are classified or filtered.
     */
    private String currentContact;//当前联系人的id
    private boolean showDevice = false;//是否显示发布设备
    /**
     * checkLimitDay multiplies this by ONE_DAY seconds. With 30 days the cutoff is 30 * 86400 =
     * 2,592,000 seconds before now.
     */
    private int limitDay = 30;//只能互动最近一个月的朋友圈
    private int ONE_DAY = 24 * 60 * 60;
    /**
     * When true, setLike and setComment remove every entry that filterAnotherComment flags from
     * the post's own lists. The removal is permanent for that bean, not just hidden in the view.
     */
    private boolean filterAnotherComment;//仅能回复自己与朋友圈或者联系人的评论
    private boolean canReplyAnother;//是否能回复其他人
    /**
     * Also decides, when a row holder is created, whether the like/comment bar is shown and wired
     * at all. Changing it later does not affect holders that already exist.
     */
    private boolean canReplySns = false;//是否能回复朋友圈的人
    private boolean canReplyContact = false;//是否能回复联系人
    private DataService bindService;
    private SnsCommentStatusReceiver snsCommentStatusReceiver;
    /**
     * Both flags are true when there is no mine bean or its status string lacks the given code.
     * handleData then passes post text, comment text or names through ObjectsUtils.matchPhoneNum.
     */
    private boolean chatRecordPhonePer;//聊天记录打码权限
    private boolean displayNamePhonePer;//显示昵称打码权限
    private float density;//屏幕密度
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditLayout editLayout;
    /**
     * Adapter position of the post last tapped for commenting. jumpToNeededPosition scrolls
     * relative to it.
     */
    private int lastClickPosition;//最后点击的位置
    /**
     * During a refresh this overlay gets a touch listener that consumes every event. loadFinished
     * or loadFailure clears it with a null listener.
     */
    private View v_cover;
    /**
     * Two separate span objects are kept because setting the same span object twice on one
     * Spannable moves it rather than adding a second range. matchColor2 needs two coloured ranges.
     */
    private ForegroundColorSpan span;
    private ForegroundColorSpan span1;
    /**
     * Size of momentsList after the previous load. For example, with 20 posts before a load-more
     * and 35 after, loadCompleted is told 35 - 20 = 15 new items.
     */
    private int oldMomentsCount;//刷新刚更多默认的数据个数
    /**
     * Every MBaseAdapter holder created since the last refresh. searchViewHolderAndRefresh scans
     * it to redraw a post's comments, and a refresh replaces it with a new list.
     */
    private ArrayList<MBaseAdapter.ViewHolder> viewHolderList = new ArrayList<>();
    /**
     * Unsent editor text, keyed by the MD5 of currentReadyBean's JSON. Reopening the editor for
     * the same target restores the draft, and a successful send removes it.
     */
    private HashMap<String, String> readySendContent = new HashMap<>();//存放暂未发送的评论
    private String QUAN_WEN = "全文";
    private String SHOU_QI = "收起";
    private final String SELF = "我";

    /**
     * The target of the pending like or comment. readyToSend sets it, and addCommentStep1,
     * addCommentStep2 and saveReadyContent read it, so it must be set before any of those run.
     */
    private ReadyCommentBean currentReadyBean;

    /**
     * When true, load-more finishes immediately with no new items and no request is made.
     */
    private boolean singleMoments;
    private final int MAX_LINE = 6;
    /**
     * Prefix of generated comment ids. The receiver splits ids on '.', needs at least four parts
     * and uses parts 1 and 2 as the momentsMap key.
     */
    private final String SNS_TASK_ID = "sns.";
    private Random random = new Random();

    /**
     * Without a listener loadMomentsData does nothing and sends do not report their busy state.
     */
    private HandleListener handleListener;

    /**
     * Inflates the layout, finds the views and registers the status receiver. The list stays
     * hidden until a refresh that returns data calls initData.
     */
    public MomentsPager(BaseActivity context) {
        this.context = context;
        view = View.inflate(context, R.layout.moments_pager, null);
        init();
        initConfig();
    }

    private void init() {
        colorBlue = context.getResources().getColor(R.color.colorAccent);
        colorGray = context.getResources().getColor(R.color.colorText2);
        displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        span = new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent));
        span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_pager);
        lv_pager = (PullUpRefreshListView) view.findViewById(R.id.lv_pager);
        v_cover = view.findViewById(R.id.v_cover);
    }

    /**
     * The receiver is registered on the activity here and must be released through onDestroy.
     */
    private void initConfig() {
        //注册监听器
        snsCommentStatusReceiver = new SnsCommentStatusReceiver();
        IntentFilter intentFilter = new IntentFilter("action.SNS_COMMENT_STATUS");
        context.registerReceiver(snsCommentStatusReceiver, intentFilter);
        lv_pager.setVisibility(View.GONE);
        ObjectsUtils.initSwipeRefreshLayout(swipeRefreshLayout, context.getResources(), this);
    }

    /**
     * Needs bindService to be set already. Each call installs a new MBaseAdapter, so rows are
     * rebuilt from the current momentsList.
     */
    private void initData() {
        chatRecordPhonePer = bindService.getMineBean() == null || !bindService.getMineBean().status.contains("79");
        displayNamePhonePer = bindService.getMineBean() == null || !bindService.getMineBean().status.contains("114");
        lv_pager.setVisibility(View.VISIBLE);
        lv_pager.setAdapter(new MBaseAdapter());
        //上提加载监听器
        lv_pager.setOnLoadMoreListener(new PullUpRefreshListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // In single-contact mode paging is disabled: the list is told the load completed
                // with zero new items.
                if (singleMoments) {
                    lv_pager.loadCompleted(true, 0);
                    return;
                }
                loadMomentsData(1);
            }
        });
    }

    /**
     * Blocks touches on the list first, so the user cannot interact with rows while momentsList is
     * being replaced, then requests page 1.
     */
    @Override
    public void onRefresh() {
        //于此阻塞滑动事件
        v_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        loadMomentsData(0);
    }//刷新监听器

    public void setEditView(EditLayout editLayout) {
        this.editLayout = editLayout;
    }//设置评论控件

    public void setBindService(DataService bindService) {
        this.bindService = bindService;
    }//设置服务

    /**
     * loadType 0 means refresh: it shows the spinner and requests page 1. Any other value requests
     * the next page. page itself only changes in loadFinished.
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
    }//加载数据

    /**
     * May be called from any thread; the UI work is posted to the UI thread. A refresh failure
     * shows a toast, stops the spinner and removes the touch cover. A load-more failure is
     * reported to the list.
     */
    public void loadFailure(final int loadType) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadType == 0) {
                    context.showToast("获取数据失败");
                    swipeRefreshLayout.setRefreshing(false);
                    v_cover.setOnTouchListener(null);
                } else {
                    lv_pager.loadCompleted(false, 0);
                }
            }
        });
    }//加载失败

    /**
     * Parsing and handleData run on the caller's thread against copies: empty ones for a refresh,
     * copies of the current data for a load-more. The adapter's live lists are replaced only on
     * the UI thread. A false succeed flag or any exception leaves the current data untouched.
     */
    public void loadFinished(final int loadType, String json) {

        final ArrayList<SnsBean> tempMomentsList;
        final HashMap<String, SnsBean> tempMomentsMap;
        if (loadType == 0) {
            tempMomentsList = new ArrayList<>();
            tempMomentsMap = new HashMap<>();
        } else {
            tempMomentsList = new ArrayList<>(momentsList);
            tempMomentsMap = new HashMap<>(momentsMap);
        }
        try {
            SnsListBean snsListBean = Utils.gson.fromJson(json, SnsListBean.class);
            if (!snsListBean.succeed) {
                loadFailure(loadType);
                return;
            }
            handleData(snsListBean, tempMomentsMap);
            tempMomentsList.addAll(snsListBean.values);
        } catch (Exception exception) {
            loadFailure(loadType);
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                momentsList = tempMomentsList;
                momentsMap = tempMomentsMap;
                //刷新操作
                if (loadType == 0) {
                    page = 1;
                    oldMomentsCount = 0;
                    viewHolderList = new ArrayList<>();
                    // An empty first refresh leaves the list hidden. Once an adapter exists, every
                    // refresh reinstalls one, even with no data, so old rows disappear.
                    if (momentsList.size() > 0 || lv_pager.getAdapter() != null) {
                        initData();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    v_cover.setOnTouchListener(null);
                }//加载更多操作
                else {
                    page++;
                    lv_pager.loadCompleted(true, momentsList.size() - oldMomentsCount);
                }
                // Runs for both branches, so after a refresh the value reset to 0 above is
                // overwritten with the new size.
                oldMomentsCount = momentsList.size();
            }
        });
    }//加载完毕

    /**
     * Prepares each post in place. It parses the content JSON into the exchange object and splits
     * the server comment array into likes (type 1) and comments. It appends entries stored locally
     * by the service, applies masking, then indexes the post. Each try block swallows its own
     * failure, so a bad field leaves that part empty but the post is still indexed and listed.
     */
    private void handleData(SnsListBean snsListBean, HashMap<String, SnsBean> tempMomentsMap) {
        chatRecordPhonePer = bindService.getMineBean() == null || !bindService.getMineBean().status.contains("79");
        displayNamePhonePer = bindService.getMineBean() == null || !bindService.getMineBean().status.contains("114");
        for (SnsBean snsBean : snsListBean.values) {
            try {
                snsBean.setAd_client_content_exchange(Utils.gson.fromJson(snsBean.getAd_client_content(), SnsContentBean.class));
                snsBean.setAd_client_content(null);
            } catch (Exception ignored) {
            }
            try {
                JsonArray jsonArray = Utils.parser.parse(snsBean.getAd_comment()).getAsJsonArray();
                for (JsonElement jsonElement : jsonArray) {
                    SnsCommentBean snsCommentBean = Utils.gson.fromJson(jsonElement, SnsCommentBean.class);
                    if (snsCommentBean.type == 1) {
                        snsBean.getAd_like_exchange().add(snsCommentBean);
                    } else {
                        snsBean.getAd_comment_exchange().add(snsCommentBean);
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                // Merges the entries addCommentStep3 stored through the service, so the user's own
                // likes and comments reappear after a reload. If this block throws, the masking
                // below is skipped for this post.
                List<SnsCommentBean> snsCommentBeans = bindService.getSnsCommentBean(snsBean.getAd_snsid(), snsBean.getAd_original_nober());
                for (SnsCommentBean snsCommentBean : snsCommentBeans) {
                    if (snsCommentBean.type == 1) {
                        snsBean.getAd_like_exchange().add(snsCommentBean);
                    } else {
                        snsBean.getAd_comment_exchange().add(snsCommentBean);
                    }
                }
                if (chatRecordPhonePer) {
                    if (snsBean.getAd_client_content_exchange() != null) {
                        snsBean.getAd_client_content_exchange().content = ObjectsUtils.matchPhoneNum(snsBean.getAd_client_content_exchange().content);
                    }
                    for (SnsCommentBean snsCommentBean : snsBean.getAd_comment_exchange()) {
                        snsCommentBean.content = ObjectsUtils.matchPhoneNum(snsCommentBean.content);
                    }
                }
                if (displayNamePhonePer) {
                    snsBean.setAd_friend_name(ObjectsUtils.matchPhoneNum(snsBean.getAd_friend_name()));
                    snsBean.setAd_relation_remark(ObjectsUtils.matchPhoneNum(snsBean.getAd_relation_remark()));
                    for (SnsCommentBean snsCommentBean : snsBean.getAd_comment_exchange()) {
                        snsCommentBean.nickname = ObjectsUtils.matchPhoneNum(snsCommentBean.nickname);
                        snsCommentBean.replyNickname = ObjectsUtils.matchPhoneNum(snsCommentBean.replyNickname);
                    }
                }
                snsBean.setAd_comment(null);
            } catch (Exception ignored) {
            }
            // Same "snsid.original_nober" key format used by addCommentStep1,
            // searchViewHolderAndRefresh and the status receiver.
            tempMomentsMap.put(snsBean.getAd_snsid() + "." + snsBean.getAd_original_nober(), snsBean);
        }
    }//数据处理

    private void copyText(CharSequence text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        context.showToast("文本已复制");
    }

    public View getView() {
        return view;
    }

    /**
     * The offset is screen height minus the list's top minus the editor height, so the clicked
     * post ends at the editor's top edge. For example, 1920 - 200 - 400 = 1320 px for the
     * following item. It does nothing when the clicked post is the last one.
     */
    private void jumpToNeededPosition(int editLayoutHeight) {
        int[] location = new int[2];
        lv_pager.getLocationInWindow(location);
        if (momentsList.size() - 1 > lastClickPosition) {
            lv_pager.setSelectionFromTop(lastClickPosition + 1, displayMetrics.heightPixels - location[1] - editLayoutHeight);
        }
    }//评论框弹出跳转到指定位置

    /**
     * clickLocation is the distance from the post's top to the bottom of the tapped comment row,
     * so that row's bottom lands on the editor. For example, 1920 - 200 - 400 - 300 = 1020 px from
     * the list's top.
     */
    private void jumpToNeededPosition(int editLayoutHeight, float clickLocation) {
        int[] location = new int[2];
        lv_pager.getLocationInWindow(location);
        Utils.LogE("jump", displayMetrics.heightPixels + "  " + location[1] + "  " + editLayoutHeight + "  " + clickLocation);
        if (momentsList.size() > lastClickPosition) {
            lv_pager.setSelectionFromTop(lastClickPosition, (int) (displayMetrics.heightPixels - location[1] - editLayoutHeight - clickLocation));
        }
    }//评论框弹出跳转到指定位置

    /**
     * Creation times are in seconds. With limitDay 30 and now at 1,700,000,000 s, posts created
     * before 1,697,408,000 s are rejected with a toast.
     */
    private boolean checkLimitDay(SnsBean snsBean) {
        if (snsBean.getAd_createtime() < System.currentTimeMillis() / 1000 - limitDay * ONE_DAY) {
            context.showToast("只能互动" + limitDay + "天内的朋友圈");
            return false;
        }
        return true;
    }

    /**
     * type 1 (like) goes straight to addCommentStep1 with no text. Any other type only prepares
     * the editor: it restores the saved draft for this target and sets a hint naming the reply
     * target, if there is one. Types 2 and 3 differ only in the reply fields passed in.
     */
    private void readyToSend(int type, String senderId, String originalWeChatId, String snsId, String replyOriginalWeChatId, String replyNickname) {
        currentReadyBean = ReadyCommentBean.newInstance();
        currentReadyBean.originalWeChatId = originalWeChatId;
        currentReadyBean.snsId = snsId;
        currentReadyBean.replyOriginalWeChatId = replyOriginalWeChatId;
        currentReadyBean.replyNickname = replyNickname;
        currentReadyBean.senderId = senderId;
        Utils.LogE("step1", Utils.gson.toJson(currentReadyBean));
        if (type == 1) {
            addCommentStep1(1, null);
        } else {
            // This key must be computed the same way as in saveReadyContent and addCommentStep2,
            // or drafts are not found or not cleared.
            String key = Utils.getPassWordMD5(Utils.gson.toJson(currentReadyBean));
            String editTextContent = readySendContent.containsKey(key) ? readySendContent.get(key) : "";
            editLayout.setEditViewText(editTextContent);
            if (TextUtils.isEmpty(currentReadyBean.replyNickname)) {
                editLayout.setEditViewHint("");
            } else {
                editLayout.setEditViewHint("回复" + currentReadyBean.replyNickname + ":");
            }
        }
    }//准备发送内容

    /**
     * Called by readyToSend for likes and by the host when text is submitted (type 2). It looks up
     * the post through currentReadyBean. The id gets an 8-digit random suffix between 10000000 and
     * 99999999, e.g. "sns.123.abc.48213377", which the status receiver parses later.
     */
    public void addCommentStep1(int type, final String content) {
        if (handleListener != null) {
            handleListener.isSend(true);
        }
        // The text is stored as a draft before sending, so it survives if the send fails. For a
        // like the stored value is null.
        saveReadyContent(content);
        final SnsBean snsBean = momentsMap.get(currentReadyBean.snsId + "." + currentReadyBean.originalWeChatId);

        final SnsCommentBean snsCommentBean = SnsCommentBean.newInstance(currentReadyBean.senderId, currentContact, snsBean.getAd_original_nober());
        snsCommentBean.originalWechatId = currentReadyBean.originalWeChatId;
        snsCommentBean.nickname = SELF;
        snsCommentBean.type = type;
        snsCommentBean.id = SNS_TASK_ID + snsBean.getAd_snsid() + "." + snsBean.getAd_original_nober() + "." + (random.nextInt(90000000) + 10000000);
        // Only type 2 carries reply fields and text. A like bean leaves them unset, which
        // addCommentStep2 relies on to choose the task form.
        if (type == 2) {
            snsCommentBean.replyOriginalWechatId = currentReadyBean.replyOriginalWeChatId;
            snsCommentBean.replyNickname = currentReadyBean.replyNickname;
            snsCommentBean.content = content;
        }
        Utils.LogE("step2", Utils.gson.toJson(snsCommentBean));

        addCommentStep2(snsBean, snsCommentBean);
    }//准备评论环节 --》 步骤1  type --> 1 点赞, 2 评论

    /**
     * Chooses the task form: a like, a comment addressed to the post's friend_wenober, or a reply
     * addressed to the reply target with its own task code. On success it clears the draft and
     * runs step 3. On error it shows a toast, keeps the draft and adds nothing.
     */
    private void addCommentStep2(final SnsBean snsBean, final SnsCommentBean snsCommentBean) {
        // Captured now because readyToSend may replace currentReadyBean before the callback runs.
        final String sentKey = Utils.getPassWordMD5(Utils.gson.toJson(currentReadyBean));
        RongIMClient.SendMessageCallback sendMessageCallback = new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {
                if (handleListener != null) {
                    handleListener.isSend(false);
                }
                readySendContent.remove(sentKey);
                addCommentStep3(snsBean, snsCommentBean);
            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                if (handleListener != null) {
                    handleListener.isSend(false);
                }
                context.showToast("朋友圈互动失败");
            }
        };
        if (snsCommentBean.type == 1) {
            ObjectsUtils.generateTask(currentReadyBean.originalWeChatId, "", 30, snsCommentBean.id, null, 0, null, null, snsBean.getAd_friend_wenober(), currentReadyBean.snsId, sendMessageCallback);
        } else {
            if (TextUtils.isEmpty(snsCommentBean.replyOriginalWechatId)) {
                ObjectsUtils.generateTask(currentReadyBean.originalWeChatId, "", 30, snsCommentBean.id, null, 0, snsCommentBean.content, null, snsBean.getAd_friend_wenober(), currentReadyBean.snsId, sendMessageCallback);
            } else {
                ObjectsUtils.generateTask(currentReadyBean.originalWeChatId, "", 23, snsCommentBean.id, null, 0, snsCommentBean.content, null, snsCommentBean.replyOriginalWechatId, currentReadyBean.snsId, sendMessageCallback);
            }
        }
    }//准备评论环节 --》 步骤2

    /**
     * Adds the entry to the in-memory post and stores it through the service, so handleData merges
     * it on later loads. It then redraws any row showing the post. A later failing status
     * broadcast removes it again.
     */
    private void addCommentStep3(SnsBean snsBean, SnsCommentBean snsCommentBean) {
        if (snsCommentBean.type == 1) {
            snsBean.getAd_like_exchange().add(snsCommentBean);
        } else {
            snsBean.getAd_comment_exchange().add(snsCommentBean);
        }
        bindService.addSnsCommentBean(snsCommentBean);
        searchViewHolderAndRefresh(snsBean);
    }//准备评论环节 --》 步骤3

    /**
     * Matches holders by the post key they were last bound to, so recycled holders showing other
     * posts are left alone. Clearing the cached comment height forces
     * setListViewHeightBasedOnChildren to measure again.
     */
    private void searchViewHolderAndRefresh(SnsBean snsBean) {
        for (MBaseAdapter.ViewHolder viewHolder : viewHolderList) {
            if (TextUtils.equals(viewHolder.getSnsId(), snsBean.getAd_snsid() + "." + snsBean.getAd_original_nober())) {
                snsBean.setComment_height(0);
                setCommentData(viewHolder, snsBean);
            }
        }
    }//寻找HOLD并刷新

    /**
     * Public so the host can keep the draft when the editor closes without sending.
     */
    public void saveReadyContent(String content) {
        readySendContent.put(Utils.getPassWordMD5(Utils.gson.toJson(currentReadyBean)), content);
    }//保存暂未发送的控件内容

    public void onDestroy() {
        if (snsCommentStatusReceiver != null) {
            context.unregisterReceiver(snsCommentStatusReceiver);
        }
    }//销毁

    public void setSingleMoments(boolean singleMoments) {
        this.singleMoments = singleMoments;
    }//设置单联系人消息

    /**
     * Handles a tap on a comment row; the comment list's tag is its post's holder. whoIs 0 makes a
     * plain comment if canReplySns. whoIs 1 makes a reply if canReplyContact, otherwise a plain
     * comment only for comments by friend_wenober. whoIs 2 makes a reply if canReplyAnother. It
     * then opens the editor and scrolls.
     */
    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            MBaseAdapter.ViewHolder vh = (MBaseAdapter.ViewHolder) adapterView.getTag();
            lastClickPosition = vh.getPosition();
            SnsBean snsBean = momentsList.get(lastClickPosition);
            if (!checkLimitDay(snsBean)) {
                return;
            }
            // Index i is valid here because CommentBaseAdapter shows this same list instance.
            SnsCommentBean snsCommentBean = snsBean.getAd_comment_exchange().get(i);
            String snsId = snsBean.getAd_snsid();
            switch (whoIs(snsBean, snsCommentBean)) {
                case 0:
                    if (!canReplySns) {
                        context.showToast("不能回复朋友圈或自己");
                        return;
                    }
                    readyToSend(2, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, null, null);
                    break;
                case 1:
                    if (!canReplyContact) {
                        if (TextUtils.equals(snsBean.getAd_friend_wenober(), snsCommentBean.originalWechatId)) {
                            readyToSend(2, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, null, null);
                        } else {
                            context.showToast("不能回复联系人");
                            return;
                        }
                    } else {
                        readyToSend(3, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, snsCommentBean.originalWechatId, snsCommentBean.nickname);
                    }
                    break;
                case 2:
                    if (!canReplyAnother) {
                        context.showToast("不能回复其他人");
                        return;
                    }
                    readyToSend(3, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, snsCommentBean.originalWechatId, snsCommentBean.nickname);
                    break;
            }
            int editLayoutHeight = editLayout.showIfHind();
            // A result of -1 from showIfHind stops here without scrolling.
            if (editLayoutHeight == -1) {
                return;
            }
            int[] listViewLocation = new int[2];
            int[] position = new int[2];
            vh.view.getLocationInWindow(listViewLocation);
            view.getLocationInWindow(position);
            // Tapped row's bottom measured from the post's top. For example, a post top at 300,
            // row top at 500 and row height 60 give 260.
            int relativeY = position[1] - listViewLocation[1] + view.getHeight();
            jumpToNeededPosition(editLayoutHeight, relativeY);
        }
    }

    /**
     * A long press copies the comment text and consumes the event, so no tap follows.
     */
    private class MOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            MBaseAdapter.ViewHolder vh = (MBaseAdapter.ViewHolder) adapterView.getTag();
            lastClickPosition = vh.getPosition();
            SnsCommentBean snsCommentBean = momentsList.get(lastClickPosition).getAd_comment_exchange().get(i);
            copyText(snsCommentBean.content);
            return true;
        }
    }

    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    }

    /**
     * Feed adapter that maps ad_type to a view type. Type 1 becomes 0 (picture), 2 becomes 1
     * (text), 3 becomes 2 (link), 4 becomes 3 (music), 15 becomes 4 (video), and anything else
     * becomes 5, which is drawn as text.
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
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires this to exceed the largest value getItemViewType returns, which is
            // 5.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            int type = momentsList.get(position).getAd_type();
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 4:
                    return type - 1;
                case 15:
                    return 4;
                default:
                    return 5;
            }
        }

        /**
         * A new row gets a type-specific holder, its listeners and its tags; binding then runs on
         * every call. Any exception while binding is logged and the row is returned only partly
         * filled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(position);
            if (convertView == null) {
                ViewHolder holder;
                switch (type) {
                    case 1:
                        holder = new TextViewHolder();
                        convertView = holder.view;
                        convertView.setTag(holder);
                        break;
                    case 2:
                        holder = new LinkViewHolder();
                        ((LinkViewHolder) holder).lin_item_link.setOnClickListener(mOnClickListener);
                        convertView = holder.view;
                        convertView.setTag(holder);
                        break;
                    case 3:
                        holder = new MusicViewHolder();
                        ((MusicViewHolder) holder).lin_item_music.setOnClickListener(mOnClickListener);
                        convertView = holder.view;
                        convertView.setTag(holder);
                        break;
                    case 4:
                        holder = new VideoViewHolder();
                        convertView = holder.view;
                        ((VideoViewHolder) holder).iv_item_video.setOnClickListener(mOnClickListener);
                        convertView.setTag(holder);
                        break;
                    case 0:
                        holder = new PictureViewHolder();
                        convertView = holder.view;
                        convertView.setTag(holder);
                        break;
                    default:
                        holder = new TextViewHolder();
                        convertView = holder.view;
                        convertView.setTag(holder);
                        break;
                }
                // Only newly created holders are registered, so the list grows with the number of
                // row views, not with scrolling.
                viewHolderList.add(holder);
                if (!canReplySns) {
                    holder.lin_like_and_comment.setVisibility(View.GONE);
                } else {
                    holder.tv_like_bt.setOnClickListener(mOnClickListener);
                    holder.tv_comment_bt.setOnClickListener(mOnClickListener);
                    holder.tv_like_bt.setTag(holder);
                    holder.tv_comment_bt.setTag(holder);
                }
                holder.lv_comment.setOnItemClickListener(mOnItemClickListener);
                holder.lv_comment.setOnItemLongClickListener(mOnItemLongClickListener);
                holder.tv_item_content.setOnLongClickListener(mOnLongClickListener);
                holder.iv_icon.setOnClickListener(mOnClickListener);
                holder.tv_name.setOnClickListener(mOnClickListener);
                holder.tv_item_all.setOnClickListener(mOnClickListener);
                // Holder tags let click listeners read the row's current position, which is
                // updated on every bind.
                holder.tv_name.setTag(holder);
                holder.tv_item_content.setTag(holder);
                holder.tv_item_all.setTag(holder);
                holder.lv_comment.setTag(holder);
            }

            try {
                SnsBean snsBean = momentsList.get(position);
                ViewHolder vh = (ViewHolder) convertView.getTag();
                // The avatar carries an Integer position, while the name, content and expand views
                // carry the holder.
                vh.iv_icon.setTag(position);
                vh.setPosition(position);
                vh.setSnsId(snsBean.getAd_snsid() + "." + snsBean.getAd_original_nober());
                if (showDevice) {
                    vh.tv_device.setText(snsBean.getAd_wechat_nick());
                }
                if (TextUtils.isEmpty(snsBean.getAd_relation_remark())) {
                    vh.tv_name.setText(snsBean.getAd_friend_name());
                } else {
                    vh.tv_name.setText(snsBean.getAd_relation_remark());
                }
                vh.tv_time.setText(Utils.timeParse(((long) snsBean.getAd_createtime()) * 1000));

                setContent(vh, snsBean);
                // The name returned by setRoundBitmap is stored on the bean and passed back on
                // later binds.
                snsBean.setFileName(BitmapManager.setRoundBitmap(context, snsBean.getAd_friend_photo(), snsBean.getFileName(), vh.iv_icon));

                setCommentData(vh, snsBean);

                // Extra binding for the rich types. Link, music and video views get Integer
                // position tags that MOnClickListener casts back.
                switch (type) {
                    case 2:
                        LinkViewHolder linkViewHolder = (LinkViewHolder) vh;
                        linkViewHolder.iv_item_icon.setTag(position);
                        linkViewHolder.lin_item_link.setTag(position);
                        ArrayList<String> urls = snsBean.getAd_client_content_exchange().imgUrl;
                        linkViewHolder.tv_item_desc.setText(snsBean.getAd_client_content_exchange().title);
                        if (urls != null && urls.size() > 0) {
                            BitmapManager.setBitmap(context, Utils.QINIU + urls.get(0), null, linkViewHolder.iv_item_icon);
                        }
                        break;
                    case 3:
                        MusicViewHolder musicViewHolder = (MusicViewHolder) vh;
                        musicViewHolder.iv_item_icon.setTag(position);
                        musicViewHolder.lin_item_music.setTag(position);
                        ArrayList<String> url = snsBean.getAd_client_content_exchange().imgUrl;
                        musicViewHolder.tv_item_author.setText(snsBean.getAd_client_content_exchange().author);
                        musicViewHolder.tv_item_desc.setText(snsBean.getAd_client_content_exchange().title);
                        if (url != null && url.size() > 0) {
                            BitmapManager.setBitmap(context, Utils.QINIU + url.get(0), null, musicViewHolder.iv_item_icon);
                        }
                        break;
                    case 4:
                        VideoViewHolder videoViewHolder = (VideoViewHolder) vh;
                        videoViewHolder.iv_item_video.setTag(position);
                        ArrayList<String> itemUrl = snsBean.getAd_client_content_exchange().imgUrl;
                        if (itemUrl != null && itemUrl.size() > 0) {
                            BitmapManager.setBitmap(context, Utils.QINIU + itemUrl.get(0), null, videoViewHolder.iv_item_video);
                        }
                        break;
                    case 0:
                        PictureViewHolder momentsRecordingViewHolder = (PictureViewHolder) vh;
                        ArrayList<String> imgUrls = snsBean.getAd_client_content_exchange().imgUrl;
                        if (imgUrls != null && imgUrls.size() > 0) {
                            momentsRecordingViewHolder.gv_item_pic.setVisibility(View.VISIBLE);
                            MomentsPicAdapter adapter;
                            // The grid's adapter is cached in its tag and its click listener is
                            // reused, so a recycled holder only gets new URLs.
                            Object tag = momentsRecordingViewHolder.gv_item_pic.getTag();
                            if (tag != null) {
                                adapter = (MomentsPicAdapter) tag;
                            } else {
                                adapter = new MomentsPicAdapter(context, 1);
                                momentsRecordingViewHolder.gv_item_pic.setAdapter(adapter);
                                momentsRecordingViewHolder.gv_item_pic.setTag(adapter);
                            }
                            MomentsPicClickListener momentsPicClickListener = (MomentsPicClickListener) momentsRecordingViewHolder.gv_item_pic.getOnItemClickListener();
                            if (momentsPicClickListener == null) {
                                momentsPicClickListener = new MomentsPicClickListener();
                                momentsRecordingViewHolder.gv_item_pic.setOnItemClickListener(momentsPicClickListener);
                            }
                            momentsPicClickListener.setUrls(imgUrls);
                            GridView gridView = momentsRecordingViewHolder.gv_item_pic;
                            // Sizing in dp: 1 image gives 1 column 60 wide, 2 images give 2
                            // columns 123 wide, more give 3 columns 186 wide. Height is 60 for up
                            // to 3 images, 123 for up to 6, else 186. For example, 5 images at
                            // density 2 give 372 × 246 px.
                            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
                            layoutParams.width = (int) (186 * density);
                            gridView.setNumColumns(3);
                            if (imgUrls.size() <= 3) {
                                layoutParams.height = (int) (60 * density);
                                if (imgUrls.size() == 1) {
                                    gridView.setNumColumns(1);
                                    layoutParams.width = (int) (density * 60);
                                } else if (imgUrls.size() == 2) {
                                    gridView.setNumColumns(2);
                                    layoutParams.width = (int) (density * 123);
                                }
                            } else if (imgUrls.size() <= 6) {
                                layoutParams.height = (int) (123 * density);
                            } else {
                                layoutParams.height = (int) (186 * density);
                            }
                            gridView.requestLayout();
                            adapter.setData(imgUrls);
                        } else {
                            momentsRecordingViewHolder.gv_item_pic.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                //数据错误
                Utils.LogE("moments", "朋友圈数据错误");
            }
            return convertView;
        }

        /**
         * The line count is checked in a posted runnable because getLineCount needs a laid-out
         * view. The expanded state lives on the SnsBean, so it survives row recycling. Text of
         * MAX_LINE or more lines is clamped and gets the expand label.
         */
        private void setContent(final ViewHolder viewHolder, final SnsBean snsBean) {
            final TextView textView = viewHolder.tv_item_content;
            SpannableStringBuilder stringBuilder = EmoticonUtils.replaceEmoticon(context.getResources(), snsBean.getAd_client_content_exchange().content);
            textView.setText(stringBuilder);
            textView.post(new Runnable() {
                @Override
                public void run() {
                    if (snsBean.isOpen()) {
                        viewHolder.tv_item_all.setText(SHOU_QI);
                        viewHolder.tv_item_all.setVisibility(View.VISIBLE);
                        viewHolder.tv_item_content.setMaxLines(Integer.MAX_VALUE);
                        return;
                    }
                    if (textView.getLineCount() >= MAX_LINE) {
                        viewHolder.tv_item_all.setText(QUAN_WEN);
                        viewHolder.tv_item_all.setVisibility(View.VISIBLE);
                        viewHolder.tv_item_content.setMaxLines(MAX_LINE);
                    } else {
                        viewHolder.tv_item_all.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Views shared by every item layout. position and snsId record which post the holder
         * currently shows and are rewritten on each bind.
         */
        class ViewHolder {
            View view;
            private TextView tv_item_content;
            private TextView tv_name;
            private ImageView iv_icon;
            private TextView tv_time;
            private TextView tv_device;
            private LinearLayout lin_item;
            private View lin_comment;
            private MaxHeightListView lv_comment;
            private View lin_like;
            private TextView tv_comment_bt;
            private TextView tv_like;
            private View divider_comment;
            private TextView tv_item_all;
            private TextView tv_like_bt;
            private View lin_like_and_comment;
            private boolean isOpen;
            private int position;
            private String snsId;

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

        private class TextViewHolder extends ViewHolder {
            private TextViewHolder() {
                view = View.inflate(context, R.layout.moments_item_text, null);
                initView();
            }
        }

        /**
         * The grid's tag holds its MomentsPicAdapter once getView has created one.
         */
        private class PictureViewHolder extends ViewHolder {
            private final GridView gv_item_pic;

            private PictureViewHolder() {
                view = View.inflate(context, R.layout.moments_item_picture, null);
                initView();
                gv_item_pic = (GridView) view.findViewById(R.id.gv_item_pic);
            }
        }

        private class LinkViewHolder extends ViewHolder {
            private LinearLayout lin_item_link;
            private ImageView iv_item_icon;
            private TextView tv_item_desc;

            private LinkViewHolder() {
                view = View.inflate(context, R.layout.moments_item_link, null);
                initView();
                lin_item_link = (LinearLayout) view.findViewById(R.id.lin_item_link);
                iv_item_icon = (ImageView) view.findViewById(R.id.iv_item_icon);
                tv_item_desc = (TextView) view.findViewById(R.id.tv_item_desc);
            }
        }

        private class MusicViewHolder extends ViewHolder {
            private LinearLayout lin_item_music;
            private ImageView iv_item_icon;
            private TextView tv_item_desc;
            private TextView tv_item_author;

            private MusicViewHolder() {
                view = View.inflate(context, R.layout.moments_item_music, null);
                initView();
                lin_item_music = (LinearLayout) view.findViewById(R.id.lin_item_music);
                iv_item_icon = (ImageView) view.findViewById(R.id.iv_item_icon);
                tv_item_desc = (TextView) view.findViewById(R.id.tv_item_desc);
                tv_item_author = (TextView) view.findViewById(R.id.tv_item_author);
            }
        }

        private class VideoViewHolder extends ViewHolder {
            private final ImageView iv_item_video;

            private VideoViewHolder() {
                view = View.inflate(context, R.layout.moments_item_video, null);
                initView();
                iv_item_video = (ImageView) view.findViewById(R.id.iv_item_video);
            }
        }
    }//信息适配器

    /**
     * Comment rows for one post. It holds the post's own comment list, so entries added or removed
     * on the bean show up after notifyDataSetChanged.
     */
    private class CommentBaseAdapter extends BaseAdapter {

        private ArrayList<SnsCommentBean> snsCommentBeans;
        private SnsBean snsBean;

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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.view;
                convertView.setTag(viewHolder);
                viewHolder.tv_content.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.setPosition(position);
            SnsCommentBean snsCommentBean = snsCommentBeans.get(position);
            String nickname;
            // Comments from the post's original_nober account are labelled with SELF instead of
            // their nickname.
            if (TextUtils.equals(snsBean.getAd_original_nober(), snsCommentBean.originalWechatId)) {
                nickname = SELF;
            } else {
                nickname = snsCommentBean.nickname;
            }
            // Without a reply target the row reads "nick:content"; otherwise it reads
            // "nick回复reply:content".
            if (TextUtils.isEmpty(snsCommentBean.replyOriginalWechatId)) {
                viewHolder.tv_content.setText(matchColor1(nickname, snsCommentBean.content));
            } else {
                viewHolder.tv_content.setText(matchColor2(nickname, snsCommentBean.replyNickname, snsCommentBean.content));
            }
            return convertView;
        }

        public void setSnsCommentBeans(SnsBean snsBean, ArrayList<SnsCommentBean> snsCommentBeans) {
            this.snsBean = snsBean;
            this.snsCommentBeans = snsCommentBeans;
        }

        private class ViewHolder {
            private int position;
            private final View view = View.inflate(context, R.layout.moments_comment_item, null);
            private final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

            public int getPosition() {
                return position;
            }

            public void setPosition(int position) {
                this.position = position;
            }
        }

        /**
         * Colours the nickname and its colon. For example, "Ann:hi" gets a span from 0 to 4. A
         * null nickname becomes empty and no span is set.
         */
        private SpannableStringBuilder matchColor1(String nickname, String content) {
            if (nickname == null) {
                nickname = "";
            }
            String msg = nickname + ":" + content;
            SpannableStringBuilder spanMsg = EmoticonUtils.replaceEmoticon(context.getResources(), msg);
            if (!TextUtils.isEmpty(nickname)) {
                spanMsg.setSpan(span, 0, nickname.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spanMsg;
        }

        private SpannableStringBuilder matchColor2(String nickname, String replyNickname, String content) {
            if (nickname == null) {
                nickname = "";
            }
            if (replyNickname == null) {
                replyNickname = "";
            }
            String msg = nickname + "回复" + replyNickname + ":" + content;
            SpannableStringBuilder spanMsg = EmoticonUtils.replaceEmoticon(context.getResources(), msg);
            // The second span skips the two characters of "回复". For example, in "Ann回复Bo:hi" the
            // spans cover 0 to 3 and 5 to 7.
            spanMsg.setSpan(span, 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanMsg.setSpan(span1, nickname.length() + 2, nickname.length() + 2 + replyNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanMsg;
        }
    }

    /**
     * Each bind replaces the URL list. A tap past its end is ignored; otherwise the image viewer
     * opens with Utils.QINIU prefixed to the URL.
     */
    private class MomentsPicClickListener implements AdapterView.OnItemClickListener {

        ArrayList<String> list = new ArrayList<>();

        private void setUrls(ArrayList<String> urls) {
            list = urls;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (list.size() > i) {
                ImageActivity2.launch(context, view, Utils.QINIU + list.get(i));
            }
        }
    }

    /**
     * Dispatches on view id. Like and comment read the position from the holder tag, check the age
     * limit and prepare the target; only comment opens the editor and scrolls. Expand toggles the
     * bean's open flag so later binds keep the state. Link and music URL-decode the address as
     * UTF-8 and open it with ACTION_VIEW, showing a toast on any failure.
     */
    private class MOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position;
            MBaseAdapter.ViewHolder itemViewHolder;
            SnsBean snsBean;
            switch (view.getId()) {
                case R.id.tv_like_bt: //点赞
                    position = ((MBaseAdapter.ViewHolder) view.getTag()).getPosition();
                    snsBean = momentsList.get(position);
                    if (!checkLimitDay(snsBean)) {
                        return;
                    }
                    String snsId = snsBean.getAd_snsid();
                    ArrayList<SnsCommentBean> tempLikeBeans = snsBean.getAd_like_exchange();
                    if (tempLikeBeans != null) {
                        for (SnsCommentBean snsCommentBean : tempLikeBeans) {
                            // If the post's original_nober account already liked it, nothing is
                            // sent.
                            if ((snsCommentBean.type == 1) && TextUtils.equals(snsCommentBean.originalWechatId, snsBean.getAd_original_nober())) {
                                return;
                            }
                        }
                    }
                    readyToSend(1, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, null, null);
                    break;
                case R.id.tv_comment_bt: //评论
                    position = ((MBaseAdapter.ViewHolder) view.getTag()).getPosition();
                    lastClickPosition = position;
                    snsBean = momentsList.get(position);
                    if (!checkLimitDay(snsBean)) {
                        return;
                    }
                    snsId = snsBean.getAd_snsid();
                    readyToSend(2, snsBean.getAd_friend_wenober(), snsBean.getAd_original_nober(), snsId, null, null);
                    int editLayoutHeight = editLayout.showIfHind();
                    if (editLayoutHeight != -1) {
                        jumpToNeededPosition(editLayoutHeight);
                    }
                    break;
                case R.id.tv_item_all: //展开全文
                    itemViewHolder = (MBaseAdapter.ViewHolder) view.getTag();
                    snsBean = momentsList.get(itemViewHolder.getPosition());
                    if (snsBean.isOpen()) {
                        itemViewHolder.tv_item_content.setMaxLines(MAX_LINE);
                        itemViewHolder.tv_item_all.setText(QUAN_WEN);
                        snsBean.setOpen(false);
                    } else {
                        itemViewHolder.tv_item_content.setMaxLines(Integer.MAX_VALUE);
                        itemViewHolder.tv_item_all.setText(SHOU_QI);
                        snsBean.setOpen(true);
                    }
                    itemViewHolder.getPosition();
                    break;
                case R.id.tv_item_content: //内容
                    itemViewHolder = (MBaseAdapter.ViewHolder) view.getTag();
                    itemViewHolder.getPosition();
                    break;
                case R.id.lin_item_link: //连接
                    int tag = (int) view.getTag();
                    snsBean = momentsList.get(tag);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(snsBean.getAd_client_content_exchange().url, "UTF-8")));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        context.showToast("链接错误");
                    }
                    break;
                case R.id.iv_item_video: //播放视频
                    tag = (int) view.getTag();
                    snsBean = momentsList.get(tag);
                    String title = snsBean.getAd_client_content_exchange().title;
                    if (TextUtils.isEmpty(title)) {
                        title = "播放视频";
                    }
                    // The video title defaults to "播放视频" when the content has none.
                    JZVideoPlayerStandard.startFullscreen(context, JZVideoPlayerStandard.class, snsBean.getAd_client_content_exchange().url, title);
                    break;
                case R.id.lin_item_music: //播放音频
                    tag = (int) view.getTag();
                    snsBean = momentsList.get(tag);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(snsBean.getAd_client_content_exchange().url, "UTF-8")));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        context.showToast("链接错误");
                    }

                    break;
                case R.id.iv_icon: //用户头像
                    tag = (int) view.getTag();

                    break;
                case R.id.tv_name: //用户名
                    itemViewHolder = (MBaseAdapter.ViewHolder) view.getTag();
                    itemViewHolder.getPosition();
                    break;
            }
        }
    }//点击事件

    /**
     * Only the post text handles long presses; it copies the text and always consumes the event.
     */
    private class MOnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            int position;
            switch (view.getId()) {
                case R.id.tv_item_content: //内容
                    MBaseAdapter.ViewHolder itemViewHolder = (MBaseAdapter.ViewHolder) view.getTag();
                    position = itemViewHolder.getPosition();
                    SnsBean snsBean = momentsList.get(position);
                    copyText(snsBean.getAd_client_content_exchange().content);
                    break;
            }
            return true;
        }
    }//长按点击事件

    /**
     * A receiver registered without a handler runs on the main thread, so it may redraw rows
     * directly. Status type 0 is ignored, and so are ids with fewer than four dot-separated parts.
     * Any type other than 0 and 1 removes the matching entry from the post and redraws it.
     */
    private class SnsCommentStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action.SNS_COMMENT_STATUS":
                    TaskExecStatusBean taskExecStatusBean = intent.getParcelableExtra("TaskExecStatusBean");
                    if (taskExecStatusBean.taskType != 0) {
                        String[] tempIds = taskExecStatusBean.taskId.split("\\.");
                        if (tempIds.length < 4) {
                            return;
                        }
                        SnsBean snsBean = momentsMap.get(tempIds[1] + "." + tempIds[2]);
                        if (snsBean != null && taskExecStatusBean.taskType != 1) {
                            removeComment(snsBean, taskExecStatusBean.taskId);
                            searchViewHolderAndRefresh(snsBean);
                        }
                    }
                    break;
            }
        }

        /**
         * Comments are searched before likes. Returning right after remove stops the for-each once
         * the list has changed. Only the in-memory lists change here.
         */
        private void removeComment(SnsBean snsBean, String taskId) {
            for (SnsCommentBean snsCommentBean : snsBean.getAd_comment_exchange()) {
                if (TextUtils.equals(snsCommentBean.id, taskId)) {
                    snsBean.getAd_comment_exchange().remove(snsCommentBean);
                    return;
                }
            }
            for (SnsCommentBean snsCommentBean : snsBean.getAd_like_exchange()) {
                if (TextUtils.equals(snsCommentBean.id, taskId)) {
                    snsBean.getAd_like_exchange().remove(snsCommentBean);
                    return;
                }
            }
        }
    }//朋友圈回复结果刷新收集

    public String getCurrentContact() {
        return currentContact;
    }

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
     * Value is in days and is read by checkLimitDay on each like or comment.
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
     * Returns true for entries to drop. Entries by original_nober are dropped only when they reply
     * to someone other than a non-empty currentContact. Entries by friend_wenober are kept. Other
     * entries are dropped unless currentContact is empty or is the author. For example, with
     * currentContact "c1", a comment by "x" is dropped.
     */
    private boolean filterAnotherComment(SnsBean snsBean, SnsCommentBean snsCommentBean) {
        if (!filterAnotherComment) {
            return false;
        }
        if (TextUtils.equals(snsBean.getAd_original_nober(), snsCommentBean.originalWechatId)) {
            return !TextUtils.isEmpty(currentContact) && !TextUtils.isEmpty(snsCommentBean.replyOriginalWechatId) && !TextUtils.equals(currentContact, snsCommentBean.replyOriginalWechatId);
        } else if (TextUtils.equals(snsBean.getAd_friend_wenober(), snsCommentBean.originalWechatId)) {
            return false;
        } else {
            return !TextUtils.isEmpty(currentContact) && !TextUtils.equals(currentContact, snsCommentBean.originalWechatId);
        }
    }

    /**
     * When ad_friend_lei is 0: friend_wenober gives 0, currentContact gives 1, anyone else gives
     * 2. Otherwise: original_nober gives 0, friend_wenober gives 1, anyone else gives 2.
     */
    private int whoIs(SnsBean snsBean, SnsCommentBean snsCommentBean) {
        if (snsBean.getAd_friend_lei() == 0) {
            if (TextUtils.equals(snsBean.getAd_friend_wenober(), snsCommentBean.originalWechatId)) {
                return 0;
            } else if (TextUtils.equals(currentContact, snsCommentBean.originalWechatId)) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if (TextUtils.equals(snsBean.getAd_original_nober(), snsCommentBean.originalWechatId)) {
                return 0;
            } else if (TextUtils.equals(snsBean.getAd_friend_wenober(), snsCommentBean.originalWechatId)) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * Builds a comma-joined list of liker names, using SELF for the original_nober account, and
     * disables the like button when that account is found. Filtered entries are removed from the
     * bean. For example, likes by that account and "Ann" show "我,Ann" and return true.
     */
    private boolean setLike(MBaseAdapter.ViewHolder viewHolder, SnsBean snsBean) {
        ArrayList<SnsCommentBean> tempLikeBeans = snsBean.getAd_like_exchange();
        if (tempLikeBeans == null) {
            return false;
        }
        ArrayList<SnsCommentBean> filterBeans = new ArrayList<>();
        StringBuilder snsLikeB = new StringBuilder();
        boolean canLikes = true;
        for (SnsCommentBean snsCommentBean : tempLikeBeans) {
            if (filterAnotherComment(snsBean, snsCommentBean)) {
                filterBeans.add(snsCommentBean);
                continue;
            }
            if (TextUtils.equals(snsBean.getAd_original_nober(), snsCommentBean.originalWechatId)) {
                viewHolder.tv_like_bt.setClickable(false);
                viewHolder.tv_like_bt.setTextColor(colorGray);
                viewHolder.tv_like_bt.setText("已赞");
                snsLikeB.append(SELF).append(",");
                canLikes = false;
            } else {
                snsLikeB.append(snsCommentBean.nickname).append(",");
            }
        }
        if (canLikes) {
            viewHolder.tv_like_bt.setClickable(true);
            viewHolder.tv_like_bt.setTextColor(colorBlue);
            viewHolder.tv_like_bt.setText("赞");
        }
        if (filterBeans.size() > 0) {
            tempLikeBeans.removeAll(filterBeans);
        }
        if (snsLikeB.length() > 0) {
            viewHolder.lin_like.setVisibility(View.VISIBLE);
            // Drops the trailing comma left by the loop.
            snsLikeB.deleteCharAt(snsLikeB.length() - 1);
            viewHolder.tv_like.setText(snsLikeB);
            return true;
        }
        return false;
    }

    /**
     * Filters the bean's comment list in place, then points a new or reused CommentBaseAdapter at
     * that same list and sizes the list view. Returns whether any comments remain.
     */
    private boolean setComment(MBaseAdapter.ViewHolder viewHolder, SnsBean snsBean) {
        ArrayList<SnsCommentBean> tempCommentBeans = snsBean.getAd_comment_exchange();
        if (tempCommentBeans == null) {
            return false;
        }
        ArrayList<SnsCommentBean> filterBeans = new ArrayList<>();
        for (SnsCommentBean snsCommentBean : tempCommentBeans) {
            if (filterAnotherComment(snsBean, snsCommentBean)) {
                filterBeans.add(snsCommentBean);
            }
        }
        if (filterBeans.size() > 0) {
            tempCommentBeans.removeAll(filterBeans);
        }
        if (tempCommentBeans.size() > 0) {
            if (viewHolder.lv_comment.getAdapter() == null) {
                CommentBaseAdapter commentBaseAdapter = new CommentBaseAdapter();
                commentBaseAdapter.setSnsCommentBeans(snsBean, tempCommentBeans);
                viewHolder.lv_comment.setAdapter(commentBaseAdapter);
            } else {
                CommentBaseAdapter commentBaseAdapter = (CommentBaseAdapter) viewHolder.lv_comment.getAdapter();
                commentBaseAdapter.setSnsCommentBeans(snsBean, tempCommentBeans);
                commentBaseAdapter.notifyDataSetChanged();
            }
            setListViewHeightBasedOnChildren(viewHolder.lv_comment, snsBean);
            return true;
        }
        return false;
    }

    /**
     * The block is shown when likes or comments remain after filtering, and the divider only when
     * both remain. With no entries at all the block is hidden and the like button reset to its
     * active state.
     */
    private void setCommentData(MBaseAdapter.ViewHolder viewHolder, SnsBean snsBean) {
        ArrayList<SnsCommentBean> tempCommentBeans = snsBean.getAd_comment_exchange();
        ArrayList<SnsCommentBean> tempLikeBeans = snsBean.getAd_like_exchange();
        if ((tempCommentBeans != null && tempCommentBeans.size() > 0)
                || (tempLikeBeans != null && tempLikeBeans.size() > 0)) {
            boolean likeStatus = setLike(viewHolder, snsBean);
            boolean commentStatus = setComment(viewHolder, snsBean);
            if (likeStatus || commentStatus) {
                if (likeStatus && commentStatus) {
                    viewHolder.divider_comment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.divider_comment.setVisibility(View.GONE);
                }
                viewHolder.lin_comment.setVisibility(View.VISIBLE);
                if (likeStatus) {
                    viewHolder.lin_like.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lin_like.setVisibility(View.GONE);
                }
                if (commentStatus) {
                    viewHolder.lv_comment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lv_comment.setVisibility(View.GONE);
                }
            } else {
                viewHolder.lin_comment.setVisibility(View.GONE);
            }
        } else {
            viewHolder.lin_comment.setVisibility(View.GONE);
            viewHolder.tv_like_bt.setClickable(true);
            viewHolder.tv_like_bt.setTextColor(colorBlue);
            viewHolder.tv_like_bt.setText("赞");
        }
    }

    /**
     * Sets the list height to the sum of its rows plus dividers, measured unconstrained, and
     * caches it on the bean. A cached value of 0 or less forces a new measurement. For example, 3
     * rows of 40 px with 2 px dividers give 2 * 2 + 120 = 124.
     */
    public void setListViewHeightBasedOnChildren(ListView listView, SnsBean snsBean) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        int height = snsBean.getComment_height();
        if (height <= 0) {
            height = listView.getDividerHeight() * (mAdapter.getCount() - 1);
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View item = mAdapter.getView(i, null, listView);
                item.measure(0, 0);
                height += item.getMeasuredHeight();
            }
            snsBean.setComment_height(height);
        }
        layoutParams.height = height;
        listView.setLayoutParams(layoutParams);
    }

    /**
     * HandleListener 获取数据监听器
     *
     * @see HandleListener#getData(int, int)
     */
    public interface HandleListener {
        /**
         * The host must answer each call with loadFinished or loadFailure, passing the same
         * loadType.
         */
        void getData(int page, int loadType);

        /**
         * HandleListener 发送状态监听器
         *
         * @see HandleListener#isSend(boolean)
         */
        void isSend(boolean status);
    }

    public void setHandleListener(HandleListener handleListener) {
        this.handleListener = handleListener;
    }
}
