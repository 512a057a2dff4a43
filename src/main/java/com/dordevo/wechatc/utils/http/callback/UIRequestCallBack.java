/*
 * Moves request outcomes from whatever thread reports them onto the main thread. The
 * sucess(String), failure and error overrides each wrap their argument in a Message tagged with a
 * code and post it to a handler bound to the main looper. That handler then calls the matching
 * abstract onSuccess, onFailure or onError. The two-argument sucess(Call, Response) is not
 * overridden here and stays an empty hook.
 */
package com.dordevo.wechatc.utils.http.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class UIRequestCallBack extends BaseCallback {

    private static final int MSG_CODE_SUCESS = 0x00;
    private static final int MSG_CODE_FAILURE = 0x01;
    private static final int MSG_CODE_ERROR = 0x02;


    private UIHandler handler;


    public UIRequestCallBack (){
        // Bound to the main looper regardless of which thread constructs the callback, so the
        // abstract methods always run on the main thread.
        handler = new UIHandler(Looper.getMainLooper(),this);
    }


    @Override
    public void failure(String content) {
        Message message = Message.obtain();
        message.what = MSG_CODE_FAILURE;
        message.obj = content;
        handler.sendMessage(message);
    }

    @Override
    public void error(Exception obj) {
        Message message = Message.obtain();
        message.what = MSG_CODE_ERROR;
        message.obj = obj;
        handler.sendMessage(message);
    }

    @Override
    public void sucess(String content) {
        Message message = Message.obtain();
        message.what = MSG_CODE_SUCESS;
        message.obj = content;
        handler.sendMessage(message);
    }

    public abstract void onSuccess (String content);

    public abstract void onError(Exception error);

    public abstract void onFailure (String msg);



    class UIHandler extends Handler{

        /**
         * The callback is held through a WeakReference and read back with get() for each message.
         */
        private WeakReference<UIRequestCallBack> uiRequestCallBackWeakReference;


        public UIHandler(Looper looper,UIRequestCallBack uiRequestCallBack){
            super(looper);
            uiRequestCallBackWeakReference = new WeakReference<>(uiRequestCallBack);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes are 0 for success, 1 for failure and 2 for error; any other code falls through
            // and is ignored.
            switch (msg.what){
                case MSG_CODE_FAILURE:
                    uiRequestCallBackWeakReference.get().onFailure((String)msg.obj);
                    break;
                case MSG_CODE_ERROR:
                    uiRequestCallBackWeakReference.get().onError((Exception)msg.obj);
                    break;
                case MSG_CODE_SUCESS:
                    uiRequestCallBackWeakReference.get().onSuccess((String)msg.obj);
                    break;
            }
        }
    }

}
