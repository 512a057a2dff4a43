package com.dordevo.wechatc.utils.audio.recorder.wav;

import android.media.AudioFormat;

import com.dordevo.wechatc.utils.audio.config.AudioConfig;
import com.dordevo.wechatc.utils.audio.recorder.Recorder;
import com.dordevo.wechatc.utils.audio.source.PullTransport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Records PCM into a WAV file: room for the 44-byte header is left at the start, the audio
 * follows, and stopRecording fills in the header with the final sizes.
 */
public class WAVRecorder implements Recorder {
    private static final int HEADER_SIZE = 44;

    /** Target of the next startRecording. */
    public File file;
    private final PullTransport pullTransport;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future<?> recording;
    private File recordingFile;

    public WAVRecorder(PullTransport pullTransport, File file) {
        this.pullTransport = pullTransport;
        this.file = file;
    }

    @Override
    public void startRecording() {
        final File target = file;
        recordingFile = target;
        recording = executor.submit(new Runnable() {
            @Override
            public void run() {
                OutputStream outputStream = null;
                try {
                    outputStream = new BufferedOutputStream(new FileOutputStream(target));
                    outputStream.write(new byte[HEADER_SIZE]);
                    pullTransport.start(outputStream);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void stopRecording() throws IOException {
        try {
            pullTransport.stop();
        } catch (RuntimeException e) {
            throw new IOException("stopping the recorder failed", e);
        }
        if (recording == null) {
            return;
        }
        try {
            // The pulling loop ends once the source is no longer pullable; wait for the file.
            recording.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while finishing the recording", e);
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        } finally {
            recording = null;
        }
        writeWavHeader(recordingFile, pullTransport.pullableSource().audioConfig());
    }

    private static void writeWavHeader(File wav, AudioConfig config) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(wav, "rw");
        try {
            long dataSize = Math.max(0, raf.length() - HEADER_SIZE);
            int channels = config.channelConfig() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            int bitsPerSample = config.audioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
            int sampleRate = config.sampleRateInHz();
            int blockAlign = channels * bitsPerSample / 8;
            byte[] header = new byte[HEADER_SIZE];
            putAscii(header, 0, "RIFF");
            putInt(header, 4, (int) (dataSize + 36));
            putAscii(header, 8, "WAVE");
            putAscii(header, 12, "fmt ");
            putInt(header, 16, 16);
            putShort(header, 20, 1); // PCM
            putShort(header, 22, channels);
            putInt(header, 24, sampleRate);
            putInt(header, 28, sampleRate * blockAlign);
            putShort(header, 32, blockAlign);
            putShort(header, 34, bitsPerSample);
            putAscii(header, 36, "data");
            putInt(header, 40, (int) dataSize);
            raf.seek(0);
            raf.write(header);
        } finally {
            raf.close();
        }
    }

    private static void putAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int offset, int v) {
        b[offset] = (byte) v;
        b[offset + 1] = (byte) (v >> 8);
        b[offset + 2] = (byte) (v >> 16);
        b[offset + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int offset, int v) {
        b[offset] = (byte) v;
        b[offset + 1] = (byte) (v >> 8);
    }
}
