/*
 * Records microphone audio to an AMR file in the Hyphenate voice directory and reports progress to
 * a VoiceRecordListener. startRecording configures and starts MediaRecorder, then starts two
 * threads that loop while the recording flag is set. One reports elapsed seconds each second; the
 * other reports a loudness level from 0 to 13 about every 100 ms. stopRecording clears the flag,
 * stops the recorder and reports either onRecordFinished, with the length in whole seconds, or
 * onRecordCancel. cancelRecording stops and deletes the file without notifying anyone.
 */
package cc.vv.lkdouble.lib.chat;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.format.Time;

import cc.vv.lkdouble.lib.cmd.VoiceRecordListener;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.util.Date;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;

/**
 * 语音消息录制工具类
 */
public class VoiceRecorder {
    /**
     * Package-visible. It is null whenever no recording is set up, which is how both stop methods
     * detect an active session.
     */
    MediaRecorder recorder;
    /**
     * Loop condition for both worker threads; clearing it ends each loop at its next check.
     */
    private boolean recording = false;
    private long startTime;
    private String voicePath = null;
    private String fileName = null;
    private File voiceFile;
    private VoiceRecordListener listener;
    private final String suffix = ".amr";

    public VoiceRecorder(VoiceRecordListener listener) {
        this.listener = listener;
    }

    /**
     * The name is the username, then the first 15 characters of Time.toString() (date and time to
     * the second), then ".amr". Two recordings started by the same user in the same second
     * therefore get the same name.
     */
    private String buildFileName(String username) {
        Time now = new Time();
        now.setToNow();
        return username + now.toString().substring(0, 15) + suffix;
    }

    /**
     * Releases any leftover recorder first. Returns the output file's absolute path, or null after
     * a failure; in that case onRecordError fires and cancelRecording cleans up.
     */
    public String startRecording() {
        voiceFile = null;
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            recorder = new MediaRecorder();
            // AMR narrowband, mono, 8000 Hz; the bit rate is set to 64 exactly as written.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncodingBitRate(64);
            fileName = buildFileName(EMClient.getInstance().getCurrentUser());
            voicePath = PathUtil.getInstance().getVoicePath() + "/" + fileName;
            voiceFile = new File(voicePath);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            // The flag goes up before start() and before the threads exist, so both loops pass
            // their first check.
            recording = true;
            recorder.start();
            // Wall-clock start time, from which stopRecording computes the length.
            startTime = new Date().getTime();
            // 获取当前录音时间
            Thread recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop sleeps before counting, so the first report of 1 arrives after
                    // about a second. This count keeps its own pace, separate from the wall-clock
                    // length.
                    int recordTime = 0;
                    while (recording) {
                        SystemClock.sleep(1000);
                        recordTime++;
                        listener.onTimeChanged(recordTime);
                    }
                }
            });
            recordThread.start();
            // 获取当前录音音量等级
            Thread getDbThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (recording) {
                            // getMaxAmplitude is at most 0x7FFF, so db runs from 0 to 13; for
                            // example, 16384 gives 16384 * 13 / 32767 = 6. The catch ends this
                            // thread quietly if the recorder call throws.
                            int db = recorder.getMaxAmplitude() * 13 / 0x7FFF;
                            listener.onAmplitude(db);
                            SystemClock.sleep(100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            getDbThread.start();
            return voiceFile != null ? voiceFile.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            LKLogUtils.e("录音异常===" + e.toString());
            listener.onRecordError();
            cancelRecording();
        }
        return null;
    }

    /**
     * Removes only an existing regular file; null, missing files and directories are ignored.
     */
    public void deleteFile(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * stop can throw when little or nothing was recorded, so it is wrapped separately from the
     * release and deletion. No listener callback fires, and the flag is cleared last, so the
     * worker threads keep looping until then.
     */
    public void cancelRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recorder.release();
                recorder = null;
                if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                    voiceFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            recording = false;
        }
    }

    /**
     * The flag goes false before stop so both worker threads exit. The listener gets exactly one
     * callback: onRecordCancel for no recorder, a failing stop, a missing file or an empty file,
     * and onRecordFinished otherwise.
     */
    public void stopRecording() {
        if (recorder != null) {
            recording = false;
            boolean stopped = true;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                stopped = false;
            }
            recorder.release();
            recorder = null;
            if (!stopped) {
                deleteFile(voiceFile);
                listener.onRecordCancel();
                return;
            }

            if (voiceFile == null || !voiceFile.exists() || !voiceFile.isFile()) {
                listener.onRecordCancel();
                return;
            }
            if (voiceFile != null && voiceFile.length() == 0) {// 录音取消
                voiceFile.delete();
                listener.onRecordCancel();
                return;
            }
            // The int cast applies to the millisecond difference before the division, so the
            // length is truncated to whole seconds; 2999 ms gives 2.
            int length = (int) (new Date().getTime() - startTime) / 1000;
            listener.onRecordFinished(length, voicePath, fileName, voiceFile);
        } else {
            listener.onRecordCancel();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (recorder != null)
            recorder.release();
    }

}
