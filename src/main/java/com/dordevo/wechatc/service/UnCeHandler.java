/*
 * Records every uncaught exception to a log file on external storage and then passes it on.
 * uncaughtException hands the throwable to handleException, which logs the stack trace and
 * rewrites the log with a timestamped entry in front of the kept older text. handleException
 * always returns false, so the handler that was the default when the singleton was built always
 * runs next if it exists. getInstance keeps one shared instance. The default handler is read
 * inside the constructor, so it is whatever was installed before this instance existed.
 * getProcessName reads a process name from /proc.
 */
package com.dordevo.wechatc.service;

import android.os.Environment;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

/**
 * 描述 未捕获异常处理类
 */

public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Default handler captured at construction; it may be null, in which case the crash is only
     * logged here.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    public static UnCeHandler INSTANCE;

    private App application;

    private UnCeHandler(App application) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.application = application;
    }

    /**
     * Lazy singleton without locking: only the first call's application is kept, and later
     * arguments are ignored.
     */
    public static UnCeHandler getInstance(App application) {
        if (INSTANCE == null) {
            INSTANCE = new UnCeHandler(application);
        }
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException always returns false, so the captured default handler always receives
        // the crash after logging when it is non-null.
        boolean isHandle = handleException(ex);
        if (!isHandle) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    }


    // 获得错误信息
    private String getInfo(Throwable ex) {
        // Renders the full stack trace, including causes, into a string through an in-memory
        // writer.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * 处理捕获到的异常，写入本地日志文件（保留旧日志的前50KB）
     */
    private boolean handleException(Throwable ex) {
        Utils.LogE(getInfo(ex));
        File file = new File(Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/exinfo");
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream outputStream;
        try {
            File file2 = new File(Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/exinfo/ exinfo.txt");
            byte[] bytes = null;
            // Keeps a bounded head of the existing log. The loop exits only after the running
            // total exceeds 51200 bytes, so a 100 KB file read in full 1024-byte chunks keeps 51
            // chunks, or 52224 bytes.
            if (file2.exists()) {
                FileInputStream inputStream = new FileInputStream(file2);
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                byte[] reader = new byte[1024];
                int length = 0;
                int size = 0;
                do {
                    size = inputStream.read(reader);
                    if (size == -1) {
                        break;
                    } else {
                        arrayOutputStream.write(reader, 0, size);
                    }
                    length += size;
                } while (length <= 1024 * 50);
                arrayOutputStream.flush();
                bytes = arrayOutputStream.toByteArray();
                arrayOutputStream.close();
                inputStream.close();
            }
            // Opening without append truncates the file. The new entry is written first and the
            // kept bytes after it, so the newest crash is on top and older text is cut from the
            // end.
            outputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/com.dordevo.wechatc/exinfo/ exinfo.txt", false);
            outputStream.write(
                    (new SimpleDateFormat("MM-dd HH:mm").format(System.currentTimeMillis()) + "\n****************************************\n" + getInfo(ex) + "\n\n\n\n").getBytes());
            if (bytes != null) outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前进程的名字
     */
    private static String getProcessName(int pid) {
        // cmdline holds the process arguments separated by NUL characters. readLine reads up to a
        // line break, and trim strips the trailing NULs because they are control characters. An
        // empty file yields null, and any error also returns null.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
