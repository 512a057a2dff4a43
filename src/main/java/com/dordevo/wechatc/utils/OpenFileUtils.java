package com.dordevo.wechatc.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Builds the intent that opens a downloaded file in an app that handles its type.
 */
public class OpenFileUtils {

    /**
     * Authority of the FileProvider the manifest may declare; without it the file is passed as a
     * file:// URI.
     */
    public static String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    /**
     * An ACTION_VIEW intent for the file, typed by its extension (any type when unknown). The
     * caller starts it and handles ActivityNotFoundException.
     */
    public static Intent openFile(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(getUri(context, file), getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Uri getUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, file);
        } catch (RuntimeException e) {
            // No provider declared for this authority, or the file is outside its paths.
            return Uri.fromFile(file);
        }
    }

    private static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}
