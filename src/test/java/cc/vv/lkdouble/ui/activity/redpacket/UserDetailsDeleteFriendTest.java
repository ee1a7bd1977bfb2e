/*
 * Checks that ending a friendship reaches the other side's open chat. B keeps a chat with A open
 * and sends one message, and A then removes B from B's profile. When B logs in again, the chat
 * shows a dialog naming A, closes on confirm and loses the conversation. chatLogIn returns the
 * uid, and every switch of user goes through logOut first.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserDetailsDeleteFriendTest extends AppTestBase {



    @Test
    public void deletingAFriendClosesTheirChatWithItsDialog() {
        String a = chatLogIn("13900000001", true);
        logOut();
        String b = chatLogIn("13900000002", true);
        befriend(a, b);
        // B 和 A 聊着（B 的聊天界面一直开着）
        Intent i = new Intent();
        i.putExtra("USER_ID", a);
        // The final dialog text is expected to start with this nickname.
        i.putExtra("USER_NICK", "老A");
        SingleChatActivity chat = launch(SingleChatActivity.class, i);
        type(chat, R.id.et_chatContent, "hi");
        // This message is what gives A a conversation with B to check after A logs in.
        click(chat, R.id.tv_send);
        logOut();

        // A 在 B 的资料里解除关系
        chatLogIn("13900000001", false);
        assertTrue(EMClient.getInstance().chatManager().getConversation(b + "double") != null);
        Intent d = new Intent();
        d.putExtra("USER_ID", b);
        UserDetailsActivity details = launch(UserDetailsActivity.class, d);
        waitFor(() -> details.findViewById(R.id.tv_sendMsg).isShown());
        click(details, R.id.ll_expandOption);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove_dialog_remove).performClick();
        assertTrue(waitFor(() -> details.findViewById(R.id.tv_addUser).isShown()));
        assertFalse(details.findViewById(R.id.tv_sendMsg).isShown());
        // Neither directed friendship entry may remain.
        assertFalse(LkServer.store().friends.contains(a + "|" + b) || LkServer.store().friends.contains(b + "|" + a));
        logOut();

        // B 上线：收到 CMD "6"，聊天界面弹框，会话没了
        chatLogIn("13900000002", false);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_clearDes) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("老A 解除了与你的好友关系!", ((TextView) dialog.findViewById(R.id.tv_clearDes)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(chat.isFinishing());
        // The conversation with A, keyed by A's uid plus double, must be gone.
        assertNull(EMClient.getInstance().chatManager().getConversation(a + "double"));
    }
}
