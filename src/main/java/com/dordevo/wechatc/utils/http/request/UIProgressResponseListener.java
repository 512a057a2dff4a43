/*
 * Relays response progress reports to the main thread. onResponseProgress packs its byte counts
 * and done flag into a fresh ProgressModel. It sends that model to a handler on the main looper,
 * which unpacks it and calls onUIResponsePgoress. Callers may therefore report from the thread
 * reading the body, while subclasses act only on the main thread.
 */
package com.dordevo.wechatc.utils.http.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dordevo.wechatc.utils.http.model.ProgressModel;

import java.lang.ref.WeakReference;

public abstract class UIProgressResponseListener implements ProgressResponseListener {


    private static final int MSG_DOWN_PROGERSS = 0x0;
    private UIHandler uiHandler;



    class UIHandler extends Handler{

        private WeakReference<UIProgressResponseListener> weakReference = null;

        public UIHandler(Looper looper,UIProgressResponseListener uiProgressResponseListener){
            super(looper);
            weakReference = new WeakReference<>(uiProgressResponseListener);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only code 0 is treated as progress; anything else is passed on to the base Handler.
            if (msg.what == MSG_DOWN_PROGERSS){
                ProgressModel progressModel = (ProgressModel) msg.obj;
                weakReference.get().onUIResponsePgoress(
                        progressModel.currentBytes,
                        progressModel.cotentLength,
                        progressModel.done
                );
            }else{
                super.handleMessage(msg);
            }
        }
    }

    public UIProgressResponseListener (){
        // Because the handler is tied to the main looper, onUIResponsePgoress is delivered there
        // no matter which thread constructs this listener.
        uiHandler = new UIHandler(Looper.getMainLooper(),this);
    }

    @Override
    public void onResponseProgress(long currentBytes, long cotentLength, boolean done) {
        ProgressModel progressModel = new ProgressModel();
        progressModel.currentBytes = currentBytes;
        progressModel.cotentLength = cotentLength;
        progressModel.done = done;
        Message msgDown = Message.obtain();
        msgDown.what = MSG_DOWN_PROGERSS;
        msgDown.obj = progressModel;
        uiHandler.sendMessage(msgDown);
    }

    public abstract void onUIResponsePgoress(long currentBytes, long cotentLength, boolean done);

}
