/*
 * A press-and-hold voice recording button. A long press checks the microphone permission, points
 * the WAV recorder at a freshly named file and starts it; the source's status callback sets
 * isRecording and submits the timer task. The timer adds 200 ms per tick to recordTime, posts
 * remaining-time updates in the last 10 s and posts a finish message at 60 s to a handler on the
 * view's thread. Moving outside the extended bounds switches to the cancel state. On finger up the
 * recorder stops and the key, path and duration go to the listener unless the gesture was
 * cancelled or lasted under 1 s.
 */
package com.dordevo.wechatc.widget.audiorecord;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.EncryptionUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.audio.AudioRecordManager;
import com.dordevo.wechatc.utils.audio.config.AudioConfig;
import com.dordevo.wechatc.utils.audio.model.AudioChunk;
import com.dordevo.wechatc.utils.audio.recorder.Recorder;
import com.dordevo.wechatc.utils.audio.recorder.wav.WAVRecorder;
import com.dordevo.wechatc.utils.audio.source.PullTransport;
import com.dordevo.wechatc.utils.audio.source.PullableSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * description：语音录制Button
 */
public class AudioRecordButton extends AppCompatButton {

    private static final String TAG = "AudioRecordButton";
    /**
     * Written by the recorder source's status callback and read by the timer thread and the touch
     * handler, hence volatile.
     */
    private volatile boolean isRecording;
    private OnAudioRecordListener listener;
    private boolean hasAudioRecordPermission;
    private Recorder mWAVRecorder;
    private Context mContext;
    private AudioRecordDialog hintDialog;
    /**
     * Set only after an automatic finish at the maximum duration, so that the finger's later
     * ACTION_UP just restores the normal state instead of showing the too-short hint.
     */
    private boolean isSimpleCilck;
    // 文件路径
    private String filePath;
    /**
     * Hash that names the current recording file; reported to the listener together with filePath.
     */
    private String key;


    //最大录音时间
    private static final long MAX_RECORD_DURATION = 1000 * 60;// 最长1分钟 （单位毫秒）

    /**
     * With a single thread, timer tasks run one at a time; a task submitted on a new start waits
     * until the previous one leaves its loop.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();


    /**
     * Message codes the timer thread posts to the handler so that view updates happen on the
     * handler's thread.
     */
    private static final int MSG_RECORD_FINISHE = 3;
    private static final int MSG_UPDATE_RECORDING_DURATION = 4;

    public static final int RECORD_STATE_NORMAL = 0;// 初始或者录音结束
    public static final int RECORD_STATE_RECORDING = 1;// 正在录音
    public static final int RECORD_STATE_CANCLE = 2;// 取消录音

    @IntDef({RECORD_STATE_NORMAL, RECORD_STATE_RECORDING, RECORD_STATE_CANCLE})
    @interface RecordState {
    }

    /**
     * Changed only through changeState, which ignores a state equal to the current one.
     */
    private int currentState = RECORD_STATE_NORMAL;
    /**
     * Advanced only by the timer thread and cleared by reset(), so it counts completed 200 ms
     * ticks rather than measured time.
     */
    private volatile long recordTime = 0;
    /**
     * Set once the last 10 s begin, so a move back inside the view shows the remaining time
     * instead of the normal hint.
     */
    private volatile boolean isUpdateRecordingView;

    private Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            while (isRecording) {
                try {
                    // Exact equality works because recordTime starts at 0 and rises in steps of
                    // 200, and 60000 is a multiple of 200, so the 300th tick hits it; returning
                    // ends this task while the handler stops the recorder.
                    if (recordTime - MAX_RECORD_DURATION == 0) { // 录音时长达到最大值
                        handler.sendEmptyMessage(MSG_RECORD_FINISHE);
                        return;
                    }

                    //如果录音时长剩下10s  开始显示录音即将结束
                    if (MAX_RECORD_DURATION - recordTime <= 10000) {
                        if (!isUpdateRecordingView) {
                            isUpdateRecordingView = true;
                        }
                        handler.sendEmptyMessage(MSG_UPDATE_RECORDING_DURATION);
                    }
                    // An interrupt is caught and the loop goes on, so only isRecording becoming
                    // false or reaching the maximum ends it.
                    Thread.sleep(200);// 200检测一次
                    // 累加当前录音时长 (200ms 累加一次)
                    recordTime += 200;
                    LogUtils.e(TAG, "recordTime=" + recordTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Bound to the thread that constructs the view, so handleMessage can touch the button and the
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_FINISHE:
                    // 录音停止
                    // In the cancel state the recording is stopped but not passed to the
                    // listener, as on finger up.
                    boolean recorded = currentState == RECORD_STATE_RECORDING;
                    try {
                        stopRecording();
                    } catch (IOException e) {
                        e.printStackTrace();
                        recorded = false;
                    }
                    // The listener below still reads recordTime, which is why reset() comes after
                    // it.
                    changeState(RECORD_STATE_NORMAL);
                    if (recorded && listener != null) {
                        listener.audioRecordFinished(key, filePath, recordTime);
                    }
                    reset();
                    // The finger is still down; its ACTION_UP only resets the state.
                    isSimpleCilck = true;
                    break;
                case MSG_UPDATE_RECORDING_DURATION:
                    // Leaves the cancel hint in place while the finger is outside the view.
                    if (currentState != RECORD_STATE_CANCLE) {
                        hintDialog.updateRecordingView(MAX_RECORD_DURATION - recordTime);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // One dialog per button, reused for every recording.
        hintDialog = new AudioRecordDialog(mContext);

        // Builds a recorder with an initial target file; each long press replaces the file before
        // starting.
        initRecorder();

        // 长按事件
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 需要录音权限(麦克风)
                hasAudioRecordPermission = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

                if (!hasAudioRecordPermission) {
                    if (listener != null) {
                        listener.needAudioRecordPermission();
                    }
                } else {
                    hintDialog.showNomalRecordingView();
                    changeState(RECORD_STATE_RECORDING);
                    // Prevents a second start while the recorder is still running.
                    if (!isRecording) {
                        // initialized, starting recording
                        ((WAVRecorder) mWAVRecorder).file = createFilePath();
                        mWAVRecorder.startRecording();
                    }
                }
                return true;
            }
        });

    }

    public void setOnAudioRecordListener(OnAudioRecordListener listener) {
        this.listener = listener;
    }

    public interface OnAudioRecordListener {
        void audioRecordFinished(String key, String file, long duration);

        void needAudioRecordPermission();
    }

    /**
     * Rebuilds the whole source, transport and recorder chain.
     */
    public void setHasAudioRecordPermission(boolean hasAudioRecordPermission) {
        this.hasAudioRecordPermission = hasAudioRecordPermission;
        initRecorder();
    }

    private void initRecorder() {
        // build audio configuration for source
        AudioConfig.Default audioConfig = new AudioConfig.Default(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // create source
        PullableSource.Defualt pullableSource = new PullableSource.Defualt(audioConfig, new PullableSource.OnRecordStatusChangeListener() {
            @Override
            public void recordStateusChanged(boolean recorderStatus) {
                // A start status submits a timer task; a stop status ends the timer loop at its
                // next check.
                isRecording = recorderStatus;
                if (isRecording) {
                    executorService.execute(timerTask);
                }
            }
        });

        // create pull transport and add listener
        PullTransport pullTransport = new PullTransport.Defualt(pullableSource, new PullTransport.OnAudioChunkPulledListener() {
            @Override
            public void onAudioChunkPulled(AudioChunk audioChunk) {
                LogUtils.e("ChatActivity", "最大振幅:" + audioChunk.maxAmplitude());
                LogUtils.e("ChatActivity", "音量:" + audioChunk.volume());
                // The volume is divided by 10 and truncated, so a volume of 37 gives level 3; the
                // dialog clamps the result to 1..5.
                hintDialog.updateRecordingLevel((int) (audioChunk.volume() / 10.0));
            }
        });

        // wrap transport
        mWAVRecorder = AudioRecordManager.wav(pullTransport, createFilePath());
    }

    /**
     * Besides returning the file, sets key and filePath, which the listener later receives. The
     * key hashes two current-time readings joined by a dash, the directory is created if missing,
     * and the file name is the bare key.
     */
    private File createFilePath() {
        key = EncryptionUtils.md5(System.currentTimeMillis() + "-" + System.currentTimeMillis());
        String path = ObjectsUtils.composeLocalVoicePath(key, true);
        if (!new File(path).exists()) {
            Utils.createDir(path);
        }
        filePath = path + "/" + key;
        return new File(filePath);
    }

    /**
     * ACTION_DOWN does nothing here; returning the superclass result keeps its long-click
     * detection, which starts the recording.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Cancel detection runs only while recording, so moves before the long press fires
                // are ignored.
                if (isRecording) {
                    // 根据x.y的坐标，判断是否想要取消
                    if (!isTouchPointInView(x, y)) {
                        hintDialog.showCancelView();
                        changeState(RECORD_STATE_CANCLE);
                    } else {
                        if (isUpdateRecordingView) {
                            hintDialog.updateRecordingView(MAX_RECORD_DURATION - recordTime);
                        } else {
                            hintDialog.showNomalRecordingView();
                        }
                        changeState(RECORD_STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Not recording at finger up means either the maximum duration already ended the
                // recording (isSimpleCilck) or the press ended before recording started, which
                // shows the too-short hint for 1000 ms.
                if (!isRecording) {
                    if (isSimpleCilck) {
                        isSimpleCilck = false;
                        changeState(RECORD_STATE_NORMAL);
                    } else {
                        hintDialog.showShortTimeView();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                changeState(RECORD_STATE_NORMAL);// 延时恢复状态
                            }
                        }, 1000);
                    }
                } else {
                    if (isRecording) {
                        try {
                            stopRecording();
                            // Example: releasing inside the view after 800 ms shows the too-short
                            // hint and reports nothing; releasing in the cancel state reports
                            // nothing regardless of length.
                            if (recordTime < 1000 && currentState == RECORD_STATE_RECORDING) {//如果手指抬起的时候  是录音状态(即没有移出View)  且录音时长小于1s  认为录音时间太短
                                hintDialog.showShortTimeView();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeState(RECORD_STATE_NORMAL);// 延时恢复状态
                                    }
                                }, 1000);
                            } else {
                                if (currentState == RECORD_STATE_RECORDING) {
                                    if (listener != null) {
                                        listener.audioRecordFinished(key, filePath, recordTime);
                                    }
                                }
                                changeState(RECORD_STATE_NORMAL);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            changeState(RECORD_STATE_NORMAL);
                        }
                    }
                }
                // Runs on every up or cancel, including presses that never recorded.
                reset();// 恢复标志位
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Leaves currentState and isRecording untouched.
     */
    private void reset() {
        recordTime = 0;
        isUpdateRecordingView = false;
    }

    /**
     * An IOException from the recorder propagates; each caller then restores the normal state.
     */
    private void stopRecording() throws IOException {
        mWAVRecorder.stopRecording();
        if (executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * The early return keeps repeated ACTION_MOVE events from reloading drawables and re-showing
     * the dialog.
     */
    private void changeState(@RecordState int state) {
        if (currentState == state) {
            return;
        }
        currentState = state;
        switch (currentState) {
            case RECORD_STATE_NORMAL:
                setText("按住 说话");
                setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_chat_edit_white));
                hintDialog.dismiss();
                break;
            case RECORD_STATE_RECORDING:
                setText("松开 结束");
                setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_chat_edit_gray));
                hintDialog.show();
                break;
            case RECORD_STATE_CANCLE:
                setText("松开 取消");
                setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_chat_edit_gray));
                break;

        }
    }

    /**
     * Pixels added on every side of the view before a move counts as leaving it; compared with raw
     * screen coordinates.
     */
    private int CANCEL_DISTANCE = 70;

    /**
     * 判断手指是否在View上(含扩展的取消距离)
     */
    private boolean isTouchPointInView(float rawX, float rawY) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // Each edge is extended outward by CANCEL_DISTANCE. For example, location (100, 500) and
        // size 200x80 give left 30, top 430, right 370, bottom 650.
        int left = location[0] - CANCEL_DISTANCE;
        int top = location[1] - CANCEL_DISTANCE;
        int right = location[0] + this.getWidth() + CANCEL_DISTANCE;
        int bottom = location[1] + this.getHeight() + CANCEL_DISTANCE;
        LogUtils.e(TAG, "left=" + left, "top=" + top, "right=" + right, "bottom=" + bottom, "rawX=" + rawX, "rawY=" + rawY);
        // Points exactly on an extended edge count as inside.
        if (rawX < left || rawX > right || rawY < top || rawY > bottom) {
            return false;
        }
        return true;
    }
}
