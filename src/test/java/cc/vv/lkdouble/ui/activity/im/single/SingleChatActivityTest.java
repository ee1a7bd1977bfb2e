/*
 * Robolectric tests for one-to-one chat: text with an emoji, the long-press menu (copy, delete,
 * resend), older history loading, the chat settings screen, and sending photos from the camera,
 * the preview screen and the album pickers. twoUsers, openAs and rows are shared helpers that
 * other chat tests also call: they create the two accounts, switch the signed-in user, and lay out
 * the chat list so its rows can be read. Messages are checked both in the UI and in the EMClient
 * conversation, whose id is the peer's uid plus "double". Screens opened for a result are launched
 * by hand from the recorded intent, copied through a Parcel, and their results are delivered back
 * with receiveResult.
 */
package cc.vv.lkdouble.ui.activity.im.single;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMChatService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.PhotoAlbumInfoObj;
import cc.vv.lkdouble.bean.im.PhotoAlbumObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.IMActivityTest;
import cc.vv.lkdouble.ui.activity.im.otherpage.ImageShowActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.MemberSelectActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.PhotoAlbumActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.PhotoAlbumInfoActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.PhotoShowActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SingleChatActivityTest extends AppTestBase {

    /** B exists as a chat user, then A logs in; returns B's uid. */
    public static String twoUsers() {
        // Signing B in first creates B as a chat user and stores B's uid under USER_ID, which is
        // read before A signs in and overwrites it.
        IMActivityTest.chatSignIn("13800000002");
        String b = LKPrefUtils.getString("USER_ID", "");
        IMActivityTest.signOut();
        IMActivityTest.chatSignIn("13800000001");
        return b;
    }

    /** The other account logs in and opens the chat from its conversation list. */
    public static SingleChatActivity openAs(String phone) {
        IMActivityTest.signOut();
        // chatSignIn returns the activity shown after login, and its rl_msg entry leads to the
        // conversation list.
        click(IMActivityTest.chatSignIn(phone), R.id.rl_msg);
        IMActivity im = follow(IMActivity.class);
        ListView lv = im.findViewById(R.id.lv_chatList);
        // The list has to be populated before getChildAt(0) returns the first conversation row.
        shadowOf(lv).populateItems();
        // Calls the item listener directly with the first row, so this opens the most recent or
        // pinned conversation and assumes that is the wanted one.
        lv.getOnItemClickListener().onItemClick(lv, lv.getChildAt(0), 0, 0);
        return follow(SingleChatActivity.class);
    }

    public static List<View> rows(SingleChatActivity chat) {
        // Lets pending message work finish before the list is laid out.
        advance(100);
        ListView lv = chat.findViewById(R.id.lv_chatList);
        shadowOf(lv).populateItems();
        List<View> out = new ArrayList<>();
        // Collects only the laid-out children, so a long history would give just the visible rows.
        for (int i = 0; i < lv.getChildCount(); i++) {
            out.add(lv.getChildAt(i));
        }
        return out;
    }

    @Test
    public void textWithEmojiReachesThePeer() {
        String b = twoUsers();
        SingleChatActivity chat = IMActivityTest.openChat(b);
        View send = chat.findViewById(R.id.tv_send);
        // The send button stays hidden while the input is empty or holds only spaces.
        assertFalse(send.isShown());
        type(chat, R.id.et_chatContent, "   ");
        assertFalse(send.isShown());
        type(chat, R.id.et_chatContent, "hi ");
        click(chat, R.id.ll_face);
        advance(300);
        GridView faces = chat.findViewById(R.id.msg_face_gv);
        AdapterView.OnItemClickListener l = faces.getOnItemClickListener();
        // Picks the first emoji in the face grid; the listener is called directly because the grid
        // items are not laid out.
        l.onItemClick(faces, null, 0, 0);
        assertTrue(send.isShown());
        click(chat, R.id.tv_send);
        assertEquals("", ((TextView) chat.findViewById(R.id.et_chatContent)).getText().toString());

        SingleChatActivity other = openAs("13800000002");
        List<View> rows = rows(other);
        assertEquals(1, rows.size());
        TextView got = rows.get(0).findViewById(R.id.tv_chatReceive);
        assertTrue(got.isShown());
        // On the receiver the emoji is drawn as exactly one ImageSpan inside the text.
        assertEquals(1, ((Spanned) got.getText()).getSpans(0, got.length(), ImageSpan.class).length);
        EMMessage m = EMClient.getInstance().chatManager().getAllConversations().values().iterator().next().getLastMessage();
        // The stored message keeps the text plus the emoji as a surrogate pair, not the span.
        assertEquals("hi \uD83D\uDE00", ((EMTextMessageBody) m.getBody()).getMessage());
    }

    @Test
    public void messageMenuCopiesDeletesAndLoadsOlderHistory() {
        String b = twoUsers();
        SingleChatActivity chat = IMActivityTest.sendText(b, "m0");
        // Together with "m0" this sends 25 messages, m0 to m24.
        for (int i = 1; i < 25; i++) {
            type(chat, R.id.et_chatContent, "m" + i);
            click(chat, R.id.tv_send);
        }
        IMActivityTest.signOut();
        IMActivityTest.chatSignIn("13800000001");
        // A new activity with the same intent reloads from the conversation, and it shows fewer
        // than 25 rows at first.
        chat = launch(SingleChatActivity.class, chat.getIntent());
        ListView lv = chat.findViewById(R.id.lv_chatList);
        int shown = lv.getAdapter().getCount();
        assertTrue("shown " + shown, shown < 25);
        // Pull-to-refresh loads the older messages until all 25 are in the adapter.
        chat.onRefresh();
        assertEquals(25, lv.getAdapter().getCount());
        // 复制
        View last = rows(chat).get(rows(chat).size() - 1).findViewById(R.id.tv_chatSend);
        last.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.ll_copy).performClick();
        ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("m24", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // 删除
        last.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        advance(100);
        // Deleting removes the message from both the adapter and the stored conversation, leaving
        // 24 with "m23" last.
        assertEquals(24, lv.getAdapter().getCount());
        EMConversation c = EMClient.getInstance().chatManager().getConversation(b + "double");
        assertEquals(24, c.getAllMsgCount());
        assertEquals("m23", ((EMTextMessageBody) c.getLastMessage().getBody()).getMessage());
        // 断线时发送失败，重连后重发
        EMChatService.disconnect(2);
        type(chat, R.id.et_chatContent, "lost");
        click(chat, R.id.tv_send);
        List<View> rows = rows(chat);
        View failed = rows.get(rows.size() - 1);
        assertTrue(failed.findViewById(R.id.iv_sendFail).isShown());
        failed.findViewById(R.id.tv_chatSend).performLongClick();
        View resend = ShadowDialog.getLatestDialog().findViewById(R.id.tv_resend);
        assertTrue(resend.isShown());
        // Logs back in to the chat server before resending; the resend must then clear the failure
        // icon and store "lost" as the last message.
        ImAccountHelper.getInstance().loginIm();
        resend.performClick();
        rows = rows(chat);
        assertFalse(rows.get(rows.size() - 1).findViewById(R.id.iv_sendFail).isShown());
        assertEquals("lost", ((EMTextMessageBody) EMClient.getInstance().chatManager()
                .getConversation(b + "double").getLastMessage().getBody()).getMessage());
    }

    @Test
    public void chatSettingsMutePinClearComplainAndGroup() {
        String b = twoUsers();
        SingleChatActivity chat = IMActivityTest.sendText(b, "hello");
        click(chat, R.id.ll_expandOption);
        SingleChatSetActivity set = follow(SingleChatSetActivity.class);
        // Toggles the mute and pin switches; both must be saved, since the conversation list and a
        // new settings screen read them.
        set.findViewById(R.id.imsov_soundOff).findViewById(R.id.iv_setOption).performClick();
        set.findViewById(R.id.imsov_imUp).findViewById(R.id.iv_setOption).performClick();
        // 会话列表：免打扰图标、置顶
        IMActivity im = launch(IMActivity.class, null);
        ListView lv = im.findViewById(R.id.lv_chatList);
        shadowOf(lv).populateItems();
        assertTrue(lv.getChildAt(0).findViewById(R.id.iv_disturbState).isShown());
        EMMessage row = (EMMessage) lv.getAdapter().getItem(0);
        // A pinned conversation carries the isUp attribute set to 1.
        assertEquals(1, row.getIntAttribute("isUp", 0));
        // 再次打开：开关保持
        set = launch(SingleChatSetActivity.class, set.getIntent());
        assertTrue(set.findViewById(R.id.imsov_soundOff).findViewById(R.id.iv_setOption).isSelected());
        assertTrue(set.findViewById(R.id.imsov_imUp).findViewById(R.id.iv_setOption).isSelected());
        // 投诉
        click(set, R.id.imsov_complain);
        Intent web = shadowOf(set).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(b, web.getStringExtra("USER_ID"));
        // 发起群聊：带上对方
        GridView grid = set.findViewById(R.id.nsgv_chatMember);
        // Position 1 in the member grid starts a group chat with B preselected in GROUP_MEMBER.
        grid.getOnItemClickListener().onItemClick(grid, null, 1, 1);
        Intent group = shadowOf(set).getNextStartedActivity();
        assertEquals(MemberSelectActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(b, ((cc.vv.lkdouble.bean.im.DoubleUserObjInfo) group.getParcelableArrayListExtra("GROUP_MEMBER").get(0)).uid);
        // 清空聊天记录
        click(set, R.id.imsov_clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Clearing is confirmed in a dialog, and the test allows 2000 ms for it to finish.
        advance(2000);
        // -1 is used when the list is missing, so the check fails instead of throwing.
        assertEquals(0, chat.findViewById(R.id.lv_chatList) == null ? -1 : ((ListView) chat.findViewById(R.id.lv_chatList)).getAdapter().getCount());
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(b + "double").getAllMsgCount());
    }

    private static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        // Writes a real 40×30 JPEG so image messages get a readable width, checked later as "40".
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void photosAreSentAndTheViewerPagesAndSavesThem() throws Exception {
        String b = twoUsers();
        SingleChatActivity chat = IMActivityTest.openChat(b);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 拍照
        click(chat, R.id.ll_camera);
        // The camera intent carries an EXTRA_OUTPUT file; the test writes the picture there and
        // returns RESULT_OK with no data, so the chat must read the file from that URI.
        Intent cam = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chat).receiveResult(cam, Activity.RESULT_OK, null);
        // 相册里选两张，确定
        ArrayList<String> picked = new ArrayList<>();
        picked.add(jpeg(new File(chat.getCacheDir(), "a.jpg")).getPath());
        picked.add(jpeg(new File(chat.getCacheDir(), "b.jpg")).getPath());
        Intent show = new Intent();
        show.putStringArrayListExtra("CURRENT_PHOTOLIST", picked);
        show.putExtra("PHOTO_TOTALNUM", 9);
        // Confirming two picked photos on the preview screen sends both to the chat.
        click(launch(PhotoShowActivity.class, show), R.id.tv_commit);
        advance(100);
        EMConversation c = EMClient.getInstance().chatManager().getConversation(b + "double");
        // One camera photo and two picked photos give three messages.
        assertEquals(3, c.getAllMsgCount());
        assertEquals("40", c.getLastMessage().getStringAttribute("imageWidth", ""));

        SingleChatActivity other = openAs("13800000002");
        List<View> rows = rows(other);
        assertEquals(3, rows.size());
        // Opening the middle image starts the viewer on page 1 of all three images in the chat.
        rows.get(1).findViewById(R.id.iv_chatReceive).performClick();
        ImageShowActivity viewer = follow(ImageShowActivity.class);
        ViewPager pager = viewer.findViewById(R.id.vp_iamge);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        click(viewer, R.id.btn_save);
        assertTrue(toast(), toast().startsWith("图片已保存至"));
    }

    /** The intent as another activity gets it on a device: its extras copied through a parcel. */
    private static Intent parcel(Intent i) {
        Parcel p = Parcel.obtain();
        // Rewinding with setDataPosition(0) before reading is needed, or createFromParcel reads
        // from the end of the written data.
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    @Test
    public void albumPhotosPickedAcrossTwoAlbumsUpToNineAreSent() throws Exception {
        String b = twoUsers();
        // 媒体库：相册 A 3 张，相册 B 7 张
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String bucket = i < 3 ? "A" : "B";
            paths.add(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), bucket + "/" + i + ".jpg")).getPath());
            media.addRow(new Object[]{i, paths.get(i), bucket});
        }
        // Every query to the media provider returns the same cursor, so the album screens see the
        // ten rows built above.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return media; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        SingleChatActivity chat = IMActivityTest.openChat(b);
        click(chat, R.id.ll_photo);
        // The album screen is launched with a parcelled copy of the intent the chat started for a
        // result.
        PhotoAlbumActivity albums = launch(PhotoAlbumActivity.class, parcel(shadowOf(chat).getNextStartedActivityForResult().intent));
        ListView lv = albums.findViewById(R.id.lv_photoAlbum);
        // Ten photos in buckets A and B group into two albums.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
        TextView commit = albums.findViewById(R.id.tv_commit);
        assertEquals("(0/9)确定", commit.getText().toString());
        // Row a holds the commit label before and after every photo in album a is clicked: A adds
        // 3 (0 to 3), B adds its first 6 (3 to 9).
        String[][] counts = {{"(0/9)确定", "(3/9)确定"}, {"(3/9)确定", "(9/9)确定"}};
        for (int a = 0; a < 2; a++) {
            lv.performItemClick(null, a, a);
            ShadowActivity.IntentForResult toInfo = shadowOf(albums).getNextStartedActivityForResult();
            PhotoAlbumInfoActivity info = launch(PhotoAlbumInfoActivity.class, parcel(toInfo.intent));
            TextView infoCommit = info.findViewById(R.id.tv_commit);
            assertEquals(counts[a][0], infoCommit.getText().toString());
            GridView grid = info.findViewById(R.id.gv_photoAlbum);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Each cell's view is created fresh with getView and its option area clicked,
                // which toggles that photo.
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_option).performClick();
            }
            assertEquals(counts[a][1], infoCommit.getText().toString());
            click(info, R.id.ll_back);
            // The album screen gets the picker's result through a parcel, as it would across
            // screens, and its own count must match.
            shadowOf(albums).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), parcel(shadowOf(info).getResultIntent()));
            assertEquals(counts[a][1], commit.getText().toString());
        }
        // B 的第 7 张超出上限
        assertEquals("数量已达上限", toast());
        click(albums, R.id.tv_commit);
        assertTrue(albums.isFinishing());
        EMConversation c = EMClient.getInstance().chatManager().getConversation(b + "double");
        assertTrue(waitFor(() -> c.getAllMsgCount() == 9));
        for (int i = 0; i < 9; i++) {
            // Messages are sent in pick order, so the nine paths are 0 to 8 and the refused tenth
            // photo is missing.
            assertEquals(paths.get(i), ((EMImageMessageBody) c.getAllMessages().get(i).getBody()).getLocalUrl());
        }
        assertEquals(9, rows(chat).size());
    }

    @Test
    public void selectionChangedInThePhotoViewerShowsInTheAlbumGrid() throws Exception {
        PhotoAlbumObj album = new PhotoAlbumObj();
        album.imageList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            album.imageList.add(new PhotoAlbumInfoObj());
            album.imageList.get(i).imagePath = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "A/" + i + ".jpg")).getPath();
        }
        Intent toInfo = new Intent();
        // Builds the picker's extras directly: an album of two photos, a limit of 9 and nothing
        // selected yet.
        toInfo.putExtra("PHOTOALBUMOBJ", album);
        toInfo.putExtra("PHOTO_TOTALNUM", 9);
        toInfo.putExtra("CURRENT_PHOTOLIST", new ArrayList<String>());
        PhotoAlbumInfoActivity info = launch(PhotoAlbumInfoActivity.class, parcel(toInfo));
        GridView grid = info.findViewById(R.id.gv_photoAlbum);
        // Clicking a cell, not its option area, opens the full-size viewer for that photo.
        grid.performItemClick(null, 0, 0);
        // 大图里选中第一张，单击图片退出
        ShadowActivity.IntentForResult toShow = shadowOf(info).getNextStartedActivityForResult();
        PhotoShowActivity show = launch(PhotoShowActivity.class, parcel(toShow.intent));
        click(show, R.id.ll_choose);
        assertEquals("(1/9)确定", ((TextView) show.findViewById(R.id.tv_commit)).getText().toString());
        View image = show.findViewById(R.id.iv_show);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and up at the same point is a single tap, which closes the viewer once the
            // 500 ms wait has passed.
            image.dispatchTouchEvent(MotionEvent.obtain(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(), action, 5, 5, 0));
        }
        advance(500);
        assertTrue(show.isFinishing());
        // The viewer's result carries its selection back to the grid, so the grid count shows 1
        // too.
        shadowOf(info).receiveResult(toShow.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        TextView commit = info.findViewById(R.id.tv_commit);
        assertEquals("(1/9)确定", commit.getText().toString());
        // 格子里这张也是已选：再点一下就取消
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_option).performClick();
        assertEquals("(0/9)确定", commit.getText().toString());
    }
}
