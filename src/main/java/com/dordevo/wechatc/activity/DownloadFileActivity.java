package com.dordevo.wechatc.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.ShareSomethingBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.database.ConfigDataBase;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.OpenFileUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.common.message.TaskType;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadFileActivity extends BaseBaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_down_name;
    private TextView tv_down_size;
    private TextView tv_down_path;
    private TextView bt_down_apply;
    private ImageView iv_down_type;
    private SQLiteDatabase configDb;

    private ShareSomethingBean shareSomethingBean;
    private String sizeString;
    private String ad_sermsgid;

    private int downloadCount;

    private File neededFile;

    private FriendInfoBean friendDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retries are removed so downloadFile is not called after the screen is gone.
        handler.removeMessages(0);
        // The receiver is null if initConfig finished early on bad file info.
        if (mDownloadListener != null)
            unregisterReceiver(mDownloadListener);
        if (configDb != null && configDb.isOpen())
            configDb.close();
    }

    private void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_down_name = (TextView) findViewById(R.id.tv_down_name);
        tv_down_size = (TextView) findViewById(R.id.tv_down_size);
        bt_down_apply = (TextView) findViewById(R.id.bt_down_apply);
        iv_down_type = (ImageView) findViewById(R.id.iv_down_type);
        tv_down_path = (TextView) findViewById(R.id.tv_down_path);
    }

    private void initConfig() {
        configDb = new ConfigDataBase(this, "config.db").getWritableDatabase();

        Intent intent = getIntent();
        String fileInfo = intent.getStringExtra("fileInfo");
        ad_sermsgid = intent.getStringExtra("ad_sermsgid");
        friendDetails = intent.getParcelableExtra("friendDetails");

        try {
            // fileInfo arrives URL-encoded JSON. A decode or parse result of null ends the screen
            // below.
            shareSomethingBean = GsonUtils.gson.fromJson(URLDecoder.decode(fileInfo, "UTF-8"), ShareSomethingBean.class);
        } catch (UnsupportedEncodingException e) {
        }
        if (shareSomethingBean != null)
            Utils.LogE("testss", shareSomethingBean.md5);

        if (shareSomethingBean == null) {
            ToastUtils.showShort(mContext, "文件信息错误");
            finish();
            return;
        }
        //格式化文件大小
        sizeString = Utils.computeSize(shareSomethingBean.totalLen);
        tv_title.setText("下载文件");
        tv_down_name.setText(shareSomethingBean.title);
        tv_down_size.setText(sizeString);
        iv_down_type.setImageResource(Utils.whichFileType(shareSomethingBean.title));
        findViewById(R.id.iv_back).setOnClickListener(this);
        bt_down_apply.setOnClickListener(this);
        neededFile = searchNeededFile();
        if (neededFile != null) {
            tv_down_path.setText("路径：" + neededFile.getAbsolutePath());
            bt_down_apply.setText("打开");
        } else {
            bt_down_apply.setText("下载");
        }
        // The receiver is registered only after the file info has been parsed, because onReceive
        // reads shareSomethingBean.md5.
        mDownloadListener = new MDownloadListener();
        registerReceiver(mDownloadListener, new IntentFilter("action.UPLOAD_FILE_TASK"));
    }

    private File searchNeededFile() {
        Cursor cursor = configDb.query("fileInfo", new String[]{
                "filePath"
        }, "md5=?", new String[]{shareSomethingBean.md5}, null, null, null);
        File f = null;
        // Only the first row for this md5 is checked.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String filePath = cursor.getString(0);
            File tf = new File(filePath);
            // A stored path counts only if its file name equals the title and its length equals
            // totalLen. Otherwise the file is downloaded again.
            if (TextUtils.equals(tf.getName(), shareSomethingBean.title) && tf.length() == shareSomethingBean.totalLen) {
                f = tf;
            }
        }
        cursor.close();
        if (f != null && f.exists()) {
            return f;
        } else
            return null;
    }

    private void openFile() {

        // The file may have been deleted since it was found, so its existence is checked again.
        if (neededFile.exists()) {

            try {
                startActivity(OpenFileUtils.openFile(DownloadFileActivity.this, neededFile.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShort(mContext, "无法打开此文件，请安装相应软件");
            }

        } else {
            ToastUtils.showShort(mContext, "文件不存在");
        }
    }

    private void getFile() {
        String message = "";

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            // Any connection other than Wi-Fi always asks first, whatever the size.
            if (type != ConnectivityManager.TYPE_WIFI) {
                message = "当前使用数据流量，确认下载该文件(" + sizeString + ")么？";
            } else {
                // On Wi-Fi, only files over 10 * 1024 * 1024 = 10485760 bytes need confirmation;
                // smaller ones start at once and leave message empty.
                if (shareSomethingBean.totalLen > 1024 * 1024 * 10) {
                    message = "该文件较大，确认下载该文件(" + sizeString + ")么？";
                } else {
                    sendTask();
                }
            }

        } else {
            ToastUtils.showShort(mContext, "网络异常");
        }
        // An empty message means the download already started or there is no network, so no dialog
        // is shown.
        if (TextUtils.isEmpty(message)) return;

        new AlertDialog.Builder(this)
                .setTitle("下载文件")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendTask();
                    }
                })
                .create()
                .show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_down_apply:
                if (neededFile != null) {
                    openFile();
                } else {
                    getFile();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void sendTask() {
        // The button stays disabled until the download succeeds, the retries run out, or the
        // upload fails. This stops a second download from starting alongside the first.
        bt_down_apply.setClickable(false);
        bt_down_apply.setText("正在获取资源..");

        downloadFile(1);
    }

    private void downloadFile(int failureWhat) {

        String fileName = getFileName(shareSomethingBean.title);
        if (fileName == null) {
            ToastUtils.showShort(mContext, "文件信息错误");
            bt_down_apply.setClickable(true);
            bt_down_apply.setText("下载");
            return;
        }
        Utils.createDir(Utils.DOWNLOAD_PATH);
        File targetFile = new File(Utils.DOWNLOAD_PATH + fileName);
        // A name clash never overwrites an existing file. The file goes into a new subdirectory
        // named by the current time, repeated until the path is free.
        while (targetFile.exists()) {
            String targetPath = Utils.DOWNLOAD_PATH + System.currentTimeMillis();
            Utils.createDir(targetPath);
            targetFile = new File(targetPath + File.separator + fileName);
        }


        // The remote object is addressed by md5 plus the title's lowercased extension, so two
        // titles with the same content share one download.
        NetWorkRequestUtils.downloadFile(Utils.QINIU + shareSomethingBean.md5 + getHouZui(shareSomethingBean.title), targetFile, new NetWorkRequestUtils.DownloadCallback() {

            @Override
            public void successful(File file) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!configDb.isOpen()) {
                            return;
                        }
                        neededFile = file;
                        Cursor cursor = configDb.query("fileInfo", new String[]{
                                "filePath"
                        }, "md5=?", new String[]{shareSomethingBean.md5}, null, null, null);
                        int count = cursor.getCount();
                        cursor.close();
                        ContentValues values = new ContentValues();
                        values.put("filePath", file.getAbsolutePath());
                        // One row per md5 is kept: an existing row gets the new path, otherwise a
                        // row is inserted.
                        if (count > 0) {
                            configDb.update("fileInfo", values, "md5=?", new String[]{shareSomethingBean.md5});
                        } else {
                            values.put("md5", shareSomethingBean.md5);
                            configDb.insert("fileInfo", null, values);
                        }
                        tv_down_path.setText("路径：" + neededFile.getAbsolutePath());
                        bt_down_apply.setText("打开");
                        bt_down_apply.setClickable(true);

                        // The file opens automatically only while this screen is in the
                        // foreground.
                        if (!Utils.isInBackground(DownloadFileActivity.this)) {
                            openFile();
                        }
                    }
                });
            }

            @Override
            public void failure(int code) {
                // Only code 1 gets a reaction. The first attempt passes failureWhat = 1, so a
                // failure asks for an upload; retries pass failureWhat = 0, so a failure schedules
                // another retry.
                if (code == 1) {
                    // 0: retry the download, 1: ask for the file to be uploaded
                    handler.sendEmptyMessage(failureWhat);
                }
            }

            @Override
            public void progress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bt_down_apply.setText("正在下载 " + progress + "%");
                    }
                });
            }
        });
    }


    private String getFileName(String title) {
        if (TextUtils.isEmpty(title)) return null;
        // Any directory part of the title is dropped, with either slash style. For example
        // "a/b\c.pdf" becomes "c.pdf", and "." or ".." is rejected, so the file stays inside the
        // download directory.
        String name = new File(title.replace('\\', '/')).getName();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) return null;
        return name;
    }

    private String getHouZui(String s) {
        if (TextUtils.isEmpty(s)) return "";
        // The extension is taken from the last dot, so "Report.TAR.GZ" gives ".gz". A title
        // without a dot gives "".
        int i = s.lastIndexOf(".");
        if (i >= 0)
            return s.substring(i).toLowerCase();
        return "";
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_download_file;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Post-increment lets counts 0 through 10 pass, so up to 11 retries run before
                    // giving up; the counter is then reset for the next manual attempt.
                    if (downloadCount++ <= 10) {
                        downloadFile(0);
                    } else {
                        downloadCount = 0;
                        bt_down_apply.setText("下载失败");
                        bt_down_apply.setClickable(true);
                    }
                    break;

                case 1:
                    ObjectsUtils.generateTask(friendDetails.ad_original_nober, friendDetails.fullId, TaskType.uploadFile, shareSomethingBean.md5, null, 0, ad_sermsgid, null, friendDetails.ad_friend_wenober, null);
                    break;
            }
        }
    };

    private MDownloadListener mDownloadListener;

    private class MDownloadListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action.UPLOAD_FILE_TASK":
                    TaskExecStatusBean bean = intent.getParcelableExtra("TaskExecStatusBean");
                    // Broadcasts for other files are ignored; the upload task is keyed by the
                    // file's md5.
                    if (TextUtils.equals(bean.taskId, shareSomethingBean.md5)) {
                        switch (bean.taskType) {
                            case 1:
                                bt_down_apply.setText("正在下载..");
                                handler.removeMessages(0);
                                // Any pending retry is dropped first so repeated upload notices
                                // leave only one delayed download, started 3000 ms after the
                                // latest notice.
                                handler.sendEmptyMessageDelayed(0, 3000);
                                break;
                            case 2:
                                ToastUtils.showShort(mContext, "获取资源失败");
                                bt_down_apply.setClickable(true);
                                bt_down_apply.setText("下载");
                                break;

                        }
                    }
                    break;
            }
        }
    }
}
