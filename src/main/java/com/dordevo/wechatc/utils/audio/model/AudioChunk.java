package com.dordevo.wechatc.utils.audio.model;

/**
 * One block of 16-bit little-endian PCM read from the recorder.
 */
public class AudioChunk {
    private final byte[] bytes;

    /**
     * Copies the first readCount bytes of buffer.
     */
    public AudioChunk(byte[] buffer, int readCount) {
        bytes = new byte[Math.max(0, Math.min(readCount, buffer.length))];
        System.arraycopy(buffer, 0, bytes, 0, bytes.length);
    }

    public byte[] toBytes() {
        return bytes;
    }

    private int sample(int index) {
        return (short) ((bytes[2 * index] & 0xff) | (bytes[2 * index + 1] << 8));
    }

    /**
     * Largest absolute sample value, 0..32768.
     */
    public int maxAmplitude() {
        int max = 0;
        for (int i = 0; i < bytes.length / 2; i++) {
            max = Math.max(max, Math.abs(sample(i)));
        }
        return max;
    }

    /**
     * Loudness in dB: 10 * log10 of the mean square sample (0 for silence); speech gives about
     * 40 to 70.
     */
    public double volume() {
        int count = bytes.length / 2;
        if (count == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            int s = sample(i);
            sum += (double) s * s;
        }
        double mean = sum / count;
        return mean > 1 ? 10 * Math.log10(mean) : 0;
    }
}
