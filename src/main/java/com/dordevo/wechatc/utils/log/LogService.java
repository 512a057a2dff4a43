package com.dordevo.wechatc.utils.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Writes the app's log files, one per LogEnum, under /sdcard/com.dordevo.wechatc/log/. Lines are
 * appended in call order on one background thread, each as "yyyy-MM-dd HH:mm:ss.SSS [thread]
 * message". A file over MAX_FILE_SIZE is moved to "name.1" (replacing the older one) and started
 * afresh. MailService mails these files.
 */
public class LogService {

    private static final String TAG = "LogService";

    /**
     * Folder under external storage, beside the crash log folder "exinfo".
     */
    public static final String LOG_DIR_NAME = "com.dordevo.wechatc/log";
    /**
     * The crash log that UnCeHandler writes (its name begins with a space).
     */
    public static final String CRASH_LOG = "com.dordevo.wechatc/exinfo/ exinfo.txt";

    public static long MAX_FILE_SIZE = 2 * 1024 * 1024;

    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "LogService");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Appends one line to the file of the given kind. Returns at once; a null kind is ignored.
     */
    public static void writeLog(final String message, final LogEnum logEnum) {
        if (logEnum == null) {
            return;
        }
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " [" + Thread.currentThread().getName() + "] " + message + "\n";
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                append(getLogFile(logEnum), line);
            }
        });
    }

    /**
     * Waits (up to ten seconds) until the lines written so far are on disk.
     */
    public static void flush() {
        Future<?> future = WRITER.submit(new Runnable() {
            @Override
            public void run() {
            }
        });
        try {
            future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "flush: " + e);
        }
    }

    public static File getLogDir() {
        return new File(Environment.getExternalStorageDirectory(), LOG_DIR_NAME);
    }

    public static File getLogFile(LogEnum logEnum) {
        return new File(getLogDir(), logEnum.fileName);
    }

    /**
     * The log files that exist now: each kind's file and its older part, then the crash log.
     */
    public static List<File> getLogFiles() {
        List<File> files = new ArrayList<>();
        for (LogEnum logEnum : LogEnum.values()) {
            File file = getLogFile(logEnum);
            File older = new File(file.getPath() + ".1");
            if (older.isFile()) {
                files.add(older);
            }
            if (file.isFile()) {
                files.add(file);
            }
        }
        File crashLog = new File(Environment.getExternalStorageDirectory(), CRASH_LOG);
        if (crashLog.isFile()) {
            files.add(crashLog);
        }
        return files;
    }

    private static void append(File file, String line) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "can't create " + dir);
            return;
        }
        if (file.length() > MAX_FILE_SIZE) {
            File older = new File(file.getPath() + ".1");
            older.delete();
            file.renameTo(older);
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            writer.write(line);
        } catch (IOException e) {
            Log.e(TAG, "can't write " + file + ": " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
