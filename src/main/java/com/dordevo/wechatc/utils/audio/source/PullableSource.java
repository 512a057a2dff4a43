package com.dordevo.wechatc.utils.audio.source;

import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import com.dordevo.wechatc.utils.audio.config.AudioConfig;

/**
 * Source that is enable to be pulled. This pulling will happen
 * on new thread.
 *
 */
public interface PullableSource extends Source {
    int pullSizeInBytes();

    void isEnableToBePulled(boolean isEnableToBePulled);

    boolean isEnableToBePulled();

    /**
     * Configures audiorecord instance to be ready
     * for pulling out bytes from it and returns it.
     */
    AudioRecord preparedToBePulled();

    NoiseSuppressor noiseSuppressor();

    AcousticEchoCanceler acousticEchoCanceler();

    static interface OnRecordStatusChangeListener {
        void recordStateusChanged(boolean isRecord);
    }
    /**
     * The pull flag is volatile because start and stop set it while the pulling side reads it.
     */
    public static class Defualt extends Source.Defualt implements PullableSource {
        private int pullSizeInBytes;
        private volatile boolean isEnableToBePulled;
        private OnRecordStatusChangeListener onRecordStatusChangeListener;
        private NoiseSuppressor noiseSuppressor;
        private AcousticEchoCanceler acousticEchoCanceler;
        private boolean useEffects;
        private int effectSessionId;

        /**
         * This constructor uses the given pull size and creates no noise suppressor or echo
         * canceler, so both getters return null.
         */
        public Defualt(AudioConfig audioConfig, int pullSizeInBytes, OnRecordStatusChangeListener onRecordStatusChangeListener) {
            super(audioConfig);
            this.pullSizeInBytes = pullSizeInBytes;
            this.onRecordStatusChangeListener = onRecordStatusChangeListener;
        }

        /**
         * By default pullSize equals bufferSize for ex. if min buffer size is 32kb, audio chunks
         * will be sent to Listener with 32kb.
         */
        public Defualt(AudioConfig audioConfig, OnRecordStatusChangeListener onRecordStatusChangeListener) {
            super(audioConfig);
            // The pull size equals the platform minimum buffer size computed in Source.Defualt.
            this.pullSizeInBytes = bufferSizeInBytes();
            this.onRecordStatusChangeListener = onRecordStatusChangeListener;

            // Both effects are bound to the session id of the current recorder. A recorder rebuilt
            // later by audioRecord() has its own session, so preparedToBePulled() binds them again.
            // create() may return null, so each effect is null-checked before it is enabled.
            useEffects = true;
            bindEffects(audioRecord().getAudioSessionId());
        }

        private void bindEffects(int sessionId) {
            if (noiseSuppressor != null) {
                noiseSuppressor.release();
                noiseSuppressor = null;
            }
            if (acousticEchoCanceler != null) {
                acousticEchoCanceler.release();
                acousticEchoCanceler = null;
            }
            effectSessionId = sessionId;
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(sessionId);
            }
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(true);
            }
            if (AcousticEchoCanceler.isAvailable()) {
                acousticEchoCanceler = AcousticEchoCanceler.create(sessionId);
            }
            if (acousticEchoCanceler != null) {
                acousticEchoCanceler.setEnabled(true);
            }
        }

        public int pullSizeInBytes() {
            return pullSizeInBytes;
        }

        @Override
        public void isEnableToBePulled(boolean isEnableToBePulled) {
            // The listener is notified on every call, even when the value does not change.
            this.isEnableToBePulled = isEnableToBePulled;
            if (onRecordStatusChangeListener != null) {
                onRecordStatusChangeListener.recordStateusChanged(this.isEnableToBePulled);
            }
        }

        @Override
        public boolean isEnableToBePulled() {
            return isEnableToBePulled;
        }

        @Override
        public AudioRecord preparedToBePulled() {
            // audioRecord() rebuilds the recorder if stop() cleared it.
            AudioRecord audioRecord = audioRecord();
            if (useEffects && audioRecord.getAudioSessionId() != effectSessionId) {
                bindEffects(audioRecord.getAudioSessionId());
            }
            audioRecord.startRecording(); // start recording bytes into audiorecord object's internal buffer
            // The flag is set only after startRecording() returns. If startRecording() throws, the
            // flag stays as it was.
            isEnableToBePulled(true);
            return audioRecord;
        }

        @Override
        public NoiseSuppressor noiseSuppressor() {
            return noiseSuppressor;
        }

        @Override
        public AcousticEchoCanceler acousticEchoCanceler() {
            return acousticEchoCanceler;
        }
    }
}
