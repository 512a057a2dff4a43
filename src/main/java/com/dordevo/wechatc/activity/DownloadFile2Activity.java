/*
 * Shows one shared file and either opens a local copy or downloads it. The caller passes
 * URL-encoded JSON in "fileInfo"; initConfig decodes it, opens config.db and looks up the fileInfo
 * table by md5 to find an earlier download. The single action button opens the recorded file when
 * there is one; otherwise it downloads, asking first on a non-Wi-Fi connection. After a download
 * it records the path against the md5 and shows the file's size and path. configDb is opened in
 * initConfig and closed in onDestroy, so the download callback checks that it is still open before
 * writing.
 */
package com.dordevo.wechatc.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.ShareSomethingBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.database.ConfigDataBase;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.OpenFileUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadFile2Activity extends BaseBaseActivity implements View.OnClickListener {

    /**
     * Display name and base of the local file name; falls back to the md5 when the bean's title is
     * empty.
     */
    private String title;
    /**
     * Local copy of the file, or null when there is none; it decides whether the button opens or
     * downloads.
     */
    private File neededFile;
    private SQLiteDatabase configDb;

    private ShareSomethingBean shareSomethingBean;

    private TextView tv_title;
    private TextView tv_down_name;
    private TextView tv_down_size;
    private Button bt_down_apply;
    private ImageView iv_down_type;
    private TextView tv_down_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (configDb != null && configDb.isOpen()) {
            configDb.close();
        }
    }

    private void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_down_name = (TextView) findViewById(R.id.tv_down_name);
        tv_down_size = (TextView) findViewById(R.id.tv_down_size);
        bt_down_apply = (Button) findViewById(R.id.bt_down_apply);
        iv_down_type = (ImageView) findViewById(R.id.iv_down_type);
        tv_down_path = (TextView) findViewById(R.id.tv_down_path);
    }

    private void initConfig() {
        // Opened before the extra is parsed, so onDestroy closes it even when bad file info
        // finishes the activity early.
        configDb = new ConfigDataBase(this, "config.db").getWritableDatabase();

        String modelStr = getIntent().getStringExtra("fileInfo");

        try {
            // The "fileInfo" extra is URL-encoded JSON of the caller's bean. When the title is
            // empty, the md5 is used as the file name.
            shareSomethingBean = GsonUtils.gson.fromJson(URLDecoder.decode(modelStr, "UTF-8"), ShareSomethingBean.class);
            if (TextUtils.isEmpty(shareSomethingBean.title)) {
                title = shareSomethingBean.md5;
            } else {
                title = shareSomethingBean.title;
            }
        } catch (UnsupportedEncodingException ignored) {
        }

        // A bean that did not parse shows an error and finishes before any view is wired.
        if (shareSomethingBean == null) {
            ToastUtils.showShort(mContext, "文件信息错误");
            finish();
            return;
        }

        tv_title.setText("下载文件");
        tv_down_name.setText(title);
        iv_down_type.setImageResource(Utils.whichFileType(title));
        findViewById(R.id.iv_back).setOnClickListener(this);
        bt_down_apply.setOnClickListener(this);
        // Lookup comes after title is set because it compares the stored file name with title plus
        // the URL suffix.
        neededFile = searchNeededFile();

        if (neededFile != null) {
            fileExists();
        } else {
            bt_down_apply.setText("下载");
        }
    }

    private void fileExists() {
        tv_down_size.setText(Utils.computeSize(neededFile.length()));
        tv_down_path.setText("路径：" + neededFile.getAbsolutePath());
        bt_down_apply.setText("打开");
        // Re-enables the button, which downloadFile disables while a download runs.
        bt_down_apply.setClickable(true);
    }

    private File searchNeededFile() {
        // Only the first filePath row for this md5 is used.
        Cursor cursor = configDb.query("fileInfo", new String[]{"filePath"}, "md5=?", new String[]{shareSomethingBean.md5}, null, null, null);
        File file = null;

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String filePath = cursor.getString(0);
            file = new File(filePath);
            // A stored path is accepted only when its file name equals title plus suffix, e.g.
            // title "report" and url ".../a.PDF?x=1" need "report.pdf"; after a rename the record
            // is ignored and the file is downloaded again.
            String sourceName = title + getSubffix(shareSomethingBean.url);
            if (!TextUtils.equals(file.getName(), sourceName)) {
                file = null;
            }
        }
        cursor.close();

        // Also null when the recorded file has since been deleted.
        return file == null || !file.exists() ? null : file;
    }

    /**
     * 文件存在，打开.
     */
    private void openFile() {
        // Existence is checked again at click time because the file can disappear after the
        // lookup.
        if (neededFile.exists()) {
            try {
                // Any exception from building or starting the intent, such as no app handling the
                // type, shows the install hint.
                startActivity(OpenFileUtils.openFile(this, neededFile.getAbsolutePath()));
            } catch (Exception e) {
                ToastUtils.showShort(mContext, "无法打开此文件，请安装相应软件");
            }
        } else {
            ToastUtils.showShort(mContext, "文件不存在");
        }
    }

    private void getFile() {
        String content = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network only a toast shows; Wi-Fi downloads at once; any other type sets
        // content so that a confirmation dialog follows.
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                content = "当前使用数据流量，确认下载该文件么？";
            } else {
                downloadFile();
            }
        } else {
            ToastUtils.showShort(mContext, "网络异常");
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("下载文件")
                .setMessage(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFile();
                    }
                })
                .create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_down_apply:
                if (neededFile != null) {
                    openFile();
                } else {
                    getFile();
                }
                break;
        }
    }

    private String getSubffix(String path) {
        String subffix = "";
        if (!TextUtils.isEmpty(path)) {
            String name = path.split("[?#]", 2)[0];
            name = name.substring(name.lastIndexOf('/') + 1);
            int index = name.lastIndexOf(".");
            if (index != -1) {
                // The suffix keeps the dot and is lower-cased; it is empty when the last path
                // segment has no dot.
                subffix = name.substring(index).trim().toLowerCase();
            }
        }

        return subffix;
    }

    private void downloadFile() {
        // Disabled so that repeated taps cannot start a second download while this one runs.
        bt_down_apply.setClickable(false);
        bt_down_apply.setText("正在获取资源..");

        Utils.createDir(Utils.DOWNLOAD_PATH);
        File file = new File(Utils.DOWNLOAD_PATH + title + getSubffix(shareSomethingBean.url));
        // An existing file is never overwritten: while the name is taken, a new directory named by
        // the current millisecond count is tried.
        while (file.exists()) {
            String newDir = Utils.DOWNLOAD_PATH + System.currentTimeMillis();
            Utils.createDir(newDir);
            file = new File(newDir + File.separator + title + getSubffix(shareSomethingBean.url));
        }
        // The title comes from the intent, so a name with path parts such as "../" could resolve
        // outside the download folder; in that case the button is reset and nothing is fetched.
        if (!isInsideDir(file, Utils.DOWNLOAD_PATH)) {
            bt_down_apply.setText("下载");
            bt_down_apply.setClickable(true);
            ToastUtils.showShort(mContext, "下载文件失败");
            return;
        }
        NetWorkRequestUtils.downloadFile(shareSomethingBean.url, file, new NetWorkRequestUtils.DownloadCallback() {
            @Override
            public void successful(final File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been destroyed and the database closed before the
                        // download finished; then nothing is recorded or shown.
                        if (!configDb.isOpen()) {
                            return;
                        }
                        neededFile = file;

                        Cursor cursor = configDb.query("fileInfo", new String[]{"filePath"}, "md5=?", new String[]{shareSomethingBean.md5}, null, null, null);
                        int count = cursor.getCount();
                        cursor.close();

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("filePath", file.getAbsolutePath());
                        // Acts as an upsert: an existing md5 row gets the new path, otherwise a
                        // new row is inserted with the md5.
                        if (count > 0) {
                            configDb.update("fileInfo", contentValues, "md5=?", new String[]{shareSomethingBean.md5});
                        } else {
                            contentValues.put("md5", shareSomethingBean.md5);
                            configDb.insert("fileInfo", null, contentValues);
                        }
                        fileExists();
                        // Opens the file automatically only while the app is in the foreground.
                        if (!Utils.isInBackground(DownloadFile2Activity.this)) {
                            openFile();
                        }
                    }
                });
            }

            @Override
            public void progress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progress is shown as a percentage on the button.
                        bt_down_apply.setText("正在下载 " + progress + "%");
                    }
                });
            }

            @Override
            public void failure(int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bt_down_apply.setText("下载");
                        bt_down_apply.setClickable(true);
                    }
                });
                ToastUtils.showShort(mContext, "下载文件失败");
            }
        });
    }

    private boolean isInsideDir(File file, String dirPath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling with the same prefix, such as
            // ".../Download2/x" against ".../Download", does not count as inside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so the download is refused.
            return false;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_download_file;
    }
}
