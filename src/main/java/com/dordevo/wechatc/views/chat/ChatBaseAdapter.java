/*
 * Binds a list of MsgBean chat messages to an MHeaderListView, choosing one of nineteen row
 * layouts per message from the sum of its ad_chatting_sate and ad_chatting_issend fields, with
 * three special sate values mapped to fixed types. The owning ChatActivity pushes data in through
 * loadCompleted, newMsg and sendMsg, and task updates through refreshMsgStatus. getView rebuilds
 * each recycled row, tags its clickable views with the row position, and draws time headers and
 * send-state icons. Those position tags are how onClick, onLongClick and onDoubleClick find the
 * message again. The long-press popup records lastLongClickPosition so its collect, copy, delete,
 * forward and save items act on the pressed message, and requests the adapter cannot handle go
 * back to the activity through ActionListener.
 */
package com.dordevo.wechatc.views.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.AddIdCardActivity;
import com.dordevo.wechatc.activity.ChatImageActivity;
import com.dordevo.wechatc.activity.DownloadFileActivity;
import com.dordevo.wechatc.activity.MsgContentActivity;
import com.dordevo.wechatc.activity.Y3SystemActivity;
import com.dordevo.wechatc.activity.chat.CollectionSupport;
import com.dordevo.wechatc.activity.chat.VoiceControl;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.MsgInfoBean;
import com.dordevo.wechatc.bean.ShareSomethingBean;
import com.dordevo.wechatc.bean.SystemCommandBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.bean.VoiceInfoBean;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.database.ConfigDataBase;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.StringUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.http.callback.BaseCallback;
import com.dordevo.wechatc.views.chat.forwardfriend.ForwardFriendActivity;
import com.dordevo.wechatc.views.chat.msgoperation.LoadingPopupWindow;
import com.dordevo.wechatc.views.chat.msgoperation.MediaResourceSaveDialog;
import com.dordevo.wechatc.views.chat.saveresources.SaveCustomerMediaResourceSupport;
import com.dordevo.wechatc.views.home.mine.mission.MineMissionDetailActivity;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.MHeaderListView;
import com.dordevo.wechatc.widget.textiew.DoubleTapClickTextView;
import com.dordevo.wechatc.widget.textiew.LongClickLinkMovementMethod;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own click, long-click and double-tap listener for every row, so the handlers tell
 * rows apart only by view id and by the Integer position stored in each view's tag, where -1 marks
 * an avatar.
 */
public class ChatBaseAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, DoubleTapClickTextView.OnDoubleClickListener {
    private static final String TAG = ChatBaseAdapter.class.getSimpleName();
    /**
     * Set by the activity through setActionListener; every call site checks it for null, so events
     * are dropped until a listener is set.
     */
    private ActionListener actionListener;
    /**
     * Created lazily by the first span builder and then reused, so all highlighted texts share
     * this one span object in colorAccent.
     */
    private ForegroundColorSpan foregroundColorSpan;
    private final int colorAccent;
    /**
     * pm and wakeLock stay null until initVoiceControl runs on the first voice tap.
     */
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;

    /**
     * Callbacks into the hosting screen: getVideo when the server check for a received video does
     * not return OK, jumpToDetailsActivity when a received message's avatar is tapped, and
     * sendVerify when the highlighted tail of a system row is tapped.
     */
    public interface ActionListener {
        void getVideo(String url);
        void jumpToDetailsActivity();
        void sendVerify();
    }
    /**
     * Decodes the state-icon bitmaps once so setMsgStatusBitmap can reuse them for every row,
     * converts sizes with the screen density, then calls init, which attaches this adapter to lv.
     * Instance field initializers such as list and viewHolders run before this body, so getCount
     * already works inside init.
     */
    public ChatBaseAdapter(ChatActivity baseActivity, FriendInfoBean friendInfoBean, MHeaderListView lv, LoadingLayout loadingLayout) {
        this.baseActivity = baseActivity;
        this.friendInfoBean = friendInfoBean;
        this.lv = lv;
        this.loadingLayout = loadingLayout;
        resources = baseActivity.getResources();
        collectionSupport = new CollectionSupport(baseActivity);
        // format24 produces the HH:mm suffix that timeParse appends to every header text.
        format24 = new SimpleDateFormat("HH:mm");
        load_gray = BitmapFactory.decodeResource(resources, R.drawable.load_gray);
        load_green = BitmapFactory.decodeResource(resources, R.drawable.load_green);
        load_yellow = BitmapFactory.decodeResource(resources, R.drawable.load_yellow);//15秒以上
        load_red = BitmapFactory.decodeResource(resources, R.drawable.load_red);
        load_fail = BitmapFactory.decodeResource(resources, R.drawable.send_failed);
        withdraw = BitmapFactory.decodeResource(resources, R.drawable.withdraw);

        colorAccent = baseActivity.getResources().getColor(R.color.colorM17);
        displayMetrics = resources.getDisplayMetrics();
        density = displayMetrics.density;
        // Height of a row's time header; loadCompleted hands it to lv.loadSucceed when the first
        // previously shown row has no header.
        chat_time_height = (int) resources.getDimension(R.dimen.chat_time_height);
        bitmapMaxSize = (int) (density * 150);
        bitmapMinSize = (int) (density * 40);
        init();
    }
    private void init() {
        // Opens config.db for writing; getInfo reads the voice table from it and reopens the
        // database if this field is ever null.
        configDb = new ConfigDataBase(baseActivity, "config.db").getWritableDatabase();
        // The adapter is attached as soon as it is built; list is still empty here, so
        // setSelection(getCount()) targets position 0.
        lv.setAdapter(this);
        lv.setSelection(getCount());
        // Shows the loading layout while a collect started from the long-press menu runs, and
        // hides it when the collect completes.
        collectionSupport.setActionListener(new CollectionSupport.ActionListener() {
            @Override
            public void collectStart() {
                loadingLayout.loadStart("正在保存");
            }

            @Override
            public void collectCompleted() {
                loadingLayout.loadCompleted();
            }
        });
    }
    /**
     * The owning ChatActivity; its friendType and friendDetail fields steer the video, save and
     * text-display choices below.
     */
    private final ChatActivity baseActivity;
    private final MHeaderListView lv;
    private final LoadingLayout loadingLayout;
    /**
     * Messages in display order. loadCompleted and newMsg replace it with a new ArrayList rather
     * than clearing it, so a reference taken earlier keeps pointing at the previous list.
     */
    public ArrayList<MsgBean> list = new ArrayList<>();

    /**
     * Kept so the phone-number dialog can size itself to the screen width.
     */
    private final DisplayMetrics displayMetrics;
    private final float density;
    private final int chat_time_height;
    private final CollectionSupport collectionSupport;
    private final Resources resources;

    /**
     * Supplies the avatar photo for received rows and the ids used by refreshMsgStatus,
     * skipToY3System and deleteTask; replaced through setData.
     */
    private FriendInfoBean friendInfoBean;
    /**
     * When isChatRoom is true, getView looks sender names up in chatRoomInfo.memberBeanHashMap and
     * showMemberName displays them.
     */
    private ChatRoomInfoBean chatRoomInfo;
    private boolean isChatRoom;


    /**
     * loadType 0 or 1 reloads everything and jumps to the bottom; 2 means older messages were
     * prepended, and the list keeps the reader's place. Either way list becomes a fresh ArrayList
     * holding msgList's elements, and oldListSize records the new size for the next delta.
     */
    public void loadCompleted(ArrayList<MsgBean> msgList, int loadType) {
        this.list=new ArrayList<>();
        list.addAll(msgList);
        if (loadType == 0 || loadType == 1) {//刷新,初次加载
            // A full reload stops any playing voice, because row positions no longer match the
            // message that was playing.
            if(vc!=null){
                if(vc.playingVoice){
                    vc.stop();
                }
            }
            notifyDataSetChanged();
            // Posted so the selection is applied after the ListView has laid out the new data; the
            // list is made visible only at that point.
            lv.post(new Runnable() {
                @Override
                public void run() {
                    lv.setSelection(msgList.size());
                    lv.setVisibility(View.VISIBLE);

                }
            });
        } else if (loadType == 2) {//滑动顶部加载更多
            // With older rows prepended, a playing voice message moves down by the number of new
            // rows, so vc.playingPosition is shifted by the same delta.
            if(vc!=null){
                if(vc.playingVoice){
                    vc.playingPosition+=msgList.size()-oldListSize;
                }
            }
            // position is the count of prepended rows, which is also the index of the first row
            // that was already shown. E.g. oldListSize 20 and a new size of 35 give 15, so rows 14
            // and 15 are compared. A delta of zero or less is raised to 1, which needs msgList to
            // hold at least two messages.
            int position = msgList.size() - oldListSize;
            position = position <= 0 ? 1 : position;
            // ad_chatting_time values are in seconds (timeParse multiplies them by 1000), so 5 *
            // 60 is five minutes; this repeats the header rule of compareTime to learn whether row
            // position will show a time header.
            long timeH = msgList.get(position - 1).ad_chatting_time;
            long timeL = msgList.get(position).ad_chatting_time;
            String temp;
            if (timeL - timeH > 5 * 60) {//用自然时间来判断,时间间隔大于5分钟
                temp = timeParse(timeH, timeL);
            }else{
                temp="";
            }
            notifyDataSetChanged();
            // When the first old row has neither a time header nor a staff code, chat_time_height
            // is passed to lv.loadSucceed; otherwise 0 is passed.
            if(TextUtils.isEmpty(temp)&&TextUtils.isEmpty(msgList.get(position).ad_staff_code))lv.loadSucceed(position, chat_time_height);
            else lv.loadSucceed(position, 0);

        }
        oldListSize = msgList.size();
    }

    /**
     * Replaces the list with the full message set, new arrivals included, and refreshes through
     * notifyDataSetChangedNew.
     */
    public void newMsg(ArrayList<MsgBean> msgList) {
        this.list=new ArrayList<>();
        list.addAll(msgList);
        notifyDataSetChangedNew();
    }

    /**
     * Appends without notifying; the caller must call one of the notify methods afterwards for the
     * row to appear.
     */
    public void sendMsg(MsgBean msg) {
        list.add(msg);
    }

    /**
     * Refreshes the rows and runs lv.newMsgAnimation. oldListSize grows by one per call, so the
     * next top load computes its delta against the grown size.
     */
    public void notifyDataSetChangedNew() {//收到新消息调用
        super.notifyDataSetChanged();
        oldListSize++;
        lv.newMsgAnimation();
    }

    /**
     * Same refresh and animation as notifyDataSetChangedNew, but leaves oldListSize unchanged.
     */
    public void notifyDataSetChangedSendFailed() {//提示消息发送失败
        super.notifyDataSetChanged();
        lv.newMsgAnimation();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * ListView requires every value returned by getItemViewType to lie between 0 and
     * getViewTypeCount() - 1, here 0 to 18.
     */
    @Override
    public int getViewTypeCount() {
        return 19;
    }

    /**
     * Three system states map to fixed types 16, 17 and 18; any other message uses
     * ad_chatting_sate + ad_chatting_issend. issend 0, a message from the other side, gives the
     * even left-hand layouts and 1 the odd right-hand ones. E.g. a sate of 4 sent by this side
     * gives 5, the right-hand voice row. The sum must stay within 0 to 15 for the switch in
     * getView to build a row.
     */
    @Override
    public int getItemViewType(int position) {
        MsgBean msg = list.get(position);
        if (msg.ad_chatting_sate == 10000) {
            return 16;
        } else if (msg.ad_chatting_sate == 10002) {
            return 17;
        } else if (msg.ad_chatting_sate == 11001) {
            return 18;
        }
        return msg.ad_chatting_issend + msg.ad_chatting_sate;
    }

    /**
     * Creates a holder only when convertView is null. ListView hands back only views of the same
     * type, so a recycled view's tag is the holder class the second switch casts to. Listeners are
     * wired once at creation; each bind then sets row data and position tags.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    TextLeftViewHolder textLeftViewHolder = new TextLeftViewHolder();
                    view = textLeftViewHolder.view;
                    view.setTag(textLeftViewHolder);
                    textLeftViewHolder.tv_chat.setOnDoubleClickListener(this);
                    textLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    // An avatar tag of -1 makes onClick call jumpToDetailsActivity and makes
                    // onLongClick return without a menu; every received layout tags its avatar
                    // this way.
                    textLeftViewHolder.iv_chat_icon.setTag(-1);
                    textLeftViewHolder.tv_chat_left_form.setOnClickListener(this);//查看订单
                    textLeftViewHolder.tv_chat.setOnLongClickListener(this);
                    // The avatar is loaded only when the holder is created, not on rebinding, so
                    // received rows show friendInfoBean's photo as it was at creation.
                    ImageLoaderUtils.INSTANCE.loadRoudHeadImage(baseActivity, friendInfoBean != null ? friendInfoBean.ad_friend_photo : "", textLeftViewHolder.iv_chat_icon);
                    // viewHolders keeps every created message holder; refreshMsgStatus scans it
                    // for the holder whose position matches an updated message.
                    viewHolders.add(textLeftViewHolder);
                    break;
                case 1:
                    TextRightViewHolder textRightViewHolder = new TextRightViewHolder();
                    view = textRightViewHolder.view;
                    view.setTag(textRightViewHolder);
                    // Sent rows wire the send-state icon so that tapping it shows the stored
                    // failure reason through onClick.
                    textRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    textRightViewHolder.tv_chat.setOnDoubleClickListener(this);
                    textRightViewHolder.tv_chat.setOnLongClickListener(this);
                    textRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    viewHolders.add(textRightViewHolder);
                    break;
                case 2:
                    ImgLeftViewHolder imgLeftViewHolder = new ImgLeftViewHolder();
                    view = imgLeftViewHolder.view;
                    view.setTag(imgLeftViewHolder);
                    imgLeftViewHolders.add(imgLeftViewHolder);
                    imgLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    imgLeftViewHolder.iv_chat_icon.setTag(-1);
                    imgLeftViewHolder.lin_chat.setOnClickListener(this);
                    imgLeftViewHolder.lin_chat.setOnLongClickListener(this);

                    ImageLoaderUtils.INSTANCE.loadRoudHeadImage(baseActivity, this.friendInfoBean.ad_friend_photo, imgLeftViewHolder.iv_chat_icon);
                    viewHolders.add(imgLeftViewHolder);
                    break;
                case 3:
                    ImgRightViewHolder imgRightViewHolder = new ImgRightViewHolder();
                    view = imgRightViewHolder.view;
                    view.setTag(imgRightViewHolder);
                    imgRightViewHolders.add(imgRightViewHolder);
                    imgRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    imgRightViewHolder.lin_chat.setOnClickListener(this);
                    imgRightViewHolder.lin_chat.setOnLongClickListener(this);
                    imgRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    viewHolders.add(imgRightViewHolder);
                    break;
                case 4:
                    VoiceLeftViewHolder voiceLeftViewHolder = new VoiceLeftViewHolder();
                    view = voiceLeftViewHolder.view;
                    view.setTag(voiceLeftViewHolder);
                    voiceLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    voiceLeftViewHolder.iv_chat_icon.setTag(-1);
                    voiceLeftViewHolder.lin_chat.setOnClickListener(this);
                    voiceLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    // voiceViewList lets onClick find the received voice row bound to a position
                    // and hide its unread dot.
                    voiceViewList.add(voiceLeftViewHolder);
                    ImageLoaderUtils.INSTANCE.loadRoudHeadImage(baseActivity, this.friendInfoBean.ad_friend_photo, voiceLeftViewHolder.iv_chat_icon);
                    viewHolders.add(voiceLeftViewHolder);
                    break;
                case 5:
                    VoiceRightViewHolder voiceRightViewHolder = new VoiceRightViewHolder();
                    view = voiceRightViewHolder.view;
                    view.setTag(voiceRightViewHolder);
                    voiceRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    voiceRightViewHolder.lin_chat.setOnClickListener(this);
                    voiceRightViewHolder.lin_chat.setOnLongClickListener(this);
                    voiceRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    viewHolders.add(voiceRightViewHolder);
                    break;
                case 6:
                    LinkLeftViewHolder linkLeftViewHolder = new LinkLeftViewHolder();
                    view = linkLeftViewHolder.view;
                    view.setTag(linkLeftViewHolder);
                    linkLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    linkLeftViewHolder.iv_chat_icon.setTag(-1);
                    linkLeftViewHolder.lin_chat.setOnClickListener(this);
                    linkLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    ImageLoaderUtils.INSTANCE.loadRoudHeadImage(baseActivity, this.friendInfoBean.ad_friend_photo, linkLeftViewHolder.iv_chat_icon);
                    viewHolders.add(linkLeftViewHolder);
                    break;
                case 7:
                    LinkRightViewHolder linkRightViewHolder = new LinkRightViewHolder();
                    view = linkRightViewHolder.view;
                    linkRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    linkRightViewHolder.lin_chat.setOnClickListener(this);
                    linkRightViewHolder.lin_chat.setOnLongClickListener(this);
                    view.setTag(linkRightViewHolder);
                    linkRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    viewHolders.add(linkRightViewHolder);
                    break;
                case 8:
                    IdLeftViewHolder idLeftViewHolder = new IdLeftViewHolder();
                    view = idLeftViewHolder.view;
                    idLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    idLeftViewHolder.iv_chat_icon.setTag(-1);
                    idLeftViewHolder.lin_chat.setOnClickListener(this);
                    idLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    view.setTag(idLeftViewHolder);
                    ImageLoaderUtils.INSTANCE.loadRoudHeadImage(baseActivity, this.friendInfoBean.ad_friend_photo, idLeftViewHolder.iv_chat_icon);
                    viewHolders.add(idLeftViewHolder);
                    break;
                case 9:
                    IdRightViewHolder idRightViewHolder = new IdRightViewHolder();
                    view = idRightViewHolder.view;
                    // This sent card row wires only the long-press menu and the state icon;
                    // lin_chat gets no click listener.
                    idRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    idRightViewHolder.lin_chat.setOnLongClickListener(this);
                    view.setTag(idRightViewHolder);
                    idRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    viewHolders.add(idRightViewHolder);
                    break;
                case 10:
                    FileLeftViewHolder fileLeftViewHolder = new FileLeftViewHolder();
                    view = fileLeftViewHolder.view;
                    view.setTag(fileLeftViewHolder);
                    fileLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    fileLeftViewHolder.iv_chat_icon.setTag(-1);
                    fileLeftViewHolder.lin_chat.setOnClickListener(this);
                    fileLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    ImageLoaderUtils.INSTANCE.loadRoudHeadImage(baseActivity, this.friendInfoBean.ad_friend_photo, fileLeftViewHolder.iv_chat_icon);
                    viewHolders.add(fileLeftViewHolder);
                    break;
                case 11:
                    FileRightViewHolder fileRightViewHolder = new FileRightViewHolder();
                    view = fileRightViewHolder.view;
                    fileRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    fileRightViewHolder.lin_chat.setOnClickListener(this);
                    fileRightViewHolder.lin_chat.setOnLongClickListener(this);
                    fileRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    view.setTag(fileRightViewHolder);
                    viewHolders.add(fileRightViewHolder);
                    break;
                case 12:
                    VideoLeftViewHolder videoLeftViewHolder = new VideoLeftViewHolder();
                    view = videoLeftViewHolder.view;
                    view.setTag(videoLeftViewHolder);
                    videoLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    videoLeftViewHolder.iv_chat_icon.setTag(-1);
                    videoLeftViewHolder.lin_chat.setOnClickListener(this);
                    videoLeftViewHolder.lin_chat.setOnLongClickListener(this);

                    ImageLoaderUtils.INSTANCE.loadRoudHeadImage(baseActivity, this.friendInfoBean.ad_friend_photo, videoLeftViewHolder.iv_chat_icon);
                    viewHolders.add(videoLeftViewHolder);
                    break;
                case 13:
                    VideoRightViewHolder videoRightViewHolder = new VideoRightViewHolder();
                    view = videoRightViewHolder.view;
                    view.setTag(videoRightViewHolder);
                    videoRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    videoRightViewHolder.lin_chat.setOnClickListener(this);
                    videoRightViewHolder.lin_chat.setOnLongClickListener(this);
                    videoRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    viewHolders.add(videoRightViewHolder);
                    break;
                case 14:
                    AppLeftViewHolder appLeftViewHolder = new AppLeftViewHolder();
                    view = appLeftViewHolder.view;
                    view.setTag(appLeftViewHolder);
                    appLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    appLeftViewHolder.iv_chat_icon.setTag(-1);
                    appLeftViewHolder.lin_chat.setOnClickListener(this);//跳转
                    appLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    ImageLoaderUtils.INSTANCE.loadRoudHeadImage(baseActivity, this.friendInfoBean.ad_friend_photo, appLeftViewHolder.iv_chat_icon);
                    viewHolders.add(appLeftViewHolder);
                    break;
                case 15:
                    AppRightViewHolder appRightViewHolder = new AppRightViewHolder();
                    view = appRightViewHolder.view;
                    view.setTag(appRightViewHolder);
                    appRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    appRightViewHolder.lin_chat.setOnClickListener(this);
                    appRightViewHolder.lin_chat.setOnLongClickListener(this);
                    appRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    viewHolders.add(appRightViewHolder);
                    break;
                // System and task rows get no listeners and are not added to viewHolders, so
                // onClick and refreshMsgStatus never reach them.
                case 16:
                    SystemViewHolder systemViewHolder = new SystemViewHolder();
                    view = systemViewHolder.view;
                    view.setTag(systemViewHolder);
                    break;
                case 17:
                    SystemHighLightViewHolder systemHighLightViewHolder = new SystemHighLightViewHolder();
                    view = systemHighLightViewHolder.view;
                    view.setTag(systemHighLightViewHolder);
                    break;
                case 18:
                    GtasksViewHolder gtasksViewHolder = new GtasksViewHolder();
                    view = gtasksViewHolder.view;
                    view.setTag(gtasksViewHolder);
                    break;
            }
        } else {
            view = convertView;
        }
        MsgBean msg = list.get(position);
        if(position==list.size()-1){
            LogUtils.et(TAG,"ad_chatting_sate="+msg.ad_chatting_sate,"ad_chatting_issend="+msg.ad_chatting_issend,"ad_chatting_sate+ad_chatting_issend="+(msg.ad_chatting_issend+msg.ad_chatting_sate));
        }
        LogUtils.e(GsonUtils.gson.toJson(msg));
        // In a chat room, a sender name missing from the message is filled in from chatRoomInfo
        // and stored on the MsgBean, so later binds skip the lookup; a member absent from the map
        // leaves the name null and the lookup is repeated on the next bind.
        if (isChatRoom && chatRoomInfo != null && msg.chatRoomMemberName == null && !TextUtils.isEmpty(msg.chatRoomMemberId)) {
            ChatRoomInfoBean.MemberBean memberBean = chatRoomInfo.memberBeanHashMap.get(msg.chatRoomMemberId);
            if (memberBean != null) {
                msg.chatRoomMemberName = memberBean.menberName;
            }
        }
        // Any exception while binding, such as content lacking the expected markers, is caught
        // below and logged, and the row is returned as far as it was filled.
        try {
            ImageView iv = null;
            switch (type) {
                case 0:
                    TextLeftViewHolder holder = (TextLeftViewHolder) view.getTag();
                    holder.position = position;
                    //显示成员昵称
                    showMemberName(msg, holder.tv_chat_staff);
                    //显示查看订单
                    holder.tv_chat_left_form.setTag(position);
                    // The order button needs at least one phone number in the message, a non-empty
                    // y3user on the logged-in account and "75" in its status string; onClick
                    // relies on phoneNum being non-empty when the button is visible.
                    if (msg.phoneNum.size() > 0 && !TextUtils.isEmpty(LoginSupport.INSTANCE.mineBean.y3user) && LoginSupport.INSTANCE.mineBean.status.contains("75")) {
                        //有Y3系统
                        holder.tv_chat_left_form.setVisibility(View.VISIBLE);
                        holder.tv_chat_left_form.setText("查看订单");
                    } else {
                        holder.tv_chat_left_form.setVisibility(View.GONE);
                    }
                    holder.tv_chat_left_form.setOnClickListener(this);

                    // The position on the text view lets onDoubleClick and onLongClick find the
                    // message.
                    holder.tv_chat.setTag(position);
                    holder.tv_chat.setText(EmoticonUtils.replaceEmoticon(resources, msg.ad_chatting_content));
                    compareTime(position, holder.tv_chat_time);
                    break;
                case 1:
                    TextRightViewHolder holder1 = (TextRightViewHolder) view.getTag();
                    if (baseActivity.friendType != 1) {
                        holder1.tv_chat.setText(EmoticonUtils.replaceEmoticon(resources, msg.ad_chatting_content));
                    } else {
                        holder1.tv_chat.setText(EmoticonUtils.replaceEmoticon(resources, msg.ad_chatting_content));
                    }
                    holder1.tv_chat.setTag(position);
                    holder1.tv_chat.setText(EmoticonUtils.replaceEmoticon(resources, msg.ad_chatting_content));
                    holder1.position = position;
                    holder1.lin_chat.setTag(position);
                    holder1.iv_chat_failed.setTag(position);
                    showStaffCode(msg, holder1.tv_chat_staff);
                    compareTime(position, holder1.tv_chat_time);
                    // Sent rows hand their state icon to iv, which is tagged and refreshed after
                    // the switch.
                    iv = holder1.iv_chat_failed;
                    break;
                case 2:
                    ImgLeftViewHolder holder2 = (ImgLeftViewHolder) view.getTag();
                    // The holder's own tag string, separate from View.setTag, keeps the message
                    // content for image rows.
                    holder2.setTag(msg.ad_chatting_content);
                    // The last argument is true only for received images.
                    ImageLoaderUtils.INSTANCE.loadChatImage(baseActivity, msg.url, holder2.iv_chat, msg.ad_chatting_issend == 0);
                    holder2.position = position;
                    holder2.lin_chat.setTag(position);
                    //显示成员昵称
                    showMemberName(msg, holder2.tv_chat_staff);
                    compareTime(position, holder2.tv_chat_time);
                    break;
                case 3:
                    ImgRightViewHolder holder3 = (ImgRightViewHolder) view.getTag();
                    holder3.setTag(msg.ad_chatting_content);
                    //使用本地图片
                    String imgPath = msg.mediaLocalPath;
                    if (TextUtils.isEmpty(imgPath)) {
                        imgPath = msg.url;
                    }
                    ImageLoaderUtils.INSTANCE.loadChatImage(baseActivity, imgPath, holder3.iv_chat, msg.ad_chatting_issend == 0);
                    holder3.position = position;
                    holder3.lin_chat.setTag(position);
                    holder3.iv_chat_failed.setTag(position);
                    showStaffCode(msg, holder3.tv_chat_staff);
                    compareTime(position, holder3.tv_chat_time);
                    iv = holder3.iv_chat_failed;
                    break;
                case 4:
                    VoiceLeftViewHolder holder4 = (VoiceLeftViewHolder) view.getTag();
                    //重置语音播放
                    if(vc!=null) {
                        // Rebinding a voice row passes vc the new position and the lin_chat child
                        // at index 0; the sent layout below passes index 1.
                        vc.cutVoiceObject(position, holder4.lin_chat.getChildAt(0));
                    }
                    String path4 = msg.ad_chatting_content;
                    // The content is the voice file path and the key for getInfo's duration
                    // lookup; ad_expand equal to "1" makes setInfo show the unread dot.
                    if (!TextUtils.isEmpty(path4)) setInfo(path4, msg.ad_expand, holder4.tv_chat_duration, holder4.iv_chat_left_unread);
                    holder4.position = position;
                    holder4.lin_chat.setTag(position);
                    showMemberName(msg, holder4.tv_chat_staff);
                    compareTime(position, holder4.tv_chat_time);
                    break;
                case 5:
                    VoiceRightViewHolder holder5 = (VoiceRightViewHolder) view.getTag();
                    //重置语音播放
                    if(vc!=null){
                        vc.cutVoiceObject(position, holder5.lin_chat.getChildAt(1));
                    }
                    String path5 = msg.ad_chatting_content;
                    if (!TextUtils.isEmpty(path5)) setInfo(path5, holder5.tv_chat_duration);
                    holder5.position = position;
                    holder5.lin_chat.setTag(position);
                    holder5.iv_chat_failed.setTag(position);
                    showStaffCode(msg, holder5.tv_chat_staff);
                    compareTime(position, holder5.tv_chat_time);
                    iv = holder5.iv_chat_failed;
                    break;
                case 6:
                    String data6 = msg.ad_chatting_content;
                    LinkLeftViewHolder holder6 = (LinkLeftViewHolder) view.getTag();
                    holder6.position = position;
                    holder6.lin_chat.setTag(position);
                    //显示成员昵称
                    showMemberName(msg, holder6.tv_chat_staff);
                    // Link content has the form a(U)[T]: the URL U lies between "a(" and the first
                    // ")", the title T between ")[" and the last "]". A missing marker makes
                    // substring throw, and the outer catch ends binding.
                    holder6.tv_chat_link_left.setText(data6.substring(data6.indexOf("a(") + 2, data6.indexOf(")")));
                    holder6.tv_chat_link_left_name.setText(data6.substring(data6.indexOf(")[") + 2, data6.lastIndexOf("]")));
                    compareTime(position, holder6.tv_chat_time);
                    break;
                case 7:
                    String data7 = msg.ad_chatting_content;
                    LinkRightViewHolder holder7 = (LinkRightViewHolder) view.getTag();
                    holder7.position = position;
                    holder7.lin_chat.setTag(position);
                    holder7.iv_chat_failed.setTag(position);
                    holder7.tv_chat_link_right.setText(data7.substring(data7.indexOf("a(") + 2, data7.indexOf(")")));
                    holder7.tv_chat_link_right_name.setText(data7.substring(data7.indexOf(")[") + 2, data7.indexOf("]")));
                    showStaffCode(msg, holder7.tv_chat_staff);
                    compareTime(position, holder7.tv_chat_time);
                    iv = holder7.iv_chat_failed;
                    break;
                case 8:
                    String data8 = msg.ad_chatting_content;
                    IdLeftViewHolder holder8 = (IdLeftViewHolder) view.getTag();
                    // Card content carries the name between "MP[" and the first "]", so MP[N]
                    // gives N.
                    String content8 = data8.substring(data8.indexOf("MP[") + 3, data8.indexOf("]"));
                    holder8.position = position;
                    holder8.lin_chat.setTag(position);
                    //显示成员昵称
                    showMemberName(msg, holder8.tv_chat_staff);
                    holder8.tv_chat_id_left.setText(content8);
                    compareTime(position, holder8.tv_chat_time);
                    break;
                case 9:
                    String data9 = msg.ad_chatting_content;
                    IdRightViewHolder holder9 = (IdRightViewHolder) view.getTag();
                    String content9 = data9.substring(data9.indexOf("MP[") + 3, data9.indexOf("]"));
                    holder9.position = position;
                    holder9.lin_chat.setTag(position);
                    holder9.iv_chat_failed.setTag(position);
                    holder9.tv_chat_id_right.setText(content9);
                    showStaffCode(msg, holder9.tv_chat_staff);
                    compareTime(position, holder9.tv_chat_time);
                    iv = holder9.iv_chat_failed;
                    // type 1001 labels the card row as a share, any other type as a recommended
                    // card.
                    if (msg.type == 1001) {
                        holder9.tv_chat_id_right_name.setText("分享到");
                    } else {
                        holder9.tv_chat_id_right_name.setText("推荐名片");
                    }
                    break;
                case 10:
                    FileLeftViewHolder holder10 = (FileLeftViewHolder) view.getTag();
                    holder10.position = position;
                    holder10.lin_chat.setTag(position);
                    //显示成员昵称
                    showMemberName(msg, holder10.tv_chat_staff);

                    // File details are stored URL-encoded: the reserved field is decoded as UTF-8
                    // and parsed into ShareSomethingBean, whose totalLen is formatted by
                    // Utils.computeSize.
                    ShareSomethingBean sh = GsonUtils.gson.fromJson(URLDecoder.decode(msg.ad_chatting_resvred, "UTF-8"), ShareSomethingBean.class);
                    if (sh != null) {
                        holder10.tv_chat_link_left.setText(Utils.computeSize(sh.totalLen));
                        holder10.tv_chat_link_left_name.setText(sh.title);
                    }
                    compareTime(position, holder10.tv_chat_time);
                    break;
                case 11:
                    FileRightViewHolder holder11 = (FileRightViewHolder) view.getTag();
                    holder11.position = position;
                    holder11.lin_chat.setTag(position);
                    holder11.iv_chat_failed.setTag(position);

                    ShareSomethingBean sh1 = GsonUtils.gson.fromJson(URLDecoder.decode(msg.ad_chatting_resvred, "UTF-8"), ShareSomethingBean.class);
                    if (sh1 != null) {
                        // A zero or negative totalLen shows an empty size instead of a formatted
                        // one.
                        if (sh1.totalLen > 0) {
                            holder11.tv_chat_link_right.setText(Utils.computeSize(sh1.totalLen));
                        } else {
                            holder11.tv_chat_link_right.setText("");
                        }

                        holder11.tv_chat_link_right_name.setText(sh1.title);
                    }
                    showStaffCode(msg, holder11.tv_chat_staff);
                    compareTime(position, holder11.tv_chat_time);
                    iv = holder11.iv_chat_failed;
                    break;
                case 12:
                    VideoLeftViewHolder holder12 = (VideoLeftViewHolder) view.getTag();
                    holder12.setTag(msg.ad_chatting_content);
                    ImageLoaderUtils.INSTANCE.loadChatImage(baseActivity, msg.url, holder12.iv_chat, msg.ad_chatting_issend == 0);
                    holder12.position = position;
                    holder12.lin_chat.setTag(position);
                    //显示成员昵称
                         showMemberName(msg, holder12.tv_chat_staff);
                    compareTime(position, holder12.tv_chat_time);
                    try {

                        MsgInfoBean infoBean = GsonUtils.gson.fromJson(msg.ad_chatting_resvred, MsgInfoBean.class);
                        // videoLen is split into minutes and zero-padded seconds, e.g. 125 gives
                        // 2:05; unparsable JSON or a null bean lands in the catch and shows 0:00.
                        int sec = infoBean.videoLen % 60;
                        String s = sec < 10 ? "0" + sec : "" + sec;
                        String length = infoBean.videoLen / 60 + ":" + s;
                        holder12.tv_time.setText(length);
                    } catch (Exception e) {
                        //设置初始时间
                        holder12.tv_time.setText("0:00");
                    }

                    break;
                case 13:
                    VideoRightViewHolder holder13 = (VideoRightViewHolder) view.getTag();
                    holder13.setTag(msg.ad_chatting_content);
                    ImageLoaderUtils.INSTANCE.loadChatImage(baseActivity, msg.url, holder13.iv_chat, msg.ad_chatting_issend == 0);
                    holder13.position = position;
                    holder13.iv_chat_failed.setTag(position);
                    holder13.lin_chat.setTag(position);
                    showStaffCode(msg, holder13.tv_chat_staff);
                    compareTime(position, holder13.tv_chat_time);
                    iv = holder13.iv_chat_failed;
                    break;
                case 14:
                    AppLeftViewHolder holder14 = (AppLeftViewHolder) view.getTag();
                    holder14.setTag(msg.ad_chatting_content);
                    holder14.position = position;
                    holder14.lin_chat.setTag(position);
                    //显示成员昵称
                    showMemberName(msg, holder14.tv_chat_staff);
                    compareTime(position, holder14.tv_chat_time);
                    try {

                        // Applet rows read the icon URL, display name and title from the JSON in
                        // ad_chatting_resvred; on failure both texts are cleared so a recycled row
                        // shows no earlier values.
                        MsgInfoBean infoBean = GsonUtils.gson.fromJson(msg.ad_chatting_resvred, MsgInfoBean.class);
                        holder14.iv_brand.setTag(position);
                        ImageLoaderUtils.INSTANCE.loadChatAppletImage(baseActivity, msg.url, holder14.iv_chat);
                        ImageLoaderUtils.INSTANCE.loadChatAppletImage(baseActivity, infoBean.appIconUrl, holder14.iv_brand);
                        holder14.tv_chat_display.setText(infoBean.displayName);
                        holder14.tv_chat_title.setText(infoBean.title);
                    } catch (Exception e) {
                        holder14.tv_chat_display.setText("");
                        holder14.tv_chat_title.setText("");
                    }
                    break;
                case 15:
                    AppRightViewHolder holder15 = (AppRightViewHolder) view.getTag();
                    holder15.setTag(msg.ad_chatting_content);
                    holder15.position = position;
                    holder15.lin_chat.setTag(position);
                    holder15.iv_chat_failed.setTag(position);
                    showStaffCode(msg, holder15.tv_chat_staff);
                    compareTime(position, holder15.tv_chat_time);
                    iv = holder15.iv_chat_failed;
                    try {

                        MsgInfoBean infoBean = GsonUtils.gson.fromJson(msg.ad_chatting_resvred, MsgInfoBean.class);
                        holder15.iv_brand.setTag(position);
                        ImageLoaderUtils.INSTANCE.loadChatAppletImage(baseActivity, msg.url, holder15.iv_chat);
                        ImageLoaderUtils.INSTANCE.loadChatAppletImage(baseActivity, infoBean.appIconUrl, holder15.iv_brand);
                        holder15.tv_chat_display.setText(infoBean.displayName);
                        holder15.tv_chat_title.setText(infoBean.title);
                    } catch (Exception e) {
                        holder15.tv_chat_display.setText("");
                        holder15.tv_chat_title.setText("");
                    }

                    break;
                case 16:
                    SystemViewHolder viewHolder = (SystemViewHolder) view.getTag();
                    viewHolder.tv_content.setText(msg.ad_chatting_content);
                    compareTime(position, viewHolder.tv_chat_time);
                    break;
                case 17:
                    SystemHighLightViewHolder viewHolder1 = (SystemHighLightViewHolder) view.getTag();
                    // clickSpan makes the last six characters of the text clickable and routes the
                    // tap to sendVerify.
                    viewHolder1.tv_content.setText(clickSpan(msg.ad_chatting_content));
                    compareTime(position, viewHolder1.tv_chat_time);
                    break;
                case 18:
                    // Cuts the content ahead of the first "<br>" when the tag does not open the
                    // text. The cut is written back into msg, so the next bind finds no "<br>" and
                    // leaves the text as it is.
                    int first = msg.ad_chatting_content.indexOf("<br>");
                    if (first > 0) {
                        msg.ad_chatting_content = msg.ad_chatting_content.substring(0, first - 1);
                    }
                    GtasksViewHolder viewHolder2 = (GtasksViewHolder) view.getTag();
                    // Appends the link label and passes ad_chatting_resvred as the task id that
                    // the click opens.
                    viewHolder2.tv_content.setText(GtasksClickSpan(viewHolder2.tv_content, msg.ad_chatting_content, "查看待办", msg.ad_chatting_resvred));
                    compareTime(position, viewHolder2.tv_chat_time);
                    break;
            }
            // Only sent rows set iv; received rows skip the state icon.
            if (iv != null) {
                iv.setTag(position);
                setMsgStatusBitmap(msg.sendStatus, msg.finishTime, iv);
            }
        } catch (Exception e) {
            Utils.LogE("chatException", e.getCause());
        }
        return view;
    }

    /**
     * Voice duration and read flag per file path, filled lazily by getInfo and also passed to the
     * VoiceControl constructor in initVoiceControl.
     */
    private HashMap<String, VoiceInfoBean> voiceInfoMap = new HashMap<>();

    /**
     * Size of list after the last load, used by loadCompleted to count prepended rows; -1 until
     * the first load.
     */
    public int oldListSize = -1;
    private SimpleDateFormat format24;
    /**
     * Every message holder created so far; entries are never removed, and each holder's position
     * field reflects its latest bind.
     */
    private ArrayList<ViewHolder> viewHolders = new ArrayList<>();
    private ArrayList<ImgLeftViewHolder> imgLeftViewHolders = new ArrayList<>();
    private ArrayList<ImgRightViewHolder> imgRightViewHolders = new ArrayList<>();
    /**
     * Every received voice holder created so far; onClick scans it by lin_chat tag.
     */
    public ArrayList<VoiceLeftViewHolder> voiceViewList = new ArrayList<>();
    /**
     * Created by initVoiceControl on the first voice tap and null before that, which is why
     * getView and loadCompleted check it before use.
     */
    public VoiceControl vc;
    public SQLiteDatabase configDb;
    /**
     * Reused by timeParse so no Calendar is created per row; created on first use.
     */
    private Calendar calendar;
    /**
     * The duration view's minWidth, captured on the first setInfo call and used as the base width
     * that each voice row widens per second of audio.
     */
    private int originalWidth;

      /**
       * Received text row with a double-tap text view and the order button that getView shows or
       * hides.
       */
      private class TextLeftViewHolder extends ViewHolder {
        DoubleTapClickTextView tv_chat;

        private  TextView tv_chat_left_form;
        TextLeftViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_left_text, null);
            tv_chat = (DoubleTapClickTextView) view.findViewById(R.id.tv_chat_left_text);
            tv_chat_left_form = (TextView) view.findViewById(R.id.tv_chat_left_form);
            super.initCommonViews();
        }
    }

    private class TextRightViewHolder extends ViewHolder {
        DoubleTapClickTextView tv_chat;

        TextRightViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_right_text, null);
            tv_chat = (DoubleTapClickTextView) view.findViewById(R.id.tv_chat_right_text);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            super.initCommonViews();
        }
    }

    /**
     * Sent image row; iv_chat and iv_chat_failed are looked up before init, which then fills the
     * shared views.
     */
    private class ImgRightViewHolder extends ImageViewHolder {
        ImgRightViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_right_img, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_right_img);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            super.init();
        }
    }

    private class ImgLeftViewHolder extends ImageViewHolder {
        ImgLeftViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_left_img, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_left_img);
            super.init();
        }
    }

    private class VoiceRightViewHolder extends ViewHolder {
        TextView tv_chat_duration;

        VoiceRightViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_right_voice, null);
            tv_chat_duration = (TextView) view.findViewById(R.id.tv_chat_right_duration);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            super.initCommonViews();
        }
    }

    public class VoiceLeftViewHolder extends ViewHolder {
        public TextView tv_chat_duration;
        public ImageView iv_chat_left_unread;

        VoiceLeftViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_left_voice, null);
            tv_chat_duration = (TextView) view.findViewById(R.id.tv_chat_left_duration);
            iv_chat_left_unread = (ImageView) view.findViewById(R.id.iv_chat_left_unread);
            super.initCommonViews();
        }
    }

    private class LinkLeftViewHolder extends ViewHolder {
        private TextView tv_chat_link_left;
        private TextView tv_chat_link_left_name;

        LinkLeftViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_left_link, null);
            tv_chat_link_left_name = (TextView) view.findViewById(R.id.tv_chat_link_left_name);
            tv_chat_link_left = (TextView) view.findViewById(R.id.tv_chat_link_left);
            super.initCommonViews();
        }
    }

    private class LinkRightViewHolder extends ViewHolder {
        private TextView tv_chat_link_right;
        private TextView tv_chat_link_right_name;

        LinkRightViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_right_link, null);
            tv_chat_link_right_name = (TextView) view.findViewById(R.id.tv_chat_link_right_name);
            tv_chat_link_right = (TextView) view.findViewById(R.id.tv_chat_link_right);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            super.initCommonViews();
        }
    }

    private class FileLeftViewHolder extends ViewHolder {
        private TextView tv_chat_link_left;
        private TextView tv_chat_link_left_name;

        FileLeftViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_left_file, null);
            tv_chat_link_left_name = (TextView) view.findViewById(R.id.tv_chat_file_left_name);
            tv_chat_link_left = (TextView) view.findViewById(R.id.tv_chat_file_left);
            super.initCommonViews();
        }
    }

    private class FileRightViewHolder extends ViewHolder {
        private TextView tv_chat_link_right;
        private TextView tv_chat_link_right_name;

        FileRightViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_right_file, null);
            tv_chat_link_right_name = (TextView) view.findViewById(R.id.tv_chat_file_right_name);
            tv_chat_link_right = (TextView) view.findViewById(R.id.tv_chat_file_right);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            super.initCommonViews();
        }
    }

    private class IdLeftViewHolder extends ViewHolder {
        private TextView tv_chat_id_left;

        IdLeftViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_left_id, null);
            tv_chat_id_left = (TextView) view.findViewById(R.id.tv_chat_id_left);
            super.initCommonViews();
        }
    }

    /**
     * Received video row; tv_time shows the m:ss length computed in getView.
     */
    private class VideoLeftViewHolder extends ViewHolder  {
        private String tag;
        ImageView iv_chat;
        TextView tv_time;
        VideoLeftViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_left_video, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_left_img);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            super.initCommonViews();
        }
        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    private class IdRightViewHolder extends ViewHolder {
        private TextView tv_chat_id_right;
        private final TextView tv_chat_id_right_name;

        IdRightViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_right_id, null);
            tv_chat_id_right = (TextView) view.findViewById(R.id.tv_chat_id_right);
            tv_chat_id_right_name = (TextView) view.findViewById(R.id.tv_chat_id_right_name);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            super.initCommonViews();
        }
    }

    /**
     * Task row; the link movement method lets the ClickableSpan built by GtasksClickSpan receive
     * taps.
     */
    private class GtasksViewHolder {
        public View view;
        TextView tv_content;
        TextView tv_chat_time;


         GtasksViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_gtasks, null);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
             tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            tv_chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
        }
    }

    private class SystemViewHolder {
        public View view;
        TextView tv_content;
        TextView tv_chat_time;


        SystemViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_sys, null);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
        }
    }
    /**
     * Same layout as SystemViewHolder, with link movement enabled so the span from clickSpan can
     * be tapped.
     */
    private class SystemHighLightViewHolder extends SystemViewHolder {

        SystemHighLightViewHolder() {
            super();
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private class AppLeftViewHolder extends ViewHolder  {
        private String tag;
        ImageView iv_chat;
        private final TextView tv_chat_title;
        private final TextView tv_chat_display;
        private ImageView iv_brand;
        AppLeftViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_left_app, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_left_img);
            iv_brand = (ImageView) view.findViewById(R.id.iv_brand);
            tv_chat_title = (TextView) view.findViewById(R.id.tv_chat_title);
            tv_chat_display = (TextView) view.findViewById(R.id.tv_chat_display);
            super.initCommonViews();
        }
        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    private class AppRightViewHolder extends ViewHolder  {
        private String tag;
        ImageView iv_chat;
        private final TextView tv_chat_title;
        private final TextView tv_chat_display;
        private ImageView iv_brand;
        AppRightViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_right_app, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_right_img);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            iv_brand = (ImageView) view.findViewById(R.id.iv_brand);
            tv_chat_title = (TextView) view.findViewById(R.id.tv_chat_title);
            tv_chat_display = (TextView) view.findViewById(R.id.tv_chat_display);
            super.initCommonViews();
        }
        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    private class VideoRightViewHolder extends ViewHolder  {
        private String tag;
        ImageView iv_chat;
        VideoRightViewHolder() {
            view = View.inflate(baseActivity, R.layout.activity_chat_lv_item_right_video, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_right_img);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            super.initCommonViews();
        }
        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    /**
     * Base for image rows; init only calls initCommonViews, so subclasses must set view and
     * iv_chat before calling it.
     */
    private class ImageViewHolder extends ViewHolder {
        ImageView iv_chat;
        String tag;

        private void init() {
            super.initCommonViews();
        }

        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    /**
     * Base row holder. initCommonViews must run after view is inflated, because it looks up the
     * shared ids in it. iv_chat_failed stays null on received layouts, and setMsgStatusBitmap
     * relies on that.
     */
    private class ViewHolder {
        public View view;
        public int position;
        public LinearLayout lin_chat;
        ImageView iv_chat_failed;
        TextView tv_chat_time;
        ImageView iv_chat_icon;
        TextView tv_chat_staff;

        private void initCommonViews() {
            lin_chat = (LinearLayout) view.findViewById(R.id.lin_chat);
            iv_chat_icon = (ImageView) view.findViewById(R.id.iv_chat_icon);
            tv_chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
            tv_chat_staff = (TextView) view.findViewById(R.id.tv_chat_staff);
        }
    }

    /**
     * Applies a task status update to the first message in list whose taskId equals b.taskId, and
     * only when b.friendId matches this chat's friendInfoBean.fullId. It changes the message's
     * sendStatus and, if a holder records that position, redraws that holder's icon in place
     * without notifying the adapter.
     */
    public void refreshMsgStatus(TaskExecStatusBean b) {
        if (b != null && TextUtils.equals(b.friendId, friendInfoBean.fullId)) {
            int i = 0;
            for (; i < list.size(); i++) {
                MsgBean msg = list.get(i);
                if (msg.taskId != null) {
                    if (msg.taskId.equals(b.taskId)) {
                        switch (b.taskType) {
                            // taskType 0 starts the countdown: finishTime is now plus b.taskTime,
                            // which setMsgStatusBitmap compares against the clock. E.g. taskTime
                            // 90000 first shows red, and a rebind 40 s later sees 50000 left and
                            // shows yellow. Types 2 and 3 store b.content as the reason shown when
                            // the icon is tapped.
                            case 0:
                                msg.sendStatus = 1;
                                msg.finishTime = System.currentTimeMillis() + b.taskTime;
                                break;
                            case 1:
                                msg.sendStatus = 2;
                                break;
                            case 2:
                                msg.failedCause = b.content;
                                msg.sendStatus = 3;
                                break;
                            case 3:
                                msg.failedCause = b.content;
                                msg.sendStatus = 4;
                                break;
                        }
                        View view = null;
                        Iterator<ViewHolder> iterator = viewHolders.iterator();
                        while (iterator.hasNext()) {
                            ViewHolder holder = iterator.next();
                            // Holders are recycled, so the match is whichever holder last bound
                            // row i; received holders have a null icon, which setMsgStatusBitmap
                            // ignores.
                            if (holder.position == i) {
                                view = holder.iv_chat_failed;
                                break;
                            }
                        }
                        if (view != null)
                            setMsgStatusBitmap(msg.sendStatus, msg.finishTime, (ImageView) view);
                        return;
                    }

                }

            }
        }
    }

    private int bitmapMaxSize, bitmapMinSize;
    /**
     * Decoded once in the constructor and shared by every row's state icon.
     */
    private Bitmap load_gray, load_green, load_yellow, load_red, load_fail, withdraw;

    /**
     * 设置消息的发送状态
     */
    private void setMsgStatusBitmap(int sendStatus, long time, ImageView imageView) {
        if (imageView == null) return;
        switch (sendStatus) {
            case 1:
                imageView.setVisibility(View.VISIBLE);
                // For status 1 the color follows the time left until finishTime: over a minute
                // red, over 15 s yellow, otherwise green; e.g. 30 s left (d = 30000) shows yellow.
                long d = time - System.currentTimeMillis();
                if (d > 60000) {
                    imageView.setImageBitmap(load_red);
                } else if (d > 15000) {
                    imageView.setImageBitmap(load_yellow);
                } else {
                    imageView.setImageBitmap(load_green);
                }
                // The animation is started only when none is attached, so rebinding does not
                // restart it.
                if (imageView.getAnimation() == null)
                    Utils.loadAnim(imageView);
                break;
            case 0:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(load_gray);
                if (imageView.getAnimation() == null)
                    Utils.loadAnim(imageView);
                break;
            case 3:
                // Final states clear the animation first so a recycled icon stops spinning.
                imageView.clearAnimation();
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(load_fail);
                break;
            case 2:
                imageView.clearAnimation();
                imageView.setVisibility(View.GONE);

                break;
            case 4:
                imageView.clearAnimation();
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(withdraw);
        }
    }

    /**
     * Colors the last six characters of text and makes them clickable through MyClickableSpan;
     * text must be at least six characters long, since the span starts at text.length() - 6.
     */
    private SpannableString clickSpan(String text) {
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new MyClickableSpan();
        if (foregroundColorSpan == null) {
            foregroundColorSpan = new ForegroundColorSpan(colorAccent);
        }

        ss.setSpan(clickableSpan, text.length() - 6, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(foregroundColorSpan, text.length() - 6, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void linkSpan(TextView textView, String text) {

        if (foregroundColorSpan == null) {
            foregroundColorSpan = new ForegroundColorSpan(colorAccent);
        }
        SpannableString ss = new SpannableString(text);
        List<StringUtils.LinkModel> list = StringUtils.findLinks(text);
        if (!list.isEmpty()) {
            for (StringUtils.LinkModel lm : list) {
                ss.setSpan(foregroundColorSpan, lm.start, lm.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new LinkClickableSpan(lm.url), lm.start, lm.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(ss);
        textView.setMovementMethod(LongClickLinkMovementMethod.getInstance());
    }
    /**
     * Joins content and linkText and colors the region from the link text to the end. The click
     * opens MineMissionDetailActivity for gtasksId, which must parse as a long; an empty id makes
     * the click do nothing.
     */
    private SpannableString GtasksClickSpan(TextView textView, String content, String  linkText,String gtasksId) {
        String result =content+ linkText;
        if(!result.endsWith("查看待办")){
            result=content+linkText;
        }
        SpannableString ss = new SpannableString(result);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(gtasksId)) {
                    MineMissionDetailActivity.launch(baseActivity, Long.valueOf(gtasksId),true);
                }
            }
        };
        if (foregroundColorSpan == null) {
            foregroundColorSpan = new ForegroundColorSpan(colorAccent);
        }
       // The span starts at the first occurrence of linkText in the joined text. If content already
       // contains linkText, the colored region starts inside content.
       int start= result.indexOf(linkText);

        ss.setSpan(clickableSpan, start, result.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(foregroundColorSpan, start, result.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }
    private class LinkClickableSpan extends ClickableSpan {
        public String url;

        public LinkClickableSpan(String _url) {
            this.url = _url;
        }
        @Override
        public void onClick(View view) {
            // Go to the link
            Uri uri = Uri.parse(url);
            Context context = view.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
            }

        }
    }
    /**
     * Clickable span drawn without underline whose click forwards to actionListener.sendVerify.
     */
    private class MyClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (actionListener != null) actionListener.sendVerify();
        }
    }

    /**
     * 设置语音时长
     */
    private void setInfo(String path, String status, TextView tv_chat_duration, ImageView iv_chat_left_unread) {

        // Voice durations are in milliseconds: the text shows rounded seconds and the width grows
        // by 2 px per whole second. E.g. 7600 ms shows 8" and widens the view by 14 px.
        VoiceInfoBean bean = getInfo(path);
        if (originalWidth == 0) originalWidth = tv_chat_duration.getMinWidth();
        tv_chat_duration.setText(Math.round(bean.duration * 1.0 / 1000) + "\"");
        tv_chat_duration.setWidth(originalWidth + (bean.duration / 1000) * 2);
          // ad_expand equal to "1" marks the voice as unheard and shows the dot; any other value
          // hides it while keeping its space (INVISIBLE).
          if(TextUtils.equals(status,"1")){
            iv_chat_left_unread.setVisibility(View.VISIBLE);
        }else{
              iv_chat_left_unread.setVisibility(View.INVISIBLE);
          }
    }


    /**
     * Sent variant: seconds are truncated, so 7600 ms shows 7", with the same width rule.
     */
    private void setInfo(String voicePath, final TextView tv_chat_duration) {
        VoiceInfoBean bean = getInfo(voicePath);
        if (originalWidth == 0) originalWidth = tv_chat_duration.getMinWidth();
        tv_chat_duration.setText(bean.duration / 1000 + "\"");
        tv_chat_duration.setWidth(originalWidth + (bean.duration / 1000) * 2);
    }

    /**
     * Returns the cached bean for the path, or on first use reads duration and read from the voice
     * table of config.db and caches the result. A path with no row caches duration 0 and read 1.
     * The cached object itself is returned, so changes made through it are seen by later lookups.
     */
    private VoiceInfoBean getInfo(String voicePath) {
        VoiceInfoBean bean = new VoiceInfoBean();
        if (voiceInfoMap.get(voicePath) == null) {
            if (configDb == null)
                configDb = new ConfigDataBase(baseActivity, "config.db").getWritableDatabase();
            // Only the first matching row is read.
            Cursor query = configDb.query("voice", null, "voicePath = ?", new String[]{voicePath}, null, null, null);
            if (query.getCount() > 0) {
                query.moveToNext();
                bean.duration = query.getInt(query.getColumnIndex("duration"));
                bean.read = query.getInt(query.getColumnIndex("read"));
            } else {
                bean.duration = 0;
                //不在地址里证明还未被点击过
                bean.read = 1;
            }
            query.close();
            voiceInfoMap.put(voicePath, bean);
            query.close();
        } else {
            bean = voiceInfoMap.get(voicePath);
        }
        return bean;
    }

    /**
     * Shows the staff code on sent rows unless it is empty or the literal text "null".
     */
    private void showStaffCode(MsgBean msg, TextView staff) {
        if (!TextUtils.isEmpty(msg.ad_staff_code) && !TextUtils.equals(msg.ad_staff_code, "null")) {
            staff.setVisibility(View.VISIBLE);
            staff.setText(msg.ad_staff_code);
        }else{
            staff.setVisibility(View.GONE);
        }
    }
    /**
     * Acts only in chat rooms; outside them the name view keeps the visibility set by its layout
     * or an earlier bind.
     */
    private void showMemberName(MsgBean msg, TextView staff) {
        if(isChatRoom) {
            if (!TextUtils.isEmpty(msg.chatRoomMemberName) && !TextUtils.equals(msg.chatRoomMemberName, "null")) {
                staff.setVisibility(View.VISIBLE);
                staff.setText(msg.chatRoomMemberName);
            } else {
                staff.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param tv_date 显示当前消息时间的控件
     */
    private boolean compareTime(int position, TextView tv_date) {
        // The first row always tries a header from timeParse(0, t); later rows get one only when
        // more than 300 seconds passed since the previous message. E.g. times 1000 and 1400 differ
        // by 400, so the second row shows timeParse's text. Visibility is set both ways because
        // views are recycled, and an empty timeParse result hides a visible header. The returned
        // flag is always true.
        boolean flag = true;
        String time;
        int visibility = tv_date.getVisibility();


        if (position > 0) {
            long timeH = list.get(position - 1).ad_chatting_time;
            long timeL = list.get(position).ad_chatting_time;
            if (timeL - timeH > 5 * 60) {//用自然时间来判断,时间间隔大于5分钟
                //需要显示日期
                time = timeParse(timeH, timeL);
                if (visibility == View.GONE) {
                    if (!TextUtils.isEmpty(time)) {
                        tv_date.setVisibility(View.VISIBLE);
                        tv_date.setText(time);
                    }
                } else {
                    if (!TextUtils.isEmpty(time)) tv_date.setText(time);
                    else tv_date.setVisibility(View.GONE);
                }
            } else {
                //不用显示日期
                if (visibility == View.VISIBLE) {
                    tv_date.setVisibility(View.GONE);
                }
            }
        } else {
            //等于0的话
            time = timeParse(0, list.get(position).ad_chatting_time);

            if (visibility == View.GONE) {
                if (!TextUtils.isEmpty(time)) {
                    tv_date.setVisibility(View.VISIBLE);
                    tv_date.setText(time);
                }
            } else {
                if (!TextUtils.isEmpty(time)) tv_date.setText(time);
                else tv_date.setVisibility(View.GONE);
            }

        }
        return flag;
    }

    /**
     * 得到自然时间
     */
    private String timeParse(long timeH, long timeL) {
        // Inputs are in seconds and converted to milliseconds; a target time of zero or less gives
        // an empty string, which callers treat as no header.
        timeH = timeH * 1000;
        timeL = timeL * 1000;
        if (timeL <= 0) {
            return "";
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(timeL);
        long timeNow = System.currentTimeMillis();
        // Day numbers are whole days since the epoch after adding 28800000 ms (eight hours); dayL
        // is compared with today's, yesterday's and the day before's numbers to pick the label.
        long dayH = (timeH + 28800000) / 60000 / 60 / 24;
        long dayL = (timeL + 28800000) / 60000 / 60 / 24;
        long dayNow = (timeNow + 28800000) / 60000 / 60 / 24;
        StringBuilder sb = new StringBuilder();
        if (dayL == dayNow) {//今天
            // Today's times get a part-of-day prefix from the Calendar hour (before 5, before 12,
            // before 14, before 18, otherwise evening) followed by HH:mm, e.g. 09:30 today gives
            // 上午09:30.
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            if (hourOfDay < 5) {
                sb.append("凌晨");
            } else if (hourOfDay < 12) {
                sb.append("上午");
            } else if (hourOfDay < 14) {
                sb.append("中午");
            } else if (hourOfDay < 18) {
                sb.append("下午");
            } else {
                sb.append("晚上");
            }
        } else if (dayL == dayNow - 1) {//昨天
            sb.append("昨天");
        } else if (dayL == dayNow - 2) {//前天
            sb.append("前天");
        } else {//日期
            // Older dates show month and day, plus the year when it differs from the current one;
            // the calendar is moved to now only after the target fields have been read.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(timeNow);
            if (year == calendar.get(Calendar.YEAR)) {//同年
                sb.append(month);
                sb.append("月");
                sb.append(day);
                sb.append("日");
            } else {
                sb.append(year);
                sb.append("年");
                sb.append(month);
                sb.append("月");
                sb.append(day);
                sb.append("日");
            }
        }
        sb.append(format24.format(timeL));
        return sb.toString();
    }

    /**
     * Popup items and the state icon are recognised by view id and return early; all other views
     * are handled through their Integer tag.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_chat_send_state:
                // The state icon's tag is the row position set in getView; tapping it shows the
                // stored failure reason when there is one.
                int i = (Integer) v.getTag();
                MsgBean msg = list.get(i);
                if (!TextUtils.isEmpty(msg.failedCause)) {
                    ToastUtils.showShort(baseActivity, msg.failedCause);
                }
                return;
            // Menu items act on lastLongClickPosition, recorded by onLongClick when the menu
            // opened, and close the popup first.
            case R.id.tv_chat_collect:
                popupWindow.dismiss();
                collectionSupport.collectSomething(list.get(lastLongClickPosition));
                return;
            case R.id.tv_chat_copy:
                popupWindow.dismiss();
                copySomething();
                return;
            case R.id.tv_chat_delete:
                popupWindow.dismiss();
                deleteTask();
                return;
            case R.id.tv_chat_left_form:
                // Several numbers open the picker dialog; a single number goes straight to
                // Y3SystemActivity.
                int position = (int) v.getTag();
                MsgBean listData = list.get(position);
                if (listData.phoneNum.size() > 1) {
                    dialogSelectPhoneNum(listData.phoneNum);
                } else {
                    skipToY3System(listData.phoneNum.get(0));
                }
                return;
            case R.id.tv_chat_save:
                popupWindow.dismiss();
                if (resourceSaveDialog == null) resourceSaveDialog = new MediaResourceSaveDialog(baseActivity);
                resourceSaveDialog.saveMsgMediaResource(list.get(lastLongClickPosition).copyMsgBean());
                return;
            case R.id.tv_chat_save_customer_info:
                popupWindow.dismiss();
                MsgBean msgBean = list.get(lastLongClickPosition).copyMsgBean();
                if (saveCustomerMediaResourceSupport == null) {
                    saveCustomerMediaResourceSupport = new SaveCustomerMediaResourceSupport(baseActivity);
                }
                // Passes ad_friend_wenober when friendType is 0, and ad_friend_id otherwise.
                saveCustomerMediaResourceSupport.saveMedialResource(msgBean, baseActivity.friendType,
                        baseActivity.friendType == 0 ? baseActivity.friendDetail.ad_friend_wenober : baseActivity.friendDetail.ad_friend_id);
                break;
            case R.id.tv_chat_send_friend:
                popupWindow.dismiss();
                forwardMessage();
                return;
        }
        if (v.getTag() == null) return;
        int position = (int) v.getTag();
        // -1 is the avatar tag set in getView.
        if (position == -1) {
            if (actionListener != null) actionListener.jumpToDetailsActivity();
            return;
        }
        MsgBean msg = list.get(position);
        // Dispatches on the same sum as getItemViewType; system and task rows have no click
        // listeners, so their high sums never reach here.
        switch (msg.ad_chatting_sate + msg.ad_chatting_issend) {
            case 2:
                String imgPath2 = msg.mediaLocalPath;
                if (TextUtils.isEmpty(imgPath2)) {
                    imgPath2 = msg.url;
                }
                ChatImageActivity.launch(baseActivity, v, imgPath2, msg.canViewHdImage, friendInfoBean);
                break;
            case 3:
                // On sent rows only lin_chat, a LinearLayout, opens the content; the state icon
                // was already handled by id above.
                if (v instanceof LinearLayout) {
                    String imgPath = msg.mediaLocalPath;
                    if (TextUtils.isEmpty(imgPath)) {
                        imgPath = msg.url;
                    }
                    ChatImageActivity.launch(baseActivity, v, imgPath, msg.canViewHdImage, friendInfoBean);
                }
                break;
            case 4:
                initVoiceControl();
                Utils.LogE("voice_left");
                Iterator<VoiceLeftViewHolder> iterator = voiceViewList.iterator();
                while (iterator.hasNext()) {
                    VoiceLeftViewHolder holder = iterator.next();
                    // Holders are recycled, so the holder now tagged with this position is the one
                    // on screen; its unread dot is hidden before playback starts.
                    if (((Integer) holder.lin_chat.getTag()) == position) {
                        if(holder.iv_chat_left_unread.getVisibility()==View.VISIBLE) {
                            holder.iv_chat_left_unread.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                }
                // vc.playVoice receives the message, the tapped view, the row type and the
                // position.
                vc.playVoice(msg, v, 4, position);
                break;
            case 5:
                if (v instanceof LinearLayout) {

                    initVoiceControl();
                    vc.playVoice(msg, v, 5, position);
                }
                break;
            case 6:
                String jumpPath6 = msg.ad_chatting_content;
                jumpPath6 = jumpPath6.substring(jumpPath6.indexOf("a(") + 2, jumpPath6.indexOf(")"));
                goToBrowser(jumpPath6);
                break;
            case 7:
                if (v instanceof LinearLayout) {
                    String jumpPath7 = msg.ad_chatting_content;
                    jumpPath7 = jumpPath7.substring(jumpPath7.indexOf("a(") + 2, jumpPath7.indexOf(")"));
                    goToBrowser(jumpPath7);
                }
                break;
            case 8:
                // Opens AddIdCardActivity with the card name, and its result returns to the
                // activity under REQ_CODE_CHOOSE_CHAT_ADD_BUSINESS_CARD_FRIEND.
                if (v instanceof LinearLayout) {
                    String name = msg.ad_chatting_content;
                    name = name.substring(name.indexOf("MP[") + 3, name.indexOf("]"));
                    Intent intent = new Intent(baseActivity, AddIdCardActivity.class);
                    intent.putExtra("nickname", name);
                    this.baseActivity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_ADD_BUSINESS_CARD_FRIEND);
                }
                break;
            case 9:
                if (v instanceof ImageView) {
                    if (!TextUtils.isEmpty(msg.failedCause))
                        ToastUtils.showShort(baseActivity, msg.failedCause);

                }
                break;
            case 10:
                if (v instanceof LinearLayout) {
                    Intent intent = new Intent(baseActivity, DownloadFileActivity.class);
                    // The reserved field is passed still URL-encoded as fileInfo, together with
                    // the server message id and the friend bean.
                    intent.putExtra("fileInfo", msg.ad_chatting_resvred);
                    intent.putExtra("ad_sermsgid", msg.ad_sermsgid);
                    //增加发送的人的微信号
                    intent.putExtra("friendDetails", friendInfoBean);
                    baseActivity.startActivityForResult(intent, 0);
                }
                break;
            case 11:
                if (v instanceof ImageView) {
                    if (!TextUtils.isEmpty(msg.failedCause))
                        ToastUtils.showShort(baseActivity, msg.failedCause);
                }
                break;
            case 12:
                Utils.LogE("video_left");
                // Received videos are checked on the server first; empty content gives "", which
                // checkVideoResource rejects with a toast.
                checkVideoResource(TextUtils.isEmpty(msg.ad_chatting_content) ? "" : msg.ad_chatting_content + "_video");
                break;
            case 13:
                if (v instanceof LinearLayout) {
                    // Sent videos play at once from Utils.QINIU plus the content plus "_video".
                    JZVideoPlayerStandard.startFullscreen(baseActivity, JZVideoPlayerStandard.class, Utils.QINIU + msg.ad_chatting_content + "_video", "");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Non-image messages are forwarded at once. For images (sate 2 or 3) the HD version, the URL
     * with "_hd" appended, is looked for first in the image cache and then on the server; hdUrl is
     * set only when one is found, and the user may confirm forwarding without it.
     */
    private void forwardMessage() {
        final MsgBean msg = list.get(lastLongClickPosition).copyMsgBean();
        if (msg.ad_chatting_sate != 2 && msg.ad_chatting_sate != 3) {
            ForwardFriendActivity.launch(baseActivity, msg);
        } else {
            if(loadingDialog==null)loadingDialog=new LoadingPopupWindow(baseActivity);
            loadingDialog.showPopup(baseActivity);
            final String imgUrl = ImageLoaderUtils.INSTANCE.getImageCachePath(msg.url + "_hd");
            if (!TextUtils.isEmpty(imgUrl) && new File(imgUrl).exists()) {
                loadingDialog.dismiss();
                msg.hdUrl = msg.url + "_hd";
                ForwardFriendActivity.launch(baseActivity,msg);
                return;
            }
            final String imgPath = msg.url + "_hd";
            // Only the response code is used: the response is closed at once and the UI work moves
            // to the main thread.
            HttpUtils.getInstance().donwload(imgPath, new BaseCallback() {
                @Override
                public void sucess(Call call, final Response response) {
                    final int code = response.code();
                    response.close();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == NetUtils.CODE_OK) {
                                //说明有图片,直接查看
                                msg.hdUrl = msg.url + "_hd";
                                ForwardFriendActivity.launch(baseActivity,msg);
                                loadingDialog.dismiss();
                            } else {
                                AlertDialog.Builder downLoadBuilder = new AlertDialog.Builder(baseActivity, R.style.DefualtBackgroudDialog);
                                downLoadBuilder.setMessage("高清图不存在，是否继续操作？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadingDialog.dismiss();
                                        dialog.dismiss();
                                        ForwardFriendActivity.launch(baseActivity,msg);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadingDialog.dismiss();
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        }
                    });
                }

                // Both failure paths show a toast and close the loading popup so the user can try
                // again.
                @Override
                public void failure(final String msg) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(baseActivity, msg);
                            loadingDialog.dismiss();
                        }
                    });
                }

                @Override
                public void error(Exception e) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(baseActivity, "服务器异常!");
                            loadingDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Created on the first image forward and reused afterwards.
     */
    private LoadingPopupWindow loadingDialog;

    /**
     * Opens the full text of a text row in MsgContentActivity, except for type 1002; the original
     * content is shown instead when it exists and the user's status contains "79".
     */
    @Override
    public void onDoubleClick(TextView textview) {
        int position = (int) textview.getTag();
        MsgBean msg = list.get(position);
        if (msg.type != 1002) {
            String content;
            if (!TextUtils.isEmpty(msg.ad_chatting_content_original) && LoginSupport.INSTANCE.mineBean.status.contains("79")) {
                content = msg.ad_chatting_content_original;
            } else {
                content = msg.ad_chatting_content;
            }
            MsgContentActivity.launch(baseActivity, content);
        }
    }

    private MediaResourceSaveDialog resourceSaveDialog;
    private SaveCustomerMediaResourceSupport saveCustomerMediaResourceSupport;

    /**
     * Sends a GET for Utils.QINIU plus url while the loading layout shows. An OK response opens
     * the fullscreen player, any other code asks the activity through getVideo but only when
     * friendType is 0, and a network failure shows a server-error toast. synchronized covers only
     * building and enqueuing the call; the callbacks run later on OkHttp's threads.
     */
    private synchronized void checkVideoResource(final String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort(baseActivity, "视频链接错误");
            return;
        }
        loadingLayout.loadStart("正在打开");
        Request request = new Request.Builder().url(Utils.QINIU + url).get().build();
        NetUtils.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.loadCompleted();
                        ToastUtils.showShort(baseActivity, "服务器异常!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingLayout.loadCompleted();
                call.cancel();
                response.close();
                if (response.code() == NetUtils.CODE_OK) {
                    Utils.LogE("resource", "check   false");
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JZVideoPlayerStandard.startFullscreen(baseActivity, JZVideoPlayerStandard.class, Utils.QINIU + url, "");
                        }
                    });
                } else {
                    Utils.LogE("resource", "check   true");
                    if (baseActivity.friendType != 0) return;
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (actionListener != null) {
                                actionListener.getVideo(url);
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Sends the chosen phone number and the friend's id, using ad_friend_uwenober when present and
     * ad_friend_wenober otherwise.
     */
    private void skipToY3System(String phoneNum) {
        Intent intent = new Intent(baseActivity, Y3SystemActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        String ad_friend_uwenober = friendInfoBean.ad_friend_uwenober;
        if (TextUtils.isEmpty(ad_friend_uwenober)) {
            intent.putExtra("weChatId", friendInfoBean.ad_friend_wenober);
        } else {
            intent.putExtra("weChatId", ad_friend_uwenober);
        }
        baseActivity.startActivity(intent);
    }

    private Dialog phoneNumDialog;
    private ListView lv_phone_num;
    private MPhoneNumAdapter mPhoneNumAdapter;

    /**
     * Builds the dialog once, 300 px narrower than the screen, and later only swaps the adapter
     * data. The item listener is replaced on every call so a tap reads from the phoneNum list of
     * the latest call.
     */
    private void dialogSelectPhoneNum(final ArrayList<String> phoneNum) {
        if (phoneNumDialog == null) {
            phoneNumDialog = new Dialog(baseActivity, R.style.dialogStyle);
            View view = View.inflate(baseActivity, R.layout.dialog_select_phone_num, null);
            lv_phone_num = (ListView) view.findViewById(R.id.lv_phone_num);
            mPhoneNumAdapter = new MPhoneNumAdapter(phoneNum);
            lv_phone_num.setAdapter(mPhoneNumAdapter);
            phoneNumDialog.setContentView(view);
            Window dialogWindow = phoneNumDialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            p.width = displayMetrics.widthPixels - 300;
            dialogWindow.setAttributes(p);
        } else {
            mPhoneNumAdapter.setData(phoneNum);
        }
        lv_phone_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                phoneNumDialog.dismiss();
                skipToY3System(phoneNum.get(position));
            }
        });
        phoneNumDialog.show();
    }

    /**
     * Lists phone numbers in the picker, masked unless the user's status contains "79".
     */
    private class MPhoneNumAdapter extends BaseAdapter {
        private ArrayList<String> phoneNum;

        private MPhoneNumAdapter(ArrayList<String> phoneNum) {
            this.phoneNum = phoneNum;
        }

        private void setData(ArrayList<String> phoneNum) {
            this.phoneNum = phoneNum;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return phoneNum.size();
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.view;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String num = phoneNum.get(position);
            if(LoginSupport.INSTANCE.mineBean.status.contains("79")){
                holder.view.setText(num);
                return convertView;
            }
            // 每组8位中第5到第8位用*遮盖
            StringBuilder sb = new StringBuilder();
            // len counts 1 to 8 inside each group: positions 5 to 8 become '*', and the ninth
            // character is kept and restarts the count at 1. E.g. ABCDEFGHIJK becomes ABCD****IJK.
            int len = 0;
            for (int i = 0; i < num.length(); i++) {
                char charAt = num.charAt(i);
                len++;
                if (len > 4) {
                    if (len < 9) {
                        charAt = '*';
                    } else {
                        len = 1;
                    }
                }
                sb.append(charAt);

            }
            holder.view.setText(sb.toString());
            return convertView;
        }


        /**
         * Each row is a single inflated TextView.
         */
        private class ViewHolder {
            private final TextView view;

            private ViewHolder() {
                this.view = (TextView) View.inflate(baseActivity, R.layout.dialog_select_phone_num_item, null);
            }
        }
    }


    /**
     * Views with no tag or with tag -1 (avatars) consume the press and show nothing. Each menu
     * item is shown or hidden by the row's sum of sate and issend, and line counts the visible
     * items to size the popup.
     */
    @Override
    public boolean onLongClick(View v) {
        int position = v.getTag() != null ? (int) v.getTag() : -1;
        if (position == -1) return true;
        lastLongClickPosition = (int) v.getTag();
        MsgBean msg = list.get(lastLongClickPosition);
        int flag = msg.ad_chatting_sate + msg.ad_chatting_issend;
        // The menu view and its listeners are created once; the same popup is reused and
        // repositioned on every long press.
        if (functionView == null) {
            functionView = View.inflate(baseActivity, R.layout.activity_chat_function, null);
            tv_chat_copy = (TextView) functionView.findViewById(R.id.tv_chat_copy);
            tv_chat_collect = (TextView) functionView.findViewById(R.id.tv_chat_collect);
            tv_chat_delete = (TextView) functionView.findViewById(R.id.tv_chat_delete);
            tv_chat_send_friend = (TextView) functionView.findViewById(R.id.tv_chat_send_friend);
            tv_chat_save = (TextView) functionView.findViewById(R.id.tv_chat_save);
            mTvSaveCustomerInfo = (TextView) functionView.findViewById(R.id.tv_chat_save_customer_info);
            tv_chat_copy.setOnClickListener(this);
            tv_chat_collect.setOnClickListener(this);
            tv_chat_delete.setOnClickListener(this);
            tv_chat_send_friend.setOnClickListener(this);
            tv_chat_save.setOnClickListener(this);
            mTvSaveCustomerInfo.setOnClickListener(this);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(functionView);
            popupWindow.setOutsideTouchable(true);
        }
        int line = 0;//为0表示什么都没有,要么隐藏
        switch (flag) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
                //收藏
                tv_chat_collect.setVisibility(View.VISIBLE);
                ++line;
                break;
            default:
                //隐藏
                tv_chat_collect.setVisibility(View.GONE);
        }
        switch (flag) {
            case 0:
            case 1:
            case 6:
            case 7:
                //复制
                tv_chat_copy.setVisibility(View.VISIBLE);
                ++line;
                break;
            default:
                //隐藏
                tv_chat_copy.setVisibility(View.GONE);
                break;
        }
        // Delete is offered only for these types and only while sendStatus is 1, the state
        // refreshMsgStatus sets for taskType 0.
        switch (flag) {
            case 3:
            case 1:
            case 2:
            case 7:
            case 9:
                if (msg.sendStatus == 1) {
                    tv_chat_delete.setVisibility(View.VISIBLE);
                    ++line;
                } else {
                    tv_chat_delete.setVisibility(View.GONE);
                }
                break;
            default:
                //隐藏
                tv_chat_delete.setVisibility(View.GONE);
        }
        switch (flag) {
            //转发
            case 0:
            case 1:
            case 2:
            case 3:
            case 13:
            case 12:
                tv_chat_send_friend.setVisibility(View.VISIBLE);
                ++line;
                break;
            default:
                tv_chat_send_friend.setVisibility(View.GONE);
                break;
        }
        switch (flag){
            case 12:
            case 13:
                //保存
                    tv_chat_save.setVisibility(View.VISIBLE);
                    ++line;
                break;
            default:
                tv_chat_save.setVisibility(View.GONE);
                break;
        }
        //保存客户信息
        switch (flag){
            case 2://已接收图片
            case 10://已接收文件
            case 12://已接收视频
                mTvSaveCustomerInfo.setVisibility(View.VISIBLE);
                line++;
                break;
                default:
                    mTvSaveCustomerInfo.setVisibility(View.GONE);
        }


        // When no item applies, no popup opens but the press is still consumed.
        if (line <= 0) return true;

        // Height is 10 dp plus 40 dp per visible item and width is 100 dp, both scaled by density;
        // e.g. three items give 130 dp, which is 390 px at density 3.
        int height = 10 + line * 40;
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow.setWidth((int) (density * 100));
        popupWindow.setHeight((int) (height * density));
        // Received messages anchor the popup at half the bubble's width, sent ones 50 dp to its
        // left.
        if (msg.ad_chatting_issend == 0) {
            //对方发送
            popupWindow.showAsDropDown(v, v.getWidth() / 2, 0);
        } else {
            popupWindow.showAsDropDown(v, (int) (density * -50), 0);
        }
        // Returning true keeps the click listener from firing after the long press.
        return true;
    }

    /**
     * Text rows copy the content and link rows copy only the URL between "a(" and ")"; other types
     * do nothing, matching the types that show the copy item.
     */
    private void copySomething() {
        MsgBean msg = list.get(lastLongClickPosition);
        int flag = msg.ad_chatting_sate + msg.ad_chatting_issend;
        switch (flag) {
            case 0:
            case 1:
                copyText(msg.ad_chatting_content, 0);
                break;
            case 6:
            case 7:
                //发送的连接
                String adChattingContent = msg.ad_chatting_content;
                String linkUrl = adChattingContent.substring(adChattingContent.indexOf("a(") + 2, adChattingContent.indexOf(")"));
                copyText(linkUrl, 1);
                break;
        }
    }

    /**
     * Asks for the task to be withdrawn by sending a SystemCommandBean of type 8 carrying the
     * message's taskId, as JSON text over RongIMClient to the private conversation with
     * ad_original_nober. Both callbacks are empty, so nothing is shown here on success or failure.
     */
    private void deleteTask() {
        String imID = friendInfoBean.ad_original_nober;
        MsgBean msg = list.get(lastLongClickPosition);
        SystemCommandBean s = new SystemCommandBean();
        s.type = 8;
        s.taskId = msg.taskId;
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, imID, TextMessage.obtain(GsonUtils.gson.toJson(s)), null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * Opens the URL with ACTION_VIEW; any exception, such as no app able to handle it, becomes a
     * link-error toast.
     */
    private void goToBrowser(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            baseActivity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(baseActivity, "链接错误");
        }
    }

    /**
     * type 0 confirms a text copy; any other value confirms a link copy.
     */
    private void copyText(CharSequence text, int type) {
        ClipboardManager clip = (ClipboardManager) baseActivity.getSystemService(baseActivity.CLIPBOARD_SERVICE); // 获取剪贴板管理器
        clip.setPrimaryClip(ClipData.newPlainText("text", text));
        if (type == 0) {
            ToastUtils.showShort(baseActivity, "文本已复制");
        } else {
            ToastUtils.showShort(baseActivity, "链接已复制");
        }
    }

    /**
     * Created on the first long press and reused for every later one.
     */
    PopupWindow popupWindow;
    /**
     * Row whose menu is open; every menu action reads list at this index.
     */
    private int lastLongClickPosition;
    private TextView tv_chat_copy;
    private TextView tv_chat_collect;
    private TextView tv_chat_send_friend;
    private TextView tv_chat_delete;//copy collect delete forward
    private TextView tv_chat_save;
    private TextView mTvSaveCustomerInfo;//保存客户信息

    private View functionView;


    /**
     * On first use creates the wake lock (proximity screen-off on Lollipop and later, bright
     * screen before) and the VoiceControl that receives it along with the shared voiceInfoMap. The
     * lock is not reference-counted, so acquiring it on every voice tap still needs only one
     * release.
     */
    private void initVoiceControl() {
        if (pm == null) {
            pm = (PowerManager) baseActivity.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "wechatc:tag1");
            } else {
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wechatc:tag2");
            }
            wakeLock.setReferenceCounted(false);
            vc = new VoiceControl(baseActivity, this, wakeLock, voiceInfoMap);
        }

        wakeLock.acquire();
    }


    public FriendInfoBean getFriendInfoBean() {
        return friendInfoBean;
    }

    /**
     * Replaces the friend and room data; rows already created keep the avatar they loaded, and
     * member names show only while isChatRoom is true.
     */
    public void setData(FriendInfoBean friendDetail, ChatRoomInfoBean chatRoomInfo,boolean isChatRoom) {
        this.friendInfoBean = friendDetail;
        this.chatRoomInfo  =chatRoomInfo;
        this.isChatRoom=isChatRoom;
    }

    /**
     * Delegates to collectionSupport.back and returns its answer.
     */
    public boolean back() {
        return collectionSupport.back();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
