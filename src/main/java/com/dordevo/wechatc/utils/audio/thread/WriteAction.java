/*
 * Writes one audio chunk to an output stream. The default implementation writes the chunk's full
 * byte form in a single write call and lets any IOException propagate.
 */
package com.dordevo.wechatc.utils.audio.thread;

import com.dordevo.wechatc.utils.audio.model.AudioChunk;

import java.io.IOException;
import java.io.OutputStream;

public interface WriteAction {
    void execute(AudioChunk audioChunk, OutputStream outputStream) throws IOException;

    final class Default implements WriteAction {
        @Override
        public void execute(AudioChunk audioChunk, OutputStream outputStream) throws IOException {
            outputStream.write(audioChunk.toBytes());
        }
    }
}
