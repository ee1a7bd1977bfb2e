/*
 * Adapts a list of chat messages into list rows, one layout per message kind, chosen from the
 * message's "messageType" string attribute (0 notify, 1 text, 2 voice, 3 image, 4 red packet with
 * ad, 5 card, 6 plain red packet). lpgetView reads each message's type and direction, inflates or
 * reuses the matching row, and fills it through the private bind and click helpers, which open
 * detail screens or post work to the caller's Handler. Per-second voice widths, the minimum bubble
 * width and half the screen width are worked out once in the constructor and reused on every bind.
 * Voice play state is kept in each message's "isPlaying" attribute, which the click handler and
 * the bubble renderer share.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.dao.ChatSettings;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.dao.UserDao;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.lib.chat.VoicePlayer;
import cc.vv.lkdouble.lib.face.EmojiUtils;
import cc.vv.lkdouble.lib.face.TextEmojiParser;
import cc.vv.lkdouble.ui.activity.im.otherpage.ImageShowActivity;
import cc.vv.lkdouble.ui.activity.redpacket.PacketDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.adapter.holder.ChatCardHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatLoadingHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatMsgItemViewHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatRedPacketHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatRpItemViewHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatVoiceHolder;
import cc.vv.lkdouble.ui.view.LKTextView;
import cc.vv.lkdouble.utils.MoneyUtils;
import cc.vv.lkdouble.utils.TimeFormatUtils;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.ArrayList;

import tech.galvirix.lkclasslib.bitmap.ImageOptions;
import tech.galvirix.lkclasslib.common.Callback;
import tech.galvirix.lkclasslib.common.util.DensityUtil;
import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

/**
 * 聊天消息列表适配器
 *
 */

public class ChatMessageAdapter2 extends LKBaseAdapter<EMMessage> {

	/**
	 * Conversation id passed to chat settings, message deletion and update, and the image viewer
	 * intent.
	 */
	private String chatId;
	/**
	 * Caller's Handler that receives resend and delete work from the long-press menu and the plain
	 * red packet clicks.
	 */
	private Handler handler;
	/**
	 * Read from ChatSettings for this chat; when true, bindSenderInfo hides every sender name.
	 */
	private boolean hideNickname = false; //是否隐藏昵称

	/**
	 * Floor for voice bubble width so very short clips still give a tappable bubble.
	 */
	private int minVoiceBubbleWidth;   //语音气泡默认宽度
	/**
	 * Image rows wider than this are scaled down to it in bindImageMessage.
	 */
	private int halfScreenWidth;  	   //半个屏幕宽
	/**
	 * Received and sent bubbles differ only by the fixed margin taken from the screen (180 dp vs
	 * 160 dp) before dividing by 60 seconds.
	 */
	private int receiveWidthPerSecond; //接收方每秒语音对应的气泡宽度
	private int sendWidthPerSecond;    //发送方每秒语音对应的气泡宽度

	/**
	 * 构造函数参数1为数据集，参数2为activity
	 */
	public ChatMessageAdapter2(ArrayList<EMMessage> objList, Activity
			activity, Handler handler, String chatId) {
		// The base class keeps the list as mObjList and the activity as mActivity, which every
		// helper below relies on.
		super(objList, activity);
		this.handler = handler;
		this.chatId = chatId;
		// Must run after chatId is stored, because initSizes also loads the hide-nickname setting
		// for that chat.
		initSizes();
	}

	/**
	 * 初始化各种尺寸
	 */
	private void initSizes(){
		int screenWidth = LKCommonUtils.getScreenWidth(mActivity);
		minVoiceBubbleWidth = LKCommonUtils.dip2px(mActivity, 80);
		// Example at screen width 1080 px with 180 dp giving 540 px: (1080 - 540) / 60 = 9 px per
		// second of received audio; integer division drops any remainder.
		receiveWidthPerSecond = (screenWidth - LKCommonUtils.dip2px(mActivity, 180)) / 60;
		// Same example with 160 dp giving 480 px: (1080 - 480) / 60 = 10 px per second of sent
		// audio.
		sendWidthPerSecond = (screenWidth - LKCommonUtils.dip2px(mActivity, 160)) / 60;
		halfScreenWidth = screenWidth / 2;
		initIsShowUserAvatar();//获取是否隐藏昵称
	}

	/**
	 * 设置消息的长按菜单
	 */

	private void setLongClickMenu(final int position,
								  final EMMessage message, View rlMessageContent){
		// Setting the listener replaces any listener left from a recycled row, so each bind
		// re-points the menu at the current position and message.
		rlMessageContent.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				View inflate = LayoutInflater.from(mActivity).inflate(R.layout.dialog_msglist_option, null);
				// A new dialog is built for every long press from a fresh inflate of the option
				// layout.
				final Dialog dialog = LKDialogUtils.getDialogOutSide(mActivity, inflate, 0, 0, true);
				bindMenuOptions(inflate, dialog, position, message);
				// Returning true consumes the long press so no normal click fires after it.
				return true;
			}
		});
	}

	/**
	 * Wires the three menu actions for one message and shows the dialog; resend and copy are only
	 * offered when they apply, delete is always wired.
	 */
	private void bindMenuOptions(View view, final Dialog dialog, final int position, final EMMessage message){
		TextView tvResend = (TextView) view.findViewById(R.id.tv_resend);       //消息重发
		TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete);       //消息删除
		LinearLayout llCopy = (LinearLayout) view.findViewById(R.id.ll_copy);   //消息复制

		//消息对象存在
		if(null != message){

			//当前消息是发送的并且发送失败
			if(EMMessage.Direct.SEND == message.direct()
					&& EMMessage.Status.FAIL == message.status()){
				// Only a sent message whose status is FAIL can be resent; the resend is handed to
				// MessageSender with the adapter's handler.
				tvResend.setVisibility(View.VISIBLE);
				tvResend.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MessageSender.getInstance().resend(handler, message);
						dialog.dismiss();
					}
				});
			}else{
				tvResend.setVisibility(View.GONE);
			}

			//如果是文本消息显示复制功能
			String messageType = message.getStringAttribute("messageType", "1");
			// A missing "messageType" attribute counts as "1", so untyped messages get the copy
			// option and their body is cast to a text body.
			if(messageType.equals("1")){
				llCopy.setVisibility(View.VISIBLE);
				llCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EMTextMessageBody messageBody = (EMTextMessageBody) message.getBody();
						MoneyUtils.getInstance().copyText(messageBody.getMessage(), mActivity);
						dialog.dismiss();
					}
				});
			}else{
				llCopy.setVisibility(View.GONE);
			}
		}

		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion passes the row position and message id along with the handler so the
				// caller can update both storage and the list.
				MessageManager.getInstance().deleteMessage(handler, position, chatId, message.getMsgId());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 修复正方形ImageView高度
	 * @param imageView  图片容器
	 */
	private void fixSquareHeight(final ImageView imageView){
		// Posted to the UI thread because it is called from an image load error callback and
		// changes layout params.
		LKCommonUtils.runOnUIThread(new Runnable() {
			public void run() {
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				// Makes the failed image a square of the width already set by bindImageMessage, so
				// the failure drawable is not stretched to the photo's aspect.
				lp.height = lp.width;
				imageView.setLayoutParams(lp);
			}
		});
	}

	/**
	 * 时间是否显示
	 */
	private void showTimeIfNeeded(TextView tvTime, int timeInterval, long msgTime){
		// The time label appears only when the gap from the previous message, as returned by
		// TimeFormatUtils.getTimeGap, is 5 or more. The first row gets a gap of 0, so its time is
		// hidden.
		if(timeInterval >= 5){
			tvTime.setText(TimeFormatUtils.formatTime(msgTime));
			tvTime.setVisibility(View.VISIBLE);
		}else{
			tvTime.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置音频气泡
	 */
	private void setVoiceBubble(EMMessage message, int voiceLength,
								RelativeLayout rlVoice, TextView tvLength, ImageView ivVoice){
		int bubbleLength;//气泡的长度

		//接收
		if(message.direct() == EMMessage.Direct.RECEIVE){
			// Bubble width grows linearly with clip length; for example a 40 s sent clip at 10
			// px/s gives 400 px.
			bubbleLength = receiveWidthPerSecond * voiceLength;
			ivVoice.setImageResource(R.drawable.anim_chatreceive_voice);
		}else{
			bubbleLength = sendWidthPerSecond * voiceLength;
			ivVoice.setImageResource(R.drawable.anim_chatsend_voice);
		}
		ViewGroup.LayoutParams params = rlVoice.getLayoutParams();
		// Example: a 10 s received clip at 9 px/s gives 90 px, below an 80 dp floor of 240 px, so
		// the width becomes 240 px.
		if(bubbleLength <= minVoiceBubbleWidth){
			params.width = minVoiceBubbleWidth;
		}else{
			params.width = bubbleLength;
		}
		rlVoice.setLayoutParams(params);
		tvLength.setText(voiceLength+"''"); //设置语音时长
		//设置播放动画
		boolean isPlaying = false;
		try {
			// getBooleanAttribute throws when "isPlaying" was never set, so messages never played
			// stay at false and their animation is stopped.
			isPlaying = message.getBooleanAttribute("isPlaying");
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		// The cast holds only because both resources set above are animation drawables; the
		// animation mirrors the message's play flag on every bind.
		AnimationDrawable drawable = (AnimationDrawable) ivVoice.getDrawable();
		if(isPlaying){
			drawable.start();
		}else{
			drawable.stop();
		}
	}

	/**
	 * 绑定图片消息内容
	 */
	private void bindImageMessage(EMMessage message, final ImageView imageView, final LKLoadingView loadingView){
		// The spinner is shown first and hidden by each load callback below, so it stays up only
		// while the image loads.
		loadingView.setVisibility(View.VISIBLE);  //转圈菊花出现
		try {
			EMImageMessageBody body = (EMImageMessageBody) message.getBody();
			String sImageWidth = message.getStringAttribute("imageWidth");
			String sImageHeight = message.getStringAttribute("imageHeight");
			// Width and height come from message attributes, not from the image body; if either is
			// missing the exception skips everything below, leaving no image bound, no click set
			// and the spinner visible.
			Integer imgWidth = Integer.valueOf(sImageWidth);
			Integer imgHeight = Integer.valueOf(sImageHeight);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();

			// Images no wider than half the screen keep their own pixel size.
			if(halfScreenWidth >= imgWidth ){
				params.width = imgWidth;
				params.height = imgHeight;
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}else {
				int w = halfScreenWidth;
				// Height keeps the aspect ratio: with halfScreenWidth 540 and a 1080 x 720 image,
				// 540 * 720 / 1080 = 360; the multiply runs before the divide so integer division
				// loses less.
				int h = w * imgHeight/imgWidth;
				params.width = halfScreenWidth;
				params.height = h;
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			imageView.setLayoutParams(params);

			//本地图片存在则用本地路径，否则用远程地址
			String imageRef = new File(body.getLocalUrl()).exists()
					? body.getLocalUrl() : body.getRemoteUrl();

			ImageOptions options = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(8))
					.setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.setFailureDrawableId(R.mipmap.icon_loading_fail).build();

			LK.image().bind(imageView, imageRef, options, new Callback.CommonCallback<Drawable>() {
				@Override
				public void onCancelled(Callback.CancelledException cex) {
					loadingView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					loadingView.setVisibility(View.INVISIBLE);
					LKLogUtils.e("==图片加载失败==");
					// On failure the view becomes a square of its set width before the failure
					// drawable is shown.
					fixSquareHeight(imageView);
				}

				@Override
				public void onFinished() {

					//UI线程执行
					LKCommonUtils.runOnUIThread(new Runnable() {
						public void run() {
							loadingView.setVisibility(View.INVISIBLE);
						}
					});
				}

				/**
				 * 加载成功
				 * @param drawable
				 */
				@Override
				public void onSuccess(Drawable drawable) {
					loadingView.setVisibility(View.INVISIBLE);
				}
			});

			// The click carries only the message id; the viewer opens with it, the chat id and a
			// jump-source flag.
			setImageClick(message.getMsgId(), imageView);
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置红包点击效果
	 * @param message   环信消息对象
	 * @param rlMessageContent
	 */
	private void setRedPacketClick(final EMMessage message, RelativeLayout rlMessageContent){
		rlMessageContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Attributes are read at click time, so empty strings are sent when they are
				// missing.
				String redPacketID = message.getStringAttribute("redEnvID", "");
				String redPacketAddes = message.getStringAttribute("redEnvDesc", "");
				String redPacketAdlog = message.getStringAttribute("redEnvLogo", "");
				if(message.direct() == EMMessage.Direct.RECEIVE){
					String unFrom = message.getFrom();
					// Every occurrence of "double" is stripped from the sender name to form the
					// owner id; only received packets send this id and an is-self flag of false.
					String fromId = unFrom.replace("double", "");
					Intent intent = new Intent(mActivity, PacketDetailsActivity.class);
					intent.putExtra("REDPACKET_ID", redPacketID);         	//红包ID
					intent.putExtra("REDPACKET_FROM_ID", fromId);      	  	//红包主人ID
					intent.putExtra("REDPACKET_ADDES", redPacketAddes);   	//红包寄语
					intent.putExtra("REDPACKET_ADLOG", redPacketAdlog);   	//红包广告Logo
					intent.putExtra("REDPACKET_FROM_ISSELF", false);     	//不是自己的红包
					mActivity.startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity, PacketDetailsActivity.class);
					intent.putExtra("REDPACKET_ID", redPacketID);         	//红包ID
					intent.putExtra("REDPACKET_ADDES", redPacketAddes);   	//红包寄语
					intent.putExtra("REDPACKET_ADLOG", redPacketAdlog);   	//红包广告Logo
					intent.putExtra("REDPACKET_FROM_ISSELF", true);     	//是自己的红包
					mActivity.startActivity(intent);
				}

			}
		});
	}

	/**
	 * 设置语音点击事件
	 * @param message
	 * @param rlMessageContent
	 * @param tvVoiceStatus
	 */
	private void setVoiceClick(final EMMessage message,
							   RelativeLayout rlMessageContent, final TextView tvVoiceStatus){
		// The body is read once at bind time; its remote URL is what gets played on click.
		final EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();

		rlMessageContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Defaults apply if the attributes are missing: readStatus "1" (already read) and
				// not playing.
				String readStatus = "1";
				boolean isPlaying = false;
				try {
					readStatus = message.getStringAttribute("readStatus");
					isPlaying = message.getBooleanAttribute("isPlaying");
				} catch (HyphenateException e) {
					e.printStackTrace();
				}

				//未读语音标记为已读
				if( tvVoiceStatus!=null && readStatus.equals("0")){
					message.setAttribute("readStatus", "1");
					message.setAttribute("isPlaying", false);
					MessageManager.getInstance().updateMessage(chatId, message);
				}

				// Restores the play flag read before the unread branch, which cleared it, so the
				// branch below sees the state from before the click.
				message.setAttribute("isPlaying", isPlaying);

				if(isPlaying){ //正在播放
					// A click on a playing clip only releases the player.
					VoicePlayer.getInstance().release();
				}else{//停止播放-则去播放
					//把其他语音消息的播放状态改为不播放
					for (int i = 0; i < mObjList.size(); i++) {
						EMMessage otherMessage = mObjList.get(i);
						if(2 == getItemViewType(i)
								&& !message.getMsgId().equals(otherMessage.getMsgId())){
							otherMessage.setAttribute("isPlaying", false);
						}
					}

					//开启播放
					VoicePlayer.getInstance().initPlayer(mActivity);
					// The adapter and message are passed to the player along with the remote URL;
					// the player is initialised again before each play.
					VoicePlayer.getInstance().play(mActivity, body.getRemoteUrl(),
							ChatMessageAdapter2.this, message);
				}
			}
		});
	}

	/**
	 * 设置发送状态
	 * @param progressBar
	 * @param tvSendStatus
	 * @param status
	 */
	private void setImageSendStatus(ProgressBar progressBar, ImageView tvSendStatus, EMMessage.Status status){
		// CREATE and INPROGRESS show the spinner, FAIL shows the failure icon, SUCCESS hides both;
		// any other status leaves the views as the recycled row had them.
		if(status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS){
			progressBar.setVisibility(View.VISIBLE);
			tvSendStatus.setVisibility(View.GONE);
		}else if(status == EMMessage.Status.FAIL){
			progressBar.setVisibility(View.GONE);
			tvSendStatus.setVisibility(View.VISIBLE);
		}else if(status == EMMessage.Status.SUCCESS){
			progressBar.setVisibility(View.GONE);
			tvSendStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Sent voice rows call this after setVoiceBubble, so on SUCCESS this single-quote length text
	 * replaces the one set there, and otherwise the length is hidden.
	 */
	private void setVoiceStatus(int length, TextView tvLength,
								ProgressBar progressBar, ImageView tvSendStatus, EMMessage.Status status){
		if(status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS){
			progressBar.setVisibility(View.VISIBLE);
			tvSendStatus.setVisibility(View.GONE);
			tvLength.setVisibility(View.GONE);
		}else if(status == EMMessage.Status.FAIL){
			progressBar.setVisibility(View.GONE);
			tvSendStatus.setVisibility(View.VISIBLE);
			tvLength.setVisibility(View.GONE);
		}else if(status == EMMessage.Status.SUCCESS){
			progressBar.setVisibility(View.GONE);
			tvSendStatus.setVisibility(View.GONE);
			tvLength.setText(length+"'");
			tvLength.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置语音未读
	 * @param message
	 * @param tvVoiceStatus
	 */
	private void setReadStatus(EMMessage message, TextView tvVoiceStatus){
		String readStatus = "1";
		try {
			// A missing "readStatus" throws and keeps the default "1", so only an explicit "0"
			// shows the unread mark.
			readStatus = message.getStringAttribute("readStatus");
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		if(readStatus.equals("0")){
			tvVoiceStatus.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the mark's space so the bubble does not shift when
			// it is read.
			tvVoiceStatus.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置发送者和头像
	 * @param message
	 * @param tvNick
	 * @param ivAvatar
	 */
	private void bindSenderInfo(EMMessage message, TextView tvNick, ImageView ivAvatar){
		// Name and avatar sent with the message are fallbacks; a local UserDao record for the
		// sender replaces both.
		String nick = message.getStringAttribute("nick", LKCommonUtils.getString(R.string.app_name));
		String avatar = message.getStringAttribute("avatar", "");
		final String fromId = message.getFrom();

		//从本地数据库读取用户信息
		UserDao.UserRecord user = UserDao.getInstance().getUser(mActivity, fromId);
		if (user != null) {
			nick = user.userNick;
			avatar = user.userAvatar;
		}

		if(hideNickname){
			tvNick.setVisibility(View.GONE);
		}else{
			tvNick.setText(nick);
			tvNick.setVisibility(View.VISIBLE);
		}

		// The default avatar resource covers an empty or failing avatar reference.
		LK.image().bind(ivAvatar, avatar, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, UserDetailsActivity.class);
				// The same "double" stripping as in setRedPacketClick turns the sender name into
				// the user id for the details screen.
				String fromId1 = fromId.replace("double", "");
				intent.putExtra("USER_ID", fromId1);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * 绑定红包说明和红包类型
	 * @param message
	 * @param tvTitle
	 * @param tvType
	 */
	private void bindRedPacketType(EMMessage message, TextView tvTitle, TextView tvType){
		// Falls back to a fixed blessing text when the packet carries no description.
		String redEnvDesc = message.getStringAttribute("redEnvDesc", "恭喜发财,大吉大利");
		tvTitle.setText(redEnvDesc);

		String pktType = message.getStringAttribute("redEnvType", "0");
		// Only "0" and "1" set a label; any other type leaves whatever text the recycled row held.
		if("0".equals(pktType)){      //普通红包
			tvType.setText("普通红包");
		}else if("1".equals(pktType)){   //拼手气红包
			tvType.setText("拼手气红包");
		}
	}

	/**
	 * 绑定红包消息内容
	 * @param message      环信消息对象
	 * @param tvSenderInfo 发送者信息
	 * @param tvMessage    红包标题
	 * @param tvContent    红包寄语
	 * @param ivLogo       红包广告
	 */
	private void bindRedPacketInfo(EMMessage message, TextView tvSenderInfo, TextView tvMessage, TextView tvContent, ImageView ivLogo, boolean isSelf){
		String pktTitle = message.getStringAttribute("redEnvTitle", "");
		String pktRemark = message.getStringAttribute("redEnvDesc", "");
		String pktLogo = message.getStringAttribute("redEnvLogo", "");
		String nick =  message.getStringAttribute("nick", LKCommonUtils.getString(R.string.app_name));

		// Sent packets show a fixed own-packet line; received ones prefix the sender's nick, which
		// has no UserDao lookup here unlike bindSenderInfo.
		if(isSelf){
			tvSenderInfo.setText("我发出了一个红包");
		}else{
			tvSenderInfo.setText(nick+"发来一个红包");
		}

		tvMessage.setText(pktTitle);
		tvContent.setText(pktRemark);

		LK.image().bind(ivLogo, pktLogo, LKImageOptions.getOptions(R.mipmap.icon_logo, 8));
	}

	/**
	 * 设置图片点击事件
	 * @param lastMsgId
	 * @param imageView
	 */
	private void setImageClick(final String lastMsgId, ImageView imageView){
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivity, ImageShowActivity.class);
				intent.putExtra("MSG_ID", lastMsgId);
				intent.putExtra("JUMP_SOURCE", true);
				intent.putExtra("IM_TAG", chatId);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * 设置普通红包点击事件
	 * @param message    红包消息
	 * @param rlMessage
	 */
	private void setHandlerClick(final EMMessage message, RelativeLayout rlMessage){
		// The click is not handled here; the message goes to the caller's Handler as the message
		// object with what 10028.
		rlMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.obj = message;
				msg.what = 10028;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 绑定名片消息
	 * @param message
	 * @param tvNick
	 * @param ivHead
	 */
	private void bindCardInfo(EMMessage message, TextView tvNick, ImageView ivHead){
		String cardNick = message.getStringAttribute("cardNick", LKCommonUtils.getString(R.string.app_name));
		String cardHeadAvatar = message.getStringAttribute("cardHeadAvatar", "");
		tvNick.setText(cardNick);

		LK.image().bind(ivHead, cardHeadAvatar, LKImageOptions.getOptions(R.mipmap.icon_defradiusavatar, 8));
	}

	/**
	 * 设置名片点击事件
	 * @param message
	 * @param rlCard
	 */
	private void setCardClick(final EMMessage message, RelativeLayout rlCard){
		rlCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The card's own user id is sent as-is, without the "double" stripping used for
				// sender ids.
				String cardUserId = message.getStringAttribute("cardUserID", "");
				Intent intent = new Intent(mActivity, UserDetailsActivity.class);
				intent.putExtra("USER_ID", cardUserId);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Rows without a "messageType" attribute are treated as text (1); the value must parse as an
	 * integer in 0 to 6 to match getViewTypeCount and the switch in lpgetView.
	 */
	@Override
	public int getItemViewType(int position) {
		EMMessage message = mObjList.get(position);
		int messageType = 1;
		try {
			String msgType = message.getStringAttribute("messageType");
			messageType = Integer.valueOf(msgType);
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		return messageType;
	}

	@Override
	public int getViewTypeCount() {
		// Seven row layouts, one per case 0 to 6, so the list reuses a convertView only for rows
		// of the same type.
		return 7;
	}

	//获取是否隐藏昵称(默认不隐藏)
	public void initIsShowUserAvatar() {
		hideNickname =  ChatSettings.getInstance().isMemberNickHidden(mActivity, chatId);
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is clickable as a whole; all clicks come from the listeners set on parts of each
		// row.
		return false;
	}

	@Override
	protected View lpgetView(int position, View convertView, ViewGroup parent) {
		// The gap to the previous message decides whether this row's time label is shown; the
		// first row has no previous message.
		EMMessage emMessage = mObjList.get(position);

		//与上一条消息的时间间隔
		int secondTime = 0;
		if(position != 0) {
			secondTime = TimeFormatUtils.getTimeGap(
					emMessage.getMsgTime(), mObjList.get(position - 1).getMsgTime());
		}

		// Each case inflates its layout only when no view is recycled, then sets the visible side
		// by direction, because a recycled row may still show the other side.
		switch(getItemViewType(position)) {
			case 0: //透传消息(Notify)
				if(null == convertView){
					convertView = View.inflate(mActivity, R.layout.adapter_chat_notify, null);
				}
				LKTextView tvNotify = (LKTextView) convertView.findViewById(R.id.tv_notify);
				tvNotify.setVisibility(View.GONE);
				EMTextMessageBody notifyBody = (EMTextMessageBody) emMessage.getBody();
				String notifyMessage = notifyBody.getMessage();
				tvNotify.setText(notifyMessage);
				tvNotify.setVisibility(View.VISIBLE);
				break;

         //文本消息
			case 1:
				if(null == convertView){
					convertView = LayoutInflater.from(mActivity)
							.inflate(R.layout.adapter_chat_txt, null);
				}

				EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
				ChatMsgItemViewHolder msgItemHolder = ChatMsgItemViewHolder.bind(convertView);
				showTimeIfNeeded(msgItemHolder.time, secondTime, emMessage.getMsgTime());

				// Text is parsed first, then turned into a span with emoji images before it is set
				// on the bubble.
				String message = TextEmojiParser.getInstance(mActivity).parse(body.getMessage());
				SpannableString spannableString = EmojiUtils.toSpannable(mActivity, message);

				//接收
				if(emMessage.direct() == EMMessage.Direct.RECEIVE) {
					msgItemHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
					msgItemHolder.chatSendLayout.setVisibility(View.GONE);
					//绑定发送者数据
					bindSenderInfo(emMessage, msgItemHolder.nick, msgItemHolder.head);
					msgItemHolder.chatReceive.setText(spannableString);
					setLongClickMenu(position, emMessage, msgItemHolder.chatReceive);

				//发送
				}else{
					msgItemHolder.chatSendLayout.setVisibility(View.VISIBLE);
					msgItemHolder.chatReceiveLayout.setVisibility(View.GONE);
					msgItemHolder.chatSend.setText(spannableString);
					setLongClickMenu(position, emMessage, msgItemHolder.chatSend);
					// Only sent rows show sending progress or failure; received rows have no
					// status views to set.
					setImageSendStatus(msgItemHolder.sendingProgress, msgItemHolder.sendFail, emMessage.status());
				}
				break;

			//语音消息
			case 2:
				if(null == convertView) {
					convertView = LayoutInflater.from(mActivity)
							.inflate(R.layout.adapter_chat_voice, null);
				}

				EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) emMessage.getBody();
				ChatVoiceHolder voiceHolder = ChatVoiceHolder.getHolder(convertView);
				showTimeIfNeeded(voiceHolder.timeView,  secondTime, emMessage.getMsgTime());

				// 接收语音
				if(emMessage.direct() == EMMessage.Direct.RECEIVE) {
					voiceHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
					voiceHolder.chatSendLayout.setVisibility(View.GONE);
					//绑定发送者数据
					bindSenderInfo(emMessage, voiceHolder.userNick, voiceHolder.userHead);

					// For received clips the unread mark is passed to setVoiceClick so a tap can
					// clear it; sent clips pass null.
					setVoiceBubble(emMessage, voiceMessageBody.getLength(), voiceHolder.receiveVoiceLayout, voiceHolder.receiveVoiceTime, voiceHolder.receiveVoiceIcon); //语音音频
					setReadStatus(emMessage, voiceHolder.unreadTag); 	  //设置语音状态---未读、已读
					setVoiceClick(emMessage, voiceHolder.receiveVoiceLayout, voiceHolder.unreadTag); 	  //语音点击事件
					setLongClickMenu(position, emMessage, voiceHolder.receiveVoiceLayout);         		  //长按菜单
				//发送
				}else{
					voiceHolder.chatSendLayout.setVisibility(View.VISIBLE);
					voiceHolder.chatReceiveLayout.setVisibility(View.GONE);
					setVoiceBubble(emMessage, voiceMessageBody.getLength(), voiceHolder.sendVoiceLayout, voiceHolder.sendVoiceTime, voiceHolder.sendVoiceIcon);
					setVoiceClick(emMessage, voiceHolder.sendVoiceLayout, null);
					setLongClickMenu(position, emMessage, voiceHolder.sendVoiceLayout);
					// Must follow setVoiceBubble, since both write the sent length label and this
					// call decides its final text and visibility.
					setVoiceStatus(voiceMessageBody.getLength(), voiceHolder.sendVoiceTime, voiceHolder.sendingProgress, voiceHolder.sendFailIcon, emMessage.status());
				}
				break;

			//图片消息
			case 3:
				if(null == convertView) {
					convertView = LayoutInflater.from(mActivity)
							.inflate(R.layout.adapter_chat_image, null);
				}

				ChatLoadingHolder loadingHolder = ChatLoadingHolder.getHolder(convertView);
				showTimeIfNeeded(loadingHolder.timeView, secondTime, emMessage.getMsgTime());

				//接收图片
				if(emMessage.direct() == EMMessage.Direct.RECEIVE) {
					loadingHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
					loadingHolder.chatSendLayout.setVisibility(View.GONE);

					//绑定发送者数据
					bindSenderInfo(emMessage, loadingHolder.userNick, loadingHolder.userHead);
					// The long press is attached to the image itself because bindImageMessage
					// already uses its click for the viewer.
					bindImageMessage(emMessage, loadingHolder.chatReceiveIcon, loadingHolder.receiveLoading);

					//图片长按事件
					setLongClickMenu(position, emMessage, loadingHolder.chatReceiveIcon);

				//发送图片
				}else{
					loadingHolder.chatSendLayout.setVisibility(View.VISIBLE);
					loadingHolder.chatReceiveLayout.setVisibility(View.GONE);

					bindImageMessage(emMessage, loadingHolder.chatSendIcon, loadingHolder.sendLoading);

					//图片长按事件
					setLongClickMenu(position, emMessage, loadingHolder.chatSendIcon);

					setImageSendStatus(loadingHolder.sendingProgress, loadingHolder.sendFailIcon, emMessage.status());
				}
				break;

			//红包消息
			case 4:
				if(null == convertView){
					convertView = LayoutInflater.from(mActivity)
							.inflate(R.layout.adapter_chat_redpacket_ad, null);
				}

				ChatRedPacketHolder redPacketHolder = ChatRedPacketHolder.getHolder(convertView);
				showTimeIfNeeded(redPacketHolder.timeView, secondTime, emMessage.getMsgTime());

				//接收红包
				if(emMessage.direct() == EMMessage.Direct.RECEIVE){
					redPacketHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
					redPacketHolder.chatSendLayout.setVisibility(View.GONE);

					bindSenderInfo(emMessage, redPacketHolder.userNick, redPacketHolder.userHead);		      //绑定发送者信息(自定义)
					bindRedPacketInfo(emMessage, redPacketHolder.rpReceiveNick, redPacketHolder.rpReceiveMsg1,
							redPacketHolder.rpReceiveMsg2, redPacketHolder.rpReceiveIcon, false);

					// Packet rows with ads open the details screen directly, whereas type 6 rows
					// pass the click to the handler.
					setRedPacketClick(emMessage, redPacketHolder.rpReceiveLayout);                //点击跳转事件
					setLongClickMenu(position, emMessage, redPacketHolder.rpReceiveLayout);       //长按菜单事件

				//发送红包
				}else {
					redPacketHolder.chatSendLayout.setVisibility(View.VISIBLE);
					redPacketHolder.chatReceiveLayout.setVisibility(View.GONE);

					bindRedPacketInfo(emMessage, redPacketHolder.rpSendNick, redPacketHolder.rpSendMsg1,
							redPacketHolder.rpSendMsg2, redPacketHolder.rpSendIcon, true);       //绑定红包信息
					setRedPacketClick(emMessage, redPacketHolder.rpSendLayout);	       //点击跳转事件
					setLongClickMenu(position, emMessage, redPacketHolder.rpSendLayout);  //长按菜单事件
					setImageSendStatus(redPacketHolder.sendingProgress, redPacketHolder.sendFailIcon, emMessage.status());
				}
				break;

			//名片消息
			case 5:
				if(null == convertView){
					convertView = LayoutInflater.from(mActivity)
							.inflate(R.layout.adapter_chat_card, null);
				}

				ChatCardHolder cardHolder = ChatCardHolder.getHolder(convertView);
				showTimeIfNeeded(cardHolder.timeView, secondTime, emMessage.getMsgTime());

				//接收名片
				if(emMessage.direct() == EMMessage.Direct.RECEIVE){
					cardHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
					cardHolder.chatSendLayout.setVisibility(View.GONE);

					bindSenderInfo(emMessage, cardHolder.userNick, cardHolder.userHead);         //绑定发送者信息(自定义)
					// The card shows the carded user's nick and avatar, while bindSenderInfo above
					// shows who sent the card.
					bindCardInfo(emMessage, cardHolder.cardReceiveNick, cardHolder.cardReceiveHead);

					setCardClick(emMessage, cardHolder.cardReceiveLayout);                         // 点击跳转事件
					setLongClickMenu(position, emMessage, cardHolder.cardReceiveLayout);           //长按菜单事件

				//发送名片
				}else{
					cardHolder.chatSendLayout.setVisibility(View.VISIBLE);
					cardHolder.chatReceiveLayout.setVisibility(View.GONE);

					bindCardInfo(emMessage, cardHolder.cardSendNick, cardHolder.cardSendHead);
					setCardClick(emMessage, cardHolder.cardSendLayout);                  // 点击跳转事件
					setLongClickMenu(position, emMessage, cardHolder.cardSendLayout);            //长按菜单事件
					setImageSendStatus(cardHolder.sendingProgress, cardHolder.sendFailIcon, emMessage.status());
				}
				break;

			//普通红包消息
			case 6:
				if(null == convertView){
					convertView = LayoutInflater.from(mActivity)
							.inflate(R.layout.adapter_chat_redpacket_per, null);
				}

				ChatRpItemViewHolder rpItemViewHolder = ChatRpItemViewHolder.bind(convertView);
				showTimeIfNeeded(rpItemViewHolder.time, secondTime, emMessage.getMsgTime());

				//接收红包
				if(emMessage.direct() == EMMessage.Direct.RECEIVE){
					rpItemViewHolder.receiveLayout.setVisibility(View.VISIBLE);
					rpItemViewHolder.sendLayout.setVisibility(View.GONE);

					bindSenderInfo(emMessage, rpItemViewHolder.nick, rpItemViewHolder.head);         //绑定发送者信息(自定义)
					bindRedPacketType(emMessage, rpItemViewHolder.receiveMsg, rpItemViewHolder.receiveRpType);      //绑定普通红包数据，说明和红包类型

					// 点击跳转
					setHandlerClick(emMessage, rpItemViewHolder.rpReceiveLayout);
					setLongClickMenu(position, emMessage, rpItemViewHolder.rpReceiveLayout);       //长按菜单事件

					//发送红包
				}else{
					rpItemViewHolder.sendLayout.setVisibility(View.VISIBLE);
					rpItemViewHolder.receiveLayout.setVisibility(View.GONE);

					// Sent plain packets have no sender name or avatar; only the description and
					// type label are bound.
					bindRedPacketType(emMessage, rpItemViewHolder.sendMsg, rpItemViewHolder.sendRpType);         //绑定普通红包数据，说明和红包类型
					// 点击跳转
					setHandlerClick(emMessage, rpItemViewHolder.rpSendLayout);
					setLongClickMenu(position, emMessage, rpItemViewHolder.rpSendLayout);
					setImageSendStatus(rpItemViewHolder.sendingProgress, rpItemViewHolder.sendFail, emMessage.status());
				}
				break;
			}
		// A type outside 0 to 6 matches no case, and convertView is returned as passed, which may
		// be null.
		return convertView;
	}
}
