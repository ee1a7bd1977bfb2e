/*
 * Plays a video in a VideoView that fills the layout, with a MediaController bar pinned to the
 * bottom. The playing flag mirrors playback and drives both the play icon and the auto-hide timer.
 * Control-bar taps toggle playback in place or are passed on to the VideoPlayCallback. Any tap on
 * the player, a start, a pause with showing, or the end of playback shows the bar again. When
 * auto-hide is on and video is playing, the bar hides after 3 s.
 */
package cc.vv.lkdouble.ui.activity.redpacket.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * 广告视频播放器：VideoView 加底部控制条，点击画面显示控制条，可设置播放中自动隐藏
 */
public class SuperVideoPlayer extends RelativeLayout {

    private static final int HIDE_DELAY = 3000;

    public interface VideoPlayCallback {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();

        void onPausePlay();
    }

    private VideoView videoView;
    private MediaController mediaController;
    private VideoPlayCallback videoPlayCallback;
    private boolean autoHideController = false;
    private boolean playing = false;

    public SuperVideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * hideTask is assigned by its field initializer before this constructor body runs, even though
     * it is declared further down.
     */
    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT, TRUE);
        addView(videoView, videoParams);

        mediaController = new MediaController(context);
        LayoutParams controllerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controllerParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(mediaController, controllerParams);

        mediaController.setMediaControl(new MediaController.MediaControlImpl() {
            @Override
            public void onPlayTurn() {
                // Pausing through the bar always shows it. Resuming restarts from the current
                // position and, with auto-hide on, starts the hide timer.
                if (playing) {
                    pausePlay(true);
                } else {
                    videoView.start();
                    setPlaying(true);
                    showController();
                }
            }

            @Override
            public void onPageTurn() {
                if (videoPlayCallback != null) {
                    videoPlayCallback.onSwitchPageType();
                }
            }

            @Override
            public void onClose() {
                if (videoPlayCallback != null) {
                    videoPlayCallback.onCloseVideo();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Clearing playing before showController means the bar stays visible after the
                // video ends rather than auto-hiding.
                setPlaying(false);
                showController();
                if (videoPlayCallback != null) {
                    videoPlayCallback.onPlayFinish();
                }
            }
        });
        // Taps on the video area reach this layout's listener and bring the bar back after it was
        // hidden.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showController();
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallback videoPlayCallback) {
        this.videoPlayCallback = videoPlayCallback;
    }

    /**
     * Defaults to false, so without this call the bar never hides on its own.
     */
    public void setAutoHideController(boolean autoHideController) {
        this.autoHideController = autoHideController;
    }

    /**
     * @param seekTime 开始播放的位置(毫秒)
     */
    public void loadAndPlay(Uri uri, int seekTime) {
        videoView.setVideoURI(uri);
        // A seekTime of 0 or below starts from the beginning; for example 15000 starts 15 s in.
        if (seekTime > 0) {
            videoView.seekTo(seekTime);
        }
        videoView.start();
        setPlaying(true);
        showController();
    }

    public void pausePlay(boolean isShowController) {
        videoView.pause();
        setPlaying(false);
        if (isShowController) {
            showController();
        }
    }

    public void closeVideo() {
        videoView.stopPlayback();
        setPlaying(false);
        // Drops any pending hide so it cannot run after the video is closed.
        removeCallbacks(hideTask);
    }

    public void setPageType(MediaController.PageType pageType) {
        mediaController.setPageType(pageType);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        mediaController.setPlayState(playing);
    }

    /**
     * 显示控制条；播放中且设置了自动隐藏时，3 秒后隐藏
     */
    private void showController() {
        mediaController.setVisibility(VISIBLE);
        // Removing the pending hide first restarts the countdown. For example, taps at 0 s and 2 s
        // hide the bar at 5 s, not at 3 s.
        removeCallbacks(hideTask);
        if (autoHideController && playing) {
            postDelayed(hideTask, HIDE_DELAY);
        }
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            mediaController.setVisibility(GONE);
        }
    };
}
