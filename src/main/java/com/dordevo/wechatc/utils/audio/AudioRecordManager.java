package com.dordevo.wechatc.utils.audio;

import com.dordevo.wechatc.utils.audio.recorder.Recorder;
import com.dordevo.wechatc.utils.audio.recorder.wav.WAVRecorder;
import com.dordevo.wechatc.utils.audio.source.PullTransport;

import java.io.File;

/**
 * Builds recorders.
 */
public final class AudioRecordManager {
    private AudioRecordManager() {
    }

    /**
     * A recorder writing what pullTransport pulls into file as WAV.
     */
    public static Recorder wav(PullTransport pullTransport, File file) {
        return new WAVRecorder(pullTransport, file);
    }
}
