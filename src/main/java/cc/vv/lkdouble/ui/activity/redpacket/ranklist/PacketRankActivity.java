/*
 * Hosts a two-tab ranking screen: a ViewPager with a RealLuckyRankFragment at index 0 and a
 * LuckyRankFragment at index 1, under tab headers whose colour and underline follow the selected
 * page. initView sizes the header from the screen width and fills its title and reward text;
 * initData then builds the fragment list, the adapter and the page listener. The "more" button
 * opens a bottom dialog whose items open a share dialog, start PreviousRankActivity or dismiss it,
 * and clicks in both dialogs come to this activity's onClick. Sharing captures the screen into
 * bitmaps, combines them and hands the result to WeChatShare with 0 from the weixin button and 1
 * from the friend button.
 */
package cc.vv.lkdouble.ui.activity.redpacket.ranklist;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import cc.vv.lkdouble.ui.fragment.rank.LuckyRankFragment;
import cc.vv.lkdouble.ui.fragment.rank.RealLuckyRankFragment;
import cc.vv.lkdouble.utils.ImageUtils;

import java.util.ArrayList;

import tech.galvirix.lk_mobile_sdk.d.c.share.WeChatShare;
import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKNetUtil;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 抢红包红包榜
 */
@LKContentView(R.layout.activity_packet_rank)
public class PacketRankActivity extends WhiteSBBaseActivity implements View.OnClickListener {

    @LKViewInject(R.id.ll_root)
    private LinearLayout rootLayout;

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.iv_expandType)
    private ImageView expandIcon;

    /**
     * Header whose height is set in code by initView rather than taken from the layout.
     */
    @LKViewInject(R.id.ll_top)
    private RelativeLayout topLayout;
    @LKViewInject(R.id.tv_explain)
    private TextView explainText;

    /**
     * 幸运红包榜按钮
     */
    @LKViewInject(R.id.tv_lucky_rank)
    private TextView luckyRankText;
    /**
     * 至尊幸运红包榜按钮
     */
    @LKViewInject(R.id.tv_relation_rank)
    private TextView relationRankText;
    /**
     * 幸运红包榜下面的横线
     */
    @LKViewInject(R.id.iv_lucky_rank)
    private ImageView luckyRankIcon;
    /**
     * 至尊幸运红包榜下面的横线
     */
    @LKViewInject(R.id.iv_relation_rank)
    private ImageView relationRankIcon;

    @LKViewInject(R.id.vp_real_rank)
    private ViewPager rankPager;

    /**
     * Passed through Html.fromHtml in initView, so the font tags colour the three amounts inside
     * the explain text.
     */
    private static final String RANK_REWARD_HTML = "冠军<font color='#EFA74C'>99</font>元 亚军<font color='#EFA74C'>66</font>元 季军<font color='#EFA74C'>33</font>元";

    /**
     * 加载Fragment使用
     */
    private FragmentManager fragmentManager;
    /**
     * 至尊幸运红包榜
     */
    private RealLuckyRankFragment luckyRankFragment;
    /**
     * 最近幸运红包榜
     */
    private LuckyRankFragment relationRankFragment;
    /**
     * 幸运红包榜Fragment列表
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * These page indices must match the order in which initData adds fragments to the list.
     */
    private static final int TAB_LUCKY_RANK = 0;     //幸运红包榜
    private static final int TAB_RELATION_RANK = 1;       //至尊幸运红包榜

    @LKEvent({R.id.ll_back, R.id.tv_rule, R.id.rl_lucky_rank, R.id.rl_relation_rank, R.id.ll_expandOption})
    private void onViewClick(View v) {
        // Only the rule case uses this Intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_rule:
                // WebViewActivity gets only a title and a URL here, so its group id stays null and
                // its personal-complaint flag stays false.
                intent.setClass(PacketRankActivity.this, WebViewActivity.class);
                intent.putExtra("H5_TITLE", "排行榜规则");
                intent.putExtra("H5_URL", ServerUrls.h5RanklistRuleUrl);
                startActivity(intent);
                break;
            case R.id.rl_lucky_rank:
                //切换到幸运红包榜
                rankPager.setCurrentItem(TAB_LUCKY_RANK);
                break;
            case R.id.rl_relation_rank:
                //切换到最近幸运红包榜
                rankPager.setCurrentItem(TAB_RELATION_RANK);
                break;
            case R.id.ll_expandOption://更多菜单
                showMoreDialog();
                break;
        }
    }

    /**
     * 点击每个tab切换更新样式
     */
    private void updateTabState(int tab) {
        // Any value other than the two tab constants leaves the styles unchanged.
        switch (tab) {
            case TAB_LUCKY_RANK://幸运红包榜
                luckyRankText.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                luckyRankIcon.setVisibility(View.VISIBLE);

                relationRankText.setTextColor(getResources().getColor(R.color.color_FCCFCF));
                relationRankIcon.setVisibility(View.GONE);
                break;
            case TAB_RELATION_RANK://至尊幸运红包榜
                luckyRankText.setTextColor(getResources().getColor(R.color.color_FCCFCF));
                luckyRankIcon.setVisibility(View.GONE);

                relationRankText.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                relationRankIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void getData(Message msg) {

    }

    @Override
    protected void dataUpdating(Message msg) {

    }

    /**
     * Pages come straight from the shared fragments list, and a null list gives an empty pager.
     */
    private class PacketRankFragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragmentList;

        public PacketRankFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return (fragmentList != null) ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return (fragmentList != null) ? fragmentList.size() : 0;
        }
    }

    @Override
    protected void requestFail(Message msg) {

    }

    @Override
    protected void initView() {
        super.initView();
        //首先设置TOP布局的大小
        int topHeight = LKCommonUtils.getScreenWidth(this) * 53 / 100;
        //获取到原始的大小
        LinearLayout.LayoutParams laContParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        laContParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        laContParams.height = topHeight;
        topLayout.setLayoutParams(laContParams);

        titleView.setText("排行榜");
        titleView.setVisibility(View.VISIBLE);

        //设置中间的"···"
        expandIcon.setBackgroundResource(R.mipmap.ic_red_more);
        expandIcon.setVisibility(View.VISIBLE);
        explainText.setText(Html.fromHtml(RANK_REWARD_HTML));

        //幸运红包榜相关Fragment
        fragmentManager = getSupportFragmentManager();
    }


    @Override
    protected void initData() {
        //构建至尊幸运红包榜Fragment
        luckyRankFragment = new RealLuckyRankFragment();
        //构建最佳幸运红包榜Fragment
        relationRankFragment = new LuckyRankFragment();
        // Adding order sets the page index: RealLuckyRankFragment becomes TAB_LUCKY_RANK (0) and
        // LuckyRankFragment becomes TAB_RELATION_RANK (1).
        fragments.add(luckyRankFragment);
        fragments.add(relationRankFragment);
        PacketRankFragmentAdapter adapter = new PacketRankFragmentAdapter(getSupportFragmentManager(), fragments);
        rankPager.setAdapter(adapter);
        // The first page's tab style is set by hand because onPageSelected is not called for the
        // item shown at start.
        updateTabState(TAB_LUCKY_RANK);
        rankPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case TAB_LUCKY_RANK:
                        updateTabState(TAB_LUCKY_RANK);
                        break;
                    case TAB_RELATION_RANK:
                        updateTabState(TAB_RELATION_RANK);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Kept in a field so onClick can dismiss it; each call to showMoreDialog replaces it.
     */
    private Dialog moreDialog;

    /**
     * 点击中间的更多按钮弹出对话框
     */
    private void showMoreDialog() {
        // 获取dialog特定布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_packetrank_more, null);
        TextView shareView = (TextView) contentView.findViewById(R.id.tv_dialog_more_share);
        TextView previousRankView = (TextView) contentView.findViewById(R.id.tv_dialog_more_previous_rank);
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_dialog_more_cancel);
        moreDialog = LKDialogUtils.getBottomDialog(this, contentView, R.style.UserDetailsDialogStyle);
        moreDialog.show();
        // All three items send their clicks to this activity's onClick, which tells them apart by
        // view id.
        shareView.setOnClickListener(this);
        previousRankView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * 点击分享弹出分享的对话框
     */
    private Dialog shareDialog;

    /**
     * Builds a new bottom share dialog on each call and stores it in shareDialog for onClick to
     * dismiss.
     */
    private void showShareDialog() {
        // 获取dialog特定布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_packetrank_share, null);

        ImageView shareWeixinView = (ImageView) contentView.findViewById(R.id.iv_dialog_share_weixin);
        ImageView shareFriendView = (ImageView) contentView.findViewById(R.id.iv_dialog_share_friend);
        TextView cancelShareView = (TextView) contentView.findViewById(R.id.tv_dialog_share_cancel);
        shareDialog = LKDialogUtils.getBottomDialog(this, contentView, R.style.UserDetailsDialogStyle);
        shareDialog.show();

        shareWeixinView.setOnClickListener(this);
        shareFriendView.setOnClickListener(this);
        cancelShareView.setOnClickListener(this);
    }


    /**
     * Handles only the items of the two bottom dialogs. The share-dialog branches use shareDialog,
     * which is set only after showShareDialog has run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_more_share:
                moreDialog.dismiss();
                showShareDialog();
                break;
            case R.id.tv_dialog_more_previous_rank:
                moreDialog.dismiss();
                //跳转到上一期排行榜
                startActivity(new Intent(PacketRankActivity.this, PreviousRankActivity.class));
                break;
            case R.id.tv_dialog_more_cancel:
                moreDialog.dismiss();
                break;
            case R.id.iv_dialog_share_weixin:
                shareDialog.dismiss();
                //分享给朋友    把视图变为bitmap
                Bitmap activityBitmap = ImageUtils.createBitmap(PacketRankActivity.this);
                Bitmap contextBitmap = ImageUtils.createBitmap(getApplicationContext());
                new BitmapDrawable(contextBitmap);
                Bitmap shareBitmap = ImageUtils.combineBitmap(activityBitmap, contextBitmap);

                // checkNetwork only shows a toast when offline; the share below still goes ahead.
                checkNetwork();
                // The last two arguments of the share call below are a twelfth of the screen width
                // and a twelfth of the height below the status bar. For 1080x1920 with a 60-pixel
                // status bar, that gives 1080 / 12 = 90 and 1860 / 12 = 155.
                shareHelper = new WeChatShare(PacketRankActivity.this, AppConfig.WECHAT_APP_ID);
                //图片分享
                shareHelper.shareScaledImage(0, shareBitmap, LKCommonUtils.getScreenWidth(this) / 12, (LKCommonUtils.getScreenHeight(this) - LKCommonUtils.getStatusBarHeight(this)) / 12);
                break;

            case R.id.iv_dialog_share_friend:
                shareDialog.dismiss();
                //分享给朋友圈
                //把视图变为bitmap
                Bitmap friendActivityBitmap = ImageUtils.createBitmap(PacketRankActivity.this);
                Bitmap friendContextBitmap = ImageUtils.createBitmap(getApplicationContext());
                Bitmap friendShareBitmap = ImageUtils.combineBitmap(friendActivityBitmap, friendContextBitmap);

                // Same steps as the weixin branch, except that shareScaledImage gets 1 instead of
                // 0.
                checkNetwork();
                shareHelper = new WeChatShare(PacketRankActivity.this, AppConfig.WECHAT_APP_ID);
                //图片分享
                shareHelper.shareScaledImage(1, friendShareBitmap, LKCommonUtils.getScreenWidth(this) / 12, (LKCommonUtils.getScreenHeight(this) - LKCommonUtils.getStatusBarHeight(this)) / 12);
                break;

            case R.id.tv_dialog_share_cancel:
                shareDialog.dismiss();
                break;
        }
    }

    /**
     * Created anew on every share click.
     */
    private WeChatShare shareHelper;

    private void checkNetwork() {
        // Only warns with a toast; it doesn't stop the caller.
        boolean isNetworkOpen = LKNetUtil.hasNetwork(this);
        if (!isNetworkOpen) {
            LKToastUtil.showToastShort(this, this.getResources().getString(R.string.string_check_net));
        }
    }
}
