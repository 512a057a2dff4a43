package com.dordevo.wechatc.utils.log;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.dordevo.wechatc.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * "Send logs" from the About screen: each start mails the app's log files (LogService) as
 * attachments through the SMTP server named by the settings below, then broadcasts
 * ACTION_SEND_MAIL_RESULT with EXTRA_RESULT true or false and stops. Mail goes through JavaMail
 * (com.sun.mail android-mail).
 */
public class MailService extends Service {

    private static final String TAG = "MailService";

    public static final String ACTION_SEND_MAIL_RESULT = "braodcoast_intent_action_send_mail_result";
    public static final String EXTRA_RESULT = "result";

    /**
     * Mail settings. The SMTP host is on this machine; user and password stay null for a server
     * that takes mail without login.
     */
    public static String SMTP_HOST = "127.0.0.1";
    public static int SMTP_PORT = 25;
    public static String SMTP_USER = null;
    public static String SMTP_PASSWORD = null;
    public static String MAIL_FROM = "wechatc-logs@localhost";
    public static String MAIL_TO = "wechatc-support@localhost";
    /**
     * Connect and read timeout in milliseconds.
     */
    public static int SMTP_TIMEOUT = 15000;

    /**
     * One mail at a time; starts while one is being sent wait their turn.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = sendLogs();
                Intent resultIntent = new Intent(ACTION_SEND_MAIL_RESULT);
                resultIntent.setPackage(getPackageName());
                resultIntent.putExtra(EXTRA_RESULT, result);
                sendBroadcast(resultIntent);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sender.shutdown();
    }

    /**
     * Sends one mail with every log file attached. True once the SMTP server accepted it.
     */
    boolean sendLogs() {
        LogService.flush();
        List<File> files = LogService.getLogFiles();
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", SMTP_HOST);
            props.put("mail.smtp.port", String.valueOf(SMTP_PORT));
            props.put("mail.smtp.connectiontimeout", String.valueOf(SMTP_TIMEOUT));
            props.put("mail.smtp.timeout", String.valueOf(SMTP_TIMEOUT));
            Authenticator authenticator = null;
            if (!TextUtils.isEmpty(SMTP_USER)) {
                props.put("mail.smtp.auth", "true");
                authenticator = new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(SMTP_USER, SMTP_PASSWORD);
                    }
                };
            }
            Session session = Session.getInstance(props, authenticator);

            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(MAIL_FROM));
            message.setRecipients(MimeMessage.RecipientType.TO, InternetAddress.parse(MAIL_TO));
            message.setSubject("wechatc logs " + getAccount() + " "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), "UTF-8");
            message.setSentDate(new Date());

            Multipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(describe(files), "UTF-8");
            multipart.addBodyPart(body);
            for (File file : files) {
                MimeBodyPart attachment = new MimeBodyPart();
                attachment.attachFile(file);
                attachment.setFileName(file.getName().trim());
                multipart.addBodyPart(attachment);
            }
            message.setContent(multipart);
            Transport.send(message);
            return true;
        } catch (MessagingException | IOException e) {
            Log.e(TAG, "sending logs failed: " + e);
            return false;
        }
    }

    private String getAccount() {
        return getSharedPreferences(getString(R.string.sharedPreferences), Context.MODE_PRIVATE)
                .getString("account", "");
    }

    private String describe(List<File> files) {
        StringBuilder builder = new StringBuilder();
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        builder.append("account: ").append(getAccount()).append('\n')
                .append("app: ").append(getPackageName()).append(' ').append(version).append('\n')
                .append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append('\n')
                .append("files:").append(files.isEmpty() ? " none" : "").append('\n');
        for (File file : files) {
            builder.append("  ").append(file.getPath()).append(" (").append(file.length()).append(" bytes)\n");
        }
        return builder.toString();
    }

    /**
     * Receives ACTION_SEND_MAIL_RESULT; register it for that action.
     */
    public abstract static class SendMailBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_SEND_MAIL_RESULT.equals(intent.getAction())) {
                onMailSendResult(intent.getBooleanExtra(EXTRA_RESULT, false));
            }
        }

        public abstract void onMailSendResult(boolean result);
    }
}
