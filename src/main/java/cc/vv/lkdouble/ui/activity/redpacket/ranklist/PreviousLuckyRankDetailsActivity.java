/*
 * Shows the detail of one past lucky-rank period: a header row with the signed-in user's own rank
 * and winnings, then the list of ranked entries, plus a menu for sharing a screenshot to WeChat.
 * The period number arrives in the launching intent and is read in initView, which also builds the
 * list header and adapter; initData then uses it to request the period detail from the server. The
 * response comes back through getData or requestFail, which store it in rankInfo and fill the
 * header and list. The adapter and showRankList share the rankItems list, so that list is refilled
 * in place rather than replaced.
 */
package cc.vv.lkdouble.ui.activity.redpacket.ranklist;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.PreviousLuckyRankDetailsObj;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.PreviousLuckyRankAdapter;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import cc.vv.lkdouble.utils.ImageUtils;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;

import tech.galvirix.lk_mobile_sdk.d.c.share.WeChatShare;
import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKNetUtil;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

@LKContentView(R.layout.activity_previous_lucky_details_rank)
public class PreviousLuckyRankDetailsActivity extends WhiteSBBaseActivity implements View.OnClickListener {

	// 奖励标题
	private static final String rewardHtml = "冠军<font color='#EFA74C'>99</font>元 " + "亚军<font color='#EFA74C'>66</font>元 "
											+ "季军<font color='#EFA74C'>33</font>元";
	/**
	 * Reused by the two profile click listeners in bindUserClicks; each click overwrites it with a
	 * fresh intent.
	 */
	private Intent intent;

	/**
	 * Period to show, taken from the launching intent; it defaults to 0 when the extra is missing.
	 */
	private int rankPeriod;

	@LKViewInject(R.id.ll_noData)
	private LinearLayout noDataLayout;
	@LKViewInject(R.id.lv_list)
	private ListView listView;
	@LKViewInject(R.id.ll_top)
	private RelativeLayout topLayout;
	@LKViewInject(R.id.tv_describeTitle)
	private TextView describeTitleView;
	@LKViewInject(R.id.iv_expandType)
	private ImageView expandIcon;
	@LKViewInject(R.id.tv_explain)
	private TextView explainView;

	// 获得用户头像、昵称
	private String userHeadUrl;
	private String userNick;

	/**
	 * Inflated once in addHeaderView and filled by bindHeaderData, so it must exist before any
	 * server result is handled.
	 */
	private View headerView;

	private WeChatShare shareHelper;

	private PreviousLuckyRankAdapter adapter;

	private Dialog moreDialog;

	private Dialog shareDialog;

	// 数据源
	private ArrayList<PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem> rankItems = new ArrayList<PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem>();
	/**
	 * Latest server payload; it stays null if the call failed or returned no data, and
	 * bindHeaderData then falls back to placeholder text.
	 */
	private PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo rankInfo;


	@LKEvent({ R.id.ll_back, R.id.tv_rule, R.id.ll_expandOption })
	private void onViewClicked(View view) {
		// Only the rule case uses this local intent; it hides the field of the same name.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.ll_back:// 返回
			finish();
			break;
		case R.id.ll_expandOption:// 展开更多选项
			showMoreDialog();
			break;
		case R.id.tv_rule:// 排行榜规则
			String token = LKPrefUtils.getString("USER_TOKEN", "");
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("H5_TITLE", "排行榜规则");
			// The stored login token is appended as a query parameter, so the rule page is loaded
			// for the current session; an empty token still yields "?token=".
			intent.putExtra("H5_URL", ServerUrls.h5RanklistRuleUrl + "?token=" + token);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Both the avatar and the name/rank row open the profile of the user id stored in preferences,
	 * which is the signed-in user, not a list entry. The listeners are set again each time
	 * bindHeaderData runs.
	 */
	private void bindUserClicks(LKCircleImageView imageView, LinearLayout linearLayout) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 跳转资料
				String userId = LKPrefUtils.getString("USER_ID", "");
				intent = new Intent(PreviousLuckyRankDetailsActivity.this, UserDetailsActivity.class);
				intent.putExtra("USER_ID", userId);
				startActivity(intent);
			}
		});
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 跳转资料
				String userId = LKPrefUtils.getString("USER_ID", "");
				intent = new Intent(PreviousLuckyRankDetailsActivity.this, UserDetailsActivity.class);
				intent.putExtra("USER_ID", userId);
				startActivity(intent);
			}
		});
	}

	private void emptyInit() {

	}
	

	/**
	 * Caller must make sure rankInfo and its list are non-null. The list is copied into rankItems,
	 * the adapter's own backing list, and only then notified, so the ListView redraws from the
	 * same instance it was built with.
	 */
	private void showRankList() {
		// 获得数据源
		ArrayList<PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem> items = rankInfo.list;
		// 列表初化
		rankItems.clear();
		rankItems.addAll(items);
		adapter.notifyDataSetChanged();
		// 显示加载数据
		headerView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * Must run before listView.setAdapter in initView, because older Android versions reject
	 * addHeaderView once an adapter is set.
	 */
	private void addHeaderView() {
		// 将HeaderView显示出来
		headerView = LayoutInflater.from(this).inflate(R.layout.include_rank_header, null);
		headerView.setVisibility(View.VISIBLE);
		listView.addHeaderView(headerView);
	}

	/**
	 * Fills the header with the local user's avatar and nickname from preferences, plus rank and
	 * winnings from rankInfo. A rank of 1 to 3 gets a title and its own colour; 4 or more becomes,
	 * for example, "第5名" for 5; 0 or less shows no rank. A benefit of 0 shows "继续努力" and a
	 * positive one shows the formatted amount. A negative benefit leaves the text as it was.
	 */
	private void bindHeaderData() {
		// 用户信息
		LKCircleImageView avatarView = (LKCircleImageView) headerView.findViewById(R.id.civ_adapter_avatar);
		TextView orderView = (TextView) headerView.findViewById(R.id.tv_adapter_order);
		TextView nameView = (TextView) headerView.findViewById(R.id.tv_adapter_name);
		TextView amountView = (TextView) headerView.findViewById(R.id.tv_adapter_amount);
		
		
		LinearLayout nameOrderLayout = (LinearLayout) headerView.findViewById(R.id.ll_name_order);
		
		
		userHeadUrl = LKPrefUtils.getString("USER_BIG_HEAD", "");
		userNick = LKPrefUtils.getString("USER_NICK", "");
		
		LK.image().bind(avatarView, userHeadUrl, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

		if (rankInfo != null) {


			if (rankInfo.bouns > 0) {
				if (rankInfo.bouns <= 3) {// 1-3名
					switch (rankInfo.bouns) {
					case 1:// 冠军
						orderView.setText("冠军");
						orderView.setTextColor(Color.parseColor("#EFA74C"));
						break;
					case 2:// 亚军
						orderView.setText("亚军");
						orderView.setTextColor(Color.parseColor("#74D0AB"));
						break;
					case 3:// 季军
						orderView.setText("季军");
						orderView.setTextColor(Color.parseColor("#7CC8E4"));
						break;
					default:
						break;
					}
				} else {// 第4名及以后
					orderView.setText("第" + rankInfo.bouns + "名");
					orderView.setTextColor(Color.parseColor("#323232"));
				}
			} else {
				orderView.setText("暂无排名");
				orderView.setTextColor(Color.parseColor("#323232"));
			}

			nameView.setText(userNick);

			if (0 == rankInfo.userBenefit) {
				amountView.setText("继续努力");
			} else if(rankInfo.userBenefit > 0){
				amountView.setText("￥ " + MoneyUtils.formatMoney(rankInfo.userBenefit));
			}
		} else {
			nameView.setText(userNick);
			orderView.setText("暂无排名");
			orderView.setTextColor(Color.parseColor("#323232"));
			amountView.setText("继续努力");
		}

		bindUserClicks(avatarView, nameOrderLayout);
	}

	private void showMoreDialog() {
		View moreView = LayoutInflater.from(this).inflate(R.layout.dialog_packetrank_more, null);
		
		TextView shareText = (TextView) moreView.findViewById(R.id.tv_dialog_more_share);
		TextView rankText = (TextView) moreView.findViewById(R.id.tv_dialog_more_previous_rank);
		rankText.setVisibility(View.GONE);
		TextView cancelText = (TextView) moreView.findViewById(R.id.tv_dialog_more_cancel);

		// A new view and dialog are built on each open, and the field keeps the newest one so
		// onClick can dismiss it.
		moreDialog = LKDialogUtils.getBottomDialog(this, moreView, R.style.UserDetailsDialogStyle);
		moreDialog.show();

		// 控件点击
		shareText.setOnClickListener(this);
		// Both taps go to this activity's onClick, which tells them apart by view id.
		cancelText.setOnClickListener(this);
	}

	private void showShareDialog() {
		View shareView = LayoutInflater.from(this).inflate(R.layout.dialog_packetrank_share, null);

		ImageView weixinImage = (ImageView) shareView.findViewById(R.id.iv_dialog_share_weixin);
		ImageView friendImage = (ImageView) shareView.findViewById(R.id.iv_dialog_share_friend);
		TextView cancelText = (TextView) shareView.findViewById(R.id.tv_dialog_share_cancel);

		// As with the more menu, the field holds the latest dialog so onClick can dismiss it.
		shareDialog = LKDialogUtils.getBottomDialog(this, shareView, R.style.UserDetailsDialogStyle);
		shareDialog.show();

		// 控件点击
		weixinImage.setOnClickListener(this);
		friendImage.setOnClickListener(this);
		cancelText.setOnClickListener(this);
	}


	/**
	 * Only shows a toast when no network is found; callers go on with their work either way.
	 */
	private void checkNetwork() {
		if (!LKNetUtil.hasNetwork(this)) {
			LKToastUtil.showToastShort(this, getResources().getString(R.string.string_check_net));
		}
	}

	@Override
	protected void dataUpdating(Message message) {
		closeLoader();
	}

	@Override
	protected void getData(Message message) {
		closeLoader();

		// Other message types are ignored apart from closing the loader. Code 200 binds the header
		// and shows the list only when it has entries, so an empty period never calls showRankList
		// and the list views keep their current visibility.
		if (message.obj instanceof PreviousLuckyRankDetailsObj) {// 往期幸运榜
			PreviousLuckyRankDetailsObj obj = (PreviousLuckyRankDetailsObj) message.obj;
			LKLogUtils.e("往期幸运榜某一期详情的code:" + obj.code);
			if (200 == obj.code) {
				rankInfo = obj.data;
				if (rankInfo != null) {
					bindHeaderData();
					if (rankInfo.list != null && rankInfo.list.size() > 0) {
						showRankList();
					}
				} else {
					bindHeaderData();
				}
			} else if (505 == obj.code) { // 用户信息过期
				LKToastUtil.showToastShort(PreviousLuckyRankDetailsActivity.this,
						getResources().getString(R.string.string_token_error));
				// An expired session logs the user out of the chat account as well; the header is
				// not bound on this path.
				ImAccountHelper.getInstance().logout(true);
			} else {
				// Any other server code still fills the header, using whatever rankInfo already
				// holds, which is null on a first load.
				bindHeaderData();
				LKToastUtil.showToastShort(PreviousLuckyRankDetailsActivity.this,
						getResources().getString(R.string.string_network_erro));
			}
		}
	}

	@Override
	protected void initData() {
		String userId = LKPrefUtils.getString("USER_ID", "");
		String userToken = LKPrefUtils.getString("USER_TOKEN", "");

		// 往期某一期幸运榜的URL
		String url = ServerUrls.redpaketGetLuckyChartDetailUrl + rankPeriod + "/" + userId + "/" + "2" + "?token=" + userToken;
		// 日志中不输出token
		LKLogUtils.e("往期某一期幸运榜url:" + url.substring(0, url.lastIndexOf("?token=")));
		LKGetRequest.getData(mHandler, url, PreviousLuckyRankDetailsObj.class, true);
	}

	@Override
	protected void initView() {
		super.initView();

		// 根据屏幕宽度和宽高比确定上边布局的高度
		int topHeight = LKCommonUtils.getScreenWidth(this) * 53
				/ 100;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = topHeight;
		topLayout.setLayoutParams(layoutParams);

		// 获得期数
		rankPeriod = getIntent().getIntExtra("PERVIOUS_RANK_PERIODS", 0);

		describeTitleView.setText("第 " + rankPeriod + " 期幸运榜");
		describeTitleView.setVisibility(View.VISIBLE);

		expandIcon.setBackgroundResource(R.mipmap.ic_red_more);
		expandIcon.setVisibility(View.VISIBLE);

		explainView.setText(Html.fromHtml(rewardHtml));

		addHeaderView();

		// The adapter keeps a reference to rankItems and the handler, so later updates go through
		// showRankList on the same list.
		adapter = new PreviousLuckyRankAdapter(rankItems, this, mHandler);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_dialog_more_share:// 分享至
			moreDialog.dismiss();
			showShareDialog();
			break;
		case R.id.tv_dialog_more_cancel:// 取消
			moreDialog.dismiss();
			break;
		case R.id.iv_dialog_share_weixin:// 微信朋友
			shareDialog.dismiss();

			Bitmap bitmap = ImageUtils.combineBitmap(ImageUtils.createBitmap(this),
					ImageUtils.createBitmap(getApplicationContext()));

			checkNetwork();

			shareHelper = new WeChatShare(this, AppConfig.WECHAT_APP_ID);
			// Target 0 sends to a WeChat chat (see the case comment). The thumbnail is a twelfth
			// of the screen, minus the status bar in height: 1080 x 1920 with a 60 px bar gives 90
			// x 155.
			shareHelper.shareScaledImage(0, bitmap,
					LKCommonUtils.getScreenWidth(this) / 12,
					(LKCommonUtils.getScreenHeight(this) - LKCommonUtils.getStatusBarHeight(this)) / 12);

			break;
		case R.id.iv_dialog_share_friend:// 微信朋友圈
			shareDialog.dismiss();

			Bitmap bitmap2 = ImageUtils.combineBitmap(
					ImageUtils.createBitmap(this),
					ImageUtils.createBitmap(getApplicationContext()));

			checkNetwork();

			shareHelper = new WeChatShare(this, AppConfig.WECHAT_APP_ID);
			// Same as the chat share except target 1, which posts to Moments.
			shareHelper.shareScaledImage(1, bitmap2,
					LKCommonUtils.getScreenWidth(this) / 12,
					(LKCommonUtils.getScreenHeight(this) - LKCommonUtils.getStatusBarHeight(this)) / 12);
			break;
		case R.id.tv_dialog_share_cancel:// 取消
			shareDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestFail(Message message) {
		closeLoader();

		if (message.obj instanceof PreviousLuckyRankDetailsObj) {
			bindHeaderData();
			LKToastUtil.showToastShort(PreviousLuckyRankDetailsActivity.this,
					getResources().getString(R.string.string_network_erro));
		} else {
			bindHeaderData();
			LKToastUtil.showToastShort(PreviousLuckyRankDetailsActivity.this,
					getResources().getString(R.string.string_network_erro));
		}
	}
}
