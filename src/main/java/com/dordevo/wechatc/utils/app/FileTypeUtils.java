package com.dordevo.wechatc.utils.app;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File kinds, from a file's first bytes or from its extension.
 */
public class FileTypeUtils {

    /**
     * Leading bytes (hex) and the extension they stand for. The media files the app saves are
     * read by their first three bytes, so each signature is at most three bytes long. MP4 and 3GP
     * start with a box size whose first three bytes are 0 for any box under 16 MB.
     */
    private static final Map<String, String> SIGNATURES = new LinkedHashMap<>();

    static {
        SIGNATURES.put("FFD8FF", "jpg");
        SIGNATURES.put("89504E", "png");
        SIGNATURES.put("474946", "gif");
        SIGNATURES.put("424D", "bmp");
        SIGNATURES.put("524946", "webp");
        SIGNATURES.put("000000", "mp4");
        SIGNATURES.put("1A45DF", "mkv");
        SIGNATURES.put("464C56", "flv");
        SIGNATURES.put("3026B2", "wmv");
        SIGNATURES.put("255044", "pdf");
        SIGNATURES.put("504B03", "zip");
    }

    private static final List<String> IMAGE_TYPES = Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final List<String> VIDEO_TYPES = Arrays.asList(
            "mp4", "3gp", "mov", "avi", "mkv", "flv", "wmv", "rmvb", "rm", "mpeg", "mpg", "m4v", "webm", "ts");

    /**
     * The extension (without a dot) that the file's first bytes stand for, or null when they
     * match no known kind.
     */
    public static String getFileType(byte[] head) {
        if (head == null || head.length == 0) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : head) {
            hex.append(String.format("%02X", b & 0xff));
        }
        String headHex = hex.toString();
        for (Map.Entry<String, String> entry : SIGNATURES.entrySet()) {
            if (headHex.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Whether an extension ("jpg", ".PNG") names an image.
     */
    public static boolean isImageType(String extension) {
        return IMAGE_TYPES.contains(normalize(extension));
    }

    /**
     * Whether an extension ("mp4", ".MOV") names a video.
     */
    public static boolean isVideoType(String extension) {
        return VIDEO_TYPES.contains(normalize(extension));
    }

    private static String normalize(String extension) {
        if (extension == null) {
            return "";
        }
        String result = extension.trim().toLowerCase(Locale.US);
        int dot = result.lastIndexOf('.');
        return dot >= 0 ? result.substring(dot + 1) : result;
    }
}
