/*
 * Plays one voice message at a time through a single shared MediaPlayer. It marks the playing
 * EMMessage with an isPlaying attribute and refreshes the list adapter so the rows can reflect it.
 * play stores the adapter and message, creates the player via initPlayer if none exists, and
 * prepares the file synchronously; onPrepared then starts playback. Completion or an error
 * releases the player and resets the audio mode, leaving mediaPlayer null, so the next play
 * re-creates it using the current earpiece or speaker preference.
 */
package cc.vv.lkdouble.lib.chat;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cc.vv.lkdouble.global.PrefKeys;

import com.hyphenate.chat.EMMessage;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

/**
 * 语音消息播放
 */

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static VoicePlayer instance = null;

    public static VoicePlayer getInstance() {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    private LKBaseAdapter<EMMessage> adapter;
    private EMMessage playingMessage;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    /**
     * Does nothing without a current message, and skips the adapter refresh when no adapter was
     * given.
     */
    private void setPlayingState(boolean isPlaying) {
        if (playingMessage != null) {
            playingMessage.setAttribute("isPlaying", isPlaying);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Releases any previous player first, then routes audio to the earpiece (communication mode)
     * or speaker based on the streamVoiceCall preference, which defaults to earpiece.
     */
    public void initPlayer(Activity ctx) {
        try {
            release();
            mediaPlayer = new MediaPlayer();
            audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // 判断是用手机听筒还是外放
            if (LKPrefUtils.getBoolean(PrefKeys.streamVoiceCall(), true)) {
                audioManager.setSpeakerphoneOn(false);// 关闭扬声器
                // 把声音设定成Earpiece（听筒）出来，设定为正在通话中
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is assigned before initPlayer, so the release inside initPlayer first marks this
     * message as not playing; setPlayingState(true) then sets it again. An existing player is
     * reused, and reset clears its previous source. prepare blocks until the file is ready, and
     * any failure turns the flag back off.
     */
    public void play(Activity ctx, String voicePath, LKBaseAdapter<EMMessage> adapter,
                     EMMessage playingMessage) {
        this.adapter = adapter;
        this.playingMessage = playingMessage;
        if (mediaPlayer == null) {
            initPlayer(ctx);
        }
        try {
            setPlayingState(true);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            setPlayingState(false);
        }
    }

    /**
     * Both pause and resume do nothing when no player exists; resume continues through start.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Each step is skipped once its field is null, so repeated calls only clear the playing flag
     * again. The audio mode goes back to MODE_NORMAL.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager = null;
        }
        setPlayingState(false);
    }

    /**
     * Playback has already ended, so the player is released without stop. Both fields are set to
     * null so the next play runs initPlayer again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null && audioManager != null) {
            mediaPlayer.release();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            mediaPlayer = null;
            audioManager = null;
        }
        setPlayingState(false);
    }

    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        onCompletion(player);
        release();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }
}
