/*
 * Builds the video control bar in code as a horizontal row: a play/pause icon, a flexible spacer,
 * a fullscreen toggle and a close button. Taps are routed to a MediaControlImpl that the host
 * sets. The bar only shows state (play icon, page label) that the host pushes back through
 * setPlayState and setPageType.
 */
package cc.vv.lkdouble.ui.activity.redpacket.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

/**
 * 视频控制条：播放/暂停、全屏/退出全屏、关闭
 */
public class MediaController extends LinearLayout implements View.OnClickListener {

    /**
     * SHRINK 竖屏小窗口，EXPAND 横屏全屏
     */
    public enum PageType {
        SHRINK, EXPAND
    }

    public interface MediaControlImpl {
        void onPlayTurn();

        void onPageTurn();

        void onClose();
    }

    private ImageView playView;
    private TextView pageView;
    private TextView closeView;
    private MediaControlImpl mediaControl;

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A semi-transparent black background lets the video show through behind the controls.
        setBackgroundColor(Color.parseColor("#88000000"));
        int padding = LKCommonUtils.dip2px(context, 8);
        setPadding(padding, 0, padding, 0);

        playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        addView(playView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        View space = new View(context);
        // Width 0 with weight 1 makes this spacer take all remaining width, pushing the two text
        // buttons to the right end.
        addView(space, new LayoutParams(0, 1, 1));

        // createButton adds each view as it creates it, so the page button comes before the close
        // button in the row.
        pageView = createButton(context);
        closeView = createButton(context);
        closeView.setText("关闭");
        // Starts in the small-window state, so the label reads "全屏" until the host reports
        // fullscreen.
        setPageType(PageType.SHRINK);

        playView.setOnClickListener(this);
        pageView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private TextView createButton(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        int padding = LKCommonUtils.dip2px(context, 8);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void setMediaControl(MediaControlImpl mediaControl) {
        this.mediaControl = mediaControl;
    }

    public void setPlayState(boolean isPlaying) {
        // Shows the pause icon while playing and the play icon otherwise, so the icon names the
        // action a tap will take.
        playView.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setPageType(PageType pageType) {
        pageView.setText(pageType == PageType.EXPAND ? "退出全屏" : "全屏");
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing until setMediaControl has supplied a handler.
        if (mediaControl == null) {
            return;
        }
        if (view == playView) {
            mediaControl.onPlayTurn();
        } else if (view == pageView) {
            mediaControl.onPageTurn();
        } else if (view == closeView) {
            mediaControl.onClose();
        }
    }
}
