/*
 * A hint dialog that shows one of three panels (recording, cancel or too-short) by toggling
 * visibility, and sets the level image on the recording panel. The layout is inflated once in
 * init, and each show or update method sets the visibility of all three panels, so only the
 * intended one is visible.
 */
package com.dordevo.wechatc.widget.audiorecord;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordevo.wechatc.R;

/**
 * description：语音录制Dialog
 */
public class AudioRecordDialog extends Dialog {
    //录音过程提示Layout
    private View mHintLayout;
    //录音时间过短提示Layout
    private View mShortTimeHintLayout;
    private Context mContext;
    //取消录音提示
    private View mCancelHintLayout;
    //录音过程中的提示语
    private TextView mTvHintText;
    private View contentView;

    public AudioRecordDialog(Context context) {
        this(context, 0);
    }

    public AudioRecordDialog(Context context, int themeResId) {
        super(context, R.style.CustomDialog);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_audio_record_dialog, null);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (null != parent) {
                parent.removeView(contentView);
            }
        }
        setContentView(contentView);
        mHintLayout = contentView.findViewById(R.id.layout_hint);
        mTvHintText = (TextView) contentView.findViewById(R.id.tv_hint);
        mCancelHintLayout = contentView.findViewById(R.id.layout_cancel_hint);
        mShortTimeHintLayout = contentView.findViewById(R.id.layout_short_time_hint);

        // Touches outside do not close it; the button's changeState dismisses it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示正常录音提示View
     */
    public void showNomalRecordingView() {
        mTvHintText.setText("手指上滑,取消发送");
        mHintLayout.setVisibility(View.VISIBLE);
        // Resets the level image to the lowest level each time the normal hint is shown.
        mHintLayout.setBackgroundResource(R.drawable.audio_record_voice_1);
        mCancelHintLayout.setVisibility(View.GONE);
        mShortTimeHintLayout.setVisibility(View.GONE);
    }

    /**
     * 更新正常录音View(显示剩余时长)
     */
    public void updateRecordingView(long remainTime) {
        // Integer division truncates, so 9800 ms shows "9s".
        mTvHintText.setText("还可以说" + remainTime / 1000 + "s");
        mHintLayout.setVisibility(View.VISIBLE);
        mCancelHintLayout.setVisibility(View.GONE);
        mShortTimeHintLayout.setVisibility(View.GONE);
    }


    /**
     * 显示取消录音View
     */
    public void showCancelView() {
        mHintLayout.setVisibility(View.GONE);
        mCancelHintLayout.setVisibility(View.VISIBLE);
        mShortTimeHintLayout.setVisibility(View.GONE);
    }

    /**
     * 显示录音时长过短，录音失败View
     */
    public void showShortTimeView() {
        mHintLayout.setVisibility(View.GONE);
        mCancelHintLayout.setVisibility(View.GONE);
        mShortTimeHintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 更新麦克风音量等级(1~5)
     */
    public void updateRecordingLevel(int recordingLevel) {
        // Clamped so that, for example, 0 becomes 1 and 8 becomes 5. The drawable is then found by
        // name, so audio_record_voice_1 to audio_record_voice_5 must exist.
        if (recordingLevel > 5) {
            recordingLevel = 5;
        }
        if (recordingLevel < 1) {
            recordingLevel = 1;
        }
        int resId = mContext.getResources().getIdentifier("audio_record_voice_" + recordingLevel, "drawable", mContext.getPackageName());
        mHintLayout.setBackgroundResource(resId);
    }
}
