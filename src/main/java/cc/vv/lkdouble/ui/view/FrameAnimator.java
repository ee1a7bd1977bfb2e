/*
 * Plays frame-by-frame animations on an ImageView from an XML resource of item elements.
 * animateFromXml decodes every frame into an AnimationDrawable up front and steps through it with
 * showDrawableFrame. playAnimation instead reads only the raw bytes of each frame and hands that
 * list to its callback on the main looper. showFrameAt then decodes each bitmap just before it is
 * needed and recycles the one before it. Both paths schedule the next frame with a Handler delay
 * equal to the current frame's duration, and stop without calling onEnd if the ImageView's
 * drawable has been replaced meanwhile.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FrameAnimator {

    private static void loadFrames(int xmlId, Context context, FrameLoadCallback callback) {
        parseFramesInBackground(xmlId, context, callback);
    }

    /**
     * onStart runs once the frame list has been delivered, right before the first frame is shown.
     */
    public static void playAnimation(int xmlRes, final ImageView imageView, final Runnable onStart, final Runnable onEnd) {
        loadFrames(xmlRes, imageView.getContext(), new FrameLoadCallback() {
            @Override
            public void onFramesLoaded(List<Frame> frames) {
                if (onStart != null) {
                    onStart.run();
                }
                playFrames(frames, imageView, onEnd);
            }
        });
    }
    
    /**
     * 动态加载帧动画
     * @param xmlRes 资源的xml路径
     * @param imageView 显示的控件
     * @param onStart 成功回调
     * @param onEnd 结束回调
     * @param duration 每帧动画的时间间隔,如果xml中有设置会优先使用xml中的
     * @throws IOException
     * @throws XmlPullParserException
     */
	public static void animateFromXml(int xmlRes, ImageView imageView, final Runnable onStart, final Runnable onEnd,
                                      int duration) throws IOException, XmlPullParserException {
        AnimationDrawable animation =new AnimationDrawable();
        XmlResourceParser parser = imageView.getContext().getResources().getXml(xmlRes);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("item")) {
                        BitmapDrawable dx = null;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).equals("drawable")) {
                                // The drawable attribute of a compiled XML resource reads as '@'
                                // followed by the numeric resource id, so the first character is
                                // dropped before parsing.
                                int resourceId = Integer.parseInt(parser.getAttributeValue(i).substring(1));
                                byte[] data = IOUtils.toByteArray(imageView.getContext().getResources().openRawResource(resourceId));
                                dx = new BitmapDrawable(imageView.getContext().getResources(),
                                        BitmapFactory.decodeByteArray(data, 0, data.length));
                            } else if (parser.getAttributeName(i).equals("duration")) {
                                // The duration variable is reused across items, so once an item
                                // sets a duration, later items without one keep that value: with
                                // the argument 50 and items of 100, none, none, all three frames
                                // last 100.
                                duration = parser.getAttributeIntValue(i, 0x42);
                            }
                        }
                        animation.addFrame(dx, duration);
                    }
                    break;
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        if (onStart != null) {
            onStart.run();
        }
        // Playback starts at frame 0, and showDrawableFrame chains itself through the rest.
        showDrawableFrame(animation, imageView, onEnd, 0);
	}
	//用主线程分段实现
    private static void parseFramesInBackground(final int xmlRes, final Context context, final FrameLoadCallback callback) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final List<Frame> frames = new ArrayList<Frame>();
                XmlResourceParser parser = context.getResources().getXml(xmlRes);
                try {
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                if (parser.getName().equals("item")) {
                                    byte[] data = null;
                                    // Each item here starts from its own default of 1000 ms, so
                                    // unlike animateFromXml a missing duration does not inherit
                                    // the previous item's value.
                                    int duration = 1000;
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        if (parser.getAttributeName(i).equals("drawable")) {
                                            int resourceId = Integer.parseInt(parser.getAttributeValue(i).substring(1));
                                            data = IOUtils.toByteArray(context.getResources().openRawResource(resourceId));
                                        } else if (parser.getAttributeName(i).equals("duration")) {
                                            duration = parser.getAttributeIntValue(i, 1000);
                                        }
                                    }
                                    // 添加到动画
                                    Frame frame = new Frame();
                                    frame.data = data;
                                    frame.duration = duration;
                                    frames.add(frame);
                                }
                                break;
                            case XmlPullParser.TEXT:
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (IOException e) {
                    // On a read or parse error, the frames collected so far are still delivered
                    // below.
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                // The callback is posted to the context's main looper, so onFramesLoaded and the
                // playback it starts run on the main thread.
                Handler handle = new Handler(context.getMainLooper());
                handle.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFramesLoaded(frames);
                        }
                    }
                });
            }
        });
        thread.run();
    }

    private static void showDrawableFrame(final AnimationDrawable drawable, final ImageView imageView, final Runnable onEnd, final int index) {
        final Drawable frame = drawable.getFrame(index);
        imageView.setImageDrawable(frame);
        // A no-argument Handler binds to the calling thread's looper, so this must be called from
        // a thread that has one, normally the main thread.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the view shows a different drawable by now, another caller has taken over,
                // and this chain ends without calling onEnd.
                if (imageView.getDrawable() == frame) {
                    // 继续下一帧播放
                    if ((index + 1) < drawable.getNumberOfFrames()) {
                        showDrawableFrame(drawable, imageView, onEnd, index + 1);
                    } else if (onEnd != null) {
                        onEnd.run();
                    }
                }
            }
        }, drawable.getDuration(index));

    }

    private static void playFrames(final List<Frame> frames, final ImageView imageView, final Runnable onEnd) {
        showFrameAt(frames, imageView, onEnd, 0);
    }

    /**
     * Shows frame index and arranges the next one through a handshake on the next frame's loaded
     * flag. The delay timer and the decode step each set the flag to true if they arrive first,
     * and whichever arrives second calls showFrameAt for index + 1. This way a frame stays up at
     * least its duration, and the view only switches once the next bitmap is decoded.
     */
    private static void showFrameAt(final List<Frame> frames, final ImageView imageView, final Runnable onEnd, final int index) {
        // 解码当前帧图像
        final Frame frame = frames.get(index);
        // Frame 0 has no predecessor to decode it, so it is decoded here; every later frame's
        // drawable was filled by the decode step started for the frame before it.
        if (index == 0) {
            frame.drawable = new BitmapDrawable(imageView.getContext().getResources(),
                    BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length));
        } else {
            Frame fpre = frames.get(index - 1);
            BitmapDrawable bd = (BitmapDrawable) fpre.drawable;
            // The previous bitmap is recycled and its fields cleared, so the list holds decoded
            // bitmaps only for the current and the next frame.
            bd.getBitmap().recycle();
            fpre.drawable = null;
            fpre.loaded = false;
        }
        imageView.setImageDrawable(frame.drawable);
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageView.getDrawable() == frame.drawable) {

                    // 播放下一帧
                    if ((index + 1) < frames.size()) {
                        Frame nextFrame = frames.get(index + 1);
                        if (nextFrame.loaded) {
                            showFrameAt(frames, imageView, onEnd, index + 1);
                        } else {
                            // 标识已经可以显示
                            nextFrame.loaded = true;
                        }
                    } else if (onEnd != null) {
                        onEnd.run();
                    }
                }
            }
        }, frame.duration);
        // For the last frame nothing is decoded ahead; its timer calls onEnd instead.
        if ((index + 1) < frames.size()) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // Load the next frame here
                    Frame nextFrame = frames.get(index + 1);
                    nextFrame.drawable = new BitmapDrawable(imageView.getContext().getResources(),
                            BitmapFactory.decodeByteArray(nextFrame.data, 0, nextFrame.data.length));
                    if (nextFrame.loaded) {
                        showFrameAt(frames, imageView, onEnd, index + 1);
                    } else {
                        nextFrame.loaded = true;
                    }
                }
            });
            thread.run();
        }
    }

    public static class Frame {
        /**
         * data holds the raw encoded image bytes read from the resource. drawable holds the
         * decoded bitmap only while the frame is current or next. duration is the postDelayed
         * delay in milliseconds. loaded is the handshake flag used by showFrameAt.
         */
        byte[] data;
        Drawable drawable;
        int duration;
        boolean loaded = false;
    }

    /**
     * Receives the parsed frames in document order, on the main looper.
     */
    public interface FrameLoadCallback {
        public void onFramesLoaded(List<Frame> frames);
    }

}
