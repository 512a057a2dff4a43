/*
 * Supplies the chat screen's grid of send actions and turns each picker's result into outgoing
 * chat messages. init builds the list of Function entries from whether the chat is a group and
 * from the friend type, decodes one icon per entry into a parallel bitmap list, and binds both to
 * the grid. Grid taps open a chooser dialog, launch a picker screen, or call into the host
 * ChatActivity directly. Results come back three ways: through onActivityResult keyed by Constant
 * request codes, through a broadcast receiver for local file selection, and through an upload
 * listener registered with BitmapUtils. Each path fills MsgBean fields and hands them to the
 * activity's adapter, DatasSupport, sendMsgService or sendMsgSupport, reading shared state such as
 * friendDetail and fullId from the ChatActivity set in onAttach.
 */
package com.dordevo.wechatc.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.fileselector.activity.DefaultSelectorActivity;
import com.dordevo.fileselector.bean.FileInfo;
import com.dordevo.mediaselector.media.PictureSelector;
import com.dordevo.mediaselector.media.entity.LocalMedia;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.CreateChatRoomActivity;
import com.dordevo.wechatc.activity.DocumentActivity;
import com.dordevo.wechatc.activity.IdCardActivity;
import com.dordevo.wechatc.activity.ImageHistoryActivity;
import com.dordevo.wechatc.activity.LinkActivity;
import com.dordevo.wechatc.activity.LocationActivity;
import com.dordevo.wechatc.activity.MomentsActivity;
import com.dordevo.wechatc.activity.PictureActivity;
import com.dordevo.wechatc.activity.ProgramActivity;
import com.dordevo.wechatc.activity.ShareIdCardActivity;
import com.dordevo.wechatc.activity.TextActivity;
import com.dordevo.wechatc.activity.VideoActivity;
import com.dordevo.wechatc.activity.Y3SystemActivity;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.ImageHistoryListBean;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.MedialModel;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.ShareSomethingBean;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.ImageMsgType;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.BitmapUtils;
import com.dordevo.wechatc.utils.MediaSelectorUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.EncryptionUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ScreenUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.cache.NetworkCacheUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.utils.log.LogEnum;
import com.dordevo.wechatc.utils.log.LogService;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.chat.model.VideoMessageExpandModel;
import com.dordevo.wechatc.views.common.message.TaskType;
import com.dordevo.wechatc.views.knowledge.applet.AppletKnowledgeActivity;
import com.dordevo.wechatc.views.knowledge.card.CardKnowledgeActivity;
import com.dordevo.wechatc.views.knowledge.file.FileKnowledgeActivity;
import com.dordevo.wechatc.views.knowledge.link.LinkKnowledgeActivity;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;
import com.dordevo.wechatc.views.knowledge.picture.PictureKnowledgeActivity;
import com.dordevo.wechatc.views.knowledge.sharecard.ShareCardKnowledgeActivity;
import com.dordevo.wechatc.views.knowledge.text.TextKnowledgeActivity;
import com.dordevo.wechatc.views.knowledge.video.VideoKnowledgeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatFunctionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Host chat screen, set in onAttach. Nearly every method reads friendDetail, fullId, the
     * adapters and the send helpers from it, so it must be non-null before init, grid taps or
     * results run.
     */
    private ChatActivity activity;
    /**
     * Holds the icon ImageView of the REFRESH grid item while its loading animation runs. The
     * REFRESH branch sets it and refreshCompleted reads it to stop the animation; it stays null
     * until the first refresh.
     */
    View view;
    /**
     * Looked up again on each init, because contentView exists only after the layout has been
     * inflated.
     */
    private GridView gv_chat_function;
    /**
     * Entries shown in the grid, in enum declaration order minus the ones init removes. Index i
     * here matches index i in functionList and the grid position passed to the click listener.
     */
    private ArrayList<Function> function = new ArrayList<>();
    /**
     * Decoded icons parallel to function. init appends one bitmap per remaining entry in the same
     * loop order, so after init both lists have equal size.
     */
    private ArrayList<Bitmap> functionList = new ArrayList<>();
    /**
     * Current upload callback. init replaces it and registers the new one with BitmapUtils, and
     * onDestroy unregisters whatever this field holds at that time.
     */
    private MOnUploadImageStateListener mOnUploadImageStateListener;
    /**
     * Target file of the latest camera capture. openCamera assigns it and the camera branch of
     * onActivityResult checks it.
     */
    private File photo;
    /**
     * Folder for camera captures. onClick creates it if it is missing, and openCamera empties it
     * before each new capture.
     */
    private File photoDir = new File(Utils.ROOT_PATH + "/photo");
    /**
     * Chooser dialogs are built on first use and then reused. onClick dismisses all of them
     * because one listener serves the buttons in each.
     */
    private Dialog pictureModeDialog, fileSelectDialog;
    private Dialog videoSelectDialog;
    /**
     * Matches the action the file selector broadcasts with its chosen files. onReceive compares
     * the same string again before reading any extras.
     */
    private IntentFilter fileSelectorIntentFilter = new IntentFilter("com.duke.dfileselector.select.file.action");
    /**
     * True while fileSelectorReceiver is registered. Repeated onResume calls therefore register it
     * once, and onDestroy unregisters only what was registered.
     */
    private boolean isRegister;

    @Override
    public int contentRes() {
        return R.layout.fragment_chat_function;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.et("ChatActivity", TAG + " onAttach");
        // The cast requires the host to be ChatActivity; any other activity makes it throw
        // ClassCastException at attach time.
        activity = (ChatActivity) getActivity();
    }

    /**
     * Turns each file picked in the file selector into an outgoing file message. For each file the
     * bubble is added and stored locally first; the whole batch is then handed to sendMsgService
     * in a single call.
     */
    private BroadcastReceiver fileSelectorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null checks and the action comparison keep other broadcasts, or an empty intent,
            // from being treated as a file selection.
            if (context != null && intent != null && "com.duke.dfileselector.select.file.action".equals(intent.getAction())) {
                LogUtils.et(TAG, "fileSelector", DefaultSelectorActivity.getDataFromIntent(intent).toString());
                List<FileInfo> list = DefaultSelectorActivity.getDataFromIntent(intent);
                // A missing or empty selection sends nothing and shows no message.
                if (list == null || list.isEmpty()) return;
                final List<MsgBean> msgBeans = new ArrayList<>();
                for (FileInfo file : list) {
                    final MsgBean newMsgBean = new MsgBean();
                    // Sets the same sate value 10 that handleNewFileKnowledgeResult uses for
                    // library files. sendStatus 0 and issend 1 are set before the bean is shown.
                    newMsgBean.sendStatus = 0;
                    newMsgBean.ad_chatting_sate = 10;
                    newMsgBean.ad_chatting_issend = 1;
                    // Example: a picked file named report.pdf gives content "file[report.pdf]".
                    // ad_chatting_resvred then carries JSON of a ShareSomethingBean with title
                    // report.pdf and totalLen set to the file size.
                    newMsgBean.ad_chatting_content = "file[" + file.fileName + "]";
                    newMsgBean.originWechatId = activity.friendDetail.ad_friend_wenober;
                    // Time is stored in whole seconds, so 1234567890123 ms becomes 1234567890.
                    newMsgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
                    newMsgBean.mediaLocalPath = file.filePath;
                    ShareSomethingBean shareSomethingBean = new ShareSomethingBean();
                    shareSomethingBean.title = file.fileName;
                    shareSomethingBean.totalLen = file.fileSize;
                    newMsgBean.ad_chatting_resvred = GsonUtils.gson.toJson(shareSomethingBean);
                    msgBeans.add(newMsgBean);
                    // Each bean gets its own UI-thread task that appends it to the chat list,
                    // saves it under fullId through DatasSupport and refreshes the list. This
                    // makes the bubbles appear before the network send starts.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.chatBaseAdapter.sendMsg(newMsgBean);
                            DatasSupport.getInstance().sendMsg(activity.fullId, newMsgBean);
                            activity.chatBaseAdapter.notifyDataSetChangedNew();
                        }
                    });
                }
                // Posted after the loop, when msgBeans already holds every file, so
                // sendMultiFileMsg receives the whole batch at once.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.sendMsgService.sendMultiFileMsg(msgBeans, activity.fullId);
                    }
                });
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.et("ChatActivity", TAG + " onResume");
        // onResume runs on every return to the foreground, so the flag stops the receiver from
        // being registered twice. The receiver stays registered while the fragment is paused
        // behind the file selector and is removed only in onDestroy.
        if (!isRegister) {
            // From API 33 a receiver registered at runtime must state whether it is exported.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(fileSelectorReceiver, fileSelectorIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Only senders holding the app's signature permission reach it.
                mContext.registerReceiver(fileSelectorReceiver, fileSelectorIntentFilter, mContext.getPackageName() + ".permission.SELECT_FILE", null);
            }
            isRegister = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.et("ChatActivity", TAG + " onDestroy");
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag is checked first.
        if (isRegister) {
            mContext.unregisterReceiver(fileSelectorReceiver);
            isRegister = false;
        }
        // Detaches the listener that init last registered with BitmapUtils, so upload callbacks
        // stop reaching this fragment once it is destroyed.
        BitmapUtils.removeOnUploadImageStateListener(mOnUploadImageStateListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The grid is rebuilt each time the fragment becomes visible again, so it reflects changes
        // to friendDetail or friendType since it was last shown. Hiding the fragment does nothing.
        if (!hidden) {
            init();
        }
    }

    /**
     * Rebuilds the grid from scratch: it clears both lists, picks the entries for this kind of
     * chat, decodes their icons, and sets a new adapter and click listener. It also registers a
     * fresh upload listener. The new click listener starts with lastClickTime 0, so the first tap
     * after init is never throttled.
     */
    public void init() {
        //先清空所有集合
        function.clear();
        functionList.clear();
        // Worked counts from the 17 Function values. A one-to-one chat with friendType 0 keeps all
        // 17. One with any other friendType drops 10 and keeps SEND_TEXT, SEND_PIC, SEND_VIDEO,
        // BIND, REPLY, CHECK_FORM and REFRESH. A group chat drops 5 and keeps 12.
        if (!ObjectsUtils.isChatRoom(activity.friendDetail.ad_friend_wenober)) {
            Collections.addAll(function, Function.values());
            if (activity.friendType != 0) {
                function.remove(Function.SEND_URL);
                function.remove(Function.SEND_ID);
                function.remove(Function.SEND_FILE);
                function.remove(Function.LITTLE_PROGRAM);
                function.remove(Function.SEND_LOCATION);
                function.remove(Function.SHARE_ID);
                function.remove(Function.GATHERING);
                function.remove(Function.REFUND);
                function.remove(Function.CREATE_CHATROOM);
                function.remove(Function.MOMENTS);
            }
        } else {
            // Group chats ignore friendType entirely; only the five entries removed below are
            // taken out.
            Collections.addAll(function, Function.values());
            function.remove(Function.SHARE_ID);
            function.remove(Function.GATHERING);
            function.remove(Function.REFUND);
            function.remove(Function.MOMENTS);
            function.remove(Function.CREATE_CHATROOM);
        }
        //加载图片
        for (Function bean : function) {
            // Icons are decoded in the same order as function, which keeps the two lists
            // index-aligned for the adapter.
            functionList.add(BitmapFactory.decodeResource(mContext.getResources(), bean.resId));
        }
        gv_chat_function = contentView.findViewById(R.id.gv_chat_function);
        //填充适配器
        gv_chat_function.setAdapter(new MBaseAdapter());
        //监听事件
        gv_chat_function.setOnItemClickListener(new MOnItemClickListener());

        // A new listener object is made on every init. BitmapUtils receives the new one, and the
        // field keeps only the latest for removal in onDestroy.
        mOnUploadImageStateListener = new MOnUploadImageStateListener();
        BitmapUtils.setOnUploadImageStateListener(mOnUploadImageStateListener);
    }

    /**
     * Shows the image-source chooser with album, camera, history and knowledge buttons. Every
     * button routes to onClick, which dismisses the dialog and starts the chosen source.
     */
    private void pictureModeDialog() {
        if (pictureModeDialog == null) {
            pictureModeDialog = new Dialog(activity, R.style.dialogStyle);
            View dialogView = View.inflate(activity, R.layout.dialog_selector_picture_mode, null);
            dialogView.findViewById(R.id.tv_photo).setOnClickListener(this);
            dialogView.findViewById(R.id.tv_camera).setOnClickListener(this);
            dialogView.findViewById(R.id.tv_image_history).setOnClickListener(this);
            dialogView.findViewById(R.id.tv_knowledge).setOnClickListener(this);
            pictureModeDialog.setContentView(dialogView);
            Window dialogWindown = pictureModeDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindown.getAttributes();
            // Dialog width is the screen width less 200 pixels; for example, 1080 becomes 880.
            lp.width = ScreenUtils.getScreenWidth(mContext) - 200;
            dialogWindown.setAttributes(lp);
        }
        pictureModeDialog.show();// 显示对话框
    }

    /**
     * Video chooser offering either a local video pick or the video knowledge library. Like the
     * picture dialog, it is built once and then reused.
     */
    private void showVideoSelectDialog() {
        if (videoSelectDialog == null) {
            videoSelectDialog = new Dialog(activity, R.style.dialogStyle);
            View dialogView = View.inflate(activity, R.layout.dialog_selector_video, null);
            dialogView.findViewById(R.id.tv_video).setOnClickListener(this);
            dialogView.findViewById(R.id.tv_video_knowledge).setOnClickListener(this);
            videoSelectDialog.setContentView(dialogView);
            Window dialogWindown = videoSelectDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindown.getAttributes();
            lp.width = ScreenUtils.getScreenWidth(mContext) - 200;
            dialogWindown.setAttributes(lp);
        }
        videoSelectDialog.show();
    }

    /**
     * File chooser with two routes. The local file selector returns its choice by broadcast to
     * fileSelectorReceiver; the file knowledge library returns its result through
     * onActivityResult.
     */
    private void showFileSelectDialog() {
        if (fileSelectDialog == null) {
            fileSelectDialog = new Dialog(activity, R.style.dialogStyle);
            View dialogView = View.inflate(activity, R.layout.dialog_selector_file, null);
            dialogView.findViewById(R.id.tv_file).setOnClickListener(this);
            dialogView.findViewById(R.id.tv_file_knowledge).setOnClickListener(this);
            fileSelectDialog.setContentView(dialogView);
            Window dialogWindown = fileSelectDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindown.getAttributes();
            lp.width = ScreenUtils.getScreenWidth(mContext) - 200;
            dialogWindown.setAttributes(lp);
        }
        fileSelectDialog.show();
    }

    /**
     * Shared click handler for the buttons in all three chooser dialogs. It makes sure the photo
     * folder exists, closes whichever dialog is open, then launches the picker for the tapped
     * button.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // Dismissing every non-null dialog is harmless for the ones not showing, and it avoids
        // tracking which dialog the click came from.
        if(pictureModeDialog != null){
            pictureModeDialog.dismiss();
        }
        if(videoSelectDialog != null){
            videoSelectDialog.dismiss();
        }
        if(fileSelectDialog != null){
            fileSelectDialog.dismiss();
        }
        switch (v.getId()) {
            case R.id.tv_photo:
                // 图片选择按钮
                LogService.writeLog(ImageMsgType.PHOTO_ALBUM.description + "发送图片", LogEnum.LOG_SEND_MSG);
                // The activity, not this fragment, starts the selector, so the album result is
                // delivered to ChatActivity under REQ_CODE_CHOOSE_CHAT_IMAGE_PHOTO.
                MediaSelectorUtils.selectMultipleImage(activity, 9, Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_PHOTO, null);
                break;
            case R.id.tv_camera:
                // 照相机发送图片按钮
                LogService.writeLog(ImageMsgType.CAMERA.description + "发送图片", LogEnum.LOG_SEND_MSG);
                // The camera opens only after the runtime permission check. When a request is
                // needed, openCamera runs from onRequestPermissionsResult instead.
                checkPermission();
                break;
            case R.id.tv_file:
                // 选择文件发送
                DefaultSelectorActivity.startActivity(mContext, true, true, 5);
                break;
            case R.id.tv_image_history:
                //打开图片库
                LogService.writeLog(ImageMsgType.HISTORICAL_PICTURES.description + ",发送图片", LogEnum.LOG_SEND_MSG);
                intent = new Intent(activity, ImageHistoryActivity.class);
                intent.putExtra("friendId", activity.friendDetail.ad_friend_id);
                // The friend id travels as the friendId extra. The checked items come back as
                // checkedBeanList under REQ_CODE_CHOOSE_CHAT_IMAGE_HISTORY.
                activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_HISTORY);
                break;
            case R.id.tv_video_knowledge:
                jumpToNewVideoKnowledge();
                break;
            case R.id.tv_knowledge:
                jumpToNewPictureKnowledge();
                break;
            case R.id.tv_file_knowledge:
                jumpToNewFileKnowledge();
                break;
            case R.id.tv_video:
                // Single local video pick. The REQ_CODE_CHOOSE_CHAT_VIDEO branch handles the
                // result and uses only the first returned item.
                MediaSelectorUtils.selectSimpleVideo(
                        activity,
                        0,
                        10485760L,
                        Constant.REQ_CODE_CHOOSE_CHAT_VIDEO,
                        null
                );
                break;
            default:
                break;
        }
    }

    private void jumpToNewFileKnowledge() {
        FileKnowledgeActivity.launch(activity, Constant.REQ_CODE_CHOOSE_CHAT_FILE);
    }

    private void jumpToOldFileKnowledge() {
        Intent intent = new Intent(activity, DocumentActivity.class);
        intent.putExtra("fullId", activity.fullId);
        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_FILE);
    }

    private void jumpToNewVideoKnowledge() {
        VideoKnowledgeActivity.launch(activity, Constant.REQ_CODE_CHOOSE_CHAT_VIDEO_KNOWLEDGE);
    }

    private void jumpToOldVideoKnowledge() {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("fullId", activity.fullId);
        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_VIDEO_KNOWLEDGE);
    }

    private void jumpToNewPictureKnowledge() {
        PictureKnowledgeActivity.launch(activity, Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_KNOWLEDGE);
    }

    private void jumpToOldPictureKnowledge() {
        LogService.writeLog(ImageMsgType.KNOWLEDGE_PICTURES.description + ",发送图片", LogEnum.LOG_SEND_MSG);
        Intent intent = new Intent(activity, PictureActivity.class);
        intent.putExtra("fullId", activity.fullId);
        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_KNOWLEDGE);
    }

    /**
     * Below Android 6.0 isLacksOfPermission is always false, so the camera opens directly.
     * Otherwise a denied permission triggers a request with code 0, which
     * onRequestPermissionsResult matches.
     */
    private void checkPermission() {
        if (isLacksOfPermission(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            openCamera();
        }
    }

    /**
     * Launches the system camera to write into a new file named after the current millisecond,
     * such as 1234567890123.jpg in photoDir. The file is kept in photo for the result branch.
     */
    private void openCamera() {
        //调用系统相机
        Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photo = new File(photoDir, System.currentTimeMillis() + ".jpg");
        /**
         * MediaStore.EXTRA_OUTPUT：这是Intent常量，作为一个键，与Intent的data一起，
         * 记录除了拍照以外的输出文件地址，后期根据这个地址可以取得拍摄后的图像
         */
        //删除photo文件夹下的旧图片
        File[] files = photoDir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and the loop is then
        // skipped. Clearing the folder before each launch stops captures from earlier launches
        // from piling up.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // A MediaStore row whose DATA column is the target path gives the camera a content URI to
        // write into. The capture therefore lands at photo's path and is registered with the media
        // library.
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Started from the fragment itself, so the result arrives at this fragment's
        // onActivityResult under REQ_CODE_CHOOSE_CHAT_IMAGE_CAMERA.
        startActivityForResult(intent_photo, Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_CAMERA);
    }

    /**
     * True only when the device runs API 23 or higher and the permission is currently denied.
     * Earlier versions grant permissions at install time.
     */
    private boolean isLacksOfPermission(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the one used in checkPermission. An empty grantResults, which the
        // platform delivers when a request is interrupted, is ignored.
        if (requestCode == 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
                ToastUtils.showShort(mContext, "开启相机权限已获取");
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ToastUtils.showShort(mContext, "开启相机相机权限已被禁止");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dispatches picker results by request code. The platform delivers requests started with
     * activity.startActivityForResult to ChatActivity, so they reach this method only when that
     * activity passes them on; the camera request comes here directly. Unknown codes fall through
     * with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constant.REQ_CODE_CHOOSE_CHAT_FILE:// 选择知识库发送文件：
                if (resultCode == Activity.RESULT_OK) {
                    handleNewFileKnowledgeResult(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showShort(mContext, "取消发送文件");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_VIDEO_KNOWLEDGE:// 选择知识库发送视频：
                if (resultCode == Activity.RESULT_OK) {
                    handleNewVideoKnowledgeResult(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showShort(mContext, "取消视频发送");
                }
                break;
            // Album pick. The work moves to a worker thread because every image is compressed and
            // written to disk before its message is built.
            case Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_PHOTO:  // 多选图片结果回调
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        ThreadUtils.runOnSubThread(new Runnable() {
                            @Override
                            public void run() {
                                LogService.writeLog(ImageMsgType.PHOTO_ALBUM.description + ",图片选择成功", LogEnum.LOG_SEND_MSG);
                                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                                // Collects all beans so that one sendMultiPictureMsg call can send
                                // the whole batch after each bubble has been queued.
                                final List<MsgBean> msgBeans = new ArrayList<>();
                                for (LocalMedia media : list) {
                                    // The compressed bytes are saved under the MD5 of the source
                                    // path, and the same MD5 becomes the message content, so the
                                    // local copy and the message share a name. saveImage keeps any
                                    // existing file with that name rather than rewriting it.
                                    byte[] result = BitmapUtils.compressBitmap(200, media.getPath());
                                    saveImage(result, Utils.getMD5(media.getPath()));
                                    final MsgBean newMsgBean = new MsgBean();
                                    newMsgBean.sendStatus = 0;
                                    newMsgBean.ad_chatting_sate = 2;
                                    newMsgBean.ad_chatting_issend = 1;
                                    newMsgBean.ad_chatting_content = Utils.getMD5(media.getPath());
                                    newMsgBean.originWechatId = activity.friendDetail.ad_friend_wenober;
                                    newMsgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
                                    newMsgBean.mediaLocalPath = media.getPath();
                                    msgBeans.add(newMsgBean);
                                    // Adapter and list updates must happen on the main thread, not
                                    // on the worker running this loop, so the UI work is posted
                                    // per image.
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.chatBaseAdapter.sendMsg(newMsgBean);
                                            DatasSupport.getInstance().sendMsg(activity.fullId, newMsgBean);
                                            activity.chatBaseAdapter.notifyDataSetChangedNew();
                                        }
                                    });
                                }
                                // Posted only after the loop ends, so msgBeans holds every image
                                // when the batch send starts.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.sendMsgService.sendMultiPictureMsg(msgBeans, activity.fullId);
                                    }
                                });
                            }
                        });
                    } else {
                        LogService.writeLog(ImageMsgType.PHOTO_ALBUM.description + ",图片选择失败", LogEnum.LOG_SEND_MSG);
                        ToastUtils.showShort(mContext, "取消发送图片");
                    }
                } else {
                    LogService.writeLog(ImageMsgType.PHOTO_ALBUM.description + "选择,取消发送图片", LogEnum.LOG_SEND_MSG);
                    ToastUtils.showShort(mContext, "取消发送图片");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_CAMERA:  // 拍摄照片结果回调
                LogUtils.e("sendImage", "selectImage", "requestCode=1", "ChatFunctionFragment");
                if (resultCode == Activity.RESULT_OK) {
                    // photo is the file set in openCamera. If the camera returns OK but wrote
                    // nothing there, the send is logged as failed and stops.
                    if (!new File(photo.getAbsolutePath()).exists()) {
                        LogService.writeLog(ImageMsgType.CAMERA.description + "失败,发送图片失败", LogEnum.LOG_SEND_MSG);
                        ToastUtils.showShort(mContext, "发送图片失败");
                        return;
                    }

                    LogUtils.et("ChatFunctionFragment", "orientation:" + com.dordevo.wechatc.utils.app.BitmapUtils.getImageDegree(photo.getAbsolutePath()));

                    // The compressed capture goes to BitmapUtils.updateImageHistoryCount with the
                    // friend id and the CAMERA type. This fragment's part of the send continues in
                    // MOnUploadImageStateListener, which saves the bytes and composes the image
                    // message when uploadSuccess is called.
                    byte[] result = BitmapUtils.compressBitmap(200, photo.getAbsolutePath());
                    LogService.writeLog(ImageMsgType.CAMERA.description + "成功,更新历史发送图片数量", LogEnum.LOG_SEND_MSG);
                    BitmapUtils.updateImageHistoryCount(activity.friendDetail.ad_friend_id, result, ImageMsgType.CAMERA);
                } else {
                    LogService.writeLog(ImageMsgType.CAMERA.description + ",取消发送图片", LogEnum.LOG_SEND_MSG);
                    ToastUtils.showShort(mContext, "取消发送图片");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_KNOWLEDGE:       // 从知识库发送图片信息
                if (resultCode == Activity.RESULT_OK) {
                    // Without role 72 SEND_PIC opened the old PictureActivity, which returns KnowledgeLibBean.
                    if (activity.mineBean.status.contains("72")) handleNewPictureKnowlegeResult(data);
                    else handleOldPictureKnowlegeResult(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogService.writeLog(ImageMsgType.KNOWLEDGE_PICTURES.description + "取消选择发送图片", LogEnum.LOG_SEND_MSG);
                    ToastUtils.showShort(mContext, "取消图片发送");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_HISTORY:        // 从历史发送图片列表选择
                if (resultCode == Activity.RESULT_OK) {
                    LogService.writeLog(ImageMsgType.HISTORICAL_PICTURES.description + "选择成功,开始发送图片", LogEnum.LOG_SEND_MSG);
                    // Each checked history item already has a stored name. Its URL is formed by
                    // appending that name to Utils.QINIU, and the message is built from that URL.
                    ArrayList<ImageHistoryListBean.ImageHistoryBean> checkedBeanList = data.getParcelableArrayListExtra("checkedBeanList");
                    String url;
                    for (ImageHistoryListBean.ImageHistoryBean imageHistoryBean : checkedBeanList) {
                        String content = imageHistoryBean.getAddsendimg_name();
                        url = Utils.QINIU + content;
                        MsgBean msgBean = new MsgBean();

                        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
                        msgBean.ad_chatting_sate = 2;
                        msgBean.ad_chatting_issend = 1;
                        // Content is the MD5 of the full URL, not of the stored name alone.
                        msgBean.ad_chatting_content = Utils.getMD5(url);
                        msgBean.url = url;
                        LogService.writeLog(ImageMsgType.HISTORICAL_PICTURES.description + "选择成功,直接发送图片", LogEnum.LOG_SEND_MSG);
                        activity.sendMsgSupport.sendMsgStep1(TaskType.image, true, msgBean, url, content, null, null, null, null);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogService.writeLog(ImageMsgType.HISTORICAL_PICTURES.description + "取消选择发送图片", LogEnum.LOG_SEND_MSG);
                    ToastUtils.showShort(mContext, "取消图片发送");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_TEXT_KNOWLEDGE://发送知识库消息
                if (resultCode == Activity.RESULT_OK) {
                    String content = data.getStringExtra("content");
                    // This picker returns a ready MsgBean, whereas the applet and group branches
                    // build their own bean.
                    MsgBean msgBean = data.getParcelableExtra("msgBean");

                    activity.sendMsgSupport.sendMsgStep1(TaskType.text, false, msgBean, content, null, null, null, null, null);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showShort(mContext, "取消文本发送");
                } else if (resultCode == Activity.RESULT_FIRST_USER) {
                    String content = data.getStringExtra("content");
                    activity.editKnowledgeText(content);
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_LINK:// 发送知识库链接消息
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> linkList = data.getStringArrayListExtra("link");
                    MsgBean msgBean = data.getParcelableExtra("msgBean");
                    // The selected links are sent together as one JSON array string.
                    activity.sendMsgSupport.sendMsgStep1(TaskType.link, false, msgBean, GsonUtils.gson.toJson(linkList), null, null, null, null, null);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showShort(mContext, "取消发送链接");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_BUSINESS_CARD:// 发送知识库名片消息
                if (resultCode == Activity.RESULT_OK) {
                    MsgBean msgBean = data.getParcelableExtra("msgBean");
                    String wechatId = data.getStringExtra("wechatId");
                    // Business cards pass "0" in this slot; the share branch below passes "1".
                    activity.sendMsgSupport.sendMsgStep1(TaskType.sendVisitingCard, false, msgBean, wechatId, "0", null, null, null, null);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showShort(mContext, "取消发送名片");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_LITTLE_PROGRAM:// 发送知识库小程序消息
                if (resultCode == Activity.RESULT_OK) {
                    String applet = data.getStringExtra("program");
                    MsgBean msgBean = new MsgBean();
                    // Example: an applet value abc gives content "发送小程序<abc> " with a trailing
                    // space. It uses the same sate 0 as the group-chat branches below.
                    msgBean.ad_chatting_content = "发送小程序<" + applet + "> ";
                    msgBean.ad_chatting_issend = 1;
                    msgBean.ad_chatting_sate = 0;
                    msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
                    activity.sendMsgSupport.sendMsgStep1(TaskType.applet, false, msgBean, applet, null, null, null, null, null);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showShort(mContext, "取消发送小程序");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_LOCATION:// 发送位置信息
                if (resultCode == Activity.RESULT_OK) {
                    String content = data.getStringExtra("link");
                    MsgBean msgBean = data.getParcelableExtra("msgBean");
                    activity.sendMsgSupport.sendMsgStep1(TaskType.location, false, msgBean, content, null, null, null, null, null);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showShort(mContext, "取消发送位置");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_SHARE://分享名片消息
                if (resultCode == Activity.RESULT_OK) {
                    MsgBean msgBean = data.getParcelableExtra("msgBean");
                    String wechatId = data.getStringExtra("wechatId");
                    String expand1 = data.getStringExtra("expand1");
                    // Unlike the business-card branch, sharing passes "1", plus expand1 and the
                    // current friend's ad_friend_wenober.
                    activity.sendMsgSupport.sendMsgStep1(TaskType.shareVisitingCard, false, msgBean, wechatId, "1", expand1, null, null, activity.friendDetail.ad_friend_wenober);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showShort(mContext, "取消分享");
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_CREATE_GROUP_ROOM:
                if (resultCode == Activity.RESULT_OK) {
                    String members = data.getStringExtra("members");
                    String name = data.getStringExtra("name");
                    MsgBean msgBean = new MsgBean();
                    msgBean.ad_chatting_content = "发送任务<新建群聊>";
                    msgBean.ad_chatting_issend = 1;
                    msgBean.ad_chatting_sate = 0;
                    msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
                    activity.sendMsgSupport.sendMsgStep1(TaskType.groupChatNew, false, msgBean, members, name, null, null, null, null);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ToastUtils.showShort(mContext, "取消新建群聊");
                }
                break;

            case Constant.REQ_CODE_CHOOSE_CHAT_DISSOLVE_GROUP_ROOM:
                if (resultCode == Activity.RESULT_OK) {
                    // type 0:退出群聊 1:解散群聊
                    String type = data.getStringExtra("type");
                    // Any type other than "0", including a missing extra, gets the dissolve label.
                    // The raw type value is still passed through to sendMsgStep1 unchanged.
                    String s = TextUtils.equals(type, "0") ? "退出群聊" : "解散群聊";
                    MsgBean msgBean = new MsgBean();
                    msgBean.ad_chatting_content = "发送任务<" + s + "> ";
                    msgBean.ad_chatting_issend = 1;
                    msgBean.ad_chatting_sate = 0;
                    msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
                    activity.sendMsgSupport.sendMsgStep1(TaskType.groupChatExit, false, msgBean, null, null, type, null, null, null);
                }
                break;

            case Constant.REQ_CODE_CHOOSE_CHAT_ADD_BUSINESS_CARD_FRIEND:

                if (resultCode == Activity.RESULT_OK) {

                    String remark = data.getStringExtra("remark");
                    String sayHi = data.getStringExtra("sayHi");
                    String nickname = data.getStringExtra("nickname");
                    MsgBean msgBean = data.getParcelableExtra("msgBean");
                    // The remark, greeting and nickname entered in the picker travel with its
                    // MsgBean in a single sendMsgStep1 call.
                    activity.sendMsgSupport.sendMsgStep1(TaskType.addVisitingCardFriend, false, msgBean, sayHi, remark, nickname, null, null, null);
                }
                break;
            case Constant.REQ_CODE_CHOOSE_CHAT_VIDEO:
                // Returning here ends onActivityResult, which skips nothing because this is the
                // last case.
                if (resultCode != Activity.RESULT_OK) {
                    ToastUtils.showShort(activity, "取消发送视频");
                    return;
                }
                // Only the first returned video is used. Its path feeds both the media model and
                // the frame step in sendVideo.
                List<LocalMedia> videos = PictureSelector.obtainMultipleResult(data);
                if (videos == null || videos.isEmpty()) {
                    ToastUtils.showShort(activity, "发送视频失败");
                    return;
                }

                final List<MedialModel> medialModels = new ArrayList<>();
                final MedialModel videoModel = new MedialModel();
                videoModel.mediaPath = videos.get(0).getPath();
                videoModel.medialType = 1;
                medialModels.add(videoModel);
                sendVideo(videos, medialModels, videoModel);
                break;
        }
    }

    /**
     * 处理老版本文件
     */
    private void handleOldFileKnowledgeResult(Intent data) {
        ArrayList<KnowledgeLibBean> checkedBeanList = data.getParcelableArrayListExtra("checkedBeanList");
        String content;
        String title;
        for (KnowledgeLibBean knowledgeLibBean : checkedBeanList) {
            //获取文件路径
            content = knowledgeLibBean.ad_knowledge_content;
            title = knowledgeLibBean.ad_knowledge_title;
            MsgBean msgBean = new MsgBean();
            msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
            msgBean.ad_chatting_sate = 10;
            msgBean.ad_chatting_issend = 1;
            msgBean.ad_chatting_content = "file[" + title + "]";
            ShareSomethingBean shareSomethingBean = new ShareSomethingBean();
            shareSomethingBean.title = title;
            msgBean.ad_chatting_resvred = GsonUtils.gson.toJson(shareSomethingBean);
            LogUtils.et("SendMsgSupport", GsonUtils.gson.toJson(msgBean));
            activity.sendMsgSupport.sendMsgStep1(TaskType.file, true, msgBean, title, null, content, null, null, null);
        }
    }

    /**
     * 处理新版本文件
     */
    private void handleNewFileKnowledgeResult(Intent data) {
        // Each chosen library file becomes a file message with content "file[title]" and a
        // ShareSomethingBean JSON that holds only the title, with no totalLen, unlike locally
        // picked files. The item's content value goes to sendMsgStep1 separately.
        ArrayList<KnowledgeChildModel> checkedBeanList = data.getParcelableArrayListExtra("checkedBeanList");
        String content;
        String title;
        for (KnowledgeChildModel knowledgeChildModel : checkedBeanList) {
            //获取文件路径
            content = knowledgeChildModel.content;
            title = knowledgeChildModel.title;
            MsgBean msgBean = new MsgBean();
            msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
            msgBean.ad_chatting_sate = 10;
            msgBean.ad_chatting_issend = 1;
            msgBean.ad_chatting_content = "file[" + title + "]";
            ShareSomethingBean shareSomethingBean = new ShareSomethingBean();
            shareSomethingBean.title = title;
            msgBean.ad_chatting_resvred = GsonUtils.gson.toJson(shareSomethingBean);
            LogUtils.et("SendMsgSupport", GsonUtils.gson.toJson(msgBean));
            activity.sendMsgSupport.sendMsgStep1(TaskType.file, true, msgBean, title, null, content, null, null, null);
        }
    }

    /**
     * 处理老版本视频
     */
    private void handleOldVideoKnowledgeResult(Intent data) {
        ArrayList<KnowledgeLibBean> checkedBeanList = data.getParcelableArrayListExtra("checkedBeanList");
        String content;
        String title;
        for (KnowledgeLibBean knowledgeLibBean : checkedBeanList) {
            //获取文件路径
            content = knowledgeLibBean.ad_knowledge_content;
            title = knowledgeLibBean.ad_knowledge_title;
            if (!TextUtils.isEmpty(content)) {
                activity.sendMsgSupport.sendNetVideo(content, title);
            } else {
                ToastUtils.showShort(mContext, "视频发送失败！");
            }
        }
    }

    /**
     * 处理新版本视频
     */
    private void handleNewVideoKnowledgeResult(Intent data) {
        // Each chosen library video with non-empty content is sent as a network video through
        // sendNetVideo. An empty one shows a failure toast and the loop moves on, so one bad item
        // does not stop the rest.
        ArrayList<KnowledgeChildModel> checkedBeanList = data.getParcelableArrayListExtra("checkedBeanList");
        String content;
        String title;
        for (KnowledgeChildModel knowledgeChildModel : checkedBeanList) {
            //获取文件路径
            content = knowledgeChildModel.content;
            title = knowledgeChildModel.title;
            if (!TextUtils.isEmpty(content)) {
                activity.sendMsgSupport.sendNetVideo(content, title);
            } else {
                ToastUtils.showShort(mContext, "视频发送失败！");
            }
        }
    }

    /**
     * 老版本
     */
    private void handleOldPictureKnowlegeResult(Intent data) {
        // Each selected KnowledgeLibBean becomes an image message whose url is the item's content
        // and whose content is the MD5 of that value. The title goes to sendMsgStep1 alongside it.
        LogService.writeLog(ImageMsgType.KNOWLEDGE_PICTURES.description + "选择成功,发送图片", LogEnum.LOG_SEND_MSG);
        ArrayList<KnowledgeLibBean> checkedBeanList = data.getParcelableArrayListExtra("checkedBeanList");
        for (KnowledgeLibBean knowledgeLibBean : checkedBeanList) {
            String content = knowledgeLibBean.ad_knowledge_content;
            String title = knowledgeLibBean.ad_knowledge_title;
            MsgBean msgBean = new MsgBean();

            msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
            msgBean.ad_chatting_sate = 2;
            msgBean.ad_chatting_issend = 1;
            msgBean.ad_chatting_content = Utils.getMD5(content);
            msgBean.url = content;
            LogService.writeLog(ImageMsgType.KNOWLEDGE_PICTURES.description + "选择成功,直接发送图片", LogEnum.LOG_SEND_MSG);
            activity.sendMsgSupport.sendMsgStep1(TaskType.image, true, msgBean, content, title, null, null, null, null);
        }
    }

    /**
     * 新版本
     */
    private void handleNewPictureKnowlegeResult(Intent data) {
        // Builds the same image message as handleOldPictureKnowlegeResult, but reads content and
        // title from KnowledgeChildModel items.
        LogService.writeLog(ImageMsgType.KNOWLEDGE_PICTURES.description + "选择成功,发送图片", LogEnum.LOG_SEND_MSG);
        ArrayList<KnowledgeChildModel> checkedBeanList = data.getParcelableArrayListExtra("checkedBeanList");
        for (KnowledgeChildModel knowledgeChildModel : checkedBeanList) {
            String content = knowledgeChildModel.content;
            String title = knowledgeChildModel.title;
            MsgBean msgBean = new MsgBean();

            msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
            msgBean.ad_chatting_sate = 2;
            msgBean.ad_chatting_issend = 1;
            msgBean.ad_chatting_content = Utils.getMD5(content);
            msgBean.url = content;
            LogService.writeLog(ImageMsgType.KNOWLEDGE_PICTURES.description + "选择成功,直接发送图片", LogEnum.LOG_SEND_MSG);
            activity.sendMsgSupport.sendMsgStep1(TaskType.image, true, msgBean, content, title, null, null, null, null);
        }
    }

    /**
     * Sends a locally picked video in stages: take one frame, save it as PNG named by the video
     * file's MD5, and pass that saved file to QiNiuUploadUtils.uploadVideo. It then fetches the
     * returned URL through the image cache and hands the message to checkPrivateAndConnection.
     * Every failed stage shows the same toast and sends nothing.
     */
    private void sendVideo(final List<LocalMedia> videos, final List<MedialModel> medialModels, final MedialModel videoModel) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Frame extraction and hashing run on a worker thread. A null bitmap ends the send
                // with the failure toast.
                Bitmap bitmap = com.dordevo.wechatc.utils.app.BitmapUtils.getNetVideoBitmap(videos.get(0).getPath());
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    // Naming by the MD5 of the video file means that picking the same video twice
                    // reuses the saved frame, because saveImage returns an existing file without
                    // rewriting it.
                    String fileName = EncryptionUtils.md5ForFile(new File(videoModel.mediaPath));
                    String videoFilePath = saveImage(baos.toByteArray(), fileName);
                    if (!TextUtils.isEmpty(videoFilePath)) {
                        // The upload key is the same MD5 name. Both the success and failure
                        // callbacks switch to the UI thread before touching views or the host
                        // activity.
                        QiNiuUploadUtils.getInstance().uploadVideo(fileName, videoFilePath, 1, false, new QiNiuUploadUtils.QiNiuUploadListener() {
                            @Override
                            public void success(final String url, final String key) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Builds a bean with sate 12, the upload key as content
                                        // and the returned URL in url. The key is also passed
                                        // twice to checkPrivateAndConnection.
                                        final MsgBean msgBean = new MsgBean();
                                        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
                                        msgBean.ad_chatting_sate = 12;
                                        msgBean.ad_chatting_issend = 1;
                                        msgBean.ad_chatting_content = key;
                                        msgBean.url = url;
                                        // The message is passed on only after the uploaded image
                                        // has been fetched into the cache. A failed fetch
                                        // therefore stops the send even though the upload itself
                                        // succeeded.
                                        ImageLoaderUtils.INSTANCE.downloadCacheImage(url, new NetworkCacheUtils.DownloadCallback() {
                                            @Override
                                            public void success(Bitmap bitmap) {
                                                // The extra JSON records the local video path with
                                                // isNetVideo false. Knowledge-library videos go
                                                // through sendNetVideo instead.
                                                VideoMessageExpandModel model = new VideoMessageExpandModel();
                                                model.isNetVideo = false;
                                                model.path = medialModels.get(0).mediaPath;
                                                msgBean.ad_chatting_resvred = GsonUtils.gson.toJson(model);
                                                activity.checkPrivateAndConnection(TaskType.video, key, msgBean, key, null);
                                            }

                                            @Override
                                            public void failure(String message) {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showShort(mContext, "视频发送失败！");
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void failure(String message) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(mContext, "视频发送失败！");
                                    }
                                });
                            }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, "视频发送失败！");
                            }
                        });
                    }
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(mContext, "视频发送失败！");
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes bytes to the directory that ObjectsUtils.composeLocalImgPath gives for the name and
     * returns the full path, or null if writing fails. A file already present under that name is
     * returned as is, so older bytes under the same name win over new ones.
     */
    private String saveImage(byte[] data, String fileName) {
        String imageDir = ObjectsUtils.composeLocalImgPath(fileName, true);
        if (new File(imageDir + "/" + fileName).exists()) {
            return imageDir + "/" + fileName;
        }
        Utils.createDir(imageDir);
        try {
            FileOutputStream fos = new FileOutputStream(imageDir + "/" + fileName);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // sendVideo treats this null as failure and stops; the album path ignores the return
            // value.
            return null;
        }
        return imageDir + "/" + fileName;
    }

    /**
     * 创建本地图片消息
     */
    private void composeLocalImageMsg(String fileName) {
        // Builds an image message for a file reported as uploaded. Content is the bare file name,
        // and the remote path is QiNiuUploadUtils.URL_QINIU_DOMAIN followed by that name.
        MsgBean msgBean = new MsgBean();
        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000L;
        msgBean.ad_chatting_sate = 2;
        msgBean.ad_chatting_issend = 1;
        msgBean.ad_chatting_content = fileName;
        String imagePath = QiNiuUploadUtils.URL_QINIU_DOMAIN + fileName;
        activity.checkPrivateAndConnection(TaskType.image, imagePath, msgBean, fileName, null);
    }

    private void crop(Uri uri) {
        // 裁剪图片，宽高比 1:1，输出 340x340
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 把 file:// 形式的图片地址转换成媒体库的 content:// 地址，查不到时返回原地址
     */
    public Uri geturi(Intent intent) {
        // The intent must carry both data and a type, because getScheme and contains are called on
        // them without null checks.
        Uri uri = intent.getData();
        String type = intent.getType();
        if (uri.getScheme().equals("file") && type.contains("image/")) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = activity.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.Media.DATA).append("=?").append(")");
                // Matches rows whose DATA column equals the decoded path, so percent-escapes in
                // the URI do not stop the match.
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, buff.toString(), new String[]{path}, null);
                int index = 0;
                // When several rows share the path, the loop keeps the _id of the last one.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex("_id"));
                }
                cur.close();
                if (index != 0) {
                    Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                    if (uri_temp != null) {
                        return uri_temp;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Reads the MediaStore DATA column for the given URI and optional selection, returning the
     * first row's value. No rows, or any query error, gives null, and the cursor is closed in
     * every case.
     */
    public String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Adapter over the parallel lists function and functionList. Item and id lookups return null
     * and 0 because the click listener reads function by position instead.
     */
    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return function.size();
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
         * Standard view recycling. A new ViewHolder inflates the item layout in its field
         * initializers and is stored as the view's tag, which the REFRESH tap later reads back to
         * reach the icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                itemView = viewHolder.view;
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Label and icon come from the same position in the two parallel lists, so they stay
            // paired only while init keeps them aligned.
            viewHolder.tv.setText(function.get(position).name);
            viewHolder.iv.setImageBitmap(functionList.get(position));
            return itemView;
        }
    }

    /**
     * Constructing this inflates one grid item and looks up its icon and label, so each instance
     * owns exactly one item view.
     */
    private class ViewHolder {
        View view = View.inflate(activity, R.layout.fragment_chat_function_pager_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_function);
        TextView tv = (TextView) view.findViewById(R.id.tv_function);
    }


    /**
     * Receives BitmapUtils upload callbacks. On success the bytes are saved locally under the
     * given name and an image message is built from them; on failure a toast is shown. The two
     * history-count callbacks take no action here.
     */
    private class MOnUploadImageStateListener implements BitmapUtils.OnUploadImageStateListener {

        @Override
        public void uploadSuccess(byte[] data, String fileName) {
            LogService.writeLog("保存图片到本地", LogEnum.LOG_MASS_MESSAGE);
            saveImage(data, fileName);
            LogService.writeLog("发送融云图片消息", LogEnum.LOG_MASS_MESSAGE);
            composeLocalImageMsg(fileName);
        }

        @Override
        public void uploadFailed() {
            ToastUtils.showShort(activity, "发送图片失败");
        }

        @Override
        public void updateImageHistoryCountSuccess() {

        }

        @Override
        public void updateImageHistoryCountFailed() {

        }
    }

    /**
     * Handles grid taps and ignores any tap that comes within 1000 ms of the last handled one.
     */
    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Updated only at the end of a handled tap, so taps rejected because friendDetail is
         * missing do not restart the 1000 ms window.
         */
        private long lastClickTime;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: with a tap handled at 5000 ms, a tap at 5600 ms differs by 600, under 1000,
            // and is dropped; a tap at 6100 ms is handled.
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }
            //检查详细资料
            if (activity.friendDetail == null) {
                ToastUtils.showShort(mContext, "详细资料为空");
                return;
            }
            // position indexes function directly. This matches the grid because the adapter draws
            // entries in the same order.
            Function f = function.get(position);
            switch (f) {
                case CREATE_CHATROOM:
                    if (!ObjectsUtils.isChatRoom(activity.friendDetail.ad_friend_wenober)) {// 进入创建群聊的页面
                        Intent intent = new Intent(activity, CreateChatRoomActivity.class);
                        intent.putExtra("friendInfoBean", activity.friendDetail);
                        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_CREATE_GROUP_ROOM);
                    } else {
                        ToastUtils.showShort(mContext, "群聊暂不支持此功能");
                    }
                    break;
                case MOMENTS:
                    if (!ObjectsUtils.isChatRoom(activity.friendDetail.ad_friend_wenober)) {// 进入朋友圈的页面
                        Intent intent = new Intent(activity, MomentsActivity.class);
                        intent.putExtra("friendDetails", activity.friendDetail);
                        activity.startActivity(intent);
                    } else {
                        ToastUtils.showShort(mContext, "群聊暂不支持此功能");
                    }
                    break;
                case SEND_LOCATION: {// 进入位置的页面
                    Intent intent = new Intent(activity, LocationActivity.class);
                    intent.putExtra("fullId", activity.fullId);
                    intent.putExtra("type", 1);
                    activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_LOCATION);
                    break;
                }
                case SEND_FILE:// 进入文件的页面
                    showFileSelectDialog();
                    break;
                case SEND_ID:// 进入名片的页面
                    jumpToNewCardKnowledge();
                    break;
                case BIND:
                    // Asks DatasSupport for the last connected staff for this friend and wechat
                    // id.
                    DatasSupport.getInstance().getLastConnectedStaff(activity.friendDetail.ad_friend_wenober, activity.friendDetail.ad_wechat_id, 2);
                    break;
                case SEND_PIC:// 进入图片的页面
                    // When mineBean.status contains "72", the full image-source dialog opens;
                    // otherwise PictureActivity opens directly. onActivityResult uses the same
                    // check to tell the two kinds of result apart.
                    if (activity.mineBean.status.contains("72")) {
                        pictureModeDialog();
                    } else {
                        Intent intent = new Intent(activity, PictureActivity.class);
                        intent.putExtra("fullId", activity.fullId);
                        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_IMAGE_KNOWLEDGE);
                    }
                    break;
                case SEND_URL:// 进入链接的页面
                    jumpToNewLinkKnowledge();
                    break;
                case SEND_TEXT:// 进入文本的页面
                    jumpToNewTextKnowledge();
                    break;
                case LITTLE_PROGRAM:
                    jumpToNewAppletKnowledge();
                    break;
                case SHARE_ID:// 进入分享的页面
                    if (!ObjectsUtils.isChatRoom(activity.friendDetail.ad_friend_wenober)) {
                        jumpToNewShareCardKnowledge();
                    } else {
                        ToastUtils.showShort(mContext, "群聊暂不支持此功能");
                    }
                    break;
                case REFRESH:// 刷新聊天
                    // oldListSize is reset to 0 before the reload. The icon spins and the list
                    // shows loading at once, and the records request is issued 500 ms later from
                    // the icon's message queue.
                    activity.chatBaseAdapter.oldListSize = 0;
                    ViewHolder holder = (ViewHolder) view.getTag();
                    Utils.loadAnim(holder.iv);
                    activity.lv_chat.setLoading(true);
                    holder.iv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DatasSupport.getInstance().getChattingRecords(activity.fullId, activity.friendType, 1);
                        }
                    }, 500);
                    // Kept so refreshCompleted can stop this icon's animation once the reload
                    // reports back.
                    ChatFunctionFragment.this.view = holder.iv;
                    break;
                case REPLY:// 进入已回复的页面
                    activity.setReply();
                    break;
                case REFUND:// 进入退款的页面
                    if (!ObjectsUtils.isChatRoom(activity.friendDetail.ad_friend_wenober)) {
                        activity.refund();
                    } else {
                        ToastUtils.showShort(mContext, "群聊暂不支持此功能");
                    }
                    break;
                case GATHERING://进入收款的页面
                    if (!ObjectsUtils.isChatRoom(activity.friendDetail.ad_friend_wenober)) {
                        activity.gathering();
                    } else {
                        ToastUtils.showShort(mContext, "群聊暂不支持此功能");
                    }
                    break;
                case SEND_VIDEO:// 进入视频的页面
                    showVideoSelectDialog();
                    break;
                case CHECK_FORM:
                    //检查订单系统的权限
                    if (LoginSupport.INSTANCE.mineBean != null && LoginSupport.INSTANCE.mineBean.adOrderLogin == 1) {
                        // The order screen opens only when the login data has adOrderLogin set to
                        // 1 and a non-empty y3user. Each missing condition gets its own toast.
                        if (!TextUtils.isEmpty(LoginSupport.INSTANCE.mineBean.y3user)) {
                            Intent intent2 = new Intent(activity, Y3SystemActivity.class);
                            String user_WeChat = activity.friendDetail.ad_friend_uwenober;
                            if (TextUtils.isEmpty(user_WeChat)) {//没有微诺号,就放微信号
                                intent2.putExtra("weChatId", activity.friendDetail.ad_friend_wenober);
                            } else {
                                intent2.putExtra("weChatId", user_WeChat);
                            }
                            //传昵称
                            intent2.putExtra("Number", activity.friendDetail.ad_wechat_nick);
                            intent2.putExtra("wechat_id", activity.friendDetail.ad_wechat_id);
                            // Started from the fragment without a request code, so no result is
                            // expected back.
                            startActivity(intent2);
                        } else {
                            ToastUtils.showShort(mContext, "未绑定订单账号");
                        }
                    } else {
                        ToastUtils.showShort(activity, "没有订单系统的权限哦!请联系业务开通相应权限");
                    }
                    break;
            }
            lastClickTime = System.currentTimeMillis();
        }
    }

    private void jumpToNewCardKnowledge() {
        CardKnowledgeActivity.launch(activity, Constant.REQ_CODE_CHOOSE_CHAT_BUSINESS_CARD);
    }

    private void jumpToOldCardKnowledge() {
        Intent intent;
        intent = new Intent(activity, IdCardActivity.class);
        intent.putExtra("fullId", activity.fullId);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_BUSINESS_CARD);
    }

    private void jumpToNewLinkKnowledge() {
        LinkKnowledgeActivity.launch(activity, Constant.REQ_CODE_CHOOSE_CHAT_LINK);
    }

    private void jumpToOldLinkKnowledge() {
        Intent intent;
        intent = new Intent(activity, LinkActivity.class);
        intent.putExtra("fullId", activity.fullId);
        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_LINK);
    }

    private void jumpToNewTextKnowledge() {
        TextKnowledgeActivity.launch(activity, Constant.REQ_CODE_CHOOSE_CHAT_TEXT_KNOWLEDGE);
    }

    private void jumpToOldTextKnowledge() {
        Intent intent;
        intent = new Intent(activity, TextActivity.class);
        intent.putExtra("fullId", activity.fullId);
        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_TEXT_KNOWLEDGE);
    }

    private void jumpToNewAppletKnowledge() {
        AppletKnowledgeActivity.launch(activity, Constant.REQ_CODE_CHOOSE_CHAT_LITTLE_PROGRAM);
    }

    private void jumpToOldAppletKnowledge() {
        Intent intent;
        intent = new Intent(activity, ProgramActivity.class);
        intent.putExtra("fullId", activity.fullId);
        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_LITTLE_PROGRAM);
    }

    private void jumpToNewShareCardKnowledge() {
        ShareCardKnowledgeActivity.launch(activity, Constant.REQ_CODE_CHOOSE_CHAT_SHARE);
    }

    private void jumpToOldShareCardKnowledge() {
        Intent intent;
        intent = new Intent(activity, ShareIdCardActivity.class);
        intent.putExtra("fullId", activity.fullId);
        activity.startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_SHARE);
    }

    /**
     * Grid entries, each with a label and an icon. Declaration order is the order shown, and init
     * removes entries depending on the kind of chat.
     */
    private enum Function {
        SEND_TEXT("文本", R.drawable.text),
        SEND_PIC("图片", R.drawable.image),
        SEND_VIDEO("视频", R.drawable.video),
        SEND_URL("链接", R.drawable.link),
        SEND_ID("名片", R.drawable.id_card),
        SEND_FILE("文件", R.drawable.document),
        LITTLE_PROGRAM("小程序", R.drawable.little_program),
        SEND_LOCATION("位置", R.drawable.location),
        MOMENTS("朋友圈", R.drawable.friend_cycle),
        BIND("绑定人员", R.drawable.bind),
        SHARE_ID("分享", R.drawable.share),
        GATHERING("收款", R.drawable.wallet),
        REFUND("退款", R.drawable.wallet),
        CREATE_CHATROOM("新建群聊", R.drawable.chatroom),
        REPLY("已回复", R.drawable.reply),
        CHECK_FORM("查看订单", R.drawable.watch),
        REFRESH("刷新聊天", R.drawable.refresh);

        /**
         * Text shown under the icon in each grid item; resId is the drawable that init decodes
         * into functionList.
         */
        private String name;
        private int resId;

        Function(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }
    }

    /**
     * Stops the animation on the icon saved by the REFRESH tap and shows a success or failure
     * toast. If no refresh has run yet, view is null and the call does nothing.
     */
    public void refreshCompleted(boolean success) {
        if (view != null) {
            view.clearAnimation();
            if (success) {
                ToastUtils.showShort(mContext, "刷新成功");
            } else {
                ToastUtils.showShort(mContext, "刷新失败");
            }
        }
    }

}
