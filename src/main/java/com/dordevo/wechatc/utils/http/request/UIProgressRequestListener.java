/*
 * Relays request progress reports to the main thread. onRequestProgress copies its three arguments
 * into a new ProgressModel and posts it in a Message. The handler on the main looper unpacks that
 * model into onUIRequestPgoress, so subclasses can update views there. Each report gets its own
 * ProgressModel, so a later report cannot overwrite one that is still queued.
 */
package com.dordevo.wechatc.utils.http.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dordevo.wechatc.utils.http.model.ProgressModel;

import java.lang.ref.WeakReference;

public abstract class UIProgressRequestListener implements ProgressRequestListener{

    private static final int MSG_UPLOAD_PROGERSS = 0x0;

    private UIHandler uiHandler  ;

    class UIHandler extends Handler{

        private WeakReference<UIProgressRequestListener> weakReference = null;

        public UIHandler (Looper looper, UIProgressRequestListener uiProgressRequestListener){
            super(looper);
            weakReference = new WeakReference<>(uiProgressRequestListener);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the progress code is handled here; any other code is passed on to the base
            // Handler.
            if (msg.what == MSG_UPLOAD_PROGERSS){
                ProgressModel progressModel = (ProgressModel) msg.obj;
                weakReference.get().onUIRequestPgoress(
                        progressModel.currentBytes,
                        progressModel.cotentLength,
                        progressModel.done
                );

            }else{
                super.handleMessage(msg);
            }
        }
    }

    public UIProgressRequestListener(){
        // The main looper is fixed here, so onUIRequestPgoress runs on the main thread even when
        // this listener is created elsewhere.
        uiHandler = new UIHandler(Looper.getMainLooper(),this);
    }

    @Override
    public void onRequestProgress(long currentBytes, long cotentLength, boolean done) {
        ProgressModel progressModel = new ProgressModel();
        progressModel.currentBytes = currentBytes;
        progressModel.cotentLength = cotentLength;
        progressModel.done = done;

        // Message.obtain reuses a pooled Message instead of allocating a new one.
        Message msgUpload = Message.obtain();
        msgUpload.what = MSG_UPLOAD_PROGERSS;
        msgUpload.obj = progressModel;
        uiHandler.sendMessage(msgUpload);
    }

    public abstract void onUIRequestPgoress(long currentBytes, long cotentLength, boolean done);


}
