/*
 * Shows the voice-recording popup and listens to the VoiceRecorder it starts. show keeps the
 * caller's Handler, inflates the popup and starts a fresh VoiceRecorder. That recorder's worker
 * threads call onTimeChanged and onAmplitude, which move to the UI thread to update the countdown
 * and the level icon. stopRecord ends a recording, and the result comes back as onRecordFinished,
 * which posts what=10020, or as onRecordCancel; resetToPress discards the recording.
 * showCancelHint and hideCancelHint switch the hint text, guarded by the cancelling flag, which
 * dismissPopup clears.
 */
package cc.vv.lkdouble.lib.chat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.cmd.VoiceRecordListener;

import java.io.File;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;

/**
 * 语音录制弹出框
 */

public class RecordDialog implements VoiceRecordListener {
    private static RecordDialog instance = null;
    private ImageView iconView;
    private ImageView voiceView;
    private TextView hintView;
    private TextView counterView;
    private PopupWindow popupWindow;
    private VoiceRecorder recorder;
    private Handler handler;
    private TextView timeView;
    /**
     * Bucket bounds for the amplitude level: icon i is chosen when levelThresholds[i] < db <=
     * levelThresholds[i + 1]. For example, db 6 falls in 5 < 6 <= 8, giving i = 4 and rcd_amp5. A
     * db of 0 matches no bucket and leaves the icon unchanged.
     */
    private final static int[] levelThresholds = {0, 1, 3, 5, 8, 12, 13};
    private final static int[] levelIcons = {R.mipmap.rcd_amp1, R.mipmap.rcd_amp2, R.mipmap.rcd_amp3, R.mipmap.rcd_amp4,
            R.mipmap.rcd_amp5, R.mipmap.rcd_amp6, R.mipmap.rcd_amp7};

    public static RecordDialog getInstance() {
        if (instance == null) {
            synchronized (RecordDialog.class) {
                if (instance == null) {
                    instance = new RecordDialog();
                }
            }
        }
        return instance;
    }

    /**
     * Also clears cancelling, so the next popup starts with the normal hint.
     */
    private void dismissPopup() {
        cancelling = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Acts only while the popup is still shown. It swaps in the too-short icon and text, then
     * closes the popup 500 ms later via the main handler.
     */
    private void showTooShort() {
        if (popupWindow != null && popupWindow.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.rcd_voice_to_short);
            hintView.setText("录音时间太短");
            RedPacketApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissPopup();
                }
            }, 500);
        }
    }

    @Override
    public void onRecordError() {
        LKToastUtil.showToastLong(RedPacketApplication.getContext(),"请检查录音权限是否开启!");
        dismissPopup();
    }

    @Override
    public void onAmplitude(final int db) {
        LKCommonUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // With db at most 13, the first test fails at i = 6, so the i + 1 lookup there is
                // skipped by short-circuit evaluation.
                for (int i = 0; i < levelThresholds.length; i++) {
                    if (db > levelThresholds[i] && db <= levelThresholds[i + 1]) {
                        voiceView.setBackgroundResource(levelIcons[i]);
                    }
                    if (db == -1) {
                        if (popupWindow != null) popupWindow.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onRecordFinished(int length, String voicePath, String fileName, File voiceFile) {
        if (length <= 2) {
            recorder.deleteFile(voiceFile);
            showTooShort();
        } else {
            dismissPopup();
            Message message = new Message();
            message.what = 10020;
            message.arg2 = length;
            message.obj = voicePath;
            handler.sendMessage(message);
            LKLogUtils.e("接收录音. 时间:" + length + "路径:" + voicePath);
        }
    }

    /**
     * True while the cancel hint is shown; it stops repeated showCancelHint or hideCancelHint
     * calls from redoing the swap.
     */
    private boolean cancelling = false;

    public void showCancelHint(TextView textView) {
        if (!cancelling) {
            cancelling = true;
            voiceView.setVisibility(voiceView.GONE);
            iconView.setImageResource(R.mipmap.rcd_cancel);
            hintView.setText("松开手指,取消发送");
            textView.setText("松开手指,取消发送");
        }
    }

    /**
     * Closes any previous popup before building a new one, and stores the handler for
     * onRecordFinished. The visibility block runs only if showAtLocation actually put the popup on
     * screen. Each call replaces recorder with a new VoiceRecorder, so the other methods act on
     * the latest one.
     */
    public void show(TextView v, Activity ctx, Handler handler) {
        this.handler = handler;
        dismissPopup();
        View view = LayoutInflater.from(ctx).inflate(R.layout.window_manager, null);
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.shape_shade));
        counterView = (TextView) view.findViewById(R.id.tv_counter);
        iconView = (ImageView) view.findViewById(R.id.dialog_icon);
        voiceView = (ImageView) view.findViewById(R.id.dialog_voice);
        hintView = (TextView) view.findViewById(R.id.recorder_dialogtext);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        if (popupWindow != null && popupWindow.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(voiceView.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.recorder);
            counterView.setText("录音倒计时：60");
            hintView.setText("手指上滑,取消发送");
            v.setText("松开 结束");
        }
        recorder = new VoiceRecorder(this);
        recorder.startRecording();

    }

    @Override
    public void onRecordCancel() {
        dismissPopup();
    }

    @Override
    public void onTimeChanged(final int counter) {
        LKCommonUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                //最长录音时长
                final int maxTimer = 60;
                if (maxTimer - counter > 0) {
                    if (maxTimer - counter <= 10) {
                        counterView.setTextColor(Color.parseColor("#F06E6E"));
                    }
                    counterView.setText("录音倒计时：" + (maxTimer - counter));
                } else {
                    stopRecord();
                }
            }
        });

    }

    /**
     * cancelRecording stops the recorder and deletes the file without calling the listener, so no
     * 10020 message reaches the handler.
     */
    public void resetToPress(TextView v) {
        dismissPopup();
        recorder.cancelRecording();
        v.setText("按住 说话");
    }

    public void hideCancelHint(TextView v) {
        if (cancelling) {
            cancelling = false;
            voiceView.setVisibility(voiceView.VISIBLE);
            iconView.setImageResource(R.mipmap.recorder);
            hintView.setText("手指上滑,取消发送");
            v.setText("松开 结束");
        }
    }

    /**
     * Does nothing unless a recording is running. stopRecording clears that state, so a second
     * call after the 60-second stop never reaches the recorder again.
     */
    public void stopRecord() {
        if (recorder != null && recorder.isRecording()) {
            recorder.stopRecording();
        }
    }
}
