package cc.vv.lkdouble.server;

import com.hyphenate.chat.EMChatService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.Map;

/**
 * Stand-in glue between the backend stand-in and the chat SDK stand-in (one JVM): chat accounts, who is in a chat
 * group, and system notices pushed as CMD "100" messages. A standalone run without the chat
 * stand-in on the class path leaves both out.
 */
final class ChatLink {

    private ChatLink() {
    }

    static void setGroupMembers(String groupId, List<String> members) {
        try {
            EMChatService.setGroupMembers(groupId, members);
        } catch (LinkageError e) {
            System.err.println("lkserver: no chat stand-in, group " + groupId + " not passed on");
        }
    }

    /** The backend creates chat accounts on the chat service; one that exists already is kept. */
    static void createAccount(String user, String password) {
        try {
            EMClient.getInstance().createAccount(user, password);
        } catch (HyphenateException e) {
            System.err.println("lkserver: chat account " + user + ": " + e.getMessage());
        } catch (LinkageError e) {
            System.err.println("lkserver: no chat stand-in, chat account " + user + " not created");
        }
    }

    static void notice(String from, String to, Map<String, String> ext) {
        try {
            EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            msg.setChatType(EMMessage.ChatType.Chat);
            msg.setFrom(from);
            msg.setReceipt(to);
            msg.addBody(new EMCmdMessageBody("{\"cmdType\":\"100\"}"));
            for (Map.Entry<String, String> e : ext.entrySet()) {
                msg.setAttribute(e.getKey(), e.getValue());
            }
            EMChatService.deliver(msg);
        } catch (LinkageError e) {
            System.err.println("lkserver: no chat stand-in, notice to " + to + " not pushed");
        }
    }
}
