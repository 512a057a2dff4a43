package com.dordevo.wechatc.utils.audio.recorder;

import java.io.IOException;

/**
 * Records audio into a file.
 */
public interface Recorder {
    /** Starts recording on a thread of its own and returns at once. */
    void startRecording();

    /** Stops recording and completes the file. */
    void stopRecording() throws IOException;
}
