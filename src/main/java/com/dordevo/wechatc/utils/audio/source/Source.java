/*
 * Defines an audio input that owns one AudioRecord built from an AudioConfig. The default
 * implementation asks AudioRecord for the minimum buffer size for the configured rate, channel
 * layout and format, and creates the recorder with that size. It builds a new recorder on demand
 * whenever the held one has been set to null.
 */
package com.dordevo.wechatc.utils.audio.source;

import android.media.AudioRecord;

import com.dordevo.wechatc.utils.audio.config.AudioConfig;

public interface Source {
    int bufferSizeInBytes();

    AudioConfig audioConfig();

    void audioRecord(AudioRecord audioRecord);

    AudioRecord audioRecord();

    static class Defualt implements Source {
        private AudioConfig audioConfig;
        private AudioRecord audioRecord;
        private int bufferSizeInBytes;

        /**
         * Parameters will be configured automatically and it will be ready to use
         * right out of this Constructor.
         */
        public Defualt(AudioConfig audioConfig) {
            this.audioConfig = audioConfig;
            // Computed once, so every recorder this source builds, later replacements included,
            // uses this same size.
            this.bufferSizeInBytes = AudioRecord.getMinBufferSize(audioConfig.sampleRateInHz()
                    , audioConfig.channelConfig()
                    , audioConfig.audioFormat());

            this.audioRecord = new AudioRecord(audioConfig.audioSource()
                    , audioConfig.sampleRateInHz()
                    , audioConfig.channelConfig()
                    , audioConfig.audioFormat()
                    , bufferSizeInBytes);
        }

        @Override
        public AudioRecord audioRecord() {
            // A null recorder means an earlier one was released and cleared, so a new one is made
            // from the stored config.
            if (audioRecord == null) {
                audioRecord = new AudioRecord(audioConfig.audioSource()
                        , audioConfig.sampleRateInHz()
                        , audioConfig.channelConfig()
                        , audioConfig.audioFormat()
                        , bufferSizeInBytes);
            }
            return audioRecord;
        }

        @Override
        public void audioRecord(AudioRecord audioRecord) {
            this.audioRecord = audioRecord;
        }

        public int bufferSizeInBytes() {
            return bufferSizeInBytes;
        }

        @Override
        public AudioConfig audioConfig() {
            return audioConfig;
        }
    }
}
