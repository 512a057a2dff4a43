/*
 * Uploads byte arrays or local files to Qiniu cloud storage under a key built from an MD5 hash or
 * a caller-supplied name, and reports the public URL through a QiNiuUploadListener. Most public
 * entry points first send a GET for URL_QINIU_DOMAIN plus the key. A successful response counts as
 * already uploaded and is reported at once; a non-2xx reply, a failure or an error all lead to the
 * private upload path. That path reuses a token cached in SPUtils, or fetches a new one, then puts
 * the data through the UploadManager and checks the stored object with another GET before
 * reporting success. Every result arrives asynchronously on listener callbacks, and one lazily
 * created instance shares a single UploadManager.
 */
package com.dordevo.wechatc.utils.image.qiniu;

import android.text.TextUtils;

import com.dordevo.wechatc.utils.app.EncryptionUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.http.callback.BaseCallback;
import com.dordevo.wechatc.utils.image.qiniu.model.QiNiuTokenModel;
import com.j256.simplemagic.ContentInfo;
import com.j256.simplemagic.ContentInfoUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class QiNiuUploadUtils {

    public static String URL_QINIU_DOMAIN = "http://img.example/";//上传成功地址

    //获取token地址
    public static String URL_QINIU_TOKEN = "https://api.example/api/LoginToken/QiNiuGettoken";
    //上传区域(改后下一次上传生效)
    public static Zone QINIU_ZONE = FixedZone.zone2;
    //上传文件类型
    public static final int TYPE_IMAGE = 1;
    /**
     * The type codes only choose the suffix appended to the key in each switch, for example
     * "_video" for 2. A value outside 1 to 5 leaves the key unchanged. TYPE_APK appends ".apk"
     * rather than an underscore suffix, and the file-path overloads that take an md5 flag have no
     * TYPE_APK case, so there it adds nothing.
     */
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_APK = 4;
    public static final int TYPE_FILE = 5;


    /**
     * Applied to the int type parameters. It declares no elements and no allowed values, so the
     * compiler does not restrict which ints are passed.
     */
    public @interface MineType {
    }

    private static final String TAG = QiNiuUploadUtils.class.getSimpleName();

    /**
     * Built by init() from the zone recorded in uploadZone, and returned through uploadManager()
     * so that a changed zone is noticed before each put.
     */
    private UploadManager uploadManager;
    /**
     * Holds the zone object the current uploadManager was built with; uploadManager() compares it
     * by reference against QINIU_ZONE.
     */
    private Zone uploadZone;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-constructed instance.
     */
    private static volatile QiNiuUploadUtils qiNiuUploadUtils;

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls cheap, and the
     * second check inside the lock stops two racing threads from each creating an instance.
     */
    public static QiNiuUploadUtils getInstance() {
        if (qiNiuUploadUtils == null) {
            synchronized (QiNiuUploadUtils.class) {
                if (qiNiuUploadUtils == null) {
                    qiNiuUploadUtils = new QiNiuUploadUtils();
                }
            }
        }
        return qiNiuUploadUtils;
    }

    private QiNiuUploadUtils() {
        init();
    }

    /**
     * The assignment inside zone(...) records QINIU_ZONE in uploadZone in the same step that
     * configures the builder, so the stored zone always matches the manager built next.
     */
    private void init() {

        Configuration.Builder builder = new Configuration.Builder();
        builder.zone(uploadZone = QINIU_ZONE);
        Configuration configuration = builder.build();
        uploadManager = new UploadManager(configuration);

    }

    /**
     * Compares by reference, not equals. Assigning a different Zone object to QINIU_ZONE rebuilds
     * the manager on the next put, while changing an existing zone object in place does not.
     */
    private UploadManager uploadManager() {
        if (uploadZone != QINIU_ZONE) {
            init();
        }
        return uploadManager;
    }

    /**
     * 获取七牛的token
     */
    private void getQiNiuToken(final QiNiuTokenListener tokenListener) {

        Map<String, Object> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("day", -1);
        headers.put("scope", "<bucket>:<key>");
        HttpUtils.getInstance().get(URL_QINIU_TOKEN, params, headers, new BaseCallback() {
            @Override
            public void sucess(String data) {
                // Logs only whether a token arrived, masking it as "***" so the token value itself
                // never reaches the log.
                LogUtils.et(TAG, "token：" + (TextUtils.isEmpty(data) ? "" : "***"));
                if (!TextUtils.isEmpty(data)) {
                    QiNiuTokenModel tokenModel = new QiNiuTokenModel();
                    tokenModel.token = data;
                    tokenModel.expirationTime = Long.MAX_VALUE;
                    tokenListener.success(data);
                } else {
                    tokenListener.failure("服务器异常！");
                }
            }

            @Override
            public void failure(String msg) {
                LogUtils.et(TAG, "获取token失败：" + msg);
                tokenListener.failure(msg);
            }

            @Override
            public void error(Exception e) {
                LogUtils.et(TAG, "请求异常：" + e.getMessage());
                tokenListener.failure("服务器异常：" + e.getMessage());
            }

        });
    }

    /**
     * The md5 argument is hashed again by EncryptionUtils.md5 to form the key, then a type suffix
     * is added, giving for example md5(md5) + "_image" for TYPE_IMAGE. A null or empty md5, a null
     * array or an empty array fails at once with "文件不存在" and sends no request.
     */
    public void upload(String md5, byte[] data, @MineType int type, String tag, QiNiuUploadListener uploadListener) {

        if (TextUtils.isEmpty(md5) || data == null || data.length == 0) {
            uploadListener.failure("文件不存在");
            return;
        }
        String key = EncryptionUtils.md5(md5);
        switch (type) {
            //图片
            case TYPE_IMAGE:
                key += "_image";
                break;
            //视频
            case TYPE_VIDEO:
                key += "_video";
                break;
            //音频
            case TYPE_AUDIO:
                key += "_audio";
                break;
            //apk
            case TYPE_APK:
                key += ".apk";
                break;
            //文件
            case TYPE_FILE:
                key += "_file";
                break;
            default:
                break;
        }

        // A final copy is needed because the anonymous callback captures the key, and key itself
        // is reassigned in the switch.
        final String finalKey = key;
        // Existence check tagged with the caller's tag. Only a 2xx reply skips the upload; a
        // network failure or exception also leads to uploading, so a check that cannot be made
        // ends in a fresh upload rather than an error.
        HttpUtils.getInstance().get(URL_QINIU_DOMAIN + finalKey, null, null, tag, new BaseCallback() {
            @Override
            public void sucess(Call call, Response response) {
                if (response.isSuccessful()) {
                    // Cancels by the caller's tag through HttpUtils before reporting the existing
                    // object's URL and key.
                    HttpUtils.getInstance().candelRequest(tag);
                    uploadListener.success(URL_QINIU_DOMAIN + finalKey, finalKey);
                } else {
                    upload(data, finalKey, uploadListener);
                }
            }

            @Override
            public void failure(String msg) {
                upload(data, finalKey, uploadListener);
            }

            @Override
            public void error(Exception e) {
                upload(data, finalKey, uploadListener);
            }
        });

    }

    /**
     * Here the md5 flag only decides whether a type suffix is appended; fileName is otherwise used
     * as given, without hashing. The flow matches the string-md5 overload: empty data fails early,
     * a GET checks whether the object exists, and any other outcome uploads the bytes.
     */
    public void upload(boolean md5, String fileName, byte[] data, @MineType int type, String tag, QiNiuUploadListener uploadListener) {

        if (data == null || data.length == 0) {
            uploadListener.failure("文件不存在");
            return;
        }

        if (md5) {
            switch (type) {
                //图片
                case TYPE_IMAGE:
                    fileName += "_image";
                    break;
                //视频
                case TYPE_VIDEO:
                    fileName += "_video";
                    break;
                //音频
                case TYPE_AUDIO:
                    fileName += "_audio";
                    break;
                //apk
                case TYPE_APK:
                    fileName += ".apk";
                    break;
                //文件
                case TYPE_FILE:
                    fileName += "_file";
                    break;
                default:
                    break;
            }
        }

        final String finalFileName = fileName;
        // Uses fileName directly. By this point it holds the same value as finalFileName, so the
        // checked URL and the reported URL agree.
        HttpUtils.getInstance().get(URL_QINIU_DOMAIN + fileName, null, null, tag, new BaseCallback() {
            @Override
            public void sucess(Call call, Response response) {
                if (response.isSuccessful()) {
                    HttpUtils.getInstance().candelRequest(tag);
                    uploadListener.success(URL_QINIU_DOMAIN + finalFileName, finalFileName);
                } else {
                    upload(data, finalFileName, uploadListener);
                }
            }

            @Override
            public void failure(String msg) {
                upload(data, finalFileName, uploadListener);
            }

            @Override
            public void error(Exception e) {
                upload(data, finalFileName, uploadListener);
            }
        });

    }

    /**
     * Reads the cached token JSON from SPUtils. An empty string, a parse to null or an expired
     * model causes a new fetch; otherwise the cached token is used without any request. A freshly
     * fetched token goes straight to upload2QiNiu.
     */
    private void upload(byte[] data, String fileName, QiNiuUploadListener uploadListener) {
        String token = SPUtils.getString("QINIIU_TOKEN", "QINIIU_TOKEN", "");
        QiNiuTokenModel qiNiuTokenBean = null;
        boolean shouldReacquire = TextUtils.isEmpty(token);
        if (!shouldReacquire) {
            qiNiuTokenBean = GsonUtils.gson.fromJson(token, QiNiuTokenModel.class);
            // Expired when the current time in milliseconds has reached expirationTime; a model
            // whose expirationTime is Long.MAX_VALUE therefore never counts as expired.
            if (qiNiuTokenBean == null || (System.currentTimeMillis() >= qiNiuTokenBean.expirationTime)) {
                shouldReacquire = true;
            }
        }

        if (shouldReacquire) {
            getQiNiuToken(new QiNiuTokenListener() {
                @Override
                public void success(String token) {
                    upload2QiNiu(data, fileName, token, uploadListener);
                }

                @Override
                public void failure(String msg) {
                    uploadListener.failure(msg);
                }

            });
        } else {
            upload2QiNiu(data, fileName, qiNiuTokenBean.token, uploadListener);
        }
    }

    /**
     * Puts the bytes under fileKey with null UploadOptions, so byte uploads never call
     * listener.progress. When Qiniu reports OK, the object is fetched from the public domain, with
     * the key as request tag, and success is reported only if that GET returns 2xx.
     */
    private void upload2QiNiu(final byte[] data, final String fileKey, String token, final QiNiuUploadListener uploadListener) {
        uploadManager().put(data, fileKey, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    HttpUtils.getInstance().get(URL_QINIU_DOMAIN + key, null, null, key, new BaseCallback() {
                        @Override
                        public void sucess(Call call, Response response) {
                            if (response.isSuccessful()) {
                                HttpUtils.getInstance().candelRequest(key);
                                uploadListener.success(URL_QINIU_DOMAIN + key, key);
                            } else {
                                // The upload itself succeeded but the public URL did not return
                                // 2xx, so the caller gets failure, not success.
                                uploadListener.failure("文件上传成功但访问异常！");
                            }
                        }

                        @Override
                        public void failure(String msg) {
                            uploadListener.failure("文件上传成功" + msg);
                        }

                        @Override
                        public void error(Exception e) {
                            uploadListener.failure("文件上传成功但服务器异常！");
                        }
                    });

                } else {
                    // Joins the key, the serialized ResponseInfo and the raw response JSON into
                    // one message. String.valueOf prints "null" when the response is null. The
                    // same text is logged and passed to the listener.
                    String err = "key:" + key + " info:" + GsonUtils.gson.toJson(info) + " response:" + String.valueOf(response);
                    LogUtils.et(TAG, err);
                    LogUtils.et(TAG, "QiNiu上传失败！");
                    uploadListener.failure(err);
                }
            }
        }, null);
    }

    /**
     * The key is the MD5 of the file contents from md5ForFile, not of the path. With md5 true a
     * suffix follows, giving "<hash>_audio" for TYPE_AUDIO. A missing file or a directory fails
     * with its own message before any hashing.
     */
    public void upload(boolean md5, String filePath, @MineType int type, String tag, QiNiuUploadListener uploadListener) {

        if (TextUtils.isEmpty(filePath)) {
            uploadListener.failure("文件不存在");
            return;
        }

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            uploadListener.failure("文件不存在或上传的文件是文件夹");
            return;
        }
        String fileName = EncryptionUtils.md5ForFile(file);

        if (md5) {
            switch (type) {
                //图片
                case TYPE_IMAGE:
                    fileName += "_image";
                    break;
                //视频
                case TYPE_VIDEO:
                    fileName += "_video";
                    break;
                //音频
                case TYPE_AUDIO:
                    fileName += "_audio";
                    break;
                //文件
                case TYPE_FILE:
                    fileName += "_file";
                    break;
                default:
                    break;
            }
        }

        final String finalFileName = fileName;
        // A 2xx reply reports the existing object; any other outcome starts the file upload, which
        // reports progress through upload2QiNiu.
        HttpUtils.getInstance().get(URL_QINIU_DOMAIN + fileName, null, null, tag, new BaseCallback() {
            @Override
            public void sucess(Call call, Response response) {
                if (response.isSuccessful()) {
                    HttpUtils.getInstance().candelRequest(tag);
                    uploadListener.success(URL_QINIU_DOMAIN + finalFileName, finalFileName);
                } else {
                    upload(filePath, finalFileName, uploadListener);
                }
            }

            @Override
            public void failure(String msg) {
                upload(filePath, finalFileName, uploadListener);
            }

            @Override
            public void error(Exception e) {
                upload(filePath, finalFileName, uploadListener);
            }
        });
    }


    /**
     * The key is the content MD5 plus a file extension detected from the file's contents. Results
     * go to the three-argument success, which also carries that extension, so listeners for this
     * entry must override that variant.
     */
    public void upload(String filePath, QiNiuUploadListener uploadListener) {
        if (TextUtils.isEmpty(filePath)) {
            uploadListener.failure("文件不存在");
            return;
        }

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            uploadListener.failure("文件不存在或上传的文件是文件夹");
            return;
        }
        String fileSubfix = "";
        try {
            // ContentInfoUtil matches the file's leading bytes against its built-in signatures. No
            // match, or an IOException, leaves fileSubfix empty.
            ContentInfoUtil findUtil = new ContentInfoUtil();
            ContentInfo info = findUtil.findMatch(filePath);
            String[] fileExtensions = info != null ? info.getFileExtensions() : null;

            // Takes only the first extension the match lists; a match with no extensions also
            // leaves the suffix empty.
            if (fileExtensions != null && fileExtensions.length > 0) {
                fileSubfix = fileExtensions[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        final String finalFileSubfix = fileSubfix;
        String md5ForFile = EncryptionUtils.md5ForFile(file);

        final String finalKey;
        // A dot is added only when an extension was found, for example "<hash>.png"; otherwise the
        // key is the bare hash, with no trailing dot.
        if (!TextUtils.isEmpty(finalFileSubfix)) {
            finalKey = md5ForFile + "." + finalFileSubfix;
        } else {
            finalKey = md5ForFile;
        }


        // This check is sent with an empty tag, so on success the call object itself is cancelled
        // instead of cancelling by tag.
        HttpUtils.getInstance().get(URL_QINIU_DOMAIN + finalKey, null, null, "", new BaseCallback() {
            @Override
            public void sucess(Call call, Response response) {
                if (!response.isSuccessful()) {
                    upload(filePath, finalKey, finalFileSubfix, uploadListener);
                } else {
                    call.cancel();
                    uploadListener.success(URL_QINIU_DOMAIN + finalKey, finalKey, finalFileSubfix);
                }
            }

            @Override
            public void failure(String msg) {
                upload(filePath, finalKey, finalFileSubfix, uploadListener);
            }

            @Override
            public void error(Exception e) {
                upload(filePath, finalKey, finalFileSubfix, uploadListener);
            }
        });
    }

    /**
     * The caller supplies the key base, and md5 only controls the type suffix; TYPE_APK adds
     * nothing here. Unlike the other public overloads, it sends no existence GET and goes straight
     * to the token and upload path.
     */
    public void upload(String fileKey, boolean md5, String filePath, @MineType int type, String string,
                       QiNiuUploadListener qiNiuUploadListener) {
        if (TextUtils.isEmpty(filePath)) {
            qiNiuUploadListener.failure("文件不存在");
            return;
        }

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            qiNiuUploadListener.failure("文件不存在或上传的文件是文件夹");
            return;
        }
        if (md5) {
            switch (type) {
                //图片
                case TYPE_IMAGE:
                    fileKey += "_image";
                    break;
                //视频
                case TYPE_VIDEO:
                    fileKey += "_video";
                    break;
                //音频
                case TYPE_AUDIO:
                    fileKey += "_audio";
                    break;
                //文件
                case TYPE_FILE:
                    fileKey += "_file";
                    break;
                default:
                    break;
            }
        }

        upload(filePath, fileKey, qiNiuUploadListener);

    }

    /**
     * The type suffix is always appended to thumbnailName, since this overload has no md5 flag.
     * The resulting name serves as the key, and the caller's tag labels the existence check.
     */
    public void uploadVideo(String thumbnailName, String thumbnailPath, @MineType int type, String tag,
                            QiNiuUploadListener qiNiuUploadListener) {
        if (TextUtils.isEmpty(thumbnailPath)) {
            qiNiuUploadListener.failure("文件不存在");
            return;
        }

        File file = new File(thumbnailPath);
        if (!file.exists() || file.isDirectory()) {
            qiNiuUploadListener.failure("文件不存在或上传的文件是文件夹");
            return;
        }

        switch (type) {
            //图片
            case TYPE_IMAGE:
                thumbnailName += "_image";
                break;
            //视频
            case TYPE_VIDEO:
                thumbnailName += "_video";
                break;
            //音频
            case TYPE_AUDIO:
                thumbnailName += "_audio";
                break;
            //apk
            case TYPE_APK:
                thumbnailName += ".apk";
                break;
            //文件
            case TYPE_FILE:
                thumbnailName += "_file";
                break;
            default:
                break;
        }

        final String finalFileName = thumbnailName;
        HttpUtils.getInstance().get(URL_QINIU_DOMAIN + thumbnailName, null, null, tag, new BaseCallback() {
            @Override
            public void sucess(Call call, Response response) {
                if (response.isSuccessful()) {
                    HttpUtils.getInstance().candelRequest(tag);
                    qiNiuUploadListener.success(URL_QINIU_DOMAIN + finalFileName, finalFileName);
                } else {
                    upload(thumbnailPath, finalFileName, qiNiuUploadListener);
                }
            }

            @Override
            public void failure(String msg) {
                upload(thumbnailPath, finalFileName, qiNiuUploadListener);
            }

            @Override
            public void error(Exception e) {
                upload(thumbnailPath, finalFileName, qiNiuUploadListener);
            }
        });
    }

    /**
     * The tag parameter doubles as the key base. After the optional suffix, the same finalTag
     * string is the object key, the GET request tag and the tag cancelled on success.
     */
    public void uploadVideo(String tag, String thumbnailPath, @MineType int type,
                            boolean md5, QiNiuUploadListener qiNiuUploadListener) {
        if (TextUtils.isEmpty(thumbnailPath)) {
            qiNiuUploadListener.failure("文件不存在");
            return;
        }

        File file = new File(thumbnailPath);
        if (!file.exists() || file.isDirectory()) {
            qiNiuUploadListener.failure("文件不存在或上传的文件是文件夹");
            return;
        }

        if (md5) {
            switch (type) {
                //图片
                case TYPE_IMAGE:
                    tag += "_image";
                    break;
                //视频
                case TYPE_VIDEO:
                    tag += "_video";
                    break;
                //音频
                case TYPE_AUDIO:
                    tag += "_audio";
                    break;
                //apk
                case TYPE_APK:
                    tag += ".apk";
                    break;
                //文件
                case TYPE_FILE:
                    tag += "_file";
                    break;
                default:
                    break;
            }
        }


        final String finalTag = tag;
        HttpUtils.getInstance().get(URL_QINIU_DOMAIN + finalTag, null, null, finalTag, new BaseCallback() {
            @Override
            public void sucess(Call call, Response response) {
                if (response.isSuccessful()) {
                    HttpUtils.getInstance().candelRequest(finalTag);
                    qiNiuUploadListener.success(URL_QINIU_DOMAIN + finalTag, finalTag);
                } else {
                    upload(thumbnailPath, finalTag, qiNiuUploadListener);
                }
            }

            @Override
            public void failure(String msg) {
                upload(thumbnailPath, finalTag, qiNiuUploadListener);
            }

            @Override
            public void error(Exception e) {
                upload(thumbnailPath, finalTag, qiNiuUploadListener);
            }
        });
    }

    /**
     * The same token cache-or-fetch logic as the byte-array path, but it hands a file path to the
     * upload2QiNiu variant that reports progress.
     */
    private void upload(final String filePath, final String finalKey, final QiNiuUploadListener uploadListener) {
        String token = SPUtils.getString("QINIIU_TOKEN", "QINIIU_TOKEN", "");
        QiNiuTokenModel qiNiuTokenBean = null;
        boolean shouldReacquire = TextUtils.isEmpty(token);
        if (!shouldReacquire) {
            qiNiuTokenBean = GsonUtils.gson.fromJson(token, QiNiuTokenModel.class);
            if (qiNiuTokenBean == null || (System.currentTimeMillis() >= qiNiuTokenBean.expirationTime)) {
                shouldReacquire = true;
            }
        }
        if (shouldReacquire) {
            getQiNiuToken(new QiNiuTokenListener() {
                @Override
                public void success(String token) {
                    upload2QiNiu(filePath, finalKey, token, uploadListener);
                }

                @Override
                public void failure(String msg) {
                    uploadListener.failure(msg);
                }

            });
        } else {
            upload2QiNiu(filePath, finalKey, qiNiuTokenBean.token, uploadListener);
        }
    }

    /**
     * Differs from the three-argument path only by carrying fileSubfix through to the
     * three-argument success callback.
     */
    private void upload(final String filePath, final String finalKey, final String fileSubfix,
                        final QiNiuUploadListener uploadListener) {
        String token = SPUtils.getString("QINIIU_TOKEN", "QINIIU_TOKEN", "");
        QiNiuTokenModel qiNiuTokenBean = null;
        boolean shouldReacquire = TextUtils.isEmpty(token);
        if (!shouldReacquire) {
            qiNiuTokenBean = GsonUtils.gson.fromJson(token, QiNiuTokenModel.class);
            if (qiNiuTokenBean == null || (System.currentTimeMillis() >= qiNiuTokenBean.expirationTime)) {
                shouldReacquire = true;
            }
        }

        if (shouldReacquire) {
            getQiNiuToken(new QiNiuTokenListener() {
                @Override
                public void success(String token) {
                    upload2QiNiu(filePath, finalKey, fileSubfix, token, uploadListener);
                }

                @Override
                public void failure(String msg) {
                    uploadListener.failure(msg);
                }

            });
        } else {
            upload2QiNiu(filePath, finalKey, fileSubfix, qiNiuTokenBean.token, uploadListener);
        }
    }

    /**
     * Puts the file from its path. The UploadOptions carry no extra params and no MIME type, turn
     * the CRC check off and have no cancellation signal; they exist only to forward upload
     * progress to listener.progress. A successful put is again confirmed by a GET on the public
     * URL before success is reported.
     */
    private void upload2QiNiu(final String filePath, final String fileKey, String token,
                              final QiNiuUploadListener uploadListener) {
        uploadManager().put(filePath, fileKey, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    HttpUtils.getInstance().get(URL_QINIU_DOMAIN + key, null, null, key, new BaseCallback() {
                        @Override
                        public void sucess(Call call, Response response) {
                            if (response.isSuccessful()) {
                                HttpUtils.getInstance().candelRequest(key);
                                uploadListener.success(URL_QINIU_DOMAIN + key, key);
                            } else {
                                uploadListener.failure("文件上传成功但访问异常！");
                            }
                        }

                        @Override
                        public void failure(String msg) {
                            uploadListener.failure("文件上传成功" + msg);
                        }

                        @Override
                        public void error(Exception e) {
                            uploadListener.failure("文件上传成功但服务器异常！");
                        }
                    });
                } else {
                    String err = "key:" + key + " info:" + GsonUtils.gson.toJson(info) + " response:" + String.valueOf(response);
                    LogUtils.et(TAG, err);
                    LogUtils.et(TAG, "QiNiu上传失败！");
                    uploadListener.failure(err);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                uploadListener.progress(key, percent);
            }
        }, null));

    }

    /**
     * Same as the two-argument file upload, except that success also carries fileSubfix and a
     * failed confirmation GET is reported with the prefix "文件上传失败".
     */
    private void upload2QiNiu(final String filePath, final String fileKey, final String fileSubfix, String token,
                              final QiNiuUploadListener uploadListener) {
        uploadManager().put(filePath, fileKey, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    HttpUtils.getInstance().get(URL_QINIU_DOMAIN + key, null, null, key, new BaseCallback() {
                        @Override
                        public void sucess(Call call, Response response) {
                            if (response.isSuccessful()) {
                                HttpUtils.getInstance().candelRequest(key);
                                uploadListener.success(URL_QINIU_DOMAIN + key, key, fileSubfix);
                            } else {
                                uploadListener.failure("文件上传成功但访问异常！");
                            }
                        }

                        @Override
                        public void failure(String msg) {
                            uploadListener.failure("文件上传失败" + msg);
                        }

                        @Override
                        public void error(Exception e) {
                            uploadListener.failure("文件上传成功但服务器异常！");
                        }
                    });
                } else {
                    String err = "key:" + key + " info:" + GsonUtils.gson.toJson(info) + " response:" + String.valueOf(response);
                    LogUtils.et(TAG, err);
                    LogUtils.et(TAG, "QiNiu上传失败！");
                    uploadListener.failure(err);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                uploadListener.progress(key, percent);
            }
        }, null));

    }

    /**
     * Receives the raw response body from the token endpoint as the token string, or a message
     * when the request fails or returns an empty body.
     */
    public interface QiNiuTokenListener {
        void success(String token);

        void failure(String msg);
    }

    /**
     * Only failure must be implemented; progress and both success variants do nothing by default.
     * upload(filePath, listener) reports through the three-argument success and every other entry
     * through the two-argument one, so a listener that overrides the wrong variant never sees a
     * success.
     */
    public static abstract class QiNiuUploadListener {
        public abstract void failure(String msg);

        public void progress(String key, double percent) {

        }

        public void success(String url, String key) {

        }

        public void success(String url, String key, String fileSubfix) {

        }
    }

}
