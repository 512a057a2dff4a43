package com.dordevo.wechatc.utils.audio.source;

import android.media.AudioRecord;

import com.dordevo.wechatc.utils.audio.model.AudioChunk;
import com.dordevo.wechatc.utils.audio.thread.WriteAction;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pulls audio out of a PullableSource into a stream until stopped.
 */
public interface PullTransport {
    /**
     * Blocks, writing the pulled audio to outputStream, until stop() is called.
     */
    void start(OutputStream outputStream) throws IOException;

    void stop();

    PullableSource pullableSource();

    interface OnAudioChunkPulledListener {
        /** Called on the main thread for each block read. */
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    /**
     * Reads pullSizeInBytes at a time and writes every block as it is.
     */
    final class Defualt extends AbstractPullTransport {
        private final WriteAction writeAction = new WriteAction.Default();

        public Defualt(PullableSource pullableSource, OnAudioChunkPulledListener onAudioChunkPulledListener) {
            super(pullableSource, onAudioChunkPulledListener);
        }

        @Override
        public void startPoolingAndWriting(AudioRecord audioRecord, int pullSizeInBytes, OutputStream outputStream) throws IOException {
            byte[] buffer = new byte[pullSizeInBytes > 0 ? pullSizeInBytes : 2048];
            while (pullableSource.isEnableToBePulled()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    // The recorder is released (after stop) or failed: nothing more to read.
                    break;
                }
                if (read > 0) {
                    AudioChunk audioChunk = new AudioChunk(buffer, read);
                    if (onAudioChunkPulledListener != null) {
                        postPullEvent(audioChunk);
                    }
                    writeAction.execute(audioChunk, outputStream);
                }
            }
        }
    }
}
