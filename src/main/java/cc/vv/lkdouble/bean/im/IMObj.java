package cc.vv.lkdouble.bean.im;

import java.io.Serializable;

/**
 * Message descriptor passed between chat screens as a Serializable intent extra.
 */
public class IMObj implements Serializable{
	//对方的会话标记
	public String imTag;
	public String avatar;
	public String nick;
	//单人是0,群是１
	public String conversationType;
	//0:文本,1:表情,2:图片,3:语音
	public int messageType;
	//图片高度
	public String imageHeight;
	//图片宽度
	public String imageWidth;
	//是否已读,０未读,１已读
	public String readStatus="0";


	//红包封面
	public String redEnvLogo;
	//红包ID
	public String redEnvID;
	//红包标题
	public String redEnvTitle;
	//红包简介
	public String redEnvDesc;
	//红包类型
	public String redEnvType;



	//名片 名字
	public String cardNick;
	//名片头像
	public String cardHeadAvatar;
	//名片 用户 ID
	public String cardUserID;

	/**
	 * Covers only the core fields; the red-packet and card fields stay null until they are set
	 * separately.
	 */
	public IMObj(String imTag, String avatar, String nick, String conversationType, int messageType) {
		this.imTag=imTag;
		this.avatar=avatar;
		this.nick=nick;
		this.conversationType=conversationType;
		this.messageType=messageType;
	}
}
