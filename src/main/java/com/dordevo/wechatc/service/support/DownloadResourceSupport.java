/*
 * Downloads the image and voice attachments of chat messages into local folders, either for one
 * message or by walking a whole list one item at a time. Each item first gets a download key from
 * the message's URL-encoded JSON reserved field or from markers in its content, is skipped if the
 * file is already on disk, and otherwise is fetched asynchronously from a primary URL, with one
 * retry on a second URL after a non-200 reply. Single-message downloads hand the message to
 * DatasSupport and refresh that chat through the listener. List downloads share the position
 * counters and the current list, and the haveImg and haveVoice flags decide which finishing chain
 * sends the whole-list update.
 */
package com.dordevo.wechatc.service.support;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.MsgInfoBean;
import com.dordevo.wechatc.database.ConfigDataBase;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadResourceSupport {

    /**
     * Opened once per instance when it is constructed; here it only receives one row per
     * downloaded voice file in the "voice" table.
     */
    private SQLiteDatabase configDb = new ConfigDataBase(App.getInstance(), "config.db").getWritableDatabase();

    /**
     * 下载单张图片
     */
    public void downloadImgSingleNewStep1(String id, MsgBean msgBean) {
        // Only messages with ad_chatting_sate 2, 12 or 14 are handled as images; any other state,
        // or a message with no usable key, still goes through imgCompleted so the message is
        // stored and the listener refreshed.
        if (msgBean.ad_chatting_sate == 2 || msgBean.ad_chatting_sate == 12 || msgBean.ad_chatting_sate == 14) {
            if (!formatImgDownloadKey(msgBean)) {
                imgCompleted(id, msgBean);
                return;
            }
        } else {
            imgCompleted(id, msgBean);
            return;
        }

        // The folder is derived from the extracted key, not from the original content, so
        // formatImgDownloadKey must run before this; the file is path/key.
        String imgPath = ObjectsUtils.composeLocalImgPath(msgBean.ad_chatting_content, true);
        String fullPath = imgPath + "/" + msgBean.ad_chatting_content;
        if (new File(fullPath).exists()) {
            Utils.LogE("img exists" + imgPosition);
            imgCompleted(id, msgBean);
        } else {
            // Source 0 is tried first; downloadImgSingleNewStep2 switches to source 1 itself.
            downloadImgSingleNewStep2(id, msgBean, imgPath, 0);
        }
    }


    /**
     * 下载服务器图片 先从七牛上下载，下载不到再从程序员下载
     *
     * @param msgBean 消息
     * @param path    文件夹存放路径
     * @param type    0$七牛下载图片、1$程序员下载图片
     */
    private void downloadImgSingleNewStep2(final String id, final MsgBean msgBean, final String path, final int type) {
        // The key is appended directly to the chosen base, so the request URL is base + key with
        // no extra separator.
        String FULL_PATH = type == 0 ? Utils.QINIU : Utils.LOCAL_IMG;
        Request request = new Request.Builder()
                .url(FULL_PATH + msgBean.ad_chatting_content)
                .get()
                .build();
        // enqueue returns at once, and OkHttp runs the callbacks on its own thread, so
        // imgCompleted and the listener call happen off the caller's thread.
        NetUtils.client.newCall(request)
                .enqueue(new MCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        // A transport failure does not try the other source; only a non-200 reply
                        // does.
                        imgCompleted(id, msgBean);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        if (response.code() == NetUtils.CODE_OK) {
                            // The boolean from saveBody is ignored; whether or not the file was
                            // written, the message is completed below.
                            saveBody(response, path, msgBean.ad_chatting_content);
                        } else {
                            response.close();
                            if (type == 0) {//如果七牛没有则下载程序员云服务器
                                // The retry uses type 1, which cannot retry again, so each image
                                // gets at most two requests; the return stops this callback from
                                // completing the message a second time.
                                downloadImgSingleNewStep2(id, msgBean, path, 1);
                                return;
                            }
                        }
                        imgCompleted(id, msgBean);
                    }
                });
    }

    /**
     * addMsg must come before the getMsgMap read so the listener receives the record list that
     * already contains this message.
     */
    private void imgCompleted(String id, MsgBean msgBean) {
        //需要重新加载一下数据
        DatasSupport.getInstance().addMsg(id, msgBean);
        if (DatasSupport.getInstance().chatListener != null) {
            DatasSupport.getInstance().chatListener.setChattingRecord(id, DatasSupport.getInstance().getMsgMap().get(id));
        }
    }


    /**
     * 检查图片资源是否已下载
     *
     * @param id                 wx_id
     * @param chattingRecordList 准备下载的数据
     * @param type               类型
     */
    private synchronized void downloadImgStep1(String id, ArrayList<MsgBean> chattingRecordList, final int type) {
        // Reference comparison: once needDownload stores a different list, every step of an older
        // chain, including its pending callbacks, ends here without touching imgPosition.
        if (chattingRecordsList != chattingRecordList) {//如果界面已经重新加载了消息,直接退出此下载
            return;
        }
        // needDownload resets imgPosition to 0 before the first call, so the list must hold at
        // least one element; get(0) on an empty ArrayList throws.
        MsgBean chattingRecordBean = chattingRecordList.get(imgPosition);
        if (chattingRecordBean.ad_chatting_sate == 2 || chattingRecordBean.ad_chatting_sate == 12 || chattingRecordBean.ad_chatting_sate == 14) {
            if (!formatImgDownloadKey(chattingRecordBean)) {
                imgCompleted(id, chattingRecordList, type);
                return;
            }
        } else {
            imgCompleted(id, chattingRecordList, type);
            return;
        }

        String imgPath = ObjectsUtils.composeLocalImgPath(chattingRecordBean.ad_chatting_content, true);
        String fullPath = imgPath + "/" + chattingRecordBean.ad_chatting_content;
        if (new File(fullPath).exists()) {
            Utils.LogE("img exists" + imgPosition);
            imgCompleted(id, chattingRecordList, type);
        } else {
            // which starts at 0; downloadImgStep2 moves to 1 after a non-200 reply from the first
            // source.
            downloadImgStep2(id, chattingRecordList, chattingRecordBean, type, imgPath, 0);
        }

    }

    /**
     * 下载服务器图片 先从七牛上下载，下载不到再从程序员下载
     *
     * @param chattingRecordBean 消息
     * @param path               文件夹存放路径
     * @param which              0$七牛下载图片、1$程序员下载图片
     */
    private void downloadImgStep2(final String id, final ArrayList<MsgBean> chattingRecordList, final MsgBean chattingRecordBean, final int type, final String path, final int which) {
        String FULL_PATH = which == 0 ? Utils.QINIU : Utils.LOCAL_IMG;
        Request request = new Request.Builder()
                .url(FULL_PATH + chattingRecordBean.ad_chatting_content)
                .get()
                .build();
        NetUtils.client.newCall(request)
                .enqueue(new MCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        // A failed request still advances the chain through imgCompleted, so one
                        // unreachable image never stalls the rest.
                        imgCompleted(id, chattingRecordList, type);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        if (response.code() == NetUtils.CODE_OK) {
                            saveBody(response, path, chattingRecordBean.ad_chatting_content);
                        } else {
                            response.close();
                            if (which == 0) {//如果七牛没有则下载程序员云服务器
                                // Second and last attempt for this item; the return keeps the
                                // chain from advancing twice.
                                downloadImgStep2(id, chattingRecordList, chattingRecordBean, type, path, 1);
                                return;
                            }
                        }
                        imgCompleted(id, chattingRecordList, type);
                    }
                });
    }

    private void imgCompleted(String id, ArrayList<MsgBean> chattingRecordList, int type) {
        // Advances by one whether the item was downloaded, skipped or failed, unless needDownload
        // has since been given another list, so the chain always moves on. Items served from disk
        // recurse synchronously through downloadImgStep1.
        if (chattingRecordsList != chattingRecordList) {//如果界面已经重新加载了消息,直接退出此下载
            return;
        }
        // Example with three items: after item 0 imgPosition becomes 1 and item 1 is loaded; after
        // item 2 it becomes 3, fails the size check, is reset to 0, and the list update is sent.
        imgPosition++;
        if (imgPosition < chattingRecordList.size()) {
            downloadImgStep1(id, chattingRecordList, type);
        } else {
            imgPosition = 0;
            //通知main更新页面
            synchronized (this) {
                // When both chains run, the one that finishes first sees the other's flag still
                // set and skips the update; the one that finishes second sends it, so the listener
                // gets a single list update.
                if (!haveVoice) {
                    if (DatasSupport.getInstance().chatListener != null) {
                        // The listener gets the caller's type shifted by 4, so type 1 arrives as
                        // 5.
                        DatasSupport.getInstance().chatListener.setChattingRecords(id, DatasSupport.getInstance().getMsgMap().get(id), type + 4);
                    }
                }
                // Cleared inside the same monitor that the voice chain uses to read it, so the
                // voice chain reliably sees that the image chain has finished.
                haveImg = false;
            }
        }
    }

    /**
     * Returns true with ad_chatting_content replaced by the bare image key, or false with content
     * set to null. A decoded reserved field that parses to an object wins. Otherwise content must
     * hold both an image marker and a thumbnail marker: "img[abc]imgT[def]" gives substring(4, 7)
     * = "abc".
     */
    private boolean formatImgDownloadKey(MsgBean chattingRecordBean) {
        MsgInfoBean msgInfoBean = null;
        try {
            String reserved = chattingRecordBean.ad_chatting_resvred;
            // Any exception here, such as a null reserved field, leaves msgInfoBean null and moves
            // to the content markers; the decoded text is written back to the bean, so a later
            // call decodes it again.
            reserved = URLDecoder.decode(reserved, "UTF-8");
            chattingRecordBean.ad_chatting_resvred = reserved;
            msgInfoBean = GsonUtils.gson.fromJson(reserved, MsgInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msgInfoBean != null) {
            String key = msgInfoBean.downloadKey;
            // When the JSON parsed, an empty downloadKey fails the message; the content markers
            // are not consulted.
            if (TextUtils.isEmpty(key)) {
                chattingRecordBean.ad_chatting_content = null;
                return false;
            } else {
                chattingRecordBean.ad_chatting_content = key;
            }
        } else {
            String content = chattingRecordBean.ad_chatting_content;
            if (!TextUtils.isEmpty(content)) {
                if ((content.contains("img[") || content.contains("imgs["))
                        && (content.contains("imgT[") || content.contains("imgsT["))) {
                    if (content.contains("img[")) {
                        // The key ends at the first "]" anywhere in content, so the image marker
                        // must carry the first closing bracket.
                        chattingRecordBean.ad_chatting_content = content.substring(content.indexOf("img[") + 4, content.indexOf("]"));
                    } else if (content.contains("imgs[")) {
                        chattingRecordBean.ad_chatting_content = content.substring(content.indexOf("imgs[") + 5, content.indexOf("]"));
                    } else if (content.contains("imgT[")) {
                        chattingRecordBean.ad_chatting_content = content.substring(content.indexOf("imgs[") + 6, content.indexOf("]"));
                    } else if (content.contains("imgsT[")) {
                        chattingRecordBean.ad_chatting_content = content.substring(content.indexOf("imgs[") + 7, content.indexOf("]"));
                    }
                } else {
                    Utils.LogE("img null" + imgPosition);
                    chattingRecordBean.ad_chatting_content = null;
                    return false;
                }
            } else {
                Utils.LogE("img null" + imgPosition);
                chattingRecordBean.ad_chatting_content = null;
                return false;
            }

        }
        return true;
    }

    public void downloadVoiceSingleNew(String id, MsgBean chattingRecordBean) {
        // Only state 4 is handled as voice; every other message, or one without a key, is
        // completed at once without a request.
        if (chattingRecordBean.ad_chatting_sate == 4) {
            if (!formatVoiceDownloadKey(chattingRecordBean)) {
                voiceCompleted(id, chattingRecordBean);
                return;
            }
        } else {
            voiceCompleted(id, chattingRecordBean);
            return;
        }

        String voicePath = ObjectsUtils.composeLocalVoicePath(chattingRecordBean.ad_chatting_content, true);
        String fullPath = voicePath + "/" + chattingRecordBean.ad_chatting_content;
        if (new File(fullPath).exists()) {
            voiceCompleted(id, chattingRecordBean);
        } else {
            // Source 0 here is the fixed voice base; Utils.QINIU is the fallback, the reverse of
            // the image order.
            donwloadVoiceSingleNewStep2(id, chattingRecordBean, voicePath, 0);
        }
    }

    public void donwloadVoiceSingleNewStep2(final String id, final MsgBean chattingRecordBean, final String path, final int which) {
        String url = which == 0 ? "http://files.example/voice/" : Utils.QINIU;
        url += chattingRecordBean.ad_chatting_content;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // Captured before the request so the callback saves under the key this request used.
        final String voiceName = chattingRecordBean.ad_chatting_content;
        NetUtils.client.newCall(request)
                .enqueue(new MCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        voiceCompleted(id, chattingRecordBean);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        if (response.code() == NetUtils.CODE_OK) {
                            if (saveBody(response, path, voiceName)) {
                                // The saved file is opened only to read its duration; if
                                // MediaPlayer.create returns null, the file stays on disk but no
                                // duration row is stored.
                                MediaPlayer mediaPlayer = MediaPlayer.create(App.getInstance(), Uri.parse(path + "/" + voiceName));
                                if (mediaPlayer != null) {
                                    int duration = mediaPlayer.getDuration();
                                    mediaPlayer.release();
                                    ContentValues cv = new ContentValues();
                                    cv.put("duration", duration);
                                    cv.put("voicePath", voiceName);
                                    // A row pairing the file key with its duration is inserted
                                    // after each successful download; existing rows for the key
                                    // are not checked.
                                    configDb.insert("voice", null, cv);
                                }
                            }
                        } else if (which == 0) {//如果第一个地址没有则从七牛下载
                            response.close();
                            // One retry from the second source; the return leaves completion to
                            // that retry's callback.
                            donwloadVoiceSingleNewStep2(id, chattingRecordBean, path, 1);
                            return;
                        }
                        response.close();
                        // Reached after a 200 reply, whether the save worked or not, or after a
                        // non-200 reply from the second source.
                        voiceCompleted(id, chattingRecordBean);
                    }
                });
    }


    private void voiceCompleted(String id, MsgBean chattingRecordBean) {
        //需要重新加载一下数据
        DatasSupport.getInstance().addMsg(id, chattingRecordBean);
        if (DatasSupport.getInstance().chatListener != null) {
            DatasSupport.getInstance().chatListener.setChattingRecord(id, DatasSupport.getInstance().getMsgMap().get(id));
        }
    }

    private synchronized void downloadVoice(String id, ArrayList<MsgBean> chattingrecordList, int type) {
        if (chattingRecordsList != chattingrecordList) {//如果界面已经重新加载了消息,直接退出此下载
            return;
        }
        // voicePosition indexes the same list as imgPosition but advances on its own, so both
        // chains can walk the list at once.
        MsgBean chattingRecordBean = chattingrecordList.get(voicePosition);
        if (chattingRecordBean.ad_chatting_sate == 4) {
            if (!formatVoiceDownloadKey(chattingRecordBean)) {
                voiceCompleted(id, chattingrecordList, type);
                return;
            }
        } else {
            voiceCompleted(id, chattingrecordList, type);
            return;
        }

        String voicePath = ObjectsUtils.composeLocalVoicePath(chattingRecordBean.ad_chatting_content, true);
        String fullPath = voicePath + "/" + chattingRecordBean.ad_chatting_content;
        if (new File(fullPath).exists()) {
            Utils.LogE("voice exists" + voicePosition);
            voiceCompleted(id, chattingrecordList, type);
        } else {
            // The voice file goes to path/key, matching the exists check above.
            downloadVoice2(id, chattingrecordList, chattingRecordBean, voicePath, type, 0);
        }
    }

    /**
     * 下载语音
     *
     * @param chattingRecordBean 消息
     */
    private void downloadVoice2(final String id, final ArrayList<MsgBean> chattingRecordList, final MsgBean chattingRecordBean, final String path, final int type, final int which) {
        String url = which == 0 ? "http://files.example/voice/" : Utils.QINIU;
        url += chattingRecordBean.ad_chatting_content;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        LogUtils.e("voice", "id=" + id, "url=" + url);
        final String voiceName = chattingRecordBean.ad_chatting_content;
        NetUtils.client.newCall(request)
                .enqueue(new MCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        // A failed request advances to the next voice item instead of retrying.
                        voiceCompleted(id, chattingRecordList, type);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        if (response.code() == NetUtils.CODE_OK) {
                            if (saveBody(response, path, voiceName)) {
                                MediaPlayer mediaPlayer = MediaPlayer.create(App.getInstance(), Uri.parse(path + "/" + voiceName));
                                if (mediaPlayer != null) {
                                    int duration = mediaPlayer.getDuration();
                                    mediaPlayer.release();
                                    ContentValues cv = new ContentValues();
                                    cv.put("duration", duration);
                                    cv.put("voicePath", voiceName);
                                    configDb.insert("voice", null, cv);
                                }
                            }
                        } else if (which == 0) {//如果第一个地址没有则从七牛下载
                            response.close();
                            downloadVoice2(id, chattingRecordList, chattingRecordBean, path, type, 1);
                            return;
                        }
                        response.close();
                        // Completing here moves the chain to the next item; after a retry this
                        // runs once, from the second callback.
                        voiceCompleted(id, chattingRecordList, type);
                    }
                });
    }


    private void voiceCompleted(String id, ArrayList<MsgBean> chattingrecordList, int type) {
        //通知main更新页面
        if (chattingRecordsList != chattingrecordList) {//如果界面已经重新加载了消息,直接退出此下载
            return;
        }
        // Same walk as the image chain: with two items, the second completion takes voicePosition
        // to 2, resets it to 0 and ends the chain.
        voicePosition++;
        if (voicePosition < chattingrecordList.size()) {
            downloadVoice(id, chattingrecordList, type);
        } else {
            voicePosition = 0;
            synchronized (this) {
                // The update is sent here only when the image chain has already cleared haveImg,
                // so it is not sent twice.
                if (!haveImg) {
                    if (DatasSupport.getInstance().chatListener != null) {
                        DatasSupport.getInstance().chatListener.setChattingRecords(id, DatasSupport.getInstance().getMsgMap().get(id), type + 4);
                    }
                }
                haveVoice = false;
            }
        }
    }

    /**
     * Like formatImgDownloadKey, except that an empty JSON key leaves content unchanged. The
     * content fallback needs at least 11 characters and an "audio[" marker: "audio[x.amr]" gives
     * substring(6, 11) = "x.amr".
     */
    private boolean formatVoiceDownloadKey(MsgBean chattingRecordBean) {
        MsgInfoBean msgInfoBean = null;
        try {
            String reserved = chattingRecordBean.ad_chatting_resvred;
            reserved = URLDecoder.decode(reserved, "UTF-8");
            chattingRecordBean.ad_chatting_resvred = reserved;
            msgInfoBean = GsonUtils.gson.fromJson(reserved, MsgInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msgInfoBean != null) {
            String key = msgInfoBean.downloadKey;
            if (TextUtils.isEmpty(key)) {
                return false;
            } else {
                chattingRecordBean.ad_chatting_content = key;
            }
        } else {
            String content = chattingRecordBean.ad_chatting_content;
            if (!TextUtils.isEmpty(content) && content.length() >= 11 && content.contains("audio[")) {
                chattingRecordBean.ad_chatting_content = content.substring(content.indexOf("audio[") + 6, content.indexOf("]"));
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * Set by callers before needDownload to request each chain; each chain clears its own flag
     * when it reaches the end of the list.
     */
    public boolean haveImg;
    public boolean haveVoice;

    /**
     * Shared positions of the running image and voice chains; they are reset to 0 at the end of a
     * chain and when needDownload starts one.
     */
    private int imgPosition;
    private int voicePosition;

    /**
     * Identity token for the running chains: needDownload replaces it, and any step holding a
     * different list stops.
     */
    private ArrayList<MsgBean> chattingRecordsList;

    /**
     * Writes the response body to path/name. Returns false when name does not stay inside path or
     * the body or file cannot be written.
     */
    private static boolean saveBody(Response response, String path, String name) {
        try {
            // The whole body is read into memory before the name is checked, so a rejected name
            // still consumes the response.
            byte[] data = response.body().bytes();
            Utils.createDir(path);
            // A null key or one that resolves outside path writes nothing and returns false.
            if (!isInsideDir(path, name)) {
                return false;
            }
            FileOutputStream outputStream = new FileOutputStream(path + "/" + name);
            try {
                outputStream.write(data);
                outputStream.flush();
            } finally {
                // Closed in finally so a failed write does not leave the stream open; the
                // IOException still reaches the outer catch and returns false.
                outputStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both sides are canonicalised so "." and ".." segments and links are resolved before
     * comparing: "a.jpg" stays inside, "../a.jpg" does not. The trailing separator stops a sibling
     * such as "img2" from matching "img", and a name that resolves to the folder itself fails.
     */
    private static boolean isInsideDir(String dir, String name) throws IOException {
        if (name == null) {
            return false;
        }
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    public boolean needDownload(String id, ArrayList<MsgBean> list, int type) {
        // Assigned before either chain starts, so any chain still running on an older list stops
        // at its next step.
        chattingRecordsList = list;

        // Flags are copied first because a chain whose items are all skipped or already on disk
        // finishes synchronously inside this call and clears its flag; the result reflects the
        // flags as they were at entry.
        boolean hi = haveImg;
        boolean hv = haveVoice;

        if (haveImg) {
            imgPosition = 0;
            // The image chain starts first; if it finishes synchronously while haveVoice is still
            // set, only the voice chain sends the list update.
            downloadImgStep1(id, list, type);
        }

        if (haveVoice) {
            voicePosition = 0;
            downloadVoice(id, list, type);
        }

        if (hi || hv) {
            return true;
        }
        return false;
    }
}
