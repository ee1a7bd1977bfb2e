package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.lib.face.EmojiUtils;
import cc.vv.lkdouble.lib.face.TextEmojiParser;
import cc.vv.lkdouble.ui.adapter.holder.ConversationHolder;
import cc.vv.lkdouble.utils.TimeFormatUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

/**
 * Conversation list adapter. Each row is driven by custom string and int attributes on the last
 * EMMessage.
 */
public class ChatListAdapter extends
		LKBaseAdapter<EMMessage> {
	public ChatListAdapter(
			ArrayList<EMMessage> dataList, Activity context) {
		super(dataList, context);
	}

	private void styleRow(int isUp,
			ConversationHolder holder) {
		// A nonzero isUp marks a pinned conversation, which gets a grey background and grey nick
		// text.
		if (isUp == 0) {
			holder.bgLayout.setBackgroundColor(0);
			holder.userNick
					.setTextColor(mActivity.getResources().getColor(R.color.color_323232));
		} else {
			holder.bgLayout
					.setBackgroundColor(mActivity.getResources().getColor(R.color.color_88E1E1E1));
			holder.userNick
					.setTextColor(mActivity.getResources().getColor(R.color.color_8F8E94));
		}

	}

	private void bindContent(int msgType,
			EMMessage conversation, ConversationHolder holder) {

		// Types 0, 1 and 4 to 9 are read as text bodies, 2 is voice and 3 is image. Any other type
		// leaves the previous row's text in place.
		switch (msgType) {
		case 0:
		case 1:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// The cast throws if a text-typed attribute sits on a message whose body is not text.
			EMTextMessageBody body = (EMTextMessageBody) conversation.getBody();
			String content = TextEmojiParser.getInstance(mActivity).parse(
					body.getMessage());
			SpannableString spanText = EmojiUtils.toSpannable(mActivity, content);
			holder.msgView.setText(spanText);
			break;
		case 2:
			holder.msgView.setText("[语音]");
			break;
		case 3:
			holder.msgView.setText("[图片]");
			break;
		}

	}

	private void bindTimeAndBadge(long time, int unreadCount,
			ConversationHolder holder, int isSilence) {

		holder.timeView.setText(TimeFormatUtils.formatMsgTime(time));

		// Muted conversations hide the count and show only a dot when there are unread messages.
		if (1 == isSilence) {
			holder.disturbIcon.setVisibility(View.VISIBLE);
			holder.unreadNumber.setVisibility(View.GONE);
			if (unreadCount == 0) {
				holder.silenceUnread
						.setVisibility(View.INVISIBLE);
			} else {
				holder.silenceUnread.setVisibility(View.VISIBLE);
			}
		} else {
			holder.disturbIcon.setVisibility(View.GONE);
			holder.silenceUnread.setVisibility(View.INVISIBLE);

			// The badge width grows with the digits: 1 to 9 is 20dp, 10 to 99 is 25dp, and 100 or
			// more shows "99+" at 35dp.
			if (unreadCount == 0) {
				holder.unreadNumber.setText("0");
				holder.unreadNumber.setVisibility(View.INVISIBLE);
			} else {
				ViewGroup.LayoutParams params = holder.unreadNumber
						.getLayoutParams();
				if (unreadCount > 0 && unreadCount < 10) {
					params.width = LKCommonUtils.dip2px(mActivity, 20);
					params.height = LKCommonUtils.dip2px(mActivity, 20);
					holder.unreadNumber.setLayoutParams(params);
					holder.unreadNumber.setText("" + unreadCount);
				} else if (unreadCount >= 10 && unreadCount < 100) {
					params.width = LKCommonUtils.dip2px(mActivity, 25);
					params.height = LKCommonUtils.dip2px(mActivity, 20);
					holder.unreadNumber.setLayoutParams(params);
					holder.unreadNumber.setText("" + unreadCount);
				} else if (unreadCount >= 100) {
					params.width = LKCommonUtils.dip2px(mActivity, 35);
					params.height = LKCommonUtils.dip2px(mActivity, 20);
					holder.unreadNumber.setLayoutParams(params);
					holder.unreadNumber.setText("99+");
				}
				holder.unreadNumber.setVisibility(View.VISIBLE);
			}
		}

	}

	private void bindAvatarAndName(String userId,
			String avatarUrl, String nick, ConversationHolder holder) {
		LK.image().bind(holder.userHead, avatarUrl,
				LKImageOptions.getOptions(R.mipmap.icon_defavatar));
		// With no nick, the imTag user id is shown instead.
		if (TextUtils.isEmpty(nick)) {
			holder.userNick.setText(userId);
		} else {
			String userNickStr = TextEmojiParser.getInstance(mActivity).parse(
					nick);
			SpannableString userNickSpanText = EmojiUtils.toSpannable(mActivity,
					userNickStr);
			holder.userNick.setText(userNickSpanText);
		}
	}

	@Override
	protected View lpgetView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.adapter_chatlist, null);
		}

		EMMessage conversation = mObjList.get(position);
		ConversationHolder holder = ConversationHolder.getHolder(convertView);
		String userId = "";
		String avatarUrl = "";
		String nick = "";
		int msgType = 1;
		int isUp = 0;
		int unreadCount = 0;
		int isSilence = 0;
		String conversationType = "0";

		userId = conversation.getStringAttribute("imTag", "");

		// messageType must be numeric text; for example "a" makes Integer.valueOf throw
		// NumberFormatException.
		msgType = Integer.valueOf(conversation.getStringAttribute("messageType",
				"1"));
		isUp = conversation.getIntAttribute("isUp", 0);
		unreadCount = conversation.getIntAttribute("unreadMsgCount", 0);
		isSilence = conversation.getIntAttribute("isSilence", 0);
		conversationType = conversation.getStringAttribute("conversationType",
				"0");

		// In p2p and system rows a received message carries the sender's avatar and nick, while a
		// sent one carries the other side's under the other* keys.
		if ("0".equals(conversationType)) {// p2p
			if (EMMessage.Direct.RECEIVE == conversation.direct()) {
				avatarUrl = conversation.getStringAttribute("avatar", "");
				nick = conversation.getStringAttribute("nick", "");
			} else if (EMMessage.Direct.SEND == conversation.direct()) {
				avatarUrl = conversation.getStringAttribute("otherAvatar", "");
				nick = conversation.getStringAttribute("otherNick", "");
			}
			holder.groupTag.setVisibility(View.GONE);// 普通会话隐藏群标签图标
		} else if ("1".equals(conversationType)) {// group
			avatarUrl = conversation.getStringAttribute("otherAvatar", "");
			nick = conversation.getStringAttribute("otherNick", "");
			holder.groupTag.setImageResource(R.mipmap.icon_group);
			holder.groupTag.setVisibility(View.VISIBLE);

		} else if ("2".equals(conversationType)) {// system
			if (EMMessage.Direct.RECEIVE == conversation.direct()) {
				avatarUrl = conversation.getStringAttribute("avatar", "");
				nick = conversation.getStringAttribute("nick", "");
			} else if (EMMessage.Direct.SEND == conversation.direct()) {
				avatarUrl = conversation.getStringAttribute("otherAvatar", "");
				nick = conversation.getStringAttribute("otherNick", "");
			}

			holder.groupTag.setImageResource(R.mipmap.icon_system);
			holder.groupTag.setVisibility(View.VISIBLE);
		}

		styleRow(isUp, holder);

		bindAvatarAndName(userId, avatarUrl, nick, holder);

		bindTimeAndBadge(conversation.getMsgTime(), unreadCount, holder, isSilence);

		bindContent(msgType, conversation, holder);

		return convertView;
	}
}
