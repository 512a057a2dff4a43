package com.dordevo.wechatc.utils.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits (also usable as cache keys and file names).
 */
public class EncryptionUtils {

    /**
     * MD5 of the UTF-8 bytes of text. A null text counts as "".
     */
    public static String md5(String text) {
        MessageDigest digest = newMd5();
        digest.update((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        return toHex(digest.digest());
    }

    /**
     * MD5 of a file's content. Returns null when the file is missing or can't be read.
     */
    public static String md5ForFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newMd5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime has MD5.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
