/*
 * Static helpers shared across the app: storage folders and service base URLs, status-bar and
 * theme setup, relative chat timestamps, one-line message previews, file-type icons and readable
 * sizes, hex MD5/SHA-1 digests, 3DES string encryption, recursive directory create/copy/delete, a
 * spinning animation and chunked logging. Most methods stand alone. timeParse keeps one lazily
 * created Calendar in a static field and reuses it on every call, and the SimpleDateFormat fields
 * are likewise shared. encryptMode and decryptMode derive the same key through build3DesKey, so
 * text from one is read back by the other. testWhereError uses createDir and closeQuietly to
 * prepare its folder and release its streams.
 */
package com.dordevo.wechatc.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;

public class Utils {
	/**
	 * Root folder on external storage. The folder paths below are concatenated from it once, at
	 * class initialisation, so reassigning ROOT_PATH later does not move them.
	 */
	public static String ROOT_PATH = Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/";
    public static int TaskId = 0;

    public static final String IMAGE_PATH = ROOT_PATH + "image/";
    public static final String FILE_PATH = ROOT_PATH + "file/";
    public static final String DOWNLOAD_PATH = ROOT_PATH + "download/";
    public static final String VIDEO_PATH = ROOT_PATH + "video/";
    public static final String VOICE_PATH = ROOT_PATH + "voice/";
    public static final String APK_PATH = ROOT_PATH + "apk/";

    private static final String TAG = "loglog";

    public static String ROOT_URL = "http://api.service.example/api/";
	public static String QINIU = "http://img-cdn.example/" ;
    public static String LOCAL_IMG = "http://img.service.example/tupain/" ;
    /**
     * One Gson parser instance shared by callers.
     */
    public static JsonParser parser = new JsonParser();
    /**
     * Content type for OkHttp request bodies sent as UTF-8 JSON.
     */
    public static MediaType MEDIE_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created on the first timeParse call and overwritten by every later call.
     */
    private static Calendar calendar;
    /**
     * Supplies the 24-hour hour:minute suffix that timeParse appends.
     */
    private static SimpleDateFormat format24 = new SimpleDateFormat("HH:mm");

    /**
     * 通知栏状态栏
     */
    public static void setStateBar(Activity activity) {
        // On Lollipop and later the content draws behind a transparent status bar while the layout
        // stays stable. On KitKat only the translucent flag is available. Older releases are left
        // unchanged.
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect when FLAG_TRANSLUCENT_STATUS is cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flags are changed before the colour
            // is applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Resolves the attribute through the current theme, following references because the third
     * argument is true, and returns the raw data word. For colour attributes that word is the ARGB
     * colour.
     */
    public static int getAttrColor(Context mContext, int attrId){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        theme.resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    /**
     * 获取状态栏高度
     *
     * @param activity
     * @return 单位：像素
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up the platform's status_bar_height dimen by name. An identifier of 0 means it was
        // not found, and the method then reports 0 pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static String timeParse(long time) {
        return timeParse(time, false);
    }

    /**
     * Formats a millisecond timestamp for lists. Non-positive input gives an empty string. A time
     * today gives a period word plus HH:mm, for example "下午15:30". One or two days back give 昨天 or
     * 前天. Older dates give month and day, and the year is added only when it differs from the
     * current year. showHm also appends HH:mm in the non-today cases.
     */
    public static String timeParse(long time, boolean showHm) {
        if (time <= 0) {
            return "";
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(time);
        long currentTime = System.currentTimeMillis();
        // Adding 8 hours (28,800,000 ms) before dividing by 86,400,000 ms gives a day number whose
        // boundaries fall at UTC+8 midnight. For example, 1,000,000,000,000 ms becomes
        // 1,000,028,800,000 / 86,400,000 = 11574.
        long timeDay = (time + 8 * 3600000) / (3600000 * 24);
        long currentDay = (currentTime + 8 * 3600000) / (3600000 * 24);
        StringBuilder timeStr = new StringBuilder();
        if (timeDay == currentDay) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // The hour ranges are 0–4 凌晨, 5–11 上午, 12–13 中午, 14–17 下午 and 18–23 晚上.
            if (hour < 5) {
                timeStr.append("凌晨");
            } else if (hour < 12) {
                timeStr.append("上午");
            } else if (hour < 14) {
                timeStr.append("中午");
            } else if (hour < 18) {
                timeStr.append("下午");
            } else {
                timeStr.append("晚上");
            }
        } else if (timeDay == currentDay - 1) {
            timeStr.append("昨天");
        } else if (timeDay == currentDay - 2) {
            timeStr.append("前天");
        } else {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The shared calendar is moved to the current time only after the timestamp's year,
            // month and day have been read, so the comparison does not overwrite them.
            calendar.setTimeInMillis(currentTime);
            int currentYear = calendar.get(Calendar.YEAR);
            if (year == currentYear) {
                timeStr.append(month).append("月").append(day).append("日");
            } else {
                timeStr.append(year).append("年").append(month).append("月").append(day).append("日");
            }
        }
        // A time today always gets HH:mm, because the period word alone does not name a time.
        if (showHm || timeDay == currentDay) {
            timeStr.append(format24.format(time));
        }
        return timeStr.toString();
    }

    /**
     * 判断应用程序处于前台还是后台
     *
     * @param context
     * @return
     */
    public static boolean isInBackground(Context context) {
        // Returns false (foreground) as soon as a process with IMPORTANCE_FOREGROUND lists this
        // package. A null process list is also treated as foreground. On API 20 and below, the
        // check is instead whether the top activity of the most recent task belongs to this
        // package.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null)
                return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } else {
            // Requesting one task returns only the most recent one, whose top activity is the one
            // on screen.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            return !componentInfo.getPackageName().equals(context.getPackageName());
        }
    }

    /**
     * Builds a one-line preview of a message. Media kinds map to a bracketed placeholder, and
     * anything else shows its text. When ad_chatting_issend is 0 the kind comes from type;
     * otherwise it comes from ad_chatting_sate, whose code table is different.
     */
    public static String msgContentParse(MsgBean msgBean) {
        if (msgBean.ad_chatting_issend == 0) {
            switch (msgBean.type) {
                case 2:
                case 3:
                case 1048: {
                    return "[图片]";
                }
                case 4:
                case 34: {
                    return "[语音]";
                }
                case 1001: {
                    return "[分享名片]";
                }
                case 42: {
                    return "[名片]";
                }
                case 12:
                case 43: {
                    return "[视频]";
                }
                case 4362: {
                    return "[红包]";
                }
                case 49: {
                    return "[链接]";
                }
                case 4933: {
                    return "[小程序]";
                }
                case 48: {
                    return "[位置]";
                }
                case 496: {
                    return "[文件]";
                }
                case 47: {
                    return "[图片]";
                }
                default:
                    // Prefers ad_chatting_content_original when it is non-empty and otherwise uses
                    // ad_chatting_content. Text longer than 20 characters is cut to its first 20
                    // plus "...", so a 25-character message shows characters 0–19 followed by
                    // "...". Shorter or empty text is returned unchanged.
                    return TextUtils.isEmpty(msgBean.ad_chatting_content_original) ?
                            (!TextUtils.isEmpty(msgBean.ad_chatting_content) && msgBean.ad_chatting_content
                                    .length() > 20 ? msgBean.ad_chatting_content.substring(0, 20) + "..."
                                    : msgBean.ad_chatting_content)
                            : (!TextUtils.isEmpty(msgBean.ad_chatting_content_original) && msgBean
                                    .ad_chatting_content_original.length() > 20 ?
                                    msgBean.ad_chatting_content_original.substring(0, 20) + "..."
                                    : msgBean.ad_chatting_content_original);
            }
        } else {
            switch (msgBean.ad_chatting_sate) {
                case 2: {
                    return "[图片]";
                }
                case 4: {
                    return "[语音]";
                }
                case 6: {
                    return "[链接]";
                }
                case 8: {
                    return "[名片]";
                }
                case 10: {
                    return "[文件]";
                }
                case 14: {
                    return "[小程序]";
                }
                case 12: {
                    return "[视频]";
                }
                default:
                    // Uses the same preference order and 20-character cut as the branch above.
                    return TextUtils.isEmpty(msgBean.ad_chatting_content_original) ?
                            (msgBean.ad_chatting_content.length() > 20 ? msgBean.ad_chatting_content
                                    .substring(0, 20) + "..." : msgBean.ad_chatting_content)
                            : (msgBean.ad_chatting_content_original.length() > 20 ?
                            msgBean.ad_chatting_content_original
                                    .substring(0, 20) + "..." : msgBean.ad_chatting_content_original);
            }
        }
    }

    /**
     * 根据名字区别文件类型
     *
     * @param name
     * @return 图标
     */
    public static int whichFileType(String name) {
        // Takes the text after the last dot and upper-cases it, so "report.Xlsx" maps to
        // file_excel. Null or empty names, names without a dot, a trailing dot and unlisted
        // extensions all get file_default.
        if (TextUtils.isEmpty(name))
            return R.drawable.file_default;
        String type;
        int pos;
        if ((pos = name.lastIndexOf(".")) >= 0)
            type = name.substring(pos + 1).toUpperCase();
        else
            return R.drawable.file_default;
        switch (type) {
            case "EXCEL":
            case "XLSX":
                return R.drawable.file_excel;
            case "PDF":
                return R.drawable.file_pdf;
            case "PPT":
                return R.drawable.file_ppt;
            case "TXT":
                return R.drawable.file_txt;
            case "DOC":
            case "DOCX":
                return R.drawable.file_word;
            case "7Z":
            case "ZIP":
            case "RAR":
                return R.drawable.file_zip;
            case "GIF":
            case "JPG":
            case "PNG":
                return R.drawable.file_img;
            case "MP3":
            case "WMA":
            case "MMF":
            case "AMR":
            case "OGG":
            case "M4A":
            case "WAV":
                return R.drawable.file_music;
            case "MP4":
            case "AVI":
            case "3GP":
            case "MPG":
            case "WMV":
            case "FLV":
            case "SWF":
                return R.drawable.file_video;
        }
        return R.drawable.file_default;
    }

    /**
     * Uses the same table as whichFileType, but the argument is matched whole as the extension,
     * with no dot handling. For example, "pdf" gives file_pdf and "a.pdf" gives the unknown icon.
     * The fallback is dfileselector_file_type_unknow.
     */
    public static int getFileType(String name) {
        if (TextUtils.isEmpty(name))
            return R.drawable.dfileselector_file_type_unknow;
        switch (name.toUpperCase()) {
            case "EXCEL":
            case "XLSX":
                return R.drawable.file_excel;
            case "PDF":
                return R.drawable.file_pdf;
            case "PPT":
                return R.drawable.file_ppt;
            case "TXT":
                return R.drawable.file_txt;
            case "DOC":
            case "DOCX":
                return R.drawable.file_word;
            case "7Z":
            case "ZIP":
            case "RAR":
                return R.drawable.file_zip;
            case "GIF":
            case "JPG":
            case "PNG":
                return R.drawable.file_img;
            case "MP3":
            case "WMA":
            case "MMF":
            case "AMR":
            case "OGG":
            case "M4A":
            case "WAV":
                return R.drawable.file_music;
            case "MP4":
            case "AVI":
            case "3GP":
            case "MPG":
            case "WMV":
            case "FLV":
            case "SWF":
                return R.drawable.file_video;
        }
        return R.drawable.dfileselector_file_type_unknow;
    }

    /**
     * Sizes under 512 are printed as whole bytes. Larger sizes are multiplied by 1000 first, so
     * that integer division by 1024 keeps three extra digits, and the result is divided back by
     * 1000 for a one-decimal figure. For example, 600 becomes 600,000, then 585 after one
     * division, which prints as "0.6 KB". The value 2048 gives "2.0 KB", and 3,145,728 gives "3.0
     * MB". size must stay below Long.MAX_VALUE / 1000 so the multiplication does not wrap.
     */
    public static String computeSize(final long size) {
        if (size < 512)
            return size + " B";
        long newSize = size * 1000;
        // Output has exactly one decimal, rounded half-up, with no grouping separators.
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(1);//最小保留小数点位数,不够时以0填充
        df.setMaximumFractionDigits(1);//最大保留小数点位数,多余四舍五入
        df.setGroupingSize(-1);//设置当超过千多少时加逗号,大于0时每N个字符加逗号，小于等于0不加逗号。
        df.setRoundingMode(RoundingMode.HALF_UP);//设置舍入规则为四舍五入
        int i = 0;
        for (int j = 1; j < 10; j++) {
            // The first branch can fire only on the first pass, while i is still 0, and it ends
            // the loop with the value in KB. After that, each pass divides again only while the
            // quotient still exceeds 1000, setting i to the pass number, which indexes the unit
            // below.
            if (newSize / 1024 <= 1000 && i == 0) {
                newSize /= 1024;
                i = 1;
                break;
            } else if (newSize / 1024 > 1000) {
                i = j;
                newSize /= 1024;
            }
        }
        String size_fo;
        switch (i) {
            case 0:
                size_fo = " B";
                break;
            case 1:
                size_fo = " KB";
                break;
            case 2:
                size_fo = " MB";
                break;
            case 3:
                size_fo = " GB";
                break;
            default:
                size_fo = null;
        }
        return df.format(newSize * 1.0 / 1000) + size_fo;
    }

    /**
     * 描述：字符串进行MD5加密.
     *
     * @param str 加密字符串
     * @return 加密后的字符串
     */
    public static String getMD5(String str) {
        // Returns the 32-character upper-case hex MD5 of the UTF-8 bytes, or an empty string if
        // MD5 or UTF-8 is unavailable.
        String result = "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5" );
            md5.update(str.getBytes("UTF-8" ));
            byte[] b = md5.digest();
            int i;
            StringBuffer buffer = new StringBuffer();
            for (byte aB : b) {
                i = aB;
                // Maps the signed byte to 0–255 so toHexString gives one or two digits. One digit
                // is padded with "0". For example, byte -1 becomes 255 and then "ff", and byte 10
                // becomes "a" and then "0a".
                if (i < 0)
                    i += 256;
                if (Integer.toHexString(i).length() == 1) {
                    buffer.append("0" ).append(Integer.toHexString(i));
                } else {
                    buffer.append(Integer.toHexString(i));
                }
            }
            // 32位加密
            result = buffer.toString().toUpperCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            result = "";
        }
        return result;
    }

    /**
     * Produces the same hex MD5 form as getMD5, but it hashes the GBK encoding and returns lower
     * case. For non-ASCII input the two methods therefore give different digests.
     */
    public static String getPassWordMD5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5" );
            digest.update(s.getBytes("GBK" ));
            byte[] temp = digest.digest();
            int i;
            StringBuilder builder = new StringBuilder();
            for (byte aB : temp) {
                i = aB;
                if (i < 0)
                    i += 256;
                if (Integer.toHexString(i).length() == 1) {
                    builder.append("0" ).append(Integer.toHexString(i));
                } else {
                    builder.append(Integer.toHexString(i));
                }
            }
            return builder.toString().toLowerCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "" ;
        }
    }

    /**
     * Hashes the raw bytes as given. The output format matches the String overload: lower-case,
     * zero-padded, 32 hex characters.
     */
    public static String getPassWordMD5(byte[] s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5" );
            byte[] temp = digest.digest(s);
            int i;
            StringBuilder builder = new StringBuilder();
            for (byte aB : temp) {
                i = aB;
                if (i < 0)
                    i += 256;
                if (Integer.toHexString(i).length() == 1) {
                    builder.append("0" ).append(Integer.toHexString(i));
                } else {
                    builder.append(Integer.toHexString(i));
                }
            }
            return builder.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            return "" ;
        }
    }

    /**
     * Returns the 40-character lower-case hex SHA-1 of the UTF-8 bytes. Null or empty input and
     * any failure return null.
     */
    public static String getSha1(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(str.getBytes("UTF-8"));
            byte[] md = messageDigest.digest();
            char[] buf = new char[md.length * 2];
            int t = 0;
            for (byte aMd : md) {
                // >>> is applied after the byte is widened to a sign-extended int, so the 0xf mask
                // is what keeps the high nibble within 0–15. For example, byte -1 gives index 15
                // twice, producing "ff".
                buf[t++] = hexDigits[aMd >>> 4 & 0xf];
                buf[t++] = hexDigits[aMd & 0xf];
            }
            return new String(buf);
        } catch (Exception e) {
            return null;
        }
    }

    // 构造密钥
    private static final String PASSWORD_CRYPT_KEY = "YOUR_3DES_KEY";
    /**
     * Combined below with ECB mode and PKCS5 padding. Both directions must use the same
     * transformation.
     */
    private final static String Algorithm = "DESede";    //定义加密算法,可用DES,DESede,Blowfish

    // 加密
    public static String encryptMode(String str) {
        // Encrypts the bytes of str in the platform default charset and returns them as Base64
        // with DEFAULT flags, which insert line breaks. Any exception is printed and null is
        // returned; a null str ends up there too.
        try {
            byte[] src = str.getBytes();
            SecretKeySpec deskey = new SecretKeySpec(build3DesKey(PASSWORD_CRYPT_KEY), Algorithm);    //生成密钥
            Cipher c1 = Cipher.getInstance(Algorithm + "/ECB/PKCS5Padding");// 加密
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            return Base64.encodeToString(c1.doFinal(src), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //解密
    public static String decryptMode(String str) {
        // Reverses encryptMode. It Base64-decodes the input, decrypts with the same derived key
        // and padding, and decodes the result with the default charset. Malformed input or a
        // padding mismatch prints the stack trace and returns null.
        try {
            byte[] src = Base64.decode(str, Base64.DEFAULT);
            SecretKeySpec deskey = new SecretKeySpec(build3DesKey(PASSWORD_CRYPT_KEY), Algorithm);    //生成密钥
            Cipher c1 = Cipher.getInstance(Algorithm + "/ECB/PKCS5Padding");
            c1.init(Cipher.DECRYPT_MODE, deskey);
            return new String(c1.doFinal(src));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * DESede needs a 24-byte key. The UTF-8 bytes of keyStr are copied into a zero-filled 24-byte
     * array and truncated if they are longer. For example, a 10-byte string leaves 14 trailing
     * zero bytes, and a 30-byte string keeps only its first 24.
     */
    private static byte[] build3DesKey(String keyStr) throws UnsupportedEncodingException {
        byte[] key = new byte[24];    //声明一个24位的字节数组，默认里面都是0
        byte[] temp = keyStr.getBytes("UTF-8");    //将字符串转成字节数组

        /*
         * 执行数组拷贝
         * System.arraycopy(源数组，从源数组哪里开始拷贝，目标数组，拷贝多少位)
         */
        if (key.length > temp.length) {
            //如果temp不够24位，则拷贝temp数组整个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, temp.length);
        } else {
            //如果temp大于24位，则拷贝temp数组24个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        return key;
    }

    /**
     * Prefix format for entries written by testWhereError.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSSS");

    /**
     * Chooses a search term and its type code. The order is: weixin, cut to its first 8
     * characters, with "4"; otherwise alias with "1"; otherwise userName with "1" when it does not
     * start with "wxid_"; otherwise conRemark with "2". For example, null weixin, empty alias and
     * userName "abc" give {"abc", "1"}. userName must be non-null whenever weixin and alias are
     * empty.
     */
    public static String[] availableSearchString(String userName, String alias, String weixin, String conRemark) {
        if (weixin != null && weixin.length() > 8) {
            weixin = weixin.substring(0, 8);
        }
        String[] ss = new String[2];
        if (!TextUtils.isEmpty(weixin)) {
            ss[0] = weixin;
            ss[1] = "4";
        } else if (!TextUtils.isEmpty(alias)) {
            ss[0] = alias;
            ss[1] = "1";
        } else if (!userName.startsWith("wxid_")) {
            ss[0] = userName;
            ss[1] = "1";
        } else {
            ss[0] = conRemark;
            ss[1] = "2";
        }
        return ss;
    }

    /**
     * 创建文件夹
     *
     * @param name
     */
    public static boolean createDir(String name) {
        // The path is trimmed first. An existing directory counts as success. An existing regular
        // file is deleted and replaced by a directory. Otherwise mkdirs creates any missing
        // parents, and its result is returned.
        File file0 = new File(name.trim());
        if (file0.exists()) {
            if (file0.isFile()) {
                file0.delete();
                return file0.mkdirs();
            } else {
                return true;
            }
        }
        return file0.mkdirs();
    }

    /**
     * 删除文件
     *
     * @param file
     */
    public static void deleteFile(File file) {
        // Deletes depth-first, removing children before their directory, because File.delete fails
        // on a non-empty directory. The delete results are not checked.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File file1 : files) {
                        deleteFile(file1);
                    }
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    /**
     * Copies a file or a whole directory tree. Any existing target is deleted first so no stale
     * entries remain, and a missing source does nothing. Each directory entry is copied
     * recursively under the same name inside to.
     */
    public static void copyFile(File src, File to) {
        if (!src.exists())
            return;
        if (to.exists()) {
            deleteFile(to);
        }
        if (src.isDirectory()) {
            to.mkdirs();
            File[] srcFile = src.listFiles();
            if (null != srcFile) {
                for (File aSrcFile : srcFile) {
                    copyFile(aSrcFile, new File(to, aSrcFile.getName()));
                }
            }
        } else {
            FileOutputStream fos = null;
            FileInputStream fis = null;
            try {
                fos = new FileOutputStream(to);
                fis = new FileInputStream(src);
                byte[] buffer = new byte[1024 * 10];
                int i = 0;
                // Uses a 10 KB buffer. Only the i bytes read on each pass are written, so the last
                // partial chunk is copied exactly.
                while ((i = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, i);
                }
                fos.flush();
                fis.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // On a read or write failure the partial target is closed and deleted, so no
                // truncated copy is left. Closing it again in finally has no effect.
                closeQuietly(fos);
                to.delete();
            } finally {
                closeQuietly(fis);
                closeQuietly(fos);
            }
        }
    }

    /**
     * Spins the view around its own centre at one linear turn every 500 ms, restarting forever
     * until the view's animation is cleared.
     */
    public static void loadAnim(View imageView) {
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        imageView.startAnimation(animation);
    }

    /**
     * Switch read by all four logging methods; when it is false they log nothing.
     */
    private static boolean on_off = true;

    /**
     * Splits the text into 4000-character pieces because logcat truncates longer entries. For
     * example, 9000 characters are logged as 0–3999, 4000–7999 and 8000–8999. This overload trims
     * each piece. Null content is logged as "null".
     */
    public static void LogE(Object content) {
        if (on_off) {
            String s = content + "";
            if (s.length() <= 0)
                Log.e(TAG, "");
            else
                for (int i = 0; i < s.length(); i += 4000)
                    Log.e(TAG, "wechatc:   " + (s.length() <= i + 4000 ? s.substring(i) : s.substring(i, i + 4000)).trim());
        }
    }

    /**
     * Uses the same chunking, but the caller's tag goes into the message text while the logcat tag
     * stays TAG, and the pieces are not trimmed.
     */
    public static void LogE(String tag, Object content) {
        if (on_off) {
            String s = content + "";
            if (s.length() <= 0)
                Log.e(TAG, tag + "   ");
            else
                for (int i = 0; i < s.length(); i += 4000)
                    Log.e(TAG, tag + "   " + (s.length() <= i + 4000 ? s.substring(i) : s.substring(i, i + 4000)));
        }
    }

    /**
     * Logs the content in one entry with no chunking, so very long text is cut by logcat.
     */
    public static void LogI(Object content){
        if (on_off) {
            Log.i(TAG, "wechatc:   " + content);
        }
    }

    public static void LogI(String tag,Object content) {
        if (on_off) {
            Log.i(TAG, tag + "   " + content);
        }
    }

    /**
     * Default call: the entry is timestamped and placed above the file's existing content.
     */
    public static void testWhereError(String str, String fileName) {
        testWhereError(str, fileName, true, true);
    }

    /**
     * Writes str to exinfo/fileName under external storage. With run true, the file is rewritten
     * with the new entry first and the previous content after it, so the newest entries stay on
     * top. With run false, the entry is appended at the end. addTime puts an MM-dd HH:mm:ss.SSSS
     * line before the entry.
     */
    public static void testWhereError(String str, String fileName, boolean addTime, boolean run) {
        BufferedReader reader = null;
        OutputStreamWriter writer = null;
        try {
            Utils.createDir(Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/exinfo");
            File file = new File(Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/exinfo/" + fileName);
            byte[] readByte = null;
            if (file.exists()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String read;
                StringBuilder readBuilder = new StringBuilder();
                while ((read = reader.readLine()) != null) {
                    readBuilder.append(read).append("\n");
                }
                reader.close();
                readByte = readBuilder.toString().getBytes();
                // Only the first 2,048,000 bytes (1024 × 1000 × 2) of the old content are kept.
                // Since newer entries come first, the oldest text is the part dropped, which
                // bounds the file's size.
                if (readByte.length > 1024 * 1000 * 2) {
                    readByte = Arrays.copyOfRange(readByte, 0, 1024 * 1000 * 2);
                }
            }

            // The append flag is !run: run true truncates the file for the rewrite, and run false
            // appends.
            FileOutputStream fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/exinfo/" + fileName, !run);
            writer = new OutputStreamWriter(fileOutputStream, "utf-8");
            if (addTime) {
                str = simpleDateFormat.format(System.currentTimeMillis()) + "\n" + str + "\n";
            } else {
                str += "\n";
            }
            if (run) {
                writer.append(str);
                if (readByte != null)
                    writer.append(new String(readByte));
            } else {
                writer.append(str);
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(writer);
        }
    }

    /**
     * Closes the stream when it is non-null and ignores any IOException, so cleanup in finally
     * blocks never throws.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Maps a send-status code to its label. The code 2 and any other unlisted value fall through
     * to 未知状态.
     */
    public static String parseMomentsSendStatus(int sendStatus){
        switch (sendStatus) {
            case 0:
                return "未发送";
            case 1:
                return "提交到运营机";
            case 3:
                return "发送成功";
            case 4:
                return "发送失败";
            default:
                return "未知状态";
        }
    }

}
