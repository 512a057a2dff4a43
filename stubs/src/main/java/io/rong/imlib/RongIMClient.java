// Stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient), whose native service cannot run here.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Sends go to an in-process list ({@link #getSentMessages()}) instead of a server. Each send is
 * answered once, later, on the main thread: onSuccess with a new message id, or onError with
 * {@link ErrorCode#PARAMETER_ERROR} when the target id is null or empty (such a message is not kept).
 * <p>
 * connect answers later on the main thread: onTokenIncorrect for an empty token, else the client is
 * connected and onSuccess gets the token as the user id (no server maps tokens to users here).
 * {@link #deliver(String)} is how a test or a try sends a text to this client as an operating phone
 * would: while connected it reaches the receive listener later on the main thread, otherwise it waits
 * for the next connect. The app reads each text as one JSON object whose fields tell its kind (see
 * com.dordevo.wechatc.service.MPushService): "notification_id" a friend request, "taskId" a task
 * result, else a chat message.
 */
public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final List<SentMessage> SENT = new ArrayList<>();
    private static final AtomicInteger NEXT_MESSAGE_ID = new AtomicInteger(1);

    private static final List<String> UNDELIVERED = new ArrayList<>();
    private static OnReceiveMessageListener receiveListener;

    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;

    private RongIMClient() {
    }

    public static void init(Context context) {
    }

    public static void connect(final String token, final ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    INSTANCE.status = ConnectionStatus.DISCONNECTED;
                    callback.onTokenIncorrect();
                    return;
                }
                INSTANCE.status = ConnectionStatus.CONNECTED;
                callback.onSuccess(token);
                synchronized (UNDELIVERED) {
                    for (String text : UNDELIVERED) handOn(text);
                    UNDELIVERED.clear();
                }
            }
        });
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** A text sent to this client by an operating phone. For tests and tries. */
    public static void deliver(String text) {
        synchronized (UNDELIVERED) {
            if (INSTANCE.status == ConnectionStatus.CONNECTED) handOn(text);
            else UNDELIVERED.add(text);
        }
    }

    private static void handOn(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (receiveListener != null && INSTANCE.status == ConnectionStatus.CONNECTED) {
                    receiveListener.onReceived(new Message(TextMessage.obtain(text)), 0);
                }
            }
        });
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public void disconnect() {
        status = ConnectionStatus.DISCONNECTED;
    }

    public void logout() {
        status = ConnectionStatus.DISCONNECTED;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, TextMessage content,
                            String pushContent, String pushData, final SendMessageCallback callback) {
        final int messageId = NEXT_MESSAGE_ID.getAndIncrement();
        final boolean accepted = !TextUtils.isEmpty(targetId);
        if (accepted) {
            synchronized (SENT) {
                SENT.add(new SentMessage(messageId, type, targetId,
                        content == null ? null : content.getContent()));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (accepted) {
                    callback.onSuccess(messageId);
                } else {
                    callback.onError(messageId, ErrorCode.PARAMETER_ERROR);
                }
            }
        });
    }

    /** Messages taken so far, oldest first (a copy). For tests. */
    public static List<SentMessage> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /** Forgets the messages taken so far. For tests. */
    public static void clearSentMessages() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    /** One message handed to sendMessage with a non-empty target. */
    public static final class SentMessage {
        public final int messageId;
        public final Conversation.ConversationType conversationType;
        public final String targetId;
        /** The TextMessage content (a JSON task text in this app). */
        public final String content;

        SentMessage(int messageId, Conversation.ConversationType conversationType, String targetId, String content) {
            this.messageId = messageId;
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.content = content;
        }

        @Override
        public String toString() {
            return "SentMessage{" + messageId + ", " + conversationType + ", " + targetId + ", " + content + "}";
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /** @param left how many received messages are still to come after this one */
        boolean onReceived(Message message, int left);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public enum ErrorCode {
        PARAMETER_ERROR(33003, "the parameter is error.");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Values as in the real client: 0 connected, 2 disconnected (callers compare with 2). */
    public enum ConnectionStatus {
        CONNECTED(0), DISCONNECTED(2);

        private final int value;

        ConnectionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
