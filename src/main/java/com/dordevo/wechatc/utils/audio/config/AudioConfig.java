package com.dordevo.wechatc.utils.audio.config;

/**
 * The AudioRecord parameters of a recording source.
 */
public interface AudioConfig {
    /** MediaRecorder.AudioSource value, e.g. 1 (MIC). */
    int audioSource();

    int sampleRateInHz();

    /** AudioFormat.CHANNEL_IN_* value, e.g. 16 (MONO). */
    int channelConfig();

    /** AudioFormat.ENCODING_PCM_* value, e.g. 2 (16 bit). */
    int audioFormat();

    class Default implements AudioConfig {
        private final int audioSource;
        private final int sampleRateInHz;
        private final int channelConfig;
        private final int audioFormat;

        public Default(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRateInHz = sampleRateInHz;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }

        @Override
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int sampleRateInHz() {
            return sampleRateInHz;
        }

        @Override
        public int channelConfig() {
            return channelConfig;
        }

        @Override
        public int audioFormat() {
            return audioFormat;
        }
    }
}
