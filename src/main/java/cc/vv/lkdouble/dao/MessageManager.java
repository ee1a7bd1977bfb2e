/*
 * Wraps per-conversation message operations of the Hyphenate chat SDK, each keyed by a
 * conversation tag: unread counts, loading history, saving, updating, marking read, deleting,
 * clearing and filtering by a messageType attribute. Each method returns early with an empty or
 * default result when the tag is empty, and prints SDK exceptions instead of throwing them.
 * loadMessages fills the first page, and loadMoreMessages then pages further back from a given
 * message id.
 */
package cc.vv.lkdouble.dao;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.vv.lkdouble.global.RedPacketApplication;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import tech.galvirix.lkclasslib.common.util.LKToastUtil;

public class MessageManager {
	
	private static MessageManager instance;

	private MessageManager() {
	}

	public static MessageManager getInstance() {
		if (instance == null) {
			synchronized (MessageManager.class) {
				if (instance == null) {
					instance = new MessageManager();
				}
			}
		}
		return instance;
	}

	public int getUnreadCount(String imTag) {
		int ret = 0;
		// 0 for an empty tag, a missing conversation or an SDK error.
		if (!TextUtils.isEmpty(imTag)) {
			try {
				EMConversation conversation = EMClient.getInstance()
						.chatManager().getConversation(imTag);
				if (conversation != null) {
					ret = conversation.getUnreadMsgCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public ArrayList<EMMessage> loadMessages(String imTag, boolean isUpdate) {
		ArrayList<EMMessage> ret = new ArrayList<EMMessage>();
		ret.clear();
		if (!TextUtils.isEmpty(imTag)) {
			try {
				EMConversation conversation = EMClient.getInstance()
						.chatManager().getConversation(imTag);
				if (conversation != null) {
					// The unread count is read before markAllMessagesAsRead runs, so it still
					// decides how much history to load when isUpdate is true.
					int count = conversation.getUnreadMsgCount();
					if (isUpdate) {
						conversation.markAllMessagesAsRead();
					}
					if (conversation.getAllMsgCount() != 0) {
						List messages = conversation.getAllMessages();
						ret.addAll(messages);
						if (messages != null && messages.size() > 0) {
							// The first in-memory message is the anchor; messages loaded before it
							// are prepended at index 0 so the list keeps its order.
							EMMessage msg = ((EMMessage) messages.get(0));
							// With nothing unread and fewer than 10 messages in memory, up to 20
							// more are loaded; for example, 4 in memory gives at most 24 in total.
							if (count == 0) {
								if (messages.size() < 10) {
									List results = conversation
											.loadMoreMsgFromDB(msg.getMsgId(),
													20);
									ret.addAll(0, results);
								}
							} else if (count > messages.size()) {
								List results = conversation.loadMoreMsgFromDB(
										msg.getMsgId(), count);
								ret.addAll(0, results);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public void deleteMessage(Handler mHandler, int type, String imTag,
			String messageId) {
		if (!TextUtils.isEmpty(imTag) && !TextUtils.isEmpty(messageId)) {
			try {
				EMConversation conversation = EMClient.getInstance()
						.chatManager().getConversation(imTag);
				if (conversation != null) {
					// After removal, the caller's handler gets what 10012 with the caller's type
					// in arg2; when no conversation exists, a long toast is shown instead.
					conversation.removeMessage(messageId);
					Message message = new Message();
					message.what = 10012;
					message.arg2 = type;
					mHandler.sendMessage(message);
				} else {
					LKToastUtil.showToastLong(RedPacketApplication.getContext(), "消息删除失败，请稍后再试!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void saveMessage(EMMessage message, String imTag) {
		if (!TextUtils.isEmpty(imTag)) {
			try {
				EMChatManager chatManager = EMClient.getInstance()
						.chatManager();
				EMConversation conversation = chatManager
						.getConversation(imTag);
				// An existing conversation takes the message directly; otherwise the chat manager
				// saves it.
				if (conversation != null) {
					conversation.insertMessage(message);
				} else {
					chatManager.saveMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void markMessageRead(String imTag, String messageId) {
		if ((!TextUtils.isEmpty(imTag)) && (!TextUtils.isEmpty(messageId))) {
			try {
				EMConversation conversation = EMClient.getInstance()
						.chatManager().getConversation(imTag);
				conversation.markMessageAsRead(messageId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean updateMessage(String imTag, EMMessage message) {
		boolean ret = false;
		if (!TextUtils.isEmpty(imTag)) {
			try {
				EMConversation conversation = EMClient.getInstance()
						.chatManager().getConversation(imTag);
				if (conversation != null) {
					// Returns the SDK's update result, or false for an empty tag, a missing
					// conversation or an error.
					ret = conversation.updateMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public ArrayList<EMMessage> loadMoreMessages(String imTag, String messageId) {
		ArrayList<EMMessage> ret = new ArrayList<EMMessage>();
		ret.clear();
		if ((!TextUtils.isEmpty(imTag)) && (!TextUtils.isEmpty(messageId))) {
			try {
				EMConversation conversation = EMClient.getInstance()
						.chatManager().getConversation(imTag);
				if (conversation != null) {
					// Loads up to 20 messages stored before messageId.
					List results = conversation.loadMoreMsgFromDB(messageId, 20);
					ret.addAll(results);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public void clearMessages(String imTag) {
		if (!TextUtils.isEmpty(imTag)) {
			try {
				EMConversation conversation = EMClient.getInstance()
						.chatManager().getConversation(imTag);
				if (conversation != null) {
					conversation.clearAllMessages();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<EMMessage> getMessagesByType(String imTag,
                                                  final int messageType) {
		ArrayList<EMMessage> ret = new ArrayList<EMMessage>();
		if (!TextUtils.isEmpty(imTag)) {
			try {
				ArrayList<EMMessage> messages = getAllMessages(imTag);
				for (int i = 0; i < messages.size(); i++) {
					EMMessage message = (EMMessage) messages.get(i);
					// Messages without a messageType attribute count as "1". The int is compared
					// as its decimal text, so messageType 3 matches "3".
					if (message.getStringAttribute("messageType", "1").equals(
							messageType + "")) {
						ret.add(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	 public ArrayList<EMMessage> getAllMessages(String imTag) {
	        ArrayList<EMMessage> ret = new ArrayList<EMMessage>();
	        ret.clear();
	        if (!TextUtils.isEmpty(imTag)) {
	            try {
	                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(imTag);
	                if (conversation != null) {
	                    // Copies the conversation's messages into a new list, so callers can
	                    // change it without touching the SDK's list.
	                    ret.addAll(conversation.getAllMessages());
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        return ret;
	    }
}
