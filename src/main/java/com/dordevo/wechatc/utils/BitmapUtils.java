package com.dordevo.wechatc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Base64;

import com.dordevo.wechatc.common.ImageMsgType;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.http.callback.BaseCallback;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.utils.log.LogEnum;
import com.dordevo.wechatc.utils.log.LogService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Picture helpers for sending images in chat: compressing local photos, round avatars, and the
 * "history images" record (GetWeiChart/AddSendImg) followed by the QiNiu upload. Results reach
 * the registered OnUploadImageStateListeners on the main thread.
 */
public class BitmapUtils {

    /**
     * Results of updateImageHistoryCount. Every registered listener gets every result.
     */
    public interface OnUploadImageStateListener {
        /**
         * The image is recorded and uploaded; fileName is its upload key.
         */
        void uploadSuccess(byte[] data, String fileName);

        void uploadFailed();

        void updateImageHistoryCountSuccess();

        void updateImageHistoryCountFailed();
    }

    private static final List<OnUploadImageStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Shorter side, in pixels, that compressBitmap(int, String) keeps at most (the same cap as
     * app.BitmapUtils.compressBitmap).
     */
    private static final int MAX_SHORT_SIDE = 1080;

    public static void setOnUploadImageStateListener(OnUploadImageStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeOnUploadImageStateListener(OnUploadImageStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Records one more send of an image already in the history list. Listeners get
     * updateImageHistoryCountSuccess or updateImageHistoryCountFailed.
     */
    public static void updateImageHistoryCount(String accessToken, String friendId, String imageName) {
        postAddSendImg(accessToken, friendId, imageName, new AddSendImgCallback() {
            @Override
            public void onResult(boolean success, String message) {
                if (success) {
                    notifyHistorySuccess();
                } else {
                    LogService.writeLog(ImageMsgType.HISTORICAL_PICTURES.description + ",更新历史发送图片数量失败:" + message, LogEnum.LOG_SEND_MSG);
                    notifyHistoryFailed();
                }
            }
        });
    }

    /**
     * Records a new image (named by the SHA-1 of its Base64 text, as SendMultiPictureTask names
     * them) in the history list, then uploads it to QiNiu under that name. Listeners get
     * uploadSuccess(data, name), or uploadFailed when the record or the upload fails (the
     * history callbacks are left to the history screen's own sends).
     */
    public static void updateImageHistoryCount(String friendId, final byte[] data, final ImageMsgType type) {
        final String description = type == null ? "" : type.description;
        if (data == null || data.length == 0) {
            LogService.writeLog(description + ",图片数据为空,发送图片失败", LogEnum.LOG_SEND_MSG);
            notifyUploadFailed();
            return;
        }
        final String imageName = sha1(new String(Base64.encode(data, Base64.DEFAULT)));
        postAddSendImg(SPUtils.getString("access_token", ""), friendId, imageName, new AddSendImgCallback() {
            @Override
            public void onResult(boolean success, String message) {
                if (!success) {
                    LogService.writeLog(description + ",更新历史发送图片数量失败:" + message, LogEnum.LOG_SEND_MSG);
                    notifyUploadFailed();
                    return;
                }
                LogService.writeLog(description + ",上传图片到七牛:" + imageName, LogEnum.LOG_SEND_MSG);
                QiNiuUploadUtils.getInstance().upload(false, imageName, data, QiNiuUploadUtils.TYPE_IMAGE, "uploadImage",
                        new QiNiuUploadUtils.QiNiuUploadListener() {
                            @Override
                            public void success(String url, String key) {
                                LogService.writeLog(description + ",图片上传成功:" + imageName, LogEnum.LOG_SEND_MSG);
                                notifyUploadSuccess(data, imageName);
                            }

                            @Override
                            public void failure(String msg) {
                                LogService.writeLog(description + ",图片上传失败:" + msg, LogEnum.LOG_SEND_MSG);
                                notifyUploadFailed();
                            }
                        });
            }
        });
    }

    private interface AddSendImgCallback {
        void onResult(boolean success, String message);
    }

    /**
     * POST GetWeiChart/AddSendImg; the envelope's "succeed" decides, "values" carries the
     * server's message.
     */
    private static void postAddSendImg(String accessToken, String friendId, String imageName, final AddSendImgCallback callback) {
        String url = Urls.LOCAL_URL + "GetWeiChart/AddSendImg?access_token=" + accessToken
                + "&addsendimg_name=" + imageName
                + "&friend_id=" + friendId;
        HttpUtils.getInstance().postWithJson(url, "", null, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (TextUtils.isEmpty(response)) {
                    callback.onResult(false, "服务器异常");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    callback.onResult(jsonObject.optBoolean("succeed"), jsonObject.optString("values"));
                } catch (JSONException e) {
                    callback.onResult(false, "服务器异常");
                }
            }

            @Override
            public void failure(String content) {
                callback.onResult(false, content);
            }

            @Override
            public void error(Exception e) {
                callback.onResult(false, e.getMessage());
            }
        });
    }

    private static void notifyHistorySuccess() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OnUploadImageStateListener listener : listeners) {
                    listener.updateImageHistoryCountSuccess();
                }
            }
        });
    }

    private static void notifyHistoryFailed() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OnUploadImageStateListener listener : listeners) {
                    listener.updateImageHistoryCountFailed();
                }
            }
        });
    }

    private static void notifyUploadSuccess(final byte[] data, final String fileName) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OnUploadImageStateListener listener : listeners) {
                    listener.uploadSuccess(data, fileName);
                }
            }
        });
    }

    private static void notifyUploadFailed() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OnUploadImageStateListener listener : listeners) {
                    listener.uploadFailed();
                }
            }
        });
    }

    /**
     * A local photo as JPEG bytes of at most maxSize KB (as far as quality steps allow), upright
     * by its EXIF orientation, with the shorter side at most 1080 px. Empty when the file can't
     * be decoded.
     */
    public static byte[] compressBitmap(int maxSize, String path) {
        Bitmap bitmap = decodeUpright(path, MAX_SHORT_SIDE);
        if (bitmap == null) {
            return new byte[0];
        }
        return com.dordevo.wechatc.utils.app.BitmapUtils.compressBitmap(maxSize, bitmap);
    }

    /**
     * A local picture for display, upright by its EXIF orientation and decoded at a reduced size
     * (shorter side at least 540 px where the picture has it). Null when it can't be decoded.
     */
    public static Bitmap compressBitmap(String path) {
        return decodeUpright(path, MAX_SHORT_SIDE / 2);
    }

    /**
     * The bitmap cropped to its centred square and drawn as a circle on a transparent ground.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(width - size) / 2f, -(height - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the shorter side at least
     * minShortSide, then turns the picture upright.
     */
    private static Bitmap decodeUpright(String path, int minShortSide) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (shortSide / (sampleSize * 2) >= minShortSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degree = com.dordevo.wechatc.utils.app.BitmapUtils.getImageDegree(path);
        if (degree > 0) {
            Bitmap rotated = com.dordevo.wechatc.utils.app.BitmapUtils.rotateImage(degree, bitmap);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * SHA-1 of the UTF-8 text as 40 lowercase hex digits.
     */
    private static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
