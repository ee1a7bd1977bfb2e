/*
 * Shows the recent-conversation list, one EMMessage per conversation, and routes taps and long
 * presses on it. readChatListData reloads the messages field from ConversationManager and switches
 * between the list and the empty view. initView binds the adapter to that same list, so each
 * change is made in place and then followed by notifyDataSetChanged. A tap opens a single, group
 * or system chat, chosen by the conversationType attribute; a long press offers pin/unpin and
 * delete. initLinkStatus runs on each resume and shows or hides the connection-failure banner from
 * a stored status.
 */
package cc.vv.lkdouble.ui.fragment.im;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.dao.ConversationManager;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.global.PrefKeys;
import cc.vv.lkdouble.ui.adapter.ChatListAdapter;
import cc.vv.lkdouble.ui.activity.im.group.GroupChatActivity;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivity;
import cc.vv.lkdouble.ui.activity.im.system.SystemChatActivity;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.lkbase.uibase.fragment.LKBaseFragment;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 *	消息列表页面
 */

public class ChatListFragment extends LKBaseFragment {

	@LKViewInject(R.id.ll_linkFail)
	private LinearLayout linkFailLayout;

	@LKViewInject(R.id.lv_chatList)
	private ListView chatListView;

	@LKViewInject(R.id.ll_noData)
	private LinearLayout noDataLayout;

	/**
	 * 消息列表Adapter
	 */
	private ChatListAdapter chatAdapter;

	/**
	 * 聊天列表数据
	 */
	private ArrayList<EMMessage> messages = new ArrayList<>();

	/**
	 * 消息列表(ListView)Item点击事件
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param l
	 */
	@LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.lv_chatList)
	private void onChatItemClick(AdapterView<?> adapterView, View view, int position, long l){

		String chatNick = "", chatAvatar = "";		//名称和头像

		// position indexes messages directly, because this list has no header view.
		EMMessage lastMessage = messages.get(position);

		String targetIMTag = lastMessage.getStringAttribute("imTag", "");
		// conversationType defaults to "0", so a message without it is treated as a single chat;
		// any value other than 0, 1 or 2 makes the tap do nothing.
		String chatType = lastMessage.getStringAttribute("conversationType", "0");

		Intent chatIntent = new Intent();

		//点对点单聊
		if ("0".equals(chatType)){

			// The last message may come from either side, so the peer's nick and avatar are read
			// from nick/avatar when the message was received and from otherNick/otherAvatar when
			// it was sent; any other direction leaves both empty.
			if (EMMessage.Direct.RECEIVE == lastMessage.direct()){		//收到的消息

				chatAvatar = lastMessage.getStringAttribute("avatar", "");
				chatNick = lastMessage.getStringAttribute("nick", "");
			}
			else if (EMMessage.Direct.SEND == lastMessage.direct()){	//发送的消息

				chatAvatar = lastMessage.getStringAttribute("otherAvatar", "");
				chatNick = lastMessage.getStringAttribute("otherNick", "");
			}

			chatIntent.setClass(mActivity, SingleChatActivity.class);

			chatIntent.putExtra("USER_ID", targetIMTag);
			chatIntent.putExtra("USER_NICK", chatNick);
			chatIntent.putExtra("USER_AVATAR", chatAvatar);

			startActivity(chatIntent);
		}
		//群组聊天
		else if ("1".equals(chatType)){

			// Group entries always read otherNick and otherAvatar, whatever the message direction.
			chatAvatar = lastMessage.getStringAttribute("otherAvatar", "");
			chatNick = lastMessage.getStringAttribute("otherNick", "");

			chatIntent.setClass(mActivity, GroupChatActivity.class);

			chatIntent.putExtra("GROUP_ID", targetIMTag);
			chatIntent.putExtra("GROUP_NICK", chatNick);
			chatIntent.putExtra("GROUP_AVATAR", chatAvatar);

			startActivity(chatIntent);
		}
		//系统消息
		else if ("2".equals(chatType)){

			if (EMMessage.Direct.RECEIVE == lastMessage.direct()){		//收到的消息

				chatAvatar = lastMessage.getStringAttribute("avatar", "");
				chatNick = lastMessage.getStringAttribute("nick", "");
			}
			else if (EMMessage.Direct.SEND == lastMessage.direct()){	//发送的消息

				chatAvatar = lastMessage.getStringAttribute("otherAvatar", "");
				chatNick = lastMessage.getStringAttribute("otherNick", "");
			}

			chatIntent.setClass(mActivity, SystemChatActivity.class);

			chatIntent.putExtra("USER_ID", targetIMTag);
			chatIntent.putExtra("USER_NICK", chatNick);
			chatIntent.putExtra("USER_AVATAR", chatAvatar);

			// Unlike the other branches, this one starts through the host activity with request
			// code 10030, so the result goes to the activity and not to this fragment.
			mActivity.startActivityForResult(chatIntent, 10030);
		}
	}

	/**
	 * 长按每一个item时显示一个dialog
	 */
	private void showItemOptionDialog(final EMMessage emMessage, final int position){
		final String imTag = emMessage.getStringAttribute("imTag", "");
		// Pin state is kept in preferences under the prefix plus imTag, with 0 meaning unpinned
		// and 1 pinned; with any other stored value the label keeps its layout text, and the click
		// below changes nothing before re-sorting.
		final int pinState = LKPrefUtils.getInt(PrefKeys.topStatusPrefix+imTag,0);
		View optionView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_lastmsglist_option, null);
		final TextView tv_up = (TextView) optionView.findViewById(R.id.tv_isup);
		TextView tv_delete = (TextView) optionView.findViewById(R.id.tv_delete);
		if (pinState == 0){
			tv_up.setText("置顶");
		} else {
			if (1 == pinState){
				tv_up.setText("取消置顶");
			}
		}
		final Dialog dialog = LKDialogUtils.getDialogOutSide(mActivity, optionView, 0, 0,true);
		dialog.show();
		//设定顶部状态
		tv_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pinState == 0){
					LKPrefUtils.putInt(PrefKeys.topStatusPrefix+imTag, 1);
					// Besides the preference, the in-memory entry gets the matching isUp
					// attribute, because the list is re-sorted in place rather than reloaded.
					messages.get(position).setAttribute("isUp",1);
				} else {
					if (1 == pinState){
						LKPrefUtils.putInt(PrefKeys.topStatusPrefix+imTag,0);
						messages.get(position).setAttribute("isUp",0);
					}
				}
				ConversationManager.getInstance().sortConversations(messages);
				LKCommonUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						chatAdapter.notifyDataSetChanged();
					}
				});
				dialog.dismiss();
			}
		});
		//删除对话
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String convresationId = imTag;
				// chatType is true only for groups. Group conversations are deleted by imTag
				// itself, and any other type by imTag with "double" appended, e.g. imTag u42 gives
				// u42double.
				boolean chatType = "1".equals(emMessage.getStringAttribute("conversationType", "0"));
				if (!chatType){
					convresationId = convresationId+"double";
				}
				// The list is reloaded only when deletion reports success; the dialog closes
				// either way.
				if (ConversationManager.getInstance().deleteConversation(convresationId, false)){

					//重新加载、刷新对话列表数据
					readChatListData();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 消息列表(ListView)Item长按事件
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param l
	 */
	@LKEvent(type = AdapterView.OnItemLongClickListener.class, value = R.id.lv_chatList)
	private boolean onChatItemLongClick(AdapterView<?> adapterView, View view, int position, long l){
		EMMessage lastMessage = messages.get(position);
		showItemOptionDialog(lastMessage,position);
		// Returning true consumes the long press, so the item click handler does not also fire.
		return true;
	}

	@Override
	protected void dataUpdating(Message msg) {
		super.dataUpdating(msg);
	}

	@Override
	protected void getData(Message msg) {
		super.getData(msg);
	}

	@Override
	protected void initData() {

		//再加载、刷新对话列表数据
		readChatListData();
	}

	@Override
	protected int initFragmentView() {
		return R.layout.fragment_chatlist;
	}

	/**
	 * 初始化(连接状态)链接视图、控件等
	 */
	public void initLinkStatus(){
		// A missing status defaults to 2, so the failure banner shows until a status of 1 is
		// stored; any other value leaves the banner as it was.
		int imLinkStatus = LKPrefUtils.getInt("IM_LINK_STATUS", 2);
		//连接异常
		if (2 == imLinkStatus){
			linkFailLayout.setVisibility(View.VISIBLE);
		}
		//正常(无异常)
		else if (1 == imLinkStatus){
			linkFailLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initView() {
		chatAdapter = new ChatListAdapter(messages, mActivity);
		chatListView.setAdapter(chatAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		initLinkStatus();
	}

	/**
	 * 读取最近聊天列表数据(从数据库中)
	 */
	public void readChatListData(){

		// The IM_HAS_NEWMSG broadcast is sent before every reload, including the first one from
		// initData.
		mActivity.sendBroadcast(new Intent("IM_HAS_NEWMSG"));

		ArrayList<EMMessage> allChat = ConversationManager.getInstance().getConversations();

		messages.clear();

		messages.addAll(allChat);

		// The null check covers a call made before initView has created the adapter.
		if (chatAdapter != null){
			chatAdapter.notifyDataSetChanged();
		}

		if (messages.size() > 0){
			chatListView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		}
		else {
			chatListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void requestFail(Message msg) {
		super.requestFail(msg);
	}

	/**
	 * 更新指定群组、(单聊/系统消息)的相关数据
	 * @param imTag
	 * @param otherNick
	 * @param otherAvatar
	 */
	public void updateGroup(String imTag, String otherNick, String otherAvatar){

		for (int i = 0; i < messages.size(); ++i){

			EMMessage messageItem = messages.get(i);	//Item中的聊天记录(单聊、(最新)系统消息 or 群组)

			String targetIMTag = messageItem.getStringAttribute("imTag", "");

			// Only the first entry with this imTag is updated, and then the loop stops; if nothing
			// matches, everything stays unchanged.
			if (imTag.equals(targetIMTag)){

				// A null or empty value keeps the stored nick or avatar, so a caller can update
				// just one of them.
				if (!TextUtils.isEmpty(otherNick)){	//新的(群)昵称
					messageItem.setAttribute("otherNick", otherNick);
				}
				if (!TextUtils.isEmpty(otherAvatar)){	//新的(群)头像
					messageItem.setAttribute("otherAvatar", otherAvatar);
				}

				//更新指定群聊天记录数据
				MessageManager.getInstance().updateMessage(imTag, messageItem);

				chatAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
