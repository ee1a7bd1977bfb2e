/*
 * Shows the detail screen for one red packet and the users who received it. initView reads the
 * packet id and two display flags from the launching intent and builds the list adapter, then
 * initData posts the detail request, and getData handles the parsed reply. On success or expiry,
 * getData calls bindRedPacket for the header and copies the receivers into the shared users list
 * the adapter renders. Clicks open the balance screen, the packet record list, or a receiver's
 * detail screen.
 */
package cc.vv.lkdouble.ui.activity.im.sendrp;

import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.RPLuckDetialObj;
import cc.vv.lkdouble.bean.RPLuckDetialObj.RPLuckDetialInfo;
import cc.vv.lkdouble.bean.RPLuckDetialObj.RPLuckDetialInfo.RedPaket;
import cc.vv.lkdouble.bean.RPLuckDetialObj.RPLuckDetialInfo.UserList;
import cc.vv.lkdouble.bean.RPLuckDetialObj.RPLuckDetialInfo.UserList.User;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.RedSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.recordlist.PacketRecordActivity;
import cc.vv.lkdouble.ui.activity.sideslip.balance.BalanceActivity;
import cc.vv.lkdouble.ui.adapter.RedPacketReceiveAdapter;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

@LKContentView(R.layout.activity_receive_rp)
public class ReceiveRPActivity extends RedSBBaseActivity {
	
	@LKViewInject(R.id.tv_receive_money_num) private TextView receiveMoneyNum;
	@LKViewInject(R.id.tv_user_nick) private TextView userNick;
	@LKViewInject(R.id.tv_ispin) private TextView pinStatus;
	@LKViewInject(R.id.tv_rp_desc) private TextView rpDesc;
	@LKViewInject(R.id.tv_rp_info) private TextView rpInfo;
	@LKViewInject(R.id.lv_receive_rp) private ListView receiveListView;
	@LKViewInject(R.id.tv_receive_prompt) private TextView receivePrompt;
	/**
	 * Built in initView over the users list; getData changes that same list and then calls
	 * notifyDataSetChanged.
	 */
	private RedPacketReceiveAdapter adapter;
	
	@LKEvent(value = { R.id.tv_receive_prompt, R.id.ll_rp_back, R.id.tv_rp_save })
	private void onBtnClick(View view) {
		switch (view.getId()) {
		// 点击查看余额
		case R.id.tv_receive_prompt:
			Intent balanceIntent = new Intent(ReceiveRPActivity.this, BalanceActivity.class);
			startActivity(balanceIntent);
			break;
		// 点击返回
		case R.id.ll_rp_back:
			finish();
			break;
		// 点击查看红包记录
		case R.id.tv_rp_save:
			Intent intent = new Intent(this, PacketRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private static final String balanceHintText = "收到的红包金额已存至<font color='#F1686C'>余额</font>";
	private RPLuckDetialInfo luckDetail;

	/**
	 * Assigned only in getData from the reply, so it stays null until a reply carries a user list.
	 * The adapter shows a copy of this list in the same order, so a list position indexes it
	 * directly.
	 */
	private ArrayList<User> userList;
	@LKEvent(value = { R.id.lv_receive_rp }, type = AdapterView.OnItemClickListener.class)
	private void onRpItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User user = userList.get(position);
		
		Intent intent = new Intent(this, UserDetailsActivity.class);
		intent.putExtra("USER_ID", user.userId);
		startActivity(intent);
	}
	
	
	
	/**
	 * Passing true selects the expired wording. Nothing is bound when the reply has no packet.
	 */
	private void bindRedPacket(boolean time) {
		RedPaket redPaket = luckDetail.redPaket;
		if(redPaket != null){
			LK.image().bind(headImage, redPaket.imgPath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
			receiveMoneyNum.setText("共" + MoneyUtils.formatMoney(redPaket.paketMoney) + "元");
			userNick.setText("来自" + redPaket.nickName);
			rpDesc.setText(redPaket.paketName);
			
			// The pin status label shows only when the type string equals "3".
			if("3".equals(redPaket.paketType)){
				//是拼手气
				pinStatus.setVisibility(View.VISIBLE);
			}else{
				pinStatus.setVisibility(View.GONE);
			}
			
			// Claimed servings: a packet of 10 servings with 3 residual gives sum 7, shown as
			// "已领取7/10".
			int sum = redPaket.paketServings - redPaket.ResidualNum;
			// Expired wording is used whenever the caller passes true, whether or not any
			// serving was claimed.
			if(time){
				rpInfo.setVisibility(View.VISIBLE);
				// isRpSingle and isRpSend come from the intent, and together they pick one of four
				// texts.
				if(isRpSingle){
					if(isRpSend){
						rpInfo.setText("红包已过期,钱已返回到您的余额.");
					}else{
						rpInfo.setText("红包已过期");
					}
					
				}else{
					if(isRpSend){
						rpInfo.setText("红包已过期,钱已返回到您的余额.已领取"+sum+"/"+redPaket.paketServings);
					}else{
						rpInfo.setText("红包已过期,已领取"+sum+"/"+redPaket.paketServings);
					}
					
				}
					
			}else{
				if(isRpSingle){
					if(isRpSend){
						// Reads the reply directly instead of the userList field, because getData
						// calls this method before it assigns that field.
						ArrayList<User> userList = luckDetail.userList != null ? luckDetail.userList.list : null;
						String str = "已领取";
						if(userList == null || userList.size() <= 0){
							str = "等待对方领取";
						}
						rpInfo.setText(str);
						rpInfo.setVisibility(View.VISIBLE);
						// The balance prompt is also shown by getData after binding, so this call
						// repeats that work.
						receivePrompt.setVisibility(View.VISIBLE);
					}else{
						rpInfo.setVisibility(View.VISIBLE);
						rpInfo.setText("已领取");
					}
					
				}else{
					if(isRpSend){
						rpInfo.setText("已领取"+sum+"/"+redPaket.paketServings);
						rpInfo.setVisibility(View.VISIBLE);
					}else{
						rpInfo.setVisibility(View.VISIBLE);
						rpInfo.setText("已领取"+sum+"/"+redPaket.paketServings);
					}
					
				}
			}

		}
	}

	
	/**
	 * The user id and token come from preferences and fall back to empty strings. Only page 1 with
	 * up to 100 receivers is requested, and nothing asks for later pages.
	 */
	private void requestLuckDetail() {
		String userId = LKPrefUtils.getString("USER_ID", "");
		String userToken = LKPrefUtils.getString("USER_TOKEN", "");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", userToken);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("userId", userId);
		params.put("redpaketId", redpacketId);
		LKPostRequest.getData(mHandler, ServerUrls.redpaketGetUserRedpaketDetailUrl, params,
				RPLuckDetialObj.class, true);
	}

	
	
	@Override
	protected void dataUpdating(Message msg) {
		super.dataUpdating(msg);
	}

	@Override
	protected void getData(Message msg) {
		super.getData(msg);
		if (msg.obj instanceof RPLuckDetialObj) {
			RPLuckDetialObj obj = (RPLuckDetialObj) msg.obj;
			// 200 is the normal reply, and binding uses the active wording.
			if(200 == obj.code){
				luckDetail = obj.data;
				if(luckDetail != null){
					bindRedPacket(false);
					UserList userList2 = luckDetail.userList;
					if(null != userList2){
						userList = userList2.list;
						if(userList != null && userList.size() > 0){
							receiveListView.setVisibility(View.VISIBLE);
							// Clearing first keeps a repeated reply from adding the same rows
							// twice.
							users.clear();
							users.addAll(userList);
							adapter.notifyDataSetChanged();
							receiveListView.setVisibility(View.VISIBLE);
						}else{
							// An empty list hides the list view. If the reply has no user list at
							// all, the visibility and the userList field keep their earlier state.
							receiveListView.setVisibility(View.GONE);
						}
					}

				}
				// The content and the balance prompt are revealed even when the reply carries no
				// data.
				ll_content.setVisibility(View.VISIBLE);
				receivePrompt.setVisibility(View.VISIBLE);
			}else if(505 == obj.code){
				// 505 means the token was rejected, so the user sees a toast and the chat account
				// is logged out.
				LKToastUtil.showToastShort(this,getResources().getString(R.string.string_token_error));
				ImAccountHelper.getInstance().logout(true);
			}else if(10011 == obj.code){
				
				// 10011 follows the same steps as 200, but binds with the expired wording.
				luckDetail = obj.data;
				if(luckDetail != null){
					bindRedPacket(true);
					UserList userList2 = luckDetail.userList;
					if(null != userList2){
						userList = userList2.list;
						if(userList != null && userList.size() > 0){
							receiveListView.setVisibility(View.VISIBLE);
							users.clear();
							users.addAll(userList);
							adapter.notifyDataSetChanged();
							receiveListView.setVisibility(View.VISIBLE);
						}else{
							receiveListView.setVisibility(View.GONE);
						}
					}
				}
				ll_content.setVisibility(View.VISIBLE);
				receivePrompt.setVisibility(View.VISIBLE);
			}else{
				// For any other code, the screen is still revealed and a generic server-failure
				// toast is shown.
				ll_content.setVisibility(View.VISIBLE);
				receivePrompt.setVisibility(View.VISIBLE);
				LKToastUtil.showToastShort(this, "请求服务器失败");
			}
		}
	}

	@Override
	protected void initData() {
		requestLuckDetail();
	}


	@LKViewInject(R.id.ll_content) private LinearLayout ll_content;

	@LKViewInject(R.id.tv_rp_describeTitle) private TextView describeTitle;
	
	@LKViewInject(R.id.tv_rp_save) private TextView recordButton;
	
	@LKViewInject(R.id.iv_image_rp_head) private LKCircleImageView headImage;
	
	

	/**
	 * Both flags default to false when the intent omits them. They only affect the text chosen in
	 * bindRedPacket.
	 */
	private boolean isRpSend;
	private boolean isRpSingle;
	
	@Override
	protected void initView() {
		super.initView();

		// If the extra is missing this is null, and it is still sent as redpaketId.
		redpacketId = getIntent().getStringExtra("REDPACKET_ID");
		isRpSend = getIntent().getBooleanExtra("IS_RP_SEND", false);
		isRpSingle = getIntent().getBooleanExtra("IS_RP_SINGLE", false);
		describeTitle.setText("红包");
		
		recordButton.setText("红包记录");
		recordButton.setVisibility(View.VISIBLE);
		describeTitle.setVisibility(View.VISIBLE);
		
		receivePrompt.setText(Html.fromHtml(balanceHintText));
		// The adapter keeps a reference to users, so that field must never be reassigned, only
		// cleared and refilled.
		adapter = new RedPacketReceiveAdapter(users, this);

		receiveListView.setAdapter(adapter);
	}

	
	@Override
	protected void requestFail(Message msg) {
		super.requestFail(msg);
		receivePrompt.setVisibility(View.VISIBLE);
		ll_content.setVisibility(View.VISIBLE);
		LKToastUtil.showToastShort(this, "网络异常");
	}

	private ArrayList<User> users = new ArrayList<User>();

	private String redpacketId;
	private int pageNo = 1;

	private int pageSize = 100;

}
