/*
 * Renders a conversation's MsgBean list in a header list view, choosing one of eighteen row
 * layouts from each message's send flag plus its kind. Taps and long presses on rows lead to copy,
 * collect, delete, media playback, file download and link actions. ChatActivity feeds data through
 * loadCompleted, newMsg and sendMsg. Later changes arrive through refreshMsgStatus and
 * refreshClearImg, which patch view holders that already exist instead of rebinding the whole
 * list. Image bubbles are built from a nine-patch frame plus a file under Utils.IMAGE_PATH and
 * cached in bitmapMap; voice durations come from the config database's voice table and are cached
 * in voiceInfoMap, a map shared with VoiceControl. setMineBean must be called before any received
 * text row is bound or clicked, because those paths read mineBean.
 */
package com.dordevo.wechatc.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.AddIdCardActivity;
import com.dordevo.wechatc.activity.ChatActivity;
import com.dordevo.wechatc.activity.ChatImageActivity;
import com.dordevo.wechatc.activity.DownloadFileActivity;
import com.dordevo.wechatc.activity.MsgContentActivity;
import com.dordevo.wechatc.activity.Y3SystemActivity;
import com.dordevo.wechatc.activity.chat.VoiceControl;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.MineBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.MsgInfoBean;
import com.dordevo.wechatc.bean.ShareSomethingBean;
import com.dordevo.wechatc.bean.SystemCommandBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.bean.VoiceInfoBean;
import com.dordevo.wechatc.database.ConfigDataBase;
import com.dordevo.wechatc.utils.BitmapManager;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.widget.MHeaderListView;
import com.google.gson.Gson;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves as the click and long-click listener for every row and for the long-press popup. onClick
 * first dispatches on the view id (popup items); anything else is a row view whose tag holds the
 * int position of its message, or -1 for an avatar icon.
 */
public class ChatBaseAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Replaced by a fresh ArrayList in loadCompleted and newMsg, so the caller's list object is
     * never the one the adapter mutates; sendMsg appends to this copy without notifying.
     */
    public ArrayList<MsgBean> list = new ArrayList<>();
    /**
     * format24 supplies the HH:mm suffix that timeParse appends to every label it returns.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat format24, format12;
    public SQLiteDatabase configDb;
    /**
     * Appended to an image key both to name the high-definition file on disk and to form its
     * bitmapMap key; collection also uses it when requesting the HD download.
     */
    private final String endString;// 高清图文件后缀
    /**
     * Row count after the previous load, -1 before the first one. In state 2 of loadCompleted, the
     * new size minus this value is the number of older messages that were prepended;
     * notifyDataSetChangedNew raises it by one for each incoming message.
     */
    public int oldListSize = -1;
    /**
     * Upper and lower bounds, in pixels, for the sides of a composited image bubble; both are set
     * in the constructor from dp values and the screen density.
     */
    private int bitmapMaxSize;
    private int bitmapMinSize;
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;
    /**
     * Created lazily by initVoiceControl on the first voice tap; while it is null, voice rows bind
     * without handing their bubble to it.
     */
    public VoiceControl vc;
    /**
     * Holds every received-voice holder ever created and is never pruned; onClick scans it to hide
     * the unread dot on the holder whose lin_chat tag equals the tapped position.
     */
    public ArrayList<VoiceLeftViewHolder> voiceViewList = new ArrayList<>();
    private final ChatActivity chatActivity;
    private LinearLayout.LayoutParams layoutParams;
    private final MHeaderListView lv;
    private final float density;
    private final DisplayMetrics displayMetrics;
    /**
     * Height of a row's time label, passed to the list view after a history load when the first
     * older row shows no time label and no staff code.
     */
    private final int chat_time_height;
    private Calendar calendar;
    /**
     * Measured once from the first voice row that is bound, then shared by left and right rows as
     * the base width to which each second of duration adds two pixels.
     */
    private int originalWidth;// voice控件minWidth
    /**
     * Keyed by the voice message content. Entries are filled by getInfo on first use and never
     * evicted, and the map instance is handed to VoiceControl as well.
     */
    private HashMap<String, VoiceInfoBean> voiceInfoMap = new HashMap<>();
    private final int colorAccent;
    private ForegroundColorSpan foregroundColorSpan;
    /**
     * Decoded once in the constructor and reused as send-status icons, so status refreshes never
     * decode resources again.
     */
    private Bitmap load_gray, load_green, load_yellow, load_red, withdraw, load_fail;
    private Gson gson;
    PopupWindow popupWindow;
    private View functionView;
    private TextView tv_chat_copy, tv_chat_collect, tv_chat_delete;
    /**
     * The bubble and position from the last long press. The popup's copy, collect and delete
     * handlers read lastLongClickPosition to find the message they act on.
     */
    private LinearLayout lastLongClickView;
    private int lastLongClickPosition;
    /**
     * The collection request in progress. collectSomething sets it; the dialog's save button or
     * refreshClearImg after an HD download sends it; collection() sets it back to null.
     */
    private CollectionBean collectionBean;
    private EditText et_collection;
    public AlertDialog collectionDialog;
    /**
     * Kept so the collection dialog's cancel button can cancel a save request still in flight.
     */
    public Call collectionCall;
    /**
     * Image holders by side, used by refreshClearImg to find the rows whose stored image key
     * matches a finished HD download.
     */
    private ArrayList<ImgLeftViewHolder> imgLeftViewHolders = new ArrayList<>();
    private ArrayList<ImgRightViewHolder> imgRightViewHolders = new ArrayList<>();
    /**
     * Every bubble holder except system rows. refreshMsgStatus searches it by position to update
     * one status icon without rebinding the list.
     */
    private ArrayList<ViewHolder> viewHolders = new ArrayList<>();
    /**
     * Cache of composited bubbles. Keys are the image key plus "0" or "1" for the side (with the
     * HD suffix inside the key when present), "default0" or "default1" for error images, and
     * "default" or the bare download key for app thumbnails.
     */
    private HashMap<String, Bitmap> bitmapMap = new HashMap<>();
    private MineBean mineBean;
    private ListView lv_phone_num;
    private Dialog phoneNumDialog;
    private MPhoneNumAdapter mPhoneNumAdapter;
    private ImageView iv_chat_lv_head;
    private TextView tv_chat_lv_head;
    private int headHeight;

    /**
     * Decodes the status icons, reads colours and dimensions, and then attaches itself to the list
     * view through init. The list is still empty at that point, so the first real rows appear only
     * after loadCompleted.
     */
    public ChatBaseAdapter(final ChatActivity chatActivity, final MHeaderListView lv) {
        this.chatActivity = chatActivity;
        this.lv = lv;
        final Resources resources = chatActivity.getResources();
        format12 = new SimpleDateFormat("hh:mm");
        format24 = new SimpleDateFormat("HH:mm");
        load_gray = BitmapFactory.decodeResource(resources, R.drawable.load_gray);
        load_green = BitmapFactory.decodeResource(resources, R.drawable.load_green);
        load_yellow = BitmapFactory.decodeResource(resources, R.drawable.load_yellow);
        load_red = BitmapFactory.decodeResource(resources, R.drawable.load_red);
        load_fail = BitmapFactory.decodeResource(resources, R.drawable.send_failed);
        withdraw = BitmapFactory.decodeResource(resources, R.drawable.withdraw);
        colorAccent = this.chatActivity.resources.getColor(R.color.colorAccent);
        endString = resources.getString(R.string.hd);
        displayMetrics = resources.getDisplayMetrics();
        density = displayMetrics.density;
        chat_time_height = (int) resources.getDimension(R.dimen.chat_time_height);
        // With density 2.0 this gives 300 px as the maximum and 80 px as the minimum side of an
        // image bubble.
        bitmapMaxSize = (int) (150 * density);
        bitmapMinSize = (int) (40 * density);
        init();
    }

    /**
     * Opens the config database that getInfo queries for voice durations, then registers this
     * adapter with the list view and scrolls to the end, which is index 0 while the list is empty.
     */
    private void init() {
        configDb = new ConfigDataBase(chatActivity, "config.db").getWritableDatabase();
        lv.setAdapter(this);
        lv.setSelection(getCount());
    }

    /**
     * state 0 and 1 replace the whole conversation and jump to the bottom. state 2 means older
     * messages were added at the front and keeps the reading position. Any other value only stores
     * the list and size without notifying the view.
     */
    public void loadCompleted(final ArrayList<MsgBean> list, int state) {
        this.list = new ArrayList<>();
        this.list.addAll(list);
        switch (state) {
            case 0:
            case 1:
                // A full reload can move the row that is playing, so any voice playback is stopped
                // before the rows are rebuilt.
                if (vc != null && vc.playingVoice) vc.stop();
                notifyDataSetChanged();
                // Selection is posted to run after the list has laid out the new rows; it then
                // shows the list, which stays hidden until that point.
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        lv.setSelection(list.size());
                        lv.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case 2:
                // Rows added at the front push the playing row down by the same count. For
                // example, 20 old rows becoming 35 moves the playing index up by 15.
                if (vc != null && vc.playingVoice) vc.playingPosition += list.size() - oldListSize;
                // The first old message now sits at the index equal to the number of added rows;
                // with 20 old and 35 new rows that index is 15.
                int firstVisiblePosition = list.size() - oldListSize;
                // When nothing was added the difference is 0 or negative; it is clamped to 1 so
                // that both list.get calls below stay in range.
                if (firstVisiblePosition <= 0) firstVisiblePosition = 1;
                long oldTime = list.get(firstVisiblePosition - 1).ad_chatting_time;
                long newTime = list.get(firstVisiblePosition).ad_chatting_time;
                // Times are in seconds, so a gap of more than 300 seconds (five minutes) gives the
                // row a time label, matching the rule compareTime uses when the row is bound.
                String timeString = (newTime - oldTime > 300L ? timeParse(oldTime, newTime) : "");
                notifyDataSetChanged();
                // Passes 0 as the offset when the boundary row will show a time label or staff
                // code, and chat_time_height otherwise, so the list view can restore the reading
                // position after the prepend.
                if (!TextUtils.isEmpty(timeString) || !TextUtils.isEmpty(list.get(firstVisiblePosition).ad_staff_code))
                    lv.loadSucceed(firstVisiblePosition, 0);
                else lv.loadSucceed(firstVisiblePosition, chat_time_height);
                break;
        }
        // Stored only after the switch, so state 2 above still sees the previous count.
        oldListSize = list.size();
    }

    /**
     * Replaces the list with the caller's copy and runs the new-message refresh. That refresh
     * counts exactly one added row, so it assumes each call brings in a single message.
     */
    public void newMsg(final ArrayList<MsgBean> list) {
        this.list = new ArrayList<>();
        this.list.addAll(list);
        notifyDataSetChangedNew();
    }

    /**
     * Only appends; the caller must still call one of the notify methods for the row to appear.
     */
    public void sendMsg(MsgBean msgBean) {
        this.list.add(msgBean);
    }

    /**
     * Redraws the rows, counts one more row in oldListSize, and plays the list view's new-message
     * animation.
     */
    public void notifyDataSetChangedNew() {
        notifyDataSetChanged();
        oldListSize++;
        lv.newMsgAnimation();
    }

    /**
     * Same redraw and animation as notifyDataSetChangedNew, but oldListSize is left unchanged
     * because no row was added.
     */
    public void notifyDataSetChangedSendFailed() {
        notifyDataSetChanged();
        lv.newMsgAnimation();
    }

    /**
     * Composites an image into a chat bubble shape and caches it. position 0 picks the left frame
     * and any other value the right frame. With isRcImageError set, or when the file fails to
     * decode, the error drawable is used instead. The image is scaled so its shorter side reaches
     * bitmapMaxSize and then shrunk until both sides fit, and each side is then raised to at least
     * bitmapMinSize.
     */
    private Bitmap getBitmap(int position, String url, boolean isRcImageError) {
        Bitmap bitmap;
        if (position == 0)
            bitmap = BitmapFactory.decodeResource(chatActivity.getResources(), R.drawable.chat_left_file);
        else
            bitmap = BitmapFactory.decodeResource(chatActivity.getResources(), R.drawable.chat_right_file);
        Bitmap icon;
        if (isRcImageError)
            icon = BitmapFactory.decodeResource(chatActivity.getResources(), R.drawable.rc_image_error);
        else
            icon = BitmapFactory.decodeFile(Utils.IMAGE_PATH + url.substring(0, 2) + "/" + url.substring(2, 4) + "/" + url);
        if (icon == null)
            icon = BitmapFactory.decodeResource(chatActivity.getResources(), R.drawable.rc_image_error);
        double bitmapWidth = icon.getWidth();
        double bitmapHeight = icon.getHeight();

        // The four steps first scale the short side up to the maximum and then shrink until
        // neither side exceeds it. With a maximum of 300, a 100x400 image first becomes 300x1200
        // and then 75x300; the minimum clamp below then widens it to 80x300. A 600x300 image
        // passes the first three checks unchanged and ends at 300x150.
        if (bitmapHeight < bitmapMaxSize) {
            bitmapWidth = bitmapWidth * bitmapMaxSize / bitmapHeight;
            bitmapHeight = bitmapMaxSize;
        }
        if (bitmapWidth < bitmapMaxSize) {
            bitmapHeight = bitmapHeight * bitmapMaxSize / bitmapWidth;
            bitmapWidth = bitmapMaxSize;
        }
        if (bitmapHeight > bitmapMaxSize) {
            bitmapWidth = bitmapWidth * bitmapMaxSize / bitmapHeight;
            bitmapHeight = bitmapMaxSize;
        }
        if (bitmapWidth > bitmapMaxSize) {
            bitmapHeight = bitmapHeight * bitmapMaxSize / bitmapWidth;
            bitmapWidth = bitmapMaxSize;
        }
        // The two sides are clamped separately, so very narrow images are stretched rather than
        // scaled to keep their aspect ratio.
        if (bitmapHeight < bitmapMinSize)
            bitmapHeight = bitmapMinSize;
        if (bitmapWidth < bitmapMinSize)
            bitmapWidth = bitmapMinSize;


        Bitmap result = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, (int) bitmapWidth, (int) bitmapHeight);
        paint.setAntiAlias(true);
        // The nine-patch bubble is stretched over the whole rectangle first. The SRC_IN transfer
        // mode then draws the image only where the bubble is opaque, so the picture takes the
        // bubble's outline and tail.
        NinePatch ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        ninePatch.draw(canvas, rect);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, null, rect, paint);
        // Error images are stored under one shared key per side, so every broken image on that
        // side reuses a single bitmap.
        if (position == 0) {
            if (isRcImageError)
                bitmapMap.put("default0", result);
            else
                bitmapMap.put(url + "0", result);
        } else {
            if (isRcImageError)
                bitmapMap.put("default1", result);
            else
                bitmapMap.put(url + "1", result);
        }
        return result;
    }

    /**
     * Returns the thumbnail for an app-share row by download key. A cached bitmap is used when
     * present. A missing file falls back to one shared placeholder stored under "default", which
     * is never written to disk.
     */
    private Bitmap getBitmap(String url) {
        Bitmap bitmap = bitmapMap.get(url);
        if (bitmap != null) return bitmap;
        Bitmap icon = BitmapFactory.decodeFile(Utils.IMAGE_PATH + url.substring(0, 2) + "/" + url.substring(2, 4) + "/" + url);
        if (icon == null) {
            Bitmap defaultBitmap = bitmapMap.get("default");
            if (defaultBitmap == null) {
                defaultBitmap = BitmapFactory.decodeResource(chatActivity.resources, R.drawable.small_program);
                bitmapMap.put("default", defaultBitmap);
            }
            return defaultBitmap;
        }
        // Keeps the top of the image at a 5:4 width-to-height ratio; a 500-pixel-wide picture
        // becomes a 500x400 thumbnail. The image must be at least 0.8 times as tall as it is wide
        // for this crop to fit.
        bitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), (int) (icon.getWidth() * 0.8));
        bitmapMap.put(url, bitmap);
        return bitmap;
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
     * Must equal the number of distinct values getItemViewType returns, 0 through 17, so the list
     * view can keep a separate recycling pool for each layout.
     */
    @Override
    public int getViewTypeCount() {
        return 18;
    }

    /**
     * The two system kinds each get their own type, 16 and 17, regardless of the send flag. For
     * every other message the type is the send flag plus the kind, with even sums mapped to left,
     * received, layouts and odd sums to right, sent, layouts in getView.
     */
    @Override
    public int getItemViewType(int position) {
        MsgBean bean = list.get(position);
        // 系统消息和可点击的系统消息各占一个类型
        if (bean.ad_chatting_sate == 10000)
            return 16;
        else if (bean.ad_chatting_sate == 10002)
            return 17;
        return bean.ad_chatting_issend + bean.ad_chatting_sate;
    }

    /**
     * Works in two passes. A new convertView is inflated through the holder for its type, with
     * listeners set once. The shared bind pass then fills the holder for the current position.
     * Every bubble stores its position in lin_chat's tag, which is what onClick and onLongClick
     * read back.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            switch (type) {
                case 0:
                    TextLeftViewHolder textLeftViewHolder = new TextLeftViewHolder();
                    convertView = textLeftViewHolder.view;
                    convertView.setTag(textLeftViewHolder);
                    textLeftViewHolder.lin_chat.setOnClickListener(this);
                    textLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    // -1 marks the avatar, so onClick opens the chat details instead of treating
                    // the tag as a message index.
                    textLeftViewHolder.iv_chat_icon.setTag(-1);
                    textLeftViewHolder.tv_chat_left_form.setOnClickListener(this);
                    textLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    // Received rows get the activity's bitmap on their icon once, when the row is
                    // created; rebinding never changes it.
                    textLeftViewHolder.iv_chat_icon.setImageBitmap(chatActivity.bitmap);
                    // Registered so refreshMsgStatus can find the holder later; a holder stays in
                    // the list for as long as the adapter lives.
                    viewHolders.add(textLeftViewHolder);
                    break;
                case 1:
                    TextRightViewHolder textRightViewHolder = new TextRightViewHolder();
                    convertView = textRightViewHolder.view;
                    convertView.setTag(textRightViewHolder);
                    textRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    textRightViewHolder.lin_chat.setOnClickListener(this);
                    textRightViewHolder.lin_chat.setOnLongClickListener(this);
                    viewHolders.add(textRightViewHolder);
                    break;
                case 2:
                    ImgLeftViewHolder imgLeftViewHolder = new ImgLeftViewHolder();
                    convertView = imgLeftViewHolder.view;
                    convertView.setTag(imgLeftViewHolder);
                    imgLeftViewHolders.add(imgLeftViewHolder);
                    imgLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    imgLeftViewHolder.iv_chat_icon.setTag(-1);
                    imgLeftViewHolder.lin_chat.setOnClickListener(this);
                    imgLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    imgLeftViewHolder.iv_chat_icon.setImageBitmap(chatActivity.bitmap);
                    viewHolders.add(imgLeftViewHolder);
                    break;
                case 3:
                    ImgRightViewHolder imgRightViewHolder = new ImgRightViewHolder();
                    convertView = imgRightViewHolder.view;
                    convertView.setTag(imgRightViewHolder);
                    imgRightViewHolders.add(imgRightViewHolder);
                    imgRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    imgRightViewHolder.lin_chat.setOnClickListener(this);
                    imgRightViewHolder.lin_chat.setOnLongClickListener(this);
                    viewHolders.add(imgRightViewHolder);
                    break;
                case 4:
                    VoiceLeftViewHolder voiceLeftViewHolder = new VoiceLeftViewHolder();
                    convertView = voiceLeftViewHolder.view;
                    convertView.setTag(voiceLeftViewHolder);
                    voiceLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    voiceLeftViewHolder.iv_chat_icon.setTag(-1);
                    voiceLeftViewHolder.lin_chat.setOnClickListener(this);
                    voiceLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    voiceViewList.add(voiceLeftViewHolder);
                    voiceLeftViewHolder.iv_chat_icon.setImageBitmap(chatActivity.bitmap);
                    viewHolders.add(voiceLeftViewHolder);
                    break;
                case 5:
                    VoiceRightViewHolder voiceRightViewHolder = new VoiceRightViewHolder();
                    convertView = voiceRightViewHolder.view;
                    convertView.setTag(voiceRightViewHolder);
                    voiceRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    voiceRightViewHolder.lin_chat.setOnClickListener(this);
                    voiceRightViewHolder.lin_chat.setOnLongClickListener(this);
                    viewHolders.add(voiceRightViewHolder);
                    break;
                case 6:
                    LinkLeftViewHolder linkLeftViewHolder = new LinkLeftViewHolder();
                    convertView = linkLeftViewHolder.view;
                    convertView.setTag(linkLeftViewHolder);
                    linkLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    linkLeftViewHolder.iv_chat_icon.setTag(-1);
                    linkLeftViewHolder.lin_chat.setOnClickListener(this);
                    linkLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    linkLeftViewHolder.iv_chat_icon.setImageBitmap(chatActivity.bitmap);
                    viewHolders.add(linkLeftViewHolder);
                    break;
                case 7:
                    LinkRightViewHolder linkRightViewHolder = new LinkRightViewHolder();
                    convertView = linkRightViewHolder.view;
                    linkRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    linkRightViewHolder.lin_chat.setOnClickListener(this);
                    linkRightViewHolder.lin_chat.setOnLongClickListener(this);
                    convertView.setTag(linkRightViewHolder);
                    viewHolders.add(linkRightViewHolder);
                    break;
                case 8:
                    IdLeftViewHolder idLeftViewHolder = new IdLeftViewHolder();
                    convertView = idLeftViewHolder.view;
                    idLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    idLeftViewHolder.iv_chat_icon.setTag(-1);
                    idLeftViewHolder.lin_chat.setOnClickListener(this);
                    idLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    convertView.setTag(idLeftViewHolder);
                    idLeftViewHolder.iv_chat_icon.setImageBitmap(chatActivity.bitmap);
                    viewHolders.add(idLeftViewHolder);
                    break;
                case 9:
                    IdRightViewHolder idRightViewHolder = new IdRightViewHolder();
                    convertView = idRightViewHolder.view;
                    idRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    // The sent card row registers no plain click on its bubble, so tapping it does
                    // nothing; only its failure icon and long press react.
                    idRightViewHolder.lin_chat.setOnLongClickListener(this);
                    convertView.setTag(idRightViewHolder);
                    viewHolders.add(idRightViewHolder);
                    break;
                case 10:
                    FileLeftViewHolder fileLeftViewHolder = new FileLeftViewHolder();
                    convertView = fileLeftViewHolder.view;
                    convertView.setTag(fileLeftViewHolder);
                    fileLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    fileLeftViewHolder.iv_chat_icon.setTag(-1);
                    fileLeftViewHolder.lin_chat.setOnClickListener(this);
                    fileLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    fileLeftViewHolder.iv_chat_icon.setImageBitmap(chatActivity.bitmap);
                    viewHolders.add(fileLeftViewHolder);
                    break;
                case 11:
                    FileRightViewHolder fileRightViewHolder = new FileRightViewHolder();
                    convertView = fileRightViewHolder.view;
                    fileRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    fileRightViewHolder.lin_chat.setOnClickListener(this);
                    fileRightViewHolder.lin_chat.setOnLongClickListener(this);
                    convertView.setTag(fileRightViewHolder);
                    viewHolders.add(fileRightViewHolder);
                    break;
                case 12:
                    VideoLeftViewHolder videoLeftViewHolder = new VideoLeftViewHolder();
                    convertView = videoLeftViewHolder.view;
                    convertView.setTag(videoLeftViewHolder);
                    videoLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    videoLeftViewHolder.iv_chat_icon.setTag(-1);
                    videoLeftViewHolder.lin_chat.setOnClickListener(this);
                    videoLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    videoLeftViewHolder.iv_chat_icon.setImageBitmap(chatActivity.bitmap);
                    viewHolders.add(videoLeftViewHolder);
                    break;
                case 13:
                    VideoRightViewHolder videoRightViewHolder = new VideoRightViewHolder();
                    convertView = videoRightViewHolder.view;
                    convertView.setTag(videoRightViewHolder);
                    videoRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    videoRightViewHolder.lin_chat.setOnClickListener(this);
                    videoRightViewHolder.lin_chat.setOnLongClickListener(this);
                    viewHolders.add(videoRightViewHolder);
                    break;
                case 14:
                    AppLeftViewHolder appLeftViewHolder = new AppLeftViewHolder();
                    convertView = appLeftViewHolder.view;
                    convertView.setTag(appLeftViewHolder);
                    appLeftViewHolder.iv_chat_icon.setOnClickListener(this);
                    appLeftViewHolder.iv_chat_icon.setTag(-1);
                    appLeftViewHolder.lin_chat.setOnClickListener(this);
                    appLeftViewHolder.lin_chat.setOnLongClickListener(this);
                    appLeftViewHolder.iv_chat_icon.setImageBitmap(chatActivity.bitmap);
                    viewHolders.add(appLeftViewHolder);
                    break;
                case 15:
                    AppRightViewHolder appRightViewHolder = new AppRightViewHolder();
                    convertView = appRightViewHolder.view;
                    convertView.setTag(appRightViewHolder);
                    appRightViewHolder.iv_chat_failed.setOnClickListener(this);
                    appRightViewHolder.lin_chat.setOnClickListener(this);
                    appRightViewHolder.lin_chat.setOnLongClickListener(this);
                    viewHolders.add(appRightViewHolder);
                    break;
                // System rows are not bubbles. They get no listeners, are not added to
                // viewHolders, and share no fields with ViewHolder, so their binds below cast to
                // their own classes.
                case 16:
                    SystemViewHolder systemViewHolder = new SystemViewHolder();
                    convertView = systemViewHolder.view;
                    convertView.setTag(systemViewHolder);
                    break;
                case 17:
                    SystemHighLightViewHolder systemHighLightViewHolder = new SystemHighLightViewHolder();
                    convertView = systemHighLightViewHolder.view;
                    convertView.setTag(systemHighLightViewHolder);
                    break;
            }
        }
        MsgBean bean = list.get(position);
        // 自己发出的消息才有发送状态图标
        ImageView failedView = null;
        // Any parse or lookup failure while binding is caught for the whole row, which is then
        // returned with whatever fields had been set before the failure.
        try {
            switch (type) {
                case 0: {
                    holder = (ViewHolder) convertView.getTag();
                    TextLeftViewHolder textLeftViewHolder = (TextLeftViewHolder) holder;
                    textLeftViewHolder.tv_chat.setText(EmoticonUtils.replaceEmoticon(chatActivity.resources, bean.ad_chatting_content));
                    holder.position = position;
                    holder.lin_chat.setTag(position);
                    textLeftViewHolder.tv_chat_left_form.setTag(position);
                    // The form link shows only when the message carries at least one phone number,
                    // the user has a y3user value, and the user's status contains "75"; mineBean
                    // must already be set here.
                    if (bean.phoneNum.size() > 0 && !TextUtils.isEmpty(mineBean.y3user) && mineBean.status.contains("75"))
                        textLeftViewHolder.tv_chat_left_form.setVisibility(View.VISIBLE);
                    else textLeftViewHolder.tv_chat_left_form.setVisibility(View.GONE);
                    compareTime(position, holder.tv_chat_time);
                }
                break;
                case 1: {
                    holder = (ViewHolder) convertView.getTag();
                    TextRightViewHolder textRightViewHolder = (TextRightViewHolder) holder;
                    textRightViewHolder.tv_chat.setText(EmoticonUtils.replaceEmoticon(chatActivity.resources, bean.ad_chatting_content));
                    holder.position = position;
                    holder.lin_chat.setTag(position);
                    showStaffCode(bean, textRightViewHolder.tv_chat_staff);
                    compareTime(position, holder.tv_chat_time);
                    failedView = holder.iv_chat_failed;
                }
                break;
                case 2: {
                    holder = (ViewHolder) convertView.getTag();
                    ImgLeftViewHolder imgLeftViewHolder = (ImgLeftViewHolder) holder;
                    // The image key is stored on the holder so refreshClearImg can match it when
                    // the HD file finishes downloading.
                    imgLeftViewHolder.setTag(bean.ad_chatting_content);
                    // The send flag doubles as the bubble side: 0 draws the left frame and 1 the
                    // right frame.
                    getMsgBitmap(imgLeftViewHolder.iv_chat, bean.ad_chatting_content, bean.ad_chatting_issend);
                    holder.position = position;
                    holder.lin_chat.setTag(position);
                    compareTime(position, holder.tv_chat_time);
                }
                break;
                case 3: {
                    holder = (ViewHolder) convertView.getTag();
                    ImgRightViewHolder imgRightViewHolder = (ImgRightViewHolder) holder;
                    imgRightViewHolder.setTag(bean.ad_chatting_content);
                    getMsgBitmap(imgRightViewHolder.iv_chat, bean.ad_chatting_content, bean.ad_chatting_issend);
                    holder.position = position;
                    holder.lin_chat.setTag(position);
                    showStaffCode(bean, imgRightViewHolder.tv_chat_staff);
                    compareTime(position, holder.tv_chat_time);
                    failedView = holder.iv_chat_failed;
                }
                break;
                case 4: {
                    holder = (ViewHolder) convertView.getTag();
                    VoiceLeftViewHolder voiceLeftViewHolder = (VoiceLeftViewHolder) holder;
                    // The bubble's first child goes to VoiceControl together with the new
                    // position; the right layout passes its second child at the matching step
                    // below.
                    if (vc != null) vc.cutVoiceObject(position, voiceLeftViewHolder.lin_chat.getChildAt(0));
                    String content = bean.ad_chatting_content;
                    // A voice row with empty content keeps the duration and unread dot from
                    // whichever row last used this recycled view.
                    if (!TextUtils.isEmpty(content)) {
                        String unread = bean.ad_expand;
                        setInfo(content, unread, voiceLeftViewHolder.tv_chat_duration, voiceLeftViewHolder.iv_chat_left_unread);
                    }
                    holder.position = position;
                    holder.lin_chat.setTag(position);
                    compareTime(position, holder.tv_chat_time);
                }
                break;
                case 5: {
                    holder = (ViewHolder) convertView.getTag();
                    VoiceRightViewHolder voiceRightViewHolder = (VoiceRightViewHolder) holder;
                    if (vc != null) vc.cutVoiceObject(position, voiceRightViewHolder.lin_chat.getChildAt(1));
                    String content = bean.ad_chatting_content;
                    if (!TextUtils.isEmpty(content)) setInfo(content, voiceRightViewHolder.tv_chat_duration);
                    holder.position = position;
                    holder.lin_chat.setTag(position);
                    showStaffCode(bean, voiceRightViewHolder.tv_chat_staff);
                    compareTime(position, holder.tv_chat_time);
                    failedView = holder.iv_chat_failed;
                }
                break;
                case 6:
                    String string = bean.ad_chatting_content;
                    LinkLeftViewHolder linkLeftViewHolder = (LinkLeftViewHolder) convertView.getTag();
                    linkLeftViewHolder.position = position;
                    linkLeftViewHolder.lin_chat.setTag(position);
                    // Content is parsed as a(link)[title]: "a(x)[Title]" shows "x" as the link and
                    // "Title" as the name. The left row ends the title at the last "]" while the
                    // right row ends it at the first "]".
                    linkLeftViewHolder.tv_chat_link_left.setText(string.substring(string.indexOf("a(") + 2, string.indexOf(")")));
                    linkLeftViewHolder.tv_chat_link_left_name.setText(string.substring(string.indexOf(")[") + 2, string.lastIndexOf("]")));
                    compareTime(position, linkLeftViewHolder.tv_chat_time);
                    break;
                case 7:
                    String linkString = bean.ad_chatting_content;
                    LinkRightViewHolder linkRightViewHolder = (LinkRightViewHolder) convertView.getTag();
                    linkRightViewHolder.position = position;
                    linkRightViewHolder.lin_chat.setTag(position);
                    linkRightViewHolder.tv_chat_link_right.setText(linkString.substring(linkString.indexOf("a(") + 2, linkString.indexOf(")")));
                    linkRightViewHolder.tv_chat_link_right_name.setText(linkString.substring(linkString.indexOf(")[") + 2, linkString.indexOf("]")));
                    showStaffCode(bean, linkRightViewHolder.tv_chat_staff);
                    compareTime(position, linkRightViewHolder.tv_chat_time);
                    failedView = linkRightViewHolder.iv_chat_failed;
                    break;
                case 8:
                    String idString = bean.ad_chatting_content;
                    IdLeftViewHolder idLeftViewHolder = (IdLeftViewHolder) convertView.getTag();
                    // A card's display name is the text between "MP[" and the first "]"; for
                    // example "MP[Alice]" shows "Alice".
                    String name = idString.substring(idString.indexOf("MP[") + 3, idString.indexOf("]"));
                    idLeftViewHolder.position = position;
                    idLeftViewHolder.lin_chat.setTag(position);
                    idLeftViewHolder.tv_chat_id_left.setText(name);
                    compareTime(position, idLeftViewHolder.tv_chat_time);
                    break;
                case 9:
                    String idString2 = bean.ad_chatting_content;
                    IdRightViewHolder idRightViewHolder = (IdRightViewHolder) convertView.getTag();
                    String name2 = idString2.substring(idString2.indexOf("MP[") + 3, idString2.indexOf("]"));
                    idRightViewHolder.position = position;
                    idRightViewHolder.lin_chat.setTag(position);
                    idRightViewHolder.tv_chat_id_right.setText(name2);
                    showStaffCode(bean, idRightViewHolder.tv_chat_staff);
                    compareTime(position, idRightViewHolder.tv_chat_time);
                    failedView = idRightViewHolder.iv_chat_failed;
                    // The same right card layout is labelled as a share when the message type is
                    // 1001 and as a recommended card otherwise.
                    if (bean.type == 1001)
                        idRightViewHolder.tv_chat_id_right_name.setText("分享到");
                    else
                        idRightViewHolder.tv_chat_id_right_name.setText("推荐名片");
                    break;
                case 10: {
                    FileLeftViewHolder fileLeftViewHolder = (FileLeftViewHolder) convertView.getTag();
                    fileLeftViewHolder.position = position;
                    fileLeftViewHolder.lin_chat.setTag(position);
                    // File details are stored URL-encoded JSON in the reserved field; the decoded
                    // bean supplies the title and the byte total that Utils.computeSize formats.
                    ShareSomethingBean shareSomethingBean = Utils.gson.fromJson(URLDecoder.decode(bean.ad_chatting_resvred, "UTF-8"), ShareSomethingBean.class);
                    if (shareSomethingBean != null) {
                        fileLeftViewHolder.tv_chat_link_left.setText(Utils.computeSize(shareSomethingBean.totalLen));
                        fileLeftViewHolder.tv_chat_link_left_name.setText(shareSomethingBean.title);
                    }
                    compareTime(position, fileLeftViewHolder.tv_chat_time);
                }
                break;
                case 11: {
                    FileRightViewHolder fileRightViewHolder = (FileRightViewHolder) convertView.getTag();
                    fileRightViewHolder.position = position;
                    fileRightViewHolder.lin_chat.setTag(position);
                    ShareSomethingBean shareSomethingBean = Utils.gson.fromJson(URLDecoder.decode(bean.ad_chatting_resvred, "UTF-8"), ShareSomethingBean.class);
                    if (shareSomethingBean != null) {
                        // A length of 0 or less clears the size text, so a recycled row never
                        // keeps the size of an earlier file.
                        if (shareSomethingBean.totalLen > 0)
                            fileRightViewHolder.tv_chat_link_right.setText(Utils.computeSize(shareSomethingBean.totalLen));
                        else
                            fileRightViewHolder.tv_chat_link_right.setText("");
                        fileRightViewHolder.tv_chat_link_right_name.setText(shareSomethingBean.title);
                    }
                    showStaffCode(bean, fileRightViewHolder.tv_chat_staff);
                    compareTime(position, fileRightViewHolder.tv_chat_time);
                    failedView = fileRightViewHolder.iv_chat_failed;
                }
                break;
                case 12: {
                    holder = (ViewHolder) convertView.getTag();
                    VideoLeftViewHolder videoLeftViewHolder = (VideoLeftViewHolder) holder;
                    videoLeftViewHolder.setTag(bean.ad_chatting_content);
                    getMsgBitmap(videoLeftViewHolder.iv_chat, bean.ad_chatting_content, bean.ad_chatting_issend);
                    holder.position = position;
                    holder.lin_chat.setTag(position);
                    compareTime(position, holder.tv_chat_time);
                    try {
                        MsgInfoBean infoBean = Utils.gson.fromJson(bean.ad_chatting_resvred, MsgInfoBean.class);
                        // videoLen is in seconds, shown as minutes and two-digit seconds: 125
                        // becomes "2:05". Any failure to parse, including a missing reserved
                        // field, shows "0:00" instead.
                        int second = infoBean.videoLen % 60;
                        String secondString = (second < 10) ? "0" + second : second + "";
                        String timeString = infoBean.videoLen / 60 + ":" + secondString;
                        videoLeftViewHolder.tv_time.setText(timeString);
                    } catch (Exception e) {
                        videoLeftViewHolder.tv_time.setText("0:00");
                    }
                }
                break;
                case 13: {
                    holder = (ViewHolder) convertView.getTag();
                    VideoRightViewHolder videoRightViewHolder = (VideoRightViewHolder) holder;
                    videoRightViewHolder.setTag(bean.ad_chatting_content);
                    getMsgBitmap(videoRightViewHolder.iv_chat, bean.ad_chatting_content, bean.ad_chatting_issend);
                    holder.position = position;
                    holder.lin_chat.setTag(position);
                    showStaffCode(bean, videoRightViewHolder.tv_chat_staff);
                    compareTime(position, holder.tv_chat_time);
                    failedView = holder.iv_chat_failed;
                }
                break;
                case 14: {
                    holder = (ViewHolder) convertView.getTag();
                    AppLeftViewHolder appLeftViewHolder = (AppLeftViewHolder) holder;
                    appLeftViewHolder.setTag(bean.ad_chatting_content);
                    appLeftViewHolder.position = position;
                    appLeftViewHolder.lin_chat.setTag(position);
                    compareTime(position, appLeftViewHolder.tv_chat_time);
                    try {
                        MsgInfoBean infoBean = Utils.gson.fromJson(bean.ad_chatting_resvred, MsgInfoBean.class);
                        // The thumbnail comes from the local cache by download key, while the
                        // brand icon is loaded by BitmapManager from appIconUrl with the position
                        // as the view's tag.
                        appLeftViewHolder.iv_chat.setImageBitmap(getBitmap(infoBean.downloadKey));
                        appLeftViewHolder.iv_brand.setTag(position);
                        BitmapManager.setBitmap(chatActivity, infoBean.appIconUrl, null, appLeftViewHolder.iv_brand);
                        appLeftViewHolder.tv_chat_display.setText(infoBean.displayName);
                        appLeftViewHolder.tv_chat_title.setText(infoBean.title);
                    } catch (Exception e) {
                        appLeftViewHolder.tv_chat_display.setText("");
                        appLeftViewHolder.tv_chat_title.setText("");
                    }
                }
                break;
                case 15: {
                    holder = (ViewHolder) convertView.getTag();
                    AppRightViewHolder appRightViewHolder = (AppRightViewHolder) holder;
                    appRightViewHolder.setTag(bean.ad_chatting_content);
                    appRightViewHolder.position = position;
                    appRightViewHolder.lin_chat.setTag(position);
                    showStaffCode(bean, appRightViewHolder.tv_chat_staff);
                    compareTime(position, appRightViewHolder.tv_chat_time);
                    failedView = appRightViewHolder.iv_chat_failed;
                    try {
                        MsgInfoBean infoBean = Utils.gson.fromJson(bean.ad_chatting_resvred, MsgInfoBean.class);
                        appRightViewHolder.iv_chat.setImageBitmap(getBitmap(infoBean.downloadKey));
                        appRightViewHolder.iv_brand.setTag(position);
                        BitmapManager.setBitmap(chatActivity, infoBean.appIconUrl, null, appRightViewHolder.iv_brand);
                        appRightViewHolder.tv_chat_display.setText(infoBean.displayName);
                        appRightViewHolder.tv_chat_title.setText(infoBean.title);
                    } catch (Exception e) {
                        appRightViewHolder.tv_chat_display.setText("");
                        appRightViewHolder.tv_chat_title.setText("");
                    }
                }
                break;
                case 16: {
                    SystemViewHolder systemViewHolder = (SystemViewHolder) convertView.getTag();
                    systemViewHolder.tv_content.setText(bean.ad_chatting_content);
                    compareTime(position, systemViewHolder.tv_chat_time);
                }
                break;
                case 17: {
                    SystemHighLightViewHolder systemHighLightViewHolder = (SystemHighLightViewHolder) convertView.getTag();
                    // Only this kind gets a clickable tail; see clickSpan for the span range.
                    systemHighLightViewHolder.tv_content.setText(clickSpan(bean.ad_chatting_content));
                    compareTime(position, systemHighLightViewHolder.tv_chat_time);
                }
                break;
            }
            // Sent rows tag their status icon with the position, so tapping a failure icon lets
            // onClick find the message and show its failure cause.
            if (failedView != null) {
                failedView.setTag(position);
                setMsgStatusBitmap(bean.sendStatus, bean.finishTime, failedView);
            }
        } catch (Exception e) {
            // Only the cause of the exception is logged, so a failure that has no cause is logged
            // as null.
            Utils.LogE("chatException", e.getCause());
        }
        return convertView;
    }

    /**
     * Makes the last six characters of the text clickable and coloured with the accent colour. The
     * colour span is created once and reused for every row; each call gets a new clickable span.
     */
    private SpannableString clickSpan(String string) {
        SpannableString spannableString = new SpannableString(string);
        ClickableSpan clickableSpan = new MyClickableSpan();
        if (foregroundColorSpan == null)
            foregroundColorSpan = new ForegroundColorSpan(colorAccent);
        spannableString.setSpan(clickableSpan, string.length() - 6, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, string.length() - 6, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Draws the clickable text without underline, and a tap opens the verification request dialog
     * through sendVerify.
     */
    private class MyClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            sendVerify();
        }
    }

    /**
     * Looks for the best bitmap in a fixed order: cached HD bubble, HD file on disk, cached normal
     * bubble, normal file on disk, then the cached error bubble for this side. When nothing is
     * cached, getBitmap builds the bubble from the chosen file, or from the error image, and
     * caches it. position here is the send flag and selects the side.
     */
    private void getMsgBitmap(ImageView iv_chat, String url, int position) {
        Bitmap bitmap;
        boolean isRcImageError;
        if (TextUtils.isEmpty(url)) {
            bitmap = bitmapMap.get("default" + position);
            isRcImageError = true;
        } else {
            String absUrl = Utils.IMAGE_PATH + url.substring(0, 2) + "/" + url.substring(2, 4) + "/" + url;
            bitmap = bitmapMap.get(url + endString + position);
            if (bitmap == null) {
                File file = new File(absUrl + endString);
                if (file.exists()) {
                    // From here on url carries the HD suffix, so getBitmap reads the HD file and
                    // caches it under the same key looked up above.
                    url = url + endString;
                    isRcImageError = false;
                } else {
                    bitmap = bitmapMap.get(url + position);
                    if (bitmap == null) {
                        file = new File(absUrl);
                        if (file.exists())
                            isRcImageError = false;
                        else {
                            bitmap = bitmapMap.get("default" + position);
                            isRcImageError = true;
                        }
                    } else isRcImageError = false;
                }
            } else isRcImageError = false;
        }
        if (bitmap == null) {
            iv_chat.setImageBitmap(getBitmap(position, url, isRcImageError));
        } else {
            iv_chat.setImageBitmap(bitmap);
        }
    }

    /**
     * Drives a sent row's status icon. 0 shows a grey spinner. 1 shows a coloured spinner based on
     * the time left. 2 hides the icon. 3 shows the failure icon, and 4 the withdrawn icon. Any
     * other value leaves the icon unchanged. The spinner animation starts only if none is running,
     * so repeated binds do not restart it.
     */
    private void setMsgStatusBitmap(int sendStatus, long finishTime, ImageView imageView) {
        if (imageView == null) return;
        switch (sendStatus) {
            case 0:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(load_gray);
                if (imageView.getAnimation() == null)
                    Utils.loadAnim(imageView);
                break;
            case 1:
                imageView.setVisibility(View.VISIBLE);
                // finishTime is the expected end in epoch milliseconds. If it is 30 seconds away
                // the icon is yellow, more than a minute away it is red, and 15 seconds or less
                // (or already past) it is green. The colour is worked out only when the row is
                // bound or refreshed, not over time.
                long time = finishTime - System.currentTimeMillis();
                if (time > 60000) imageView.setImageBitmap(load_red);
                else if (time > 15000)
                    imageView.setImageBitmap(load_yellow);
                else
                    imageView.setImageBitmap(load_green);
                if (imageView.getAnimation() == null)
                    Utils.loadAnim(imageView);
                break;
            case 2:
                imageView.clearAnimation();
                imageView.setVisibility(View.GONE);
                break;
            case 3:
                imageView.clearAnimation();
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(load_fail);
                break;
            case 4:
                imageView.clearAnimation();
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(withdraw);
                break;
        }
    }

    /**
     * Shows the duration in rounded seconds and widens the text by two pixels per whole second. A
     * 2600 ms clip reads 3" and adds 4 px. The unread dot is visible only when the message's
     * ad_expand field is the string "1".
     */
    private void setInfo(String bean, String isRead, TextView tv_chat_left, ImageView iv_chat_left_unread) {
        VoiceInfoBean voiceInfoBean = getInfo(bean);
        if (originalWidth == 0)
            originalWidth = tv_chat_left.getMinWidth();
        tv_chat_left.setText(Math.round(voiceInfoBean.duration * 1.0 / 1000) + "\"");
        tv_chat_left.setWidth(originalWidth + (voiceInfoBean.duration / 1000) * 2);
        if (TextUtils.equals(isRead, "1"))
            iv_chat_left_unread.setVisibility(View.VISIBLE);
        else iv_chat_left_unread.setVisibility(View.INVISIBLE);
    }

    private void setInfo(String bean, TextView tv_chat_right) {
        VoiceInfoBean voiceInfoBean = getInfo(bean);
        if (originalWidth == 0)
            originalWidth = tv_chat_right.getMinWidth();
        // The sent side truncates instead of rounding, so the same 2600 ms clip reads 2" here and
        // 3" in a received row.
        tv_chat_right.setText((voiceInfoBean.duration / 1000) + "\"");
        tv_chat_right.setWidth(originalWidth + (voiceInfoBean.duration / 1000) * 2);
    }

    /**
     * Returns the duration in milliseconds and the read flag for a voice file. The map is checked
     * first. On a miss, the voice table row whose voicePath equals the content is read, or
     * duration 0 and read 1 are used when there is no such row. Either result is cached, so a row
     * written to the table later is not picked up.
     */
    private VoiceInfoBean getInfo(String info) {
        VoiceInfoBean voiceInfoBean = new VoiceInfoBean();
        if (voiceInfoMap.get(info) == null) {
            // Reopens the config database if configDb has been cleared since init.
            if (configDb == null)
                configDb = new ConfigDataBase(chatActivity, "config.db").getWritableDatabase();
            Cursor cursor = configDb.query("voice", null, "voicePath = ?", new String[]{info}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                voiceInfoBean.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                voiceInfoBean.read = cursor.getInt(cursor.getColumnIndex("read"));
            } else {
                voiceInfoBean.duration = 0;
                voiceInfoBean.read = 1;
            }
            cursor.close();
            voiceInfoMap.put(info, voiceInfoBean);
            cursor.close();
        } else
            voiceInfoBean = voiceInfoMap.get(info);
        return voiceInfoBean;
    }

    // 显示处理对话的客服id
    private void showStaffCode(MsgBean bean, TextView tv_chat_staff) {
        // The literal text "null" counts as empty, so a staff code serialised from a null value is
        // hidden rather than shown.
        if (TextUtils.isEmpty(bean.ad_staff_code) || TextUtils.equals(bean.ad_staff_code, "null"))
            tv_chat_staff.setVisibility(View.GONE);
        else {
            tv_chat_staff.setVisibility(View.VISIBLE);
            tv_chat_staff.setText(bean.ad_staff_code);
        }
    }

    // 比较时间，如果超过5分钟才显示时间
    private boolean compareTime(int position, TextView tv_chat_time) {
        // Changes the visibility only when it differs from what the label should show, and always
        // returns true. The first row shows a label whenever its time can be formatted. Any later
        // row shows one only if it comes more than 300 seconds after the previous message.
        int visibility = tv_chat_time.getVisibility();
        String timeString;
        if (position > 0) {
            long oldTime = list.get(position - 1).ad_chatting_time;
            long newTime = list.get(position).ad_chatting_time;
            // 300 seconds is the five-minute gap; a gap of exactly 300 hides the label.
            if (newTime - oldTime > 300L) {
                timeString = timeParse(oldTime, newTime);
                if (visibility == View.GONE) {
                    if (!TextUtils.isEmpty(timeString)) {
                        tv_chat_time.setVisibility(View.VISIBLE);
                        tv_chat_time.setText(timeString);
                        return true;
                    }
                } else {
                    if (!TextUtils.isEmpty(timeString)) {
                        tv_chat_time.setText(timeString);
                        return true;
                    } else {
                        tv_chat_time.setVisibility(View.GONE);
                        return true;
                    }
                }
            } else {
                if (visibility == View.VISIBLE) {
                    tv_chat_time.setVisibility(View.GONE);
                    return true;
                }
            }
        } else {
            // The first row has no predecessor, so 0 stands in as the previous time and only the
            // row's own time decides the label.
            timeString = timeParse(0, list.get(position).ad_chatting_time);
            if (visibility == View.GONE) {
                if (!TextUtils.isEmpty(timeString)) {
                    tv_chat_time.setVisibility(View.VISIBLE);
                    tv_chat_time.setText(timeString);
                    return true;
                }
            } else {
                if (!TextUtils.isEmpty(timeString)) {
                    tv_chat_time.setText(timeString);
                    return true;
                } else {
                    tv_chat_time.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * 时间转换
     *
     * @param oldTime 旧的时间，秒
     * @param newTime 新的时间，秒
     * @return 转换后的时间，例如： 昨天14:22
     */
    private String timeParse(final long oldTime, final long newTime) {
        // Both inputs are seconds; the conversion to milliseconds is needed for Calendar and the
        // formatter. A zero or negative new time returns an empty string, which callers treat as
        // "no label".
        long oldMillis = oldTime * 1000L;
        long newMillis = newTime * 1000L;
        if (newMillis <= 0) return "";
        if (calendar == null)
            calendar = Calendar.getInstance();
        calendar.setTimeInMillis(newMillis);
        long currentTime = System.currentTimeMillis();
        // 按东八区划分日期
        long oldAD = (oldMillis + 28800000L) / 86400000L;
        long newAD = (newMillis + 28800000L) / 86400000L;
        long currentAD = (currentTime + 28800000L) / 86400000L;
        StringBuilder timeString = new StringBuilder();
        // Today gets a period word picked by hour: before 5, before 12, before 14, before 18, or
        // later. The hour is read from the device's Calendar time zone, while the day comparison
        // uses UTC+8.
        if (newAD == currentAD) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 5) timeString.append("凌晨");
            else if (hour < 12) timeString.append("上午");
            else if (hour < 14) timeString.append("中午");
            else if (hour < 18) timeString.append("下午");
            else timeString.append("晚上");
        } else if (newAD == currentAD - 1) {
            // One and two days back get fixed words instead of a date. Anything older shows month
            // and day, plus the year when it differs from the current year.
            timeString.append("昨天");
        } else if (newAD == currentAD - 2) {
            timeString.append("前天");
        } else {
            int oldYear = calendar.get(Calendar.YEAR);
            int oldMonth = calendar.get(Calendar.MONTH) + 1;
            int oldDay = calendar.get(Calendar.DAY_OF_MONTH);
            // The shared calendar is moved to the current time only to read the current year; the
            // next call sets it again before reading.
            calendar.setTimeInMillis(currentTime);
            if (oldYear == calendar.get(Calendar.YEAR))
                timeString.append(oldMonth).append("月").append(oldDay).append("日");
            else timeString.append(oldYear).append("年").append(oldMonth).append("月").append(oldDay).append("日");
        }
        // Every branch ends with the 24-hour clock time, so a message from yesterday at 14:22
        // reads as the yesterday word followed by "14:22".
        return timeString.append(format24.format(newMillis)).toString();
    }

    /**
     * Fields shared by every bubble layout. position is written on each bind and is what
     * refreshMsgStatus matches against. iv_chat_failed is set only by sent layouts and stays null
     * in received ones.
     */
    private class ViewHolder {
        public View view;
        public LinearLayout lin_chat;
        public int position;
        ImageView iv_chat_icon, iv_chat_failed;
        TextView tv_chat_time;

        /**
         * Must be called after the subclass has inflated view; each constructor calls it as its
         * last step for this reason.
         */
        private void init() {
            lin_chat = (LinearLayout) view.findViewById(R.id.lin_chat);
            iv_chat_icon = (ImageView) view.findViewById(R.id.iv_chat_icon);
            tv_chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
        }
    }

    private class TextLeftViewHolder extends ViewHolder {
        TextView tv_chat, tv_chat_left_form;

        TextLeftViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_left_text, null);
            tv_chat = (TextView) view.findViewById(R.id.tv_chat_left_text);
            tv_chat_left_form = (TextView) view.findViewById(R.id.tv_chat_left_form);
            super.init();
        }
    }

    private class TextRightViewHolder extends ViewHolder {
        TextView tv_chat;
        private final TextView tv_chat_staff;

        TextRightViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_right_text, null);
            tv_chat = (TextView) view.findViewById(R.id.tv_chat_right_text);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            tv_chat_staff = (TextView) view.findViewById(R.id.tv_chat_staff);
            super.init();
        }
    }

    private class ImgLeftViewHolder extends ViewHolder {
        ImageView iv_chat;
        private String tag;

        ImgLeftViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_left_img, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_left_img);
            super.init();
        }

        /**
         * A plain string field, separate from View tags, holding the image or media key bound to
         * the row so refreshClearImg can match downloads to holders.
         */
        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    private class ImgRightViewHolder extends ViewHolder {
        ImageView iv_chat;
        private String tag;
        private final TextView tv_chat_staff;

        ImgRightViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_right_img, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_right_img);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            tv_chat_staff = (TextView) view.findViewById(R.id.tv_chat_staff);
            super.init();
        }

        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    public class VoiceLeftViewHolder extends ViewHolder {
        public TextView tv_chat_duration;
        public ImageView iv_chat_left_unread;

        VoiceLeftViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_left_voice, null);
            tv_chat_duration = (TextView) view.findViewById(R.id.tv_chat_left_duration);
            iv_chat_left_unread = (ImageView) view.findViewById(R.id.iv_chat_left_unread);
            super.init();
        }

    }

    private class VoiceRightViewHolder extends ViewHolder {
        TextView tv_chat_duration;
        private final TextView tv_chat_staff;

        VoiceRightViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_right_voice, null);
            tv_chat_duration = (TextView) view.findViewById(R.id.tv_chat_right_duration);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            tv_chat_staff = (TextView) view.findViewById(R.id.tv_chat_staff);
            super.init();
        }
    }

    private class LinkLeftViewHolder extends ViewHolder {
        private TextView tv_chat_link_left_name;
        private TextView tv_chat_link_left;

        LinkLeftViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_left_link, null);
            tv_chat_link_left_name = (TextView) view.findViewById(R.id.tv_chat_link_left_name);
            tv_chat_link_left = (TextView) view.findViewById(R.id.tv_chat_link_left);
            super.init();
        }
    }

    private class LinkRightViewHolder extends ViewHolder {
        private TextView tv_chat_link_right_name, tv_chat_link_right;
        private final TextView tv_chat_staff;

        LinkRightViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_right_link, null);
            tv_chat_link_right_name = (TextView) view.findViewById(R.id.tv_chat_link_right_name);
            tv_chat_link_right = (TextView) view.findViewById(R.id.tv_chat_link_right);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            tv_chat_staff = (TextView) view.findViewById(R.id.tv_chat_staff);
            super.init();
        }
    }

    private class IdLeftViewHolder extends ViewHolder {
        private TextView tv_chat_id_left;

        IdLeftViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_left_id, null);
            tv_chat_id_left = (TextView) view.findViewById(R.id.tv_chat_id_left);
            super.init();
        }
    }

    private class IdRightViewHolder extends ViewHolder {
        private final TextView tv_chat_id_right_name;
        private TextView tv_chat_id_right;
        private final TextView tv_chat_staff;

        IdRightViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_right_id, null);
            tv_chat_id_right = (TextView) view.findViewById(R.id.tv_chat_id_right);
            tv_chat_id_right_name = (TextView) view.findViewById(R.id.tv_chat_id_right_name);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            tv_chat_staff = (TextView) view.findViewById(R.id.tv_chat_staff);
            super.init();
        }
    }

    private class FileLeftViewHolder extends ViewHolder {
        private TextView tv_chat_link_left_name;
        private TextView tv_chat_link_left;

        FileLeftViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_left_file, null);
            tv_chat_link_left_name = (TextView) view.findViewById(R.id.tv_chat_file_left_name);
            tv_chat_link_left = (TextView) view.findViewById(R.id.tv_chat_file_left);
            super.init();
        }
    }

    private class FileRightViewHolder extends ViewHolder {
        private TextView tv_chat_link_right_name, tv_chat_link_right;
        private final TextView tv_chat_staff;

        FileRightViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_right_file, null);
            tv_chat_link_right_name = (TextView) view.findViewById(R.id.tv_chat_file_right_name);
            tv_chat_link_right = (TextView) view.findViewById(R.id.tv_chat_file_right);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            tv_chat_staff = (TextView) view.findViewById(R.id.tv_chat_staff);
            super.init();
        }
    }

    private class VideoLeftViewHolder extends ViewHolder {
        ImageView iv_chat;
        TextView tv_time;
        private String tag;

        VideoLeftViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_left_video, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_left_img);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            super.init();
        }

        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    private class VideoRightViewHolder extends ViewHolder {
        ImageView iv_chat;
        private String tag;
        private final TextView tv_chat_staff;

        VideoRightViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_right_video, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_right_img);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            tv_chat_staff = (TextView) view.findViewById(R.id.tv_chat_staff);
            super.init();
        }

        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    private class AppLeftViewHolder extends ViewHolder {
        ImageView iv_chat;
        private final TextView tv_chat_title;
        private final TextView tv_chat_display;
        private ImageView iv_brand;
        private String tag;

        AppLeftViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_left_app, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_left_img);
            iv_brand = (ImageView) view.findViewById(R.id.iv_brand);
            tv_chat_title = (TextView) view.findViewById(R.id.tv_chat_title);
            tv_chat_display = (TextView) view.findViewById(R.id.tv_chat_display);
            super.init();
        }


        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    private class AppRightViewHolder extends ViewHolder {
        ImageView iv_chat;
        private final TextView tv_chat_staff;
        private final TextView tv_chat_title;
        private final TextView tv_chat_display;
        private ImageView iv_brand;
        private String tag;

        AppRightViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_right_app, null);
            iv_chat = (ImageView) view.findViewById(R.id.iv_chat_right_img);
            iv_chat_failed = (ImageView) view.findViewById(R.id.iv_chat_send_state);
            iv_brand = (ImageView) view.findViewById(R.id.iv_brand);
            tv_chat_staff = (TextView) view.findViewById(R.id.tv_chat_staff);
            tv_chat_title = (TextView) view.findViewById(R.id.tv_chat_title);
            tv_chat_display = (TextView) view.findViewById(R.id.tv_chat_display);
            super.init();
        }

        void setTag(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }

    /**
     * Layout for system notices: the content text and its time label only, with no avatar, bubble
     * or listeners.
     */
    private class SystemViewHolder {
        TextView tv_content, tv_chat_time;
        public View view;

        SystemViewHolder() {
            view = View.inflate(chatActivity, R.layout.activity_chat_lv_item_sys, null);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
        }
    }

    /**
     * LinkMovementMethod is what routes touches on the text to the ClickableSpan added by
     * clickSpan; without it the tail would not respond.
     */
    private class SystemHighLightViewHolder extends SystemViewHolder {
        SystemHighLightViewHolder() {
            super.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The three popup items dismiss the popup before acting. Every other view must carry an int
     * tag: -1 opens the chat details, and any other value is the message index. That index selects
     * a case by the same send flag plus kind sum that getItemViewType uses.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_chat_copy:
                popupWindow.dismiss();
                copySomething();
                break;
            case R.id.tv_chat_collect:
                popupWindow.dismiss();
                collectSomething();
                break;
            case R.id.tv_chat_delete:
                popupWindow.dismiss();
                deleteTask();
                break;
            default:
                int tag = (int) view.getTag();
                if (tag == -1) {
                    chatActivity.startDetails();
                    return;
                }
                MsgBean bean = list.get(tag);
                switch (bean.ad_chatting_issend + bean.ad_chatting_sate) {
                    case 0:
                        // In a received text row the TextView is the form link: several numbers
                        // open a picker, while a single number opens the system screen directly.
                        if (view instanceof TextView) {
                            if (bean.phoneNum.size() > 1)
                                dialogSelectPhoneNum(bean.phoneNum);
                            else
                                skipToY3System(bean.phoneNum.get(0));
                        } else if (view instanceof LinearLayout) {
                            // Messages of type 1002 do not open the full-text view. Otherwise the
                            // original text is shown in place of the displayed text when one
                            // exists and the user's status contains "79".
                            if (bean.type != 1002) {
                                String content;
                                if (!TextUtils.isEmpty(bean.ad_chatting_content_original) && mineBean.status.contains("79"))
                                    content = bean.ad_chatting_content_original;
                                else
                                    content = bean.ad_chatting_content;
                                MsgContentActivity.launch(chatActivity, content);
                            }
                        }
                        Utils.LogE("text_left");
                        break;
                    case 1:
                        if (view instanceof LinearLayout)
                            MsgContentActivity.launch(chatActivity, bean.ad_chatting_content);
                        else if (view instanceof ImageView) {
                            // On sent rows the ImageView is the status icon; tapping it shows the
                            // stored failure cause as a toast, and does nothing when none is
                            // stored.
                            if (!TextUtils.isEmpty(bean.failedCause))
                                chatActivity.showToast(bean.failedCause);
                        }
                        Utils.LogE("text_right");
                        break;
                    case 2:
                        Utils.LogE("picture_left");
                        // Received images open the viewer with the conversation id and friend
                        // details, while sent images pass only the content and type.
                        ChatImageActivity.launch(chatActivity, view, bean.ad_chatting_content, bean.type, chatActivity.fullId, chatActivity.friendDetail);
                        break;
                    case 3:
                        if (view instanceof LinearLayout)
                            ChatImageActivity.launch(chatActivity, view, bean.ad_chatting_content, bean.type);
                        else if (view instanceof ImageView) {
                            if (!TextUtils.isEmpty(bean.failedCause))
                                chatActivity.showToast(bean.failedCause);
                        }
                        Utils.LogE("picture_right");
                        break;
                    case 4:
                        // VoiceControl and the wake lock must exist before vc is used, so this
                        // runs before playVoice on every tap.
                        initVoiceControl();
                        Utils.LogE("voice_left");
                        // Only the dot on screen is hidden here; whether the stored read state
                        // changes is left to VoiceControl.
                        for (VoiceLeftViewHolder holder : voiceViewList) {
                            if ((int) holder.lin_chat.getTag() != tag) continue;
                            if (holder.iv_chat_left_unread.getVisibility() == View.VISIBLE)
                                holder.iv_chat_left_unread.setVisibility(View.INVISIBLE);
                            break;
                        }
                        vc.playVoice(bean, view, 4, tag);
                        break;
                    case 5:
                        if (view instanceof LinearLayout) {
                            initVoiceControl();
                            vc.playVoice(bean, view, 5, tag);
                        } else if (view instanceof ImageView) {
                            if (!TextUtils.isEmpty(bean.failedCause))
                                chatActivity.showToast(bean.failedCause);
                        }
                        Utils.LogE("voice_right");
                        break;
                    case 6:
                        // Opens the link part of the a(link)[title] content, the same substring
                        // the row displays.
                        goToBrowser(bean.ad_chatting_content.substring(bean.ad_chatting_content.indexOf("a(") + 2, bean.ad_chatting_content.indexOf(")")));
                        break;
                    case 7:
                        if (view instanceof LinearLayout)
                            goToBrowser(bean.ad_chatting_content.substring(bean.ad_chatting_content.indexOf("a(") + 2, bean.ad_chatting_content.indexOf(")")));
                        else if (view instanceof ImageView) {
                            if (!TextUtils.isEmpty(bean.failedCause))
                                chatActivity.showToast(bean.failedCause);
                        }
                        break;
                    case 8:
                        if (view instanceof LinearLayout) {
                            String idString = bean.ad_chatting_content;
                            Intent intent = new Intent(chatActivity, AddIdCardActivity.class);
                            // Passes the card's display name, from between "MP[" and "]", to the
                            // add-card screen under "nickname".
                            intent.putExtra("nickname", idString.substring(idString.indexOf("MP[") + 3, idString.indexOf("]")));
                            chatActivity.startActivityForResult(intent, 0);
                        }
                        break;
                    case 9:
                        if (view instanceof ImageView) {
                            if (!TextUtils.isEmpty(bean.failedCause))
                                chatActivity.showToast(bean.failedCause);
                        }
                        break;
                    case 10:
                        if (view instanceof LinearLayout) {
                            Intent intent = new Intent(chatActivity, DownloadFileActivity.class);
                            // The download screen gets the raw reserved field, still URL-encoded
                            // as it is stored, along with the server message id and the
                            // conversation.
                            intent.putExtra("fileInfo", bean.ad_chatting_resvred);
                            intent.putExtra("ad_sermsgid", bean.ad_sermsgid);
                            intent.putExtra("fullId", chatActivity.fullId);
                            intent.putExtra("friendDetails", chatActivity.friendDetail.values);
                            chatActivity.startActivityForResult(intent, 0);
                        }
                        break;
                    case 11:
                        if (view instanceof ImageView) {
                            if (!TextUtils.isEmpty(bean.failedCause))
                                chatActivity.showToast(bean.failedCause);
                        }
                        break;
                    case 12:
                        Utils.LogE("video_left");
                        // A received video is checked on the server under its key plus "_video"
                        // before playing; an empty key makes the check show an error toast.
                        checkVideoResource(TextUtils.isEmpty(bean.ad_chatting_content) ? "" : bean.ad_chatting_content + "_video");
                        break;
                    case 13:
                        // A sent video plays straight from the server without any availability
                        // check.
                        if (view instanceof LinearLayout)
                            JZVideoPlayerStandard.startFullscreen(chatActivity, JZVideoPlayerStandard.class, Utils.QINIU + bean.ad_chatting_content + "_video", "");
                        else if (view instanceof ImageView) {
                            if (!TextUtils.isEmpty(bean.failedCause))
                                chatActivity.showToast(bean.failedCause);
                        }
                        Utils.LogE("video_right");
                        break;
                }
                break;
        }
    }

    /**
     * Shows a loading state and sends a GET for the video key. A network failure shows an error
     * toast. A 200 response plays the video fullscreen, and any other status offers to start a
     * download task. Player and dialog calls run on the UI thread.
     */
    private synchronized void checkVideoResource(final String downloadKey) {
        if (TextUtils.isEmpty(downloadKey)) {
            chatActivity.showToast("视频链接错误");
            return;
        }
        chatActivity.loadingLayout.loadStart("正在打开");
        Request request = new Request.Builder().url(Utils.QINIU + downloadKey).get().build();
        NetUtils.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                chatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatActivity.loadingLayout.loadCompleted();
                        chatActivity.showToast("打开失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                chatActivity.loadingLayout.loadCompleted();
                call.cancel();
                response.close();
                if (response.code() == 200) {
                    Utils.LogE("resource", "check   false");
                    chatActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JZVideoPlayerStandard.startFullscreen(chatActivity, JZVideoPlayerStandard.class, Utils.QINIU + downloadKey, "");
                        }
                    });
                } else {
                    Utils.LogE("resource", "check   true");
                    chatActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getVideo(downloadKey);
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for confirmation before starting the download; cancel does nothing and confirm hands
     * the key to ChatActivity.getVideo.
     */
    private void getVideo(final String downloadKey) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(chatActivity);
        alertDialog.setTitle("该视频还未下载").setMessage("发起下载视频的任务?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chatActivity.getVideo(downloadKey);
            }
        });
        alertDialog.show();
    }

    private void skipToY3System(String phoneNum) {
        Intent intent = new Intent(chatActivity, Y3SystemActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        // The first friend id field is preferred; the second is sent only when the first is empty.
        String wxid = chatActivity.friendDetail.values.ad_friend_uwenober;
        if (TextUtils.isEmpty(wxid))
            intent.putExtra("weChatId", chatActivity.friendDetail.values.ad_friend_wenober);
        else
            intent.putExtra("weChatId", wxid);
        chatActivity.startActivity(intent);
    }

    /**
     * Builds the dialog once and later only swaps the adapter's data. Its width is the screen
     * width minus 300 px. The item listener is set again on every call so a pick uses this call's
     * list.
     */
    private void dialogSelectPhoneNum(final ArrayList<String> phoneNum) {
        if (phoneNumDialog == null) {
            phoneNumDialog = new Dialog(chatActivity, R.style.dialogStyle);
            View view = View.inflate(chatActivity, R.layout.dialog_select_phone_num, null);
            lv_phone_num = (ListView) view.findViewById(R.id.lv_phone_num);
            mPhoneNumAdapter = new MPhoneNumAdapter(phoneNum);
            lv_phone_num.setAdapter(mPhoneNumAdapter);
            phoneNumDialog.setContentView(view);
            Window dialogWindow = phoneNumDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = displayMetrics.widthPixels - 300;
            dialogWindow.setAttributes(lp);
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
     * Builds the popup contents for the pressed bubble and counts visible items in size. Collect
     * applies to text, image and link kinds. Copy applies to text and link kinds. Delete applies
     * to sent text, image, link and card kinds and, as written, to received images, but only while
     * sendStatus is 1. Returning true consumes the press so no click follows.
     */
    @Override
    public boolean onLongClick(View view) {
        int size = 0;
        // Only lin_chat views are given this listener, which is why the cast to LinearLayout
        // holds.
        lastLongClickView = (LinearLayout) view;
        lastLongClickPosition = (int) view.getTag();
        MsgBean bean = list.get(lastLongClickPosition);
        int type = bean.ad_chatting_issend + bean.ad_chatting_sate;
        if (functionView == null) {
            functionView = View.inflate(chatActivity, R.layout.activity_chat_function, null);
            tv_chat_copy = (TextView) functionView.findViewById(R.id.tv_chat_copy);
            tv_chat_collect = (TextView) functionView.findViewById(R.id.tv_chat_collect);
            tv_chat_delete = (TextView) functionView.findViewById(R.id.tv_chat_delete);
            tv_chat_copy.setOnClickListener(this);
            tv_chat_collect.setOnClickListener(this);
            tv_chat_delete.setOnClickListener(this);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(functionView);
            popupWindow.setOutsideTouchable(true);
        }
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
                size++;
                tv_chat_collect.setVisibility(View.VISIBLE);
                break;
            default:
                tv_chat_collect.setVisibility(View.GONE);
                break;
        }
        switch (type) {
            case 0:
            case 1:
            case 6:
            case 7:
                size++;
                tv_chat_copy.setVisibility(View.VISIBLE);
                break;
            default:
                tv_chat_copy.setVisibility(View.GONE);
                break;
        }
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 9:
                if (bean.sendStatus == 1) {
                    size++;
                    tv_chat_delete.setVisibility(View.VISIBLE);
                } else
                    tv_chat_delete.setVisibility(View.GONE);
                break;
            default:
                tv_chat_delete.setVisibility(View.GONE);
                break;
        }
        // With no applicable item the press is still consumed, but no popup is shown.
        if (size <= 0) return true;
        // Each item is 40 dp plus 10 dp of padding. A sent text with sendStatus 1 shows all three
        // items: 3 * 40 + 10 = 130 dp tall and 100 dp wide.
        int height = size * 40 + 10;
        if (popupWindow.isShowing())
            popupWindow.dismiss();
        popupWindow.setWidth((int) (100 * density));
        popupWindow.setHeight((int) (height * density));
        // Received bubbles get the popup from their horizontal middle; sent bubbles get it shifted
        // 50 dp to the left, so it stays on screen near the right edge.
        if (bean.ad_chatting_issend == 0)
            popupWindow.showAsDropDown(view, view.getWidth() / 2, 0);
        else
            popupWindow.showAsDropDown(view, (int) (-50 * density), 0);
        return true;
    }

    /**
     * Text kinds copy the whole content and report text; link kinds copy only the link part and
     * report a link. Other kinds copy nothing.
     */
    private void copySomething() {
        MsgBean bean = list.get(lastLongClickPosition);
        switch (bean.ad_chatting_issend + bean.ad_chatting_sate) {
            case 0:
            case 1:
                copyText(bean.ad_chatting_content, 0);
                break;
            case 6:
            case 7:
                copyText(bean.ad_chatting_content.substring(bean.ad_chatting_content.indexOf("a(") + 2, bean.ad_chatting_content.indexOf(")")), 1);
                break;
        }
    }

    /**
     * Serialised by Gson as the body of the knowledge request, so the field names are the JSON
     * keys.
     */
    private class CollectionBean {
        private String ad_knowledge_content;
        private int ad_categories_id;
        private String ad_knowledge_title;
    }

    /**
     * Category 2 is text, 0 is image and 1 is link; other kinds keep the default 0 with empty
     * content. The chosen text follows the same original-text rule as opening a received message.
     */
    private void collectSomething() {
        CollectionBean bean = new CollectionBean();
        MsgBean msgBean = list.get(lastLongClickPosition);
        switch (msgBean.ad_chatting_issend + msgBean.ad_chatting_sate) {
            case 0:
            case 1:
                if (mineBean.status.contains("79") && !TextUtils.isEmpty(msgBean.ad_chatting_content_original))
                    bean.ad_knowledge_content = msgBean.ad_chatting_content_original;
                else
                    bean.ad_knowledge_content = msgBean.ad_chatting_content;
                bean.ad_categories_id = 2;
                break;
            case 2:
            case 3:
                bean.ad_knowledge_content = msgBean.ad_chatting_content;
                bean.ad_categories_id = 0;
                break;
            case 6:
            case 7:
                bean.ad_knowledge_content = msgBean.ad_chatting_content.substring(msgBean.ad_chatting_content.indexOf("a(") + 2, msgBean.ad_chatting_content.indexOf(")"));
                bean.ad_categories_id = 1;
                break;
        }
        collectionBean = bean;

        // The dialog and its edit box are built once and reused; only the title field is reset on
        // each use.
        if (collectionDialog == null) {
            View view = View.inflate(chatActivity, R.layout.et_common, null);
            et_collection = (EditText) view.findViewById(R.id.et);
            MDialogOnClickListener listener = new MDialogOnClickListener();
            AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);
            builder.setView(view).setTitle("收藏标题").setNegativeButton("取消", listener).setPositiveButton("保存", listener).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            collectionDialog = builder.create();
        }
        // Link collections prefill the title with the text between the first "[" and "]" and put
        // the cursor at its end; other kinds start empty.
        if (bean.ad_categories_id == 1) {
            et_collection.setText(msgBean.ad_chatting_content.substring(msgBean.ad_chatting_content.indexOf("[") + 1, msgBean.ad_chatting_content.indexOf("]")));
            et_collection.setSelection(et_collection.getText().length());
        } else
            et_collection.setText("");
        collectionDialog.show();
    }

    /**
     * Cancel also cancels any save request still running. Save reads the title, then either starts
     * the HD download for images, with collection finished later in refreshClearImg, or posts the
     * collection at once.
     */
    private class MDialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (collectionCall != null && !collectionCall.isCanceled())
                        collectionCall.cancel();
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    chatActivity.loadingLayout.loadStart("正在保存");
                    collectionBean.ad_knowledge_title = et_collection.getText().toString();
                    if (collectionBean.ad_categories_id == 0)
                        NetUtils.downloadClearImg(chatActivity, 2, collectionBean.ad_knowledge_content + endString);
                    else
                        collection();
                    break;
            }
        }
    }

    /**
     * A new dialog is built on each tap, and the entered text goes to ChatActivity.sendVerify when
     * confirmed.
     */
    private void sendVerify() {
        View view = View.inflate(chatActivity, R.layout.et_common, null);
        final EditText et_verify = (EditText) view.findViewById(R.id.et);
        AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);
        builder.setView(view).setTitle("验证申请").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chatActivity.sendVerify(et_verify.getText().toString());
            }
        });
        builder.create().show();
    }

    /**
     * Sends a system command of type 8 with the long-pressed message's task id as a JSON text
     * message to the conversation target. Nothing is changed locally and both send callbacks are
     * empty.
     */
    private void deleteTask() {
        if (gson == null) gson = new Gson();
        // The target id is the part of fullId after the first "—"; if there is no such separator,
        // indexOf gives -1 and the whole id is used.
        String targetId = chatActivity.fullId.substring(chatActivity.fullId.indexOf("—") + 1);
        MsgBean msgBean = list.get(lastLongClickPosition);
        SystemCommandBean systemCommandMsg = new SystemCommandBean();
        systemCommandMsg.type = 8;
        systemCommandMsg.taskId = msgBean.taskId;
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, TextMessage.obtain(gson.toJson(systemCommandMsg)), null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {

            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Posts the request to "knowledge" and clears collectionBean first, so a later HD download
     * cannot send the same collection again. Success shows a toast and closes the dialog; any
     * other result ends the loading state and shows the server's message or a failure toast.
     */
    private void collection() {
        String jsonData = Utils.gson.toJson(collectionBean);
        collectionBean = null;
        NetWorkRequestUtils.commonPOST("knowledge", jsonData, "保存失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
            @Override
            public void setData(CommonBean bean) {
                chatActivity.loadingLayout.loadCompleted();
                if (bean.succeed) {
                    chatActivity.showToast("保存成功");
                    collectionDialog.dismiss();
                } else {
                    chatActivity.showToast(bean.values);
                }
            }

            @Override
            public void failure(int errorCode) {
                chatActivity.loadingLayout.loadCompleted();
                chatActivity.showToast("保存失败");
            }

            @Override
            public void setCall(Call call) {
                // Storing the call lets the dialog's cancel button stop this request.
                collectionCall = call;
            }
        });
    }

    /**
     * Any failure to start the viewer, including a missing handler or a malformed link, is caught
     * and shown as a link error toast.
     */
    private void goToBrowser(String href) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
            chatActivity.startActivity(intent);
        } catch (Exception e) {
            chatActivity.showToast("链接错误");
        }
    }

    /**
     * what 0 reports copied text and any other value a copied link; the clip label is always
     * "text".
     */
    private void copyText(CharSequence text, int what) {
        ClipboardManager clipboardManager = (ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);
        if (what == 0)
            chatActivity.showToast("文本已复制");
        else
            chatActivity.showToast("链接已复制");
    }

    /**
     * Creates the power manager, wake lock and VoiceControl once. On API 21 and above a proximity
     * lock is used, and on older versions a bright-screen lock. Because the lock is not reference
     * counted, the acquire on every voice tap leaves it held once, and a single release frees it.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void initVoiceControl() {
        if (pm == null) {
            pm = (PowerManager) chatActivity.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= 21)
                wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag");
            else
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tag");
            wakeLock.setReferenceCounted(false);
            vc = new VoiceControl(chatActivity, this, wakeLock, voiceInfoMap);
        }
        wakeLock.acquire();
    }

    /**
     * Ignores updates for other conversations and updates the first message whose task id matches.
     * taskType 0 to 3 map to sendStatus 1 to 4, and for type 0 the finish time is now plus
     * taskTime in milliseconds. Only the holder currently bound to that index has its icon
     * redrawn; rows bound later pick up the new status on their next bind.
     */
    public void refreshMsgStatus(TaskExecStatusBean bean) {
        if (bean == null || !TextUtils.equals(bean.friendId, chatActivity.fullId)) return;
        for (int i = 0; i < list.size(); i++) {
            MsgBean msgBean = list.get(i);
            if (msgBean.taskId != null && msgBean.taskId.equals(bean.taskId)) {
                switch (bean.taskType) {
                    case 0:
                        msgBean.sendStatus = 1;
                        msgBean.finishTime = System.currentTimeMillis() + bean.taskTime;
                        break;
                    case 1:
                        msgBean.sendStatus = 2;
                        break;
                    case 2:
                        msgBean.failedCause = bean.content;
                        msgBean.sendStatus = 3;
                        break;
                    case 3:
                        msgBean.failedCause = bean.content;
                        msgBean.sendStatus = 4;
                        break;
                }
                // Holders are matched by their last bound position, so an off-screen message
                // updates only its stored status.
                for (ViewHolder viewHolder : viewHolders) {
                    if (viewHolder.position == i) {
                        setMsgStatusBitmap(msgBean.sendStatus, msgBean.finishTime, viewHolder.iv_chat_failed);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 高清图下载完成后刷新对应img记录的显示
     *
     * @param sermsgId url
     * @param type     0代表对方，1代表自己
     * @param what     2代表收藏时下载的高清图
     */
    public void refreshClearImg(String sermsgId, int type, int what) {
        // Finds the first image holder on the given side whose stored key equals the downloaded
        // key. When the HD file is on disk, that holder's bubble is replaced with one built from
        // it. A key with the suffix shorter than 12 characters, or a missing file, leaves the row
        // as is.
        if (type == 0) {
            for (ImgLeftViewHolder holder : imgLeftViewHolders) {
                String tag = holder.getTag();
                if (TextUtils.equals(tag, sermsgId)) {
                    sermsgId = sermsgId + endString;
                    // The length check keeps the path building, which needs at least four
                    // characters, well within range.
                    if (!TextUtils.isEmpty(sermsgId) && sermsgId.length() >= 12) {
                        String absUrl = Utils.IMAGE_PATH + sermsgId.substring(0, 2) + "/" + sermsgId.substring(2, 4) + "/" + sermsgId;
                        File file = new File(absUrl);
                        if (file.exists()) {
                            Bitmap bitmap = getBitmap(0, sermsgId, false);
                            holder.iv_chat.setImageBitmap(bitmap);
                            break;
                        }
                    }
                }
            }
        } else {
            for (ImgRightViewHolder holder : imgRightViewHolders) {
                String tag = holder.getTag();
                if (TextUtils.equals(tag, sermsgId)) {
                    sermsgId = sermsgId + endString;
                    if (!TextUtils.isEmpty(sermsgId) && sermsgId.length() >= 12) {
                        String absUrl = Utils.IMAGE_PATH + sermsgId.substring(0, 2) + "/" + sermsgId.substring(2, 4) + "/" + sermsgId;
                        File file = new File(absUrl);
                        if (file.exists()) {
                            Bitmap bitmap = getBitmap(1, sermsgId, false);
                            holder.iv_chat.setImageBitmap(bitmap);
                            break;
                        }
                    }
                }
            }
        }
        // Completes an image collection that was waiting for this download: the content becomes a
        // remote image address, with the HD suffix added for received images, and is then posted.
        if (what == 2 && collectionBean != null && collectionBean.ad_categories_id == 0) {
            if (type == 0)
                collectionBean.ad_knowledge_content = "http://img.example/tupain/" + collectionBean.ad_knowledge_content + endString;
            else
                collectionBean.ad_knowledge_content = "http://img.example/tupain/" + collectionBean.ad_knowledge_content;
            collection();
        }
    }

    public void setMineBean(MineBean mineBean) {
        this.mineBean = mineBean;
    }

    /**
     * Lists the phone numbers for the picker dialog, masking them unless the user's status
     * contains "79".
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
                holder.view.setTag(holder);
                convertView = holder.view;
            } else
                holder = (ViewHolder) convertView.getTag();
            String num = phoneNum.get(position);
            // Keeps four characters, masks the next four, then starts again from the ninth. For
            // example "12345678901" shows as "1234****901".
            if (!mineBean.status.contains("79")) {
                StringBuilder builder = new StringBuilder();
                char c;
                int index = 0;
                for (int i = 0; i < num.length(); i++) {
                    c = num.charAt(i);
                    index++;
                    if (index > 4) {
                        if (index < 9) c = '*';
                        else index = 1;
                    }
                    builder.append(c);
                }
                holder.view.setText(builder.toString());
            } else holder.view.setText(num);
            return convertView;
        }

        /**
         * The inflated item is itself a TextView, so the holder keeps just that view and the row
         * is the holder's view.
         */
        private class ViewHolder {
            private final TextView view = (TextView) View.inflate(chatActivity, R.layout.dialog_select_phone_num_item, null);
        }
    }
}
