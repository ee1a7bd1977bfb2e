/*
 * Drives voice messages end to end through the single-chat screen. The hold helpers press,
 * long-press and release the talk button, and they fill the recorder's voice file by hand before
 * release. The tests then read the conversation, the row views and the playback attributes. The
 * first test checks that a 300 ms press is dropped with a hint, while a 3100 ms press is sent as a
 * 3-second message that the receiver can play and that then counts as read. The second resets the
 * recorder singleton and checks that a plain tap records nothing and that a press held still is
 * sent on release. RecordDialog is shared by the whole process, so its private fields are read
 * through reflection each time.
 */
package cc.vv.lkdouble.ui.activity.im.single;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.lib.chat.RecordDialog;
import cc.vv.lkdouble.ui.activity.im.IMActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceMessageTest extends AppTestBase {

    /**
     * Reads a private field declared directly on the object's runtime class. getDeclaredField does
     * not search superclasses, so a field that is only inherited throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void touch(View v, int action, float y) {
        // Builds a touch at x=10 and the given y, with both down time and event time set to now,
        // and dispatches it through the view's own touch handling. The event is recycled
        // afterwards because obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Holds the talk button for ms of real time; the bytes stand in for the microphone. */
    private static File hold(SingleChatActivity chat, long ms) throws Exception {
        return hold(chat, ms, true);
    }

    /**
     * With move false the finger lifts where it pressed. The second test needs this case to show
     * that release alone ends recording.
     */
    private static File hold(SingleChatActivity chat, long ms, boolean move) throws Exception {
        TextView talk = chat.findViewById(R.id.tv_voice);
        touch(talk, MotionEvent.ACTION_DOWN, talk.getY() + 5);
        talk.performLongClick(); // 长按：按钮交给录音框
        // The label changes only once recording has started, so this check fails early if the long
        // press never reached the dialog.
        assertEquals("松开 结束", talk.getText().toString());
        // The voice file is reached through RecordDialog's recorder field. Writing bytes to it
        // before release means the send path finds a file that exists and is not empty.
        File f = (File) field(field(RecordDialog.getInstance(), "recorder"), "voiceFile");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        // 计时线程在暂停的时钟下空转：录音期间挡住主线程队列，免得堆满消息
        synchronized (Looper.getMainLooper().getQueue()) {
            // Real wall-clock time passes here. The tests expect a length of 3 after a 3100 ms
            // hold and treat a 300 ms hold as too short.
            Thread.sleep(ms);
        }
        if (move) {
            touch(talk, MotionEvent.ACTION_MOVE, talk.getY() + 10);
        }
        touch(talk, MotionEvent.ACTION_UP, talk.getY() + 10);
        return f;
    }

    @Test
    public void voiceOver2sIsSentAndPlayedShortOneDropped() throws Exception {
        String b = SingleChatActivityTest.twoUsers();
        SingleChatActivity chat = IMActivityTest.openChat(b);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(chat, R.id.ll_voice);
        // 太短：丢弃并提示
        File f = hold(chat, 300);
        advance(100);
        // The popup reference is kept so it can be checked again after 600 ms more, by which time
        // it must have closed on its own.
        Object popup = field(RecordDialog.getInstance(), "popupWindow");
        assertEquals("录音时间太短", ((TextView) field(RecordDialog.getInstance(), "hintView")).getText().toString());
        // A dropped recording must also delete the file that hold wrote.
        assertFalse(f.exists());
        advance(600);
        assertFalse(((android.widget.PopupWindow) popup).isShowing());
        // After a dropped recording the conversation may not exist at all, so both null and an
        // empty conversation are accepted.
        EMConversation none = EMClient.getInstance().chatManager().getConversation(b + "double");
        assertTrue(none == null || none.getAllMsgCount() == 0);
        // 超过 2 秒：发出
        f = hold(chat, 3100);
        advance(100);
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(b + "double").getLastMessage();
        assertEquals(3, ((EMVoiceMessageBody) sent.getBody()).getLength());
        // The sender's row shows 3 seconds with a single mark, while the receiver's row below uses
        // a double one.
        assertEquals("3'", ((TextView) SingleChatActivityTest.rows(chat).get(0).findViewById(R.id.tv_sendVoiceTime)).getText().toString());

        // Opens the chat as the second user, so the remaining checks see the message from the
        // receiving side.
        SingleChatActivity other = SingleChatActivityTest.openAs("13800000002");
        View row = SingleChatActivityTest.rows(other).get(0);
        assertEquals("3''", ((TextView) row.findViewById(R.id.tv_receiveVoiceTime)).getText().toString());
        assertTrue(row.findViewById(R.id.tv_unreadTag).isShown());
        // Takes the first of the receiver's conversations, which relies on it being the only one.
        EMConversation c = EMClient.getInstance().chatManager().getAllConversations().values().iterator().next();
        EMMessage got = c.getLastMessage();
        String url = ((EMVoiceMessageBody) got.getBody()).getRemoteUrl();
        // Registers a 1000 ms duration for the remote URL with ShadowMediaPlayer so playback can
        // start and complete. The 1500 ms advance below carries the clock past that end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row.findViewById(R.id.rl_chatReceiveVoice).performClick();
        advance(100);
        // Each default is the opposite of the expected value, so a missing isPlaying attribute
        // fails both checks.
        assertTrue(got.getBooleanAttribute("isPlaying", false));
        advance(1500);
        assertFalse(got.getBooleanAttribute("isPlaying", true));
        // Finished playback must mark the message read with readStatus "1" and hide the unread
        // tag. The row is fetched again so the check sees the refreshed view.
        assertEquals("1", c.getLastMessage().getStringAttribute("readStatus", ""));
        row = SingleChatActivityTest.rows(other).get(0);
        assertFalse(row.findViewById(R.id.tv_unreadTag).isShown());
    }

    @Test
    public void tapWithoutLongPressRecordsNothingAndVoiceHeldStillIsSentOnRelease() throws Exception {
        // 录音框是进程级单例：换一个还没录过音的，如同刚启动的应用
        org.robolectric.util.ReflectionHelpers.setStaticField(RecordDialog.class, "instance", null);
        String b = SingleChatActivityTest.twoUsers();
        SingleChatActivity chat = IMActivityTest.openChat(b);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(chat, R.id.ll_voice);
        // 轻点一下（没有长按）：不录音，按钮照旧
        TextView talk = chat.findViewById(R.id.tv_voice);
        touch(talk, MotionEvent.ACTION_DOWN, talk.getY() + 5);
        // A down followed by an up with no long click in between must never start recording, so
        // the label keeps its idle text.
        touch(talk, MotionEvent.ACTION_UP, talk.getY() + 5);
        assertEquals("按住 说话", talk.getText().toString());
        // 按住不动超过 2 秒再松开：松开就结束录音（录音框关掉、按钮复原），语音发出
        hold(chat, 3100, false);
        // This is checked before any clock advance, so the popup must already be closed when the
        // up event returns.
        assertFalse("recording still on after release", ((android.widget.PopupWindow) field(RecordDialog.getInstance(), "popupWindow")).isShowing());
        assertEquals("按住 说话", talk.getText().toString());
        advance(100);
        EMConversation c = EMClient.getInstance().chatManager().getConversation(b + "double");
        assertEquals(3, ((EMVoiceMessageBody) c.getLastMessage().getBody()).getLength());
    }
}
