/*
 * Connects a PullableSource to an output stream: start() prepares and starts the source's
 * AudioRecord and hands it, with the source's pull size, to a subclass loop that writes the audio.
 * stop() clears the source's pull flag and releases the recorder. Pulled chunks reach the listener
 * through the uiThread executor.
 */
package com.dordevo.wechatc.utils.audio.source;

import android.media.AudioRecord;

import com.dordevo.wechatc.utils.audio.model.AudioChunk;
import com.dordevo.wechatc.utils.audio.thread.UIThread;

import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractPullTransport implements PullTransport {
    final PullableSource pullableSource;
    final OnAudioChunkPulledListener onAudioChunkPulledListener;
    final UIThread uiThread = new UIThread();

    public AbstractPullTransport(PullableSource pullableSource
            , OnAudioChunkPulledListener onAudioChunkPulledListener) {
        this.pullableSource = pullableSource;
        this.onAudioChunkPulledListener = onAudioChunkPulledListener;
    }

    @Override
    public void start(OutputStream outputStream) throws IOException {
        startPoolingAndWriting(pullableSource.preparedToBePulled(), pullableSource.pullSizeInBytes(), outputStream);
    }

    public abstract void startPoolingAndWriting(AudioRecord audioRecord, int pullSizeInBytes, OutputStream outputStream) throws IOException;
    @Override
    public void stop() {
        // The flag is cleared before stop and release. Setting the record to null afterwards lets
        // the source's audioRecord() build a fresh recorder for the next start().
        pullableSource.isEnableToBePulled(false);
        // close all resources
        pullableSource.audioRecord().stop();
        pullableSource.audioRecord().release();
        pullableSource.audioRecord(null);
    }

    void postPullEvent(final AudioChunk audioChunk) {
        uiThread.execute(new Runnable() {
            @Override
            public void run() {
                onAudioChunkPulledListener.onAudioChunkPulled(audioChunk);
            }
        });
    }

    @Override
    public PullableSource pullableSource() {
        return pullableSource;
    }
}
