/*
 * Plays chat voice messages one at a time through one reused MediaPlayer, animating the speaker
 * icon of the row being played and, when a clip ends, moving on to the next qualifying voice
 * message further down the adapter's list. playVoice is the entry point: it resolves a local file
 * through getVoicePath, stops any current clip, and changeVoiceStatus then either toggles off the
 * same row or hands the file to play. play marks the message read on the server and in the voice
 * table, then prepares the player asynchronously. When the cached file is missing, getVoicePath
 * starts downloads that write the file, store its duration and refresh the matching row. A
 * screen-off receiver registered in the constructor stops playback, and onDestroy releases the
 * player and unregisters that receiver.
 */
package com.dordevo.wechatc.activity.chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.VoiceInfoBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.cache.NetworkCacheUtils;
import com.dordevo.wechatc.views.chat.ChatBaseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VoiceControl {

    /**
     * Used for resources, receiver registration, toasts, MediaPlayer.create and posting row
     * updates to the main thread.
     */
    private final BaseBaseActivity context;
    private final ChatBaseAdapter adapter;
    /**
     * Adapter list index of the message most recently started; the completion listener searches
     * from the index after it.
     */
    public int playingPosition;
    private MediaPlayer player;
    private PowerManager.WakeLock wakeLock;
    /**
     * Voice details keyed by message content, which is the voice file name; play looks an entry up
     * by that key and sets its read flag.
     */
    private HashMap<String, VoiceInfoBean> voiceInfoMap;
    /**
     * Set true only in onPrepared, so it stays false while a clip is still preparing.
     */
    public boolean playingVoice;
    /**
     * Icon currently tied to playback; compared by reference with a row's icon to detect a second
     * tap on the same row.
     */
    private ImageView iv_voice;
    private final ScreenOffListener screenOffListener;
    /**
     * Animation drawable loaded once in playVoice and shared by rows; an icon showing this
     * instance is treated as the animating one.
     */
    private Drawable listVoice;

    private class MOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The icon is reset only if it still shows the animation, since cutVoiceObject may
            // already have reset it.
            if (Objects.equals(listVoice, iv_voice.getDrawable())) {
                iv_voice.setImageResource(R.drawable.voice_sent_play3);
            }
            playingVoice = false;
            // Example: with playingPosition 3 and six messages, indexes 4 and 5 are checked in
            // order and the first match is played.
            for (int i = playingPosition + 1; i < adapter.list.size(); i++) {
                MsgBean bean = adapter.list.get(i);
                // A message qualifies when ad_chatting_sate plus ad_chatting_issend equals 4, its
                // content is non-empty and ad_expand is "1", the value play treats as unread.
                if (bean.ad_chatting_sate + bean.ad_chatting_issend == 4 && !TextUtils.isEmpty(bean.ad_chatting_content) && TextUtils.equals(bean.ad_expand, "1")) {
                    String voicePath = getVoicePath(bean.ad_chatting_content, i);
                    // getVoicePath returns null while it downloads a missing file, so that message
                    // is skipped rather than ending the chain.
                    if (TextUtils.isEmpty(voicePath)) {
                        continue;
                    }
                    // A visible row is found by the position stored in its lin_chat tag; it goes
                    // through playVoice with sateFrom 4 so child 0 of that layout animates.
                    for (ChatBaseAdapter.VoiceLeftViewHolder holder : adapter.voiceViewList) {
                        if ((Integer) holder.lin_chat.getTag() == i) {
                            if (holder.iv_chat_left_unread.getVisibility() == View.VISIBLE) {
                                holder.iv_chat_left_unread.setVisibility(View.INVISIBLE);
                            }
                            playVoice(bean, holder.lin_chat, 4, i);
                            return;
                        }
                    }
                    // With no visible row the clip plays without any icon change, and iv_voice
                    // still refers to the previous row's icon.
                    playingPosition = i;
                    if (!TextUtils.isEmpty(voicePath)) {
                        play(bean, voicePath);
                        return;
                    }
                }
            }

            // Reached only when no later message qualifies, ending the chain.
            wakeLock.release();
        }
    }

    /**
     * sateFrom chooses the icon inside the given LinearLayout: 4 takes child 0, any other value
     * takes child 1.
     */
    public void playVoice(final MsgBean bean, View view, int sateFrom, int position) {
        final String filePath = bean.ad_chatting_content;
        // Nothing can play, so the wake lock is released before returning.
        if (TextUtils.isEmpty(filePath)) {
            wakeLock.release();
            return;
        }

        String voicePath = getVoicePath(filePath, position);
        if (TextUtils.isEmpty(voicePath)) {
            wakeLock.release();
            return;
        }

        // While a clip animates, its icon is reset and the player stopped, but playingVoice stays
        // true so changeVoiceStatus can recognise a second tap on the same icon as a toggle-off.
        if (playingVoice && Objects.equals(iv_voice.getDrawable(), listVoice)) {
            ((AnimationDrawable) iv_voice.getDrawable()).stop();
            iv_voice.setImageResource(R.drawable.voice_sent_play3);
            player.stop();
        } else if (playingVoice) {
            playingVoice = false;
        }

        if (listVoice == null) {
            listVoice = context.getResources().getDrawable(R.drawable.list_voice);
        }

        if (sateFrom == 4) {
            changeVoiceStatus(position, (ImageView) ((LinearLayout) view).getChildAt(0), bean, voicePath);
        } else {
            changeVoiceStatus(position, (ImageView) ((LinearLayout) view).getChildAt(1), bean, voicePath);
        }
    }

    /**
     * One MediaPlayer is created here and reused by play; onDestroy must be called to release it
     * and unregister the receiver registered below.
     */
    public VoiceControl(BaseBaseActivity context, ChatBaseAdapter adapter, PowerManager.WakeLock wakeLock, HashMap<String, VoiceInfoBean> voiceInfoMap) {
        this.context = context;
        this.adapter = adapter;
        this.wakeLock = wakeLock;
        this.voiceInfoMap = voiceInfoMap;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MOnCompletionListener());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffListener = new ScreenOffListener();
        context.registerReceiver(screenOffListener, filter);
    }

    /**
     * Only stops when a clip is actually playing, so turning the screen off during preparation
     * does not stop it.
     */
    private class ScreenOffListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playingVoice) {
                stop();
            }
        }
    }

    private void changeVoiceStatus(int position, ImageView image_chat_left, MsgBean
            bean, String filePath) {
        // Same icon while playing means a toggle-off; playVoice has already stopped the player, so
        // only the flag and wake lock are handled here.
        if (playingVoice && Objects.equals(image_chat_left, iv_voice)) {
            playingVoice = false;
            wakeLock.release();
        } else {
            iv_voice = image_chat_left;
            iv_voice.setImageDrawable(listVoice);
            ((AnimationDrawable) iv_voice.getDrawable()).start();
            playingPosition = position;
            play(bean, filePath);
        }
    }

    /**
     * Keeps the animation on whichever view currently shows the playing message, as row views get
     * reused for other positions; nothing happens unless a clip is playing.
     */
    public void cutVoiceObject(int position, View view) {
        if (!playingVoice) return;
        // Three cases: the playing position bound to a new view moves the animation there; the
        // same position and view restore a lost animation; the playing icon now showing another
        // position stops animating. A different position with a different view changes nothing.
        if (playingPosition == position || !Objects.equals(iv_voice, view)) {
            if (playingPosition == position) {
                if (!Objects.equals(iv_voice, view)) {
                    if (Objects.equals(listVoice, iv_voice.getDrawable())) {
                        ((AnimationDrawable) iv_voice.getDrawable()).stop();
                        iv_voice.setImageResource(R.drawable.voice_sent_play3);
                    }
                    iv_voice = (ImageView) view;
                    iv_voice.setImageDrawable(listVoice);
                    ((AnimationDrawable) iv_voice.getDrawable()).start();
                } else {
                    if (!Objects.equals(listVoice, iv_voice.getDrawable())) {
                        iv_voice.setImageDrawable(listVoice);
                        ((AnimationDrawable) iv_voice.getDrawable()).start();
                    }
                }
            }
        } else {
            if (Objects.equals(listVoice, iv_voice.getDrawable())) {
                ((AnimationDrawable) iv_voice.getDrawable()).stop();
                iv_voice.setImageResource(R.drawable.voice_sent_play3);
            }
        }
    }

    private void play(final MsgBean bean, String filePath) {
        final VoiceInfoBean voiceInfoBean = voiceInfoMap.get(bean.ad_chatting_content);
        // postUnreadStatus sets ad_expand to "0", so replaying the same message does not send the
        // read update again.
        if (TextUtils.equals(bean.ad_expand, "1")) {
            postUnreadStatus(bean);
            voiceInfoBean.read = 1;
            ContentValues values = new ContentValues();
            values.put("read", 1);
            // Marks the stored voice row read, matching the file name in voicePath.
            adapter.configDb.update("voice", values, "voicePath=?", new String[]{bean.ad_chatting_content});
        }
        try {
            // Reset is required because the same player may be playing, stopped or completed from
            // an earlier clip.
            player.reset();
            player.setDataSource(filePath);
            // Preparation finishes later; playback starts and playingVoice turns true only in
            // onPrepared.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                    playingVoice = true;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A bad data source undoes the started animation and flag, releases the wake lock if
            // held and shows an error toast.
            if (Objects.equals(listVoice, iv_voice.getDrawable())) {
                ((AnimationDrawable) iv_voice.getDrawable()).stop();
                iv_voice.setImageResource(R.drawable.voice_sent_play3);
            }
            playingVoice = false;
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            ToastUtils.showShort(context, "语音文件错误");
        }
    }

    public void stop() {
        player.stop();
        playingVoice = false;
        wakeLock.release();
        // The icon is set to the static image unconditionally, whatever row it belongs to.
        iv_voice.setImageResource(R.drawable.voice_sent_play3);
    }

    public void onDestroy() {
        playingVoice = false;
        // The player cannot be used after release, so no other method may be called after
        // onDestroy.
        player.release();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        context.unregisterReceiver(screenOffListener);
    }

    /**
     * Returns the cached path when the file exists; when a path exists but the file does not,
     * starts both downloads and returns null; an empty cache path is returned unchanged.
     */
    private String getVoicePath(final String fileName, final int position) {
        String voicePath = ImageLoaderUtils.INSTANCE.getVoideCachePath(fileName);
        if (!TextUtils.isEmpty(voicePath)) {
            if (!new File(voicePath).exists()) {
                ImageLoaderUtils.INSTANCE.downloadCacheVoice(fileName, new NetworkCacheUtils.DownloadCallback() {
                    @Override
                    public void success(String path) {
                        // A temporary MediaPlayer is created only to read the clip length and
                        // released straight away.
                        MediaPlayer player = MediaPlayer.create(context, Uri.parse(ImageLoaderUtils.INSTANCE.getVoideCachePath(fileName)));
                        if (player == null) return;
                        final int duration = player.getDuration();
                        player.release();
                        ContentValues values = new ContentValues();
                        values.put("duration", duration);
                        values.put("voicePath", fileName);
                        // The insert is skipped if the adapter's database has been closed
                        // meanwhile.
                        if (!adapter.configDb.isOpen()) return;
                        adapter.configDb.insert("voice", null, values);
                        for (final ChatBaseAdapter.VoiceLeftViewHolder holder : adapter.voiceViewList) {
                            Utils.LogE(holder.lin_chat.getTag() + "  " + position);
                            if (((Integer) holder.lin_chat.getTag()) == position) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.iv_chat_left_unread.setVisibility(View.VISIBLE);
                                        int minWidth = holder.tv_chat_duration.getMinWidth();
                                        // Integer division: a 12500 ms clip shows 12" and widens
                                        // the label to its minimum width plus 24.
                                        holder.tv_chat_duration.setText(duration / 1000 + "\"");
                                        holder.tv_chat_duration.setWidth(minWidth + duration / 1000 * 2);
                                    }
                                });
                                break;
                            }
                        }
                    }

                    @Override
                    public void failure(String path) {

                    }
                });
                downloadVoice(fileName, position);
                ToastUtils.showShort(context, "语音文件错误，正在重新下载");
                return null;
            } else {
                return voicePath;
            }
        }
        return voicePath;
    }

    /**
     * 下载语音文件，本地已存在时跳过
     */
    private void downloadVoice(String fileName, final int position) {
        // Empty or very short names are ignored before any path is built.
        if (TextUtils.isEmpty(fileName) || fileName.length() < 4) return;
        final String path = ObjectsUtils.composeLocalVoicePath(fileName, true);
        // Names that resolve outside the voice directory, such as one starting with "../", are
        // rejected before any file is written.
        if (!isInsideDir(path, fileName)) return;
        final String filePath = path + "/" + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            return;
        }
        donwloadVoiceStep2(fileName, position, path, 0);
    }

    /**
     * Canonical paths resolve ".." and links; adding the separator keeps a sibling such as
     * /data/voice2/x from passing as inside /data/voice.
     */
    private static boolean isInsideDir(String dir, String fileName) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, fileName).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * whichDomain 0 uses the first host and 1 the Utils.QINIU prefix; a non-OK reply from host 0
     * retries once on host 1, while network failures are not retried.
     */
    private void donwloadVoiceStep2(final String fileName, final int position, final String path, final int whichDomain) {
        String downloadUrl = whichDomain == 0 ? "http://img.voicecdn.example/audio/" + fileName : Utils.QINIU + fileName;
        Request request = new Request.Builder().url(downloadUrl).get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    // The whole body is read into memory and the directory created before the file
                    // is opened.
                    byte[] bytes = response.body().bytes();
                    Utils.createDir(path);
                    FileOutputStream fos = new FileOutputStream(path + "/" + fileName);
                    try {
                        fos.write(bytes);
                        fos.flush();
                    } finally {
                        // The stream is closed in finally so a failed write does not leak it.
                        fos.close();// 关闭输出流
                    }
                    MediaPlayer durationPlayer = MediaPlayer.create(context, Uri.parse(path + "/" + fileName));
                    if (durationPlayer == null) return;
                    final int duration = durationPlayer.getDuration();
                    durationPlayer.release();
                    ContentValues values = new ContentValues();
                    values.put("duration", duration);
                    values.put("voicePath", fileName);
                    if (!adapter.configDb.isOpen()) return;
                    adapter.configDb.insert("voice", null, values);
                    for (final ChatBaseAdapter.VoiceLeftViewHolder holder : adapter.voiceViewList) {
                        Utils.LogE(holder.lin_chat.getTag() + "  " + position);
                        if (((Integer) holder.lin_chat.getTag()) == position) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.iv_chat_left_unread.setVisibility(View.VISIBLE);
                                    int minWidth = holder.tv_chat_duration.getMinWidth();
                                    holder.tv_chat_duration.setText(duration / 1000 + "\"");
                                    holder.tv_chat_duration.setWidth(minWidth + duration / 1000 * 2);
                                }
                            });
                            break;
                        }
                    }
                } else {
                    // The body is closed on non-OK replies so the connection is freed before a
                    // retry.
                    response.body().close();
                    if (whichDomain == 0) {
                        donwloadVoiceStep2(fileName, position, path, 1);
                    }
                }
            }
        });
    }

    private void postUnreadStatus(MsgBean bean) {
        // The flag is cleared locally before the request, so a failed request still leaves the
        // message marked read in memory.
        bean.ad_expand = "0";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");

        Request request = new Request.Builder().url(Urls.LOCAL_URL + "GetWeiChart/updatechatting" +
                "?access_token=" + NetWorkRequestUtils.access_token + "&id=" + adapter.getFriendInfoBean().fullId + "&sermsgid=" + bean.ad_sermsgid).post(body).build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
            }
        });
    }
}
