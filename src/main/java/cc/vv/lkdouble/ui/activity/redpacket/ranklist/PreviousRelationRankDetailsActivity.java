/*
 * Shows one past period of the relation leaderboard: the period number comes from the launching
 * Intent, the rows come from a GET request, and the current user's own rank sits in a header row
 * above the list. initView reads the period, sizes the top banner, adds the header and attaches
 * the adapter to rankItems. initData then requests that period's details through mHandler, and the
 * reply is handled in getData, or in requestFail on failure. getData stores the parsed data in
 * detailsInfo, which bindHeaderData reads for rank and share count, and showRankList copies its
 * rows into rankItems, the same list the adapter holds. A more menu leads to a share menu; both
 * are answered by onClick, which renders a bitmap and shares it through WeChatShare.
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
import cc.vv.lkdouble.ui.adapter.RelationRankAdapter2;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import cc.vv.lkdouble.utils.ImageUtils;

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

/**
 * 人脉榜某一期往期详情界面
 */

@LKContentView(R.layout.activity_previous_lucky_details_rank)
public class PreviousRelationRankDetailsActivity extends WhiteSBBaseActivity implements View.OnClickListener{
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleTextView;

    @LKViewInject(R.id.iv_expandType)
    private ImageView expandTypeImage;
    @LKViewInject(R.id.ll_top)
    private RelativeLayout topLayout;

    @LKViewInject(R.id.tv_explain)
    private TextView explainTextView;
    @LKViewInject(R.id.lv_list)
    private ListView rankListView;
    /**
     * Placeholder shown when there are no rows; showRankList hides it once rows arrive.
     */
    @LKViewInject(R.id.ll_noData)
    private LinearLayout noDataLayout;

    /** 往期幸运人脉的某一期排行榜 */
    private ArrayList<PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem> rankItems=new ArrayList<>();
    /** 人脉红包排行榜列表适配器 */
    private RelationRankAdapter2 rankAdapter;
    /** 往期幸运人脉的某一期排行榜的详细信息 */
    private PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo detailsInfo;

    /** 人脉红包排行榜头视图 */
    private View headerView;
    /** 不同级别的排行提示富文本 */
    private static final String rankRewardHtml = "\u51a0\u519b<font color='#EFA74C'>99</font>\u5143 \u4e9a\u519b<font color='#EFA74C'>66</font>\u5143 \u5b63\u519b<font color='#EFA74C'>33</font>\u5143";

    /** 人脉红包往期排行榜期数 */
    private int previousRankPeriod;
    /** 更多按钮对话框 */
    private Dialog moreDialog;
    /** 分享按钮对话框 */
    private Dialog shareDialog;
    /** 微信分享 */
    private WeChatShare shareHelper;

    /** 用户详情页的Intent */
    private Intent userDetailsIntent;
    /**
     * 当前用户大头像
     */
    private String userBigHead;
    /**
     * 当前用户昵称
     */
    private String userNick;
    /**
     * Handles update messages only by closing the loading indicator; no view state changes here.
     */
    @Override
    protected void dataUpdating(Message msg) {
        closeLoader();
    }

    @Override
    protected void initData() {
        /* 查询往期排行榜某一期详情列表 */
        String userId = LKPrefUtils.getString("USER_ID","");
        // Missing preferences fall back to empty strings, which then appear as empty path or query
        // segments in the URL.
        String userToken= LKPrefUtils.getString("USER_TOKEN","");
        // Path is base URL, period, user id and a fixed 1, then the token as a query parameter;
        // for example period 5 and user 42 give base + "5/42/1?token=" + token. previousRankPeriod
        // must already be set by initView, otherwise it is still 0.
        String url = ServerUrls.redpaketGetContactsListByPeriodsUrl + previousRankPeriod + "/" + userId+"/"+1+"?token="+userToken;
        LKLogUtils.e("\u5f80\u671f\u67d0\u4e00\u671f\u4eba\u8109\u699curl:"+url);
        // The reply is parsed into PreviousLuckyRankDetailsObj and posted to mHandler; getData and
        // requestFail below act only on messages whose obj is of that type or fall back to default
        // handling.
        LKGetRequest.getData(mHandler,url, PreviousLuckyRankDetailsObj.class,true);
    }

    @LKEvent(value = {R.id.ll_back, R.id.tv_rule,R.id.ll_expandOption})
    private void onViewClick(View v) {
        // Created on every click but only filled and started in the rule branch.
        Intent intent=new Intent();

        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_rule:
                String token= LKPrefUtils.getString("USER_TOKEN","");
                intent.setClass(PreviousRelationRankDetailsActivity.this, WebViewActivity.class);
                intent.putExtra("H5_TITLE","\u6392\u884c\u699c\u89c4\u5219");
                // The rule page receives the token in its URL query, just as the list request
                // does.
                intent.putExtra("H5_URL", ServerUrls.h5RanklistRuleUrl+"?token="+token);
                startActivity(intent);
                break;
            case R.id.ll_expandOption:
                // The more menu is rebuilt on every tap; see showMoreDialog.
                showMoreDialog();
                break;
            default:
                break;

        }
    }

    /**
     * 绑定用户点击事件
     * @param civ_avatar
     * @param ll_name_order
     */
    private void bindUserClicks(LKCircleImageView civ_avatar, LinearLayout ll_name_order){
        // Both the avatar and the name/rank row open the details screen for the id stored under
        // USER_ID, matching the header, which always shows the logged-in user. The new Intent is
        // kept in userDetailsIntent.
        civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = LKPrefUtils.getString("USER_ID", "");
                userDetailsIntent = new Intent(PreviousRelationRankDetailsActivity.this, UserDetailsActivity.class);
                userDetailsIntent.putExtra("USER_ID", userId);
                startActivity(userDetailsIntent);
            }
        });
        ll_name_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = LKPrefUtils.getString("USER_ID", "");
                userDetailsIntent = new Intent(PreviousRelationRankDetailsActivity.this, UserDetailsActivity.class);
                userDetailsIntent.putExtra("USER_ID", userId);
                startActivity(userDetailsIntent);
            }
        });
    }

    private void initPlaceholder(){

    }

    /**
     * 显示排行榜列表
     */
    private void showRankList(){
        // Called only from getData after it checked that detailsInfo and its list are non-null and
        // non-empty, so no null check is repeated here.
        ArrayList<PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem> list=detailsInfo.list;
        // Clearing and refilling rankItems, instead of assigning a new list, keeps the reference
        // the adapter was built with in initView, so notifyDataSetChanged sees the new rows.
        rankItems.clear();
        rankItems.addAll(list);
        rankAdapter.notifyDataSetChanged();
        headerView.setVisibility(View.VISIBLE);
        rankListView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 绑定排行榜头部视图的数据
     */
    private void bindHeaderData() {
        // Views are looked up inside the inflated header layout, not the activity layout, so these
        // ids must exist in include_rank_header.
        LKCircleImageView civ_avatar = (LKCircleImageView) headerView.findViewById(R.id.civ_adapter_avatar);
        TextView tv_order = (TextView) headerView.findViewById(R.id.tv_adapter_order);
        TextView tv_name = (TextView) headerView.findViewById(R.id.tv_adapter_name);
        TextView tv_amount = (TextView) headerView.findViewById(R.id.tv_adapter_amount);
        LinearLayout ll_name_order = (LinearLayout) headerView.findViewById(R.id.ll_name_order);
        // Avatar and nickname come from preferences, not from the response, so they show even when
        // the request failed or detailsInfo is null.
        userBigHead = LKPrefUtils.getString("USER_BIG_HEAD","");
        userNick = LKPrefUtils.getString("USER_NICK","");
        // icon_defavatar is the fallback image when the stored avatar URL is empty or cannot be
        // loaded.
        LK.image().bind(civ_avatar,userBigHead,LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        tv_name.setText(userNick);
        if (detailsInfo != null) {
            /** 我自己的名次：1：冠军 2：亚军 3：季军 N：第N名 其他：暂无排名*/
            if (detailsInfo.bouns > 0) {
                // Ranks above 3 show the number between two fixed strings in dark grey; for
                // example bouns 7 shows the number 7. Ranks 1 to 3 get fixed labels, each in its
                // own colour; 0 or below falls to the no-rank text.
                if (detailsInfo.bouns > 3) {//第N名
                    tv_order.setText("\u7b2c" + detailsInfo.bouns + "\u540d");
                    tv_order.setTextColor(Color.parseColor("#323232"));
                } else {//第1或2或3名
                    // Only 1, 2 and 3 can reach this switch, because the enclosing checks require
                    // 0 < bouns <= 3, so the default branch is never taken.
                    switch (detailsInfo.bouns) {
                        case 1://第1名
                            tv_order.setText("\u51a0\u519b");
                            tv_order.setTextColor(Color.parseColor("#EFA74C"));
                            break;
                        case 2://第2名
                            tv_order.setText("\u4e9a\u519b");
                            tv_order.setTextColor(Color.parseColor("#74D0AB"));
                            break;
                        case 3://第3名
                            tv_order.setText("\u5b63\u519b");
                            tv_order.setTextColor(Color.parseColor("#7CC8E4"));
                            break;
                        default:
                            break;
                    }
                }
            } else {//暂无排名
                tv_order.setText("\u6682\u65e0\u6392\u540d");
                tv_order.setTextColor(Color.parseColor("#323232"));
            }
            /** 我自己的排名分享数：0 继续努力 N 分享数字*/
            if(detailsInfo.shareMore==0){
                // A share count of 0 shows a fixed text; a positive count shows a fixed prefix
                // plus the number, for example 12 shows the prefix followed by 12. A negative
                // count matches neither branch and leaves tv_amount as it was.
                tv_amount.setText("\u7ee7\u7eed\u52aa\u529b");
            }else if(detailsInfo.shareMore>0){
                tv_amount.setText("\u5206\u4eab"+detailsInfo.shareMore);
            }
        }else {
            // With no detailsInfo, for example on a failed first load, the header falls back to
            // the no-rank text and the zero-share text.
            tv_order.setText("\u6682\u65e0\u6392\u540d");
            tv_order.setTextColor(Color.parseColor("#323232"));
            tv_amount.setText("\u7ee7\u7eed\u52aa\u529b");
        }
        /** 绑定人脉榜头视图中的用户详情点击事件 */
        bindUserClicks(civ_avatar,ll_name_order);
    }

    @Override
    protected void initView() {
        super.initView();

        /** 动态设置顶部布局的大小 */
        int screenWidth= LKCommonUtils.getScreenWidth(this);
        // Banner height is 53% of screen width, multiplied before dividing to keep precision: a
        // 1080 px wide screen gives 1080 * 53 / 100 = 572 px, while dividing first would give 530.
        int rankListHeaderHeight = screenWidth * 53 / 100;
        // The cast to LinearLayout.LayoutParams holds only while topLayout's parent in the layout
        // is a LinearLayout; another parent type would throw ClassCastException here.
        LinearLayout.LayoutParams topLayoutParams=(LinearLayout.LayoutParams) topLayout.getLayoutParams();
        topLayoutParams.width=LinearLayout.LayoutParams.MATCH_PARENT;
        topLayoutParams.height=rankListHeaderHeight;
        topLayout.setLayoutParams(topLayoutParams);

        // Without the PERVIOUS_RANK_PERIODS extra the period is 0, and both the title and the
        // request URL use 0.
        previousRankPeriod=getIntent().getIntExtra("PERVIOUS_RANK_PERIODS",0);
        titleTextView.setText("\u7b2c "+previousRankPeriod+" \u671f\u4eba\u8109\u699c");
        titleTextView.setVisibility(View.VISIBLE);
        expandTypeImage.setBackgroundResource(R.mipmap.ic_red_more);
        expandTypeImage.setVisibility(View.VISIBLE);
        // rankRewardHtml holds font tags, so it goes through Html.fromHtml to show the amounts in
        // colour, not as raw markup.
        explainTextView.setText(Html.fromHtml(rankRewardHtml));
        // The header is added before setAdapter because older Android versions throw when
        // addHeaderView is called after an adapter is set.
        initHeaderView();

        // The adapter gets mHandler and the rankItems list that showRankList later refills in
        // place.
        rankAdapter = new RelationRankAdapter2(rankItems,this,mHandler);
        rankListView.setAdapter(rankAdapter);
    }

    /**
     * 初始化人脉排行榜HeaderView的视图
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.include_rank_header, null);
        headerView.setVisibility(View.VISIBLE);
        rankListView.addHeaderView(headerView);
    }

    /**
     * 显示更多弹框
     */
    private void showMoreDialog(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_packetrank_more, null);
        TextView tv_share = (TextView) dialogView.findViewById(R.id.tv_dialog_more_share);
        TextView tv_pre_rank = (TextView) dialogView.findViewById(R.id.tv_dialog_more_previous_rank);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_dialog_more_cancel);
        // Each call builds a new bottom dialog and overwrites moreDialog, which onClick dismisses;
        // the dialog views send their clicks to this activity's onClick.
        moreDialog= LKDialogUtils.getBottomDialog(this,dialogView, R.style.UserDetailsDialogStyle);
        tv_share.setOnClickListener(this);
        // Only share and cancel are wired in this screen; the previous-rank entry is hidden, not
        // given a listener.
        tv_pre_rank.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(this);
        moreDialog.show();
    }

    /**
     * 显示分享到的弹框
     */
    private void showShareDialog(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_packetrank_share, null);
        ImageView iv_weixin = (ImageView) dialogView.findViewById(R.id.iv_dialog_share_weixin);
        ImageView iv_friend = (ImageView) dialogView.findViewById(R.id.iv_dialog_share_friend);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_dialog_share_cancel);
        // shareDialog must be set before its buttons can be clicked; this holds because those
        // buttons exist only inside the dialog built here.
        shareDialog= LKDialogUtils.getBottomDialog(this, dialogView, R.style.UserDetailsDialogStyle);
        iv_weixin.setOnClickListener(this);
        iv_friend.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        shareDialog.show();
    }

    /**
     * 网络监测
     */
    private void checkNetwork(){
        // Only warns with a toast; the caller goes on with the share either way.
        if (!LKNetUtil.hasNetwork(this)) {
            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_check_net));
        }
    }
    @Override
    public void onClick(View v) {
        // Receives clicks from both bottom dialogs; each case first dismisses the dialog that owns
        // the tapped view.
        switch (v.getId()){
            case R.id.tv_dialog_more_share://列表更多内容的分享按钮点击事件
                moreDialog.dismiss();
                showShareDialog();
                break;
            case R.id.tv_dialog_more_cancel://列表更多内容对话框的取消按钮点击事件
                moreDialog.dismiss();
                break;
            case R.id.iv_dialog_share_weixin://分享到微信好友
                shareDialog.dismiss();
                /** 解析视图形成Bitmap */
                Bitmap bp1= ImageUtils.combineBitmap(ImageUtils.createBitmap(this),ImageUtils.createBitmap(getApplicationContext()));
                /** 查看网络是否可用 */
                checkNetwork();
                shareHelper=new WeChatShare(this, AppConfig.WECHAT_APP_ID);
                // First argument 0 here and 1 in the moments case select the share target. The
                // size is a twelfth of screen width and of the height minus the status bar; on
                // 1080 x 1920 with a 60 px status bar that is 90 x 155.
                shareHelper.shareScaledImage(0,bp1, LKCommonUtils.getScreenWidth(this)/12, (LKCommonUtils.getScreenHeight(this)-LKCommonUtils.getStatusBarHeight(this))/12);
                break;
            case R.id.iv_dialog_share_friend://分享到微信朋友圈
                shareDialog.dismiss();
                 /** 解析视图形成Bitmap */
                Bitmap bp2= ImageUtils.combineBitmap(ImageUtils.createBitmap(this),ImageUtils.createBitmap(getApplicationContext()));
                /** 查看网络是否可用 */
                checkNetwork();
                shareHelper=new WeChatShare(this, AppConfig.WECHAT_APP_ID);
                shareHelper.shareScaledImage(1,bp2, LKCommonUtils.getScreenWidth(this)/12, (LKCommonUtils.getScreenHeight(this)-LKCommonUtils.getStatusBarHeight(this))/12);
                break;
            case R.id.tv_dialog_share_cancel://分享到取消按钮
                shareDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void requestFail(Message msg) {
        // The loader is closed first so it does not stay on screen after a failed request.
        closeLoader();
        // Both branches bind the header from the current detailsInfo, which is null on a failed
        // first load and so shows the no-rank defaults, then show the network-error toast.
        if(msg.obj instanceof PreviousLuckyRankDetailsObj){
             /* 失败情况下，显示头像和占位图 */
            bindHeaderData();//绑定头像
            LKToastUtil.showToastShort(this,this.getResources().getString(R.string.string_network_erro));
        }else {
            bindHeaderData();
            LKToastUtil.showToastShort(this,this.getResources().getString(R.string.string_network_erro));
        }
    }

    @Override
    protected void getData(Message msg) {
        // Messages carrying any other object type only close the loader.
        closeLoader();
        if(msg.obj instanceof PreviousLuckyRankDetailsObj){
            PreviousLuckyRankDetailsObj detailsObj=(PreviousLuckyRankDetailsObj)msg.obj;
            LKLogUtils.e("\u5f80\u671f\u4eba\u8109\u699c\u67d0\u4e00\u671f\u8be6\u60c5\u7684code:"+detailsObj.code);
            // Code 200 is success, 505 a token error, and any other code is shown as a network
            // error with the header still bound.
            if(200==detailsObj.code){
                /** 第1步，取得人脉排行榜此一期的详细信息 */
                detailsInfo = detailsObj.data;
                if(detailsInfo!=null){
                    /* 第2步，绑定人脉排行榜对应排名的头像、名次和分享数 */
                    bindHeaderData();
                    /* 第3步，绑定对应排名人脉红包排行榜列表数据 */
                    if (detailsInfo.list != null && detailsInfo.list.size() > 0) {/** 有排名就显示确切信息 */
                        showRankList();
                    }
                }else{/** 后端数据错误：为空 */
                    // A success code with null data still fills the header, using the
                    // null-detailsInfo defaults.
                    bindHeaderData();
                }
            }else if(detailsObj.code==505){
                // After the token-error toast, logout is requested through ImAccountHelper; the
                // request is not retried.
                LKToastUtil.showToastShort(this,this.getResources().getString(R.string.string_token_error));
                // The true argument is passed through to logout unchanged.
                ImAccountHelper.getInstance().logout(true);
            }else {//其他错误情况
                bindHeaderData();
                LKToastUtil.showToastShort(this,this.getResources().getString(R.string.string_network_erro));
            }
        }
    }
}
