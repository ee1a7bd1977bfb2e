/*
 * Shows the live lucky ranking: a header row with the signed-in user's own place and earnings,
 * above a list of ranked entries. initData first draws whatever CacheUtils holds in slot 1, then
 * sends a GET for fresh data and shows the blocking loader only when the cache is empty. A 200
 * reply is written back to the same cache slot, redraws the header and replaces the list rows.
 * Other replies and failures reset the header to the no-rank state. The header's avatar and name
 * both open the user's own detail screen.
 */
package cc.vv.lkdouble.ui.fragment.rank;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.RealLuckyRankObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.adapter.LuckyRankAdapter;
import cc.vv.lkdouble.utils.CacheUtils;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.fragment.LKBaseFragment;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

/**
 * 实时幸运榜Fragment
 */
public class RealLuckyRankFragment extends LKBaseFragment {

    @LKViewInject(R.id.lv_lucky_rank)
    private ListView rankListView;
    @LKViewInject(R.id.ll_noData)
    private LinearLayout noDataLayout;

    /**
     * Rows handed to the adapter; showRankList replaces them as a whole rather than appending.
     */
    private ArrayList<RealLuckyRankObj.RealLuckyRankInfo.RealLuckyRankItem> rankItems = new ArrayList<RealLuckyRankObj.RealLuckyRankInfo.RealLuckyRankItem>();
    /**
     * Ranking read from cache in initData, used only to draw the first screen before the network
     * reply arrives.
     */
    private RealLuckyRankObj.RealLuckyRankInfo rankInfo;
    private LuckyRankAdapter adapter;
    private View headerView;
    /**
     * Nickname and avatar come from preferences each time the header is drawn, not from the
     * ranking reply.
     */
    private String nickName;
    private String avatarUrl;
    private Intent intent;

    private void initHeaderView(){
        // Inflated without a parent and added as a list header; initView calls this before
        // setAdapter.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.include_rank_header, null);
        headerView.setVisibility(View.VISIBLE);
        rankListView.addHeaderView(headerView);
    }

    private void applyRankInfo(RealLuckyRankObj.RealLuckyRankInfo info) {

    }

    //绑定点击事件
    private void bindUserClicks(LKCircleImageView avatarView, LinearLayout nameLayout) {
        // Both listeners read USER_ID at click time, so they follow the current preference value;
        // calling this again replaces the previous listeners.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String USER_ID = LKPrefUtils.getString("USER_ID", "");
                intent = new Intent(mActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID", USER_ID);
                mActivity.startActivity(intent);
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String USER_ID = LKPrefUtils.getString("USER_ID", "");
                intent = new Intent(mActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID", USER_ID);
                mActivity.startActivity(intent);
            }
        });
    }

    //更新列表数据
    private void showRankList(RealLuckyRankObj.RealLuckyRankInfo info){
        // info.list must be non-null; both callers check it before calling.
        ArrayList<RealLuckyRankObj.RealLuckyRankInfo.RealLuckyRankItem> data = info.list;
        rankItems.clear();
        rankItems.addAll(data);
        // Passes the ranking's periods value to the adapter before the refresh, so rows are drawn
        // with it.
        adapter.getPeriods(info.periods);
        adapter.notifyDataSetChanged();
        headerView.setVisibility(View.VISIBLE);
        rankListView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    private void showUserRank(RealLuckyRankObj.RealLuckyRankInfo info){
        LKCircleImageView avatarView = (LKCircleImageView) headerView.findViewById(R.id.civ_adapter_avatar); //用户头像
        TextView orderView = (TextView) headerView.findViewById(R.id.tv_adapter_order); //排名名次
        TextView nameView = (TextView) headerView.findViewById(R.id.tv_adapter_name); //用户昵称
        TextView amountView = (TextView) headerView.findViewById(R.id.tv_adapter_amount); //用户收益
        LinearLayout nameLayout = (LinearLayout) headerView.findViewById(R.id.ll_name_order);

        // Missing preferences give empty strings, and the avatar then falls back to the default
        // icon passed in the image options.
        avatarUrl = LKPrefUtils.getString("USER_BIG_HEAD", "");
        nickName = LKPrefUtils.getString("USER_NICK", "");

        //用户头像
        LK.image().bind(avatarView, avatarUrl, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        if(info != null){
            // bouns is the user's place: 1 to 3 get named labels and their own colours, above 3
            // reads as a numbered place, for example 7 gives "第7名", and 0 or less shows no rank.
            if(info.bouns > 0){
                if(info.bouns <= 3){
                    switch (info.bouns){
                        case 1:
                            orderView.setText("冠军");
                            orderView.setTextColor(Color.parseColor("#EFA74C"));
                            break;
                        case 2:
                            orderView.setText("亚军");
                            orderView.setTextColor(Color.parseColor("#74D0AB"));
                            break;
                        case 3:
                            orderView.setText("季军");
                            orderView.setTextColor(Color.parseColor("#7CC8E4"));
                            break;
                    }
                }else{
                    orderView.setText("第"+info.bouns+"名");
                    orderView.setTextColor(Color.parseColor("#323232"));
                }
            }else{
                orderView.setText("暂无排名");
                orderView.setTextColor(Color.parseColor("#323232"));
            }
            nameView.setText(nickName);
            // Zero earnings show an encouragement text and positive ones are formatted by
            // MoneyUtils; a negative value leaves the amount text unchanged.
            if(0 == info.userBenefit){
                amountView.setText("继续努力");
            }else if(info.userBenefit > 0){
                amountView.setText("￥ "+ MoneyUtils.formatMoney(info.userBenefit));
            }
        }else{
            nameView.setText(nickName);
            orderView.setText("暂无排名");
            orderView.setTextColor(Color.parseColor("#323232"));
            amountView.setText("继续努力");
        }

        bindUserClicks(avatarView, nameLayout);

    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);

        if (msg.obj instanceof RealLuckyRankObj) {
            RealLuckyRankObj rankObj = (RealLuckyRankObj) msg.obj;

            LKLogUtils.e("实时幸运榜的code:" + rankObj.code);
            LKLogUtils.e("实时幸运榜的data:" + rankObj.data);

            RealLuckyRankObj.RealLuckyRankInfo data = rankObj.data;
            if (200 == rankObj.code) {
                if(data != null){

                    //缓存实时幸运榜
                    CacheUtils.saveCache(data, 1);

                    //显示用户排名
                    showUserRank(data);

                    //显示排名列表
                    if(data.list != null && data.list.size() > 0){
                        showRankList(data);
                    }
                }else {//没有信息
                    showUserRank(null);
                }
            } else if (rankObj.code == 505) {
                LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else if (rankObj.code == 400) {
                showUserRank(null);
            }else {
                showUserRank(null);
                LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));
            }
        }
    }

    @Override
    protected void initData() {
        boolean showLoader = false;

        //读取缓存实时幸运榜
        rankInfo = (RealLuckyRankObj.RealLuckyRankInfo) CacheUtils.readCache(1);

        if(rankInfo != null){
            //加载缓存
            showUserRank(rankInfo);
            // Here a non-null but empty list still goes through showRankList, clearing the rows
            // and showing the empty list.
            if(rankInfo.list != null){
                showRankList(rankInfo);
            }
            // With a cached ranking on screen, the refresh runs without the blocking loader; only
            // a first run with no cache shows it.
            showLoader = false;
        }else {//没有信息
            showUserRank(null);
            showLoader = true;
        }

        //请求实时排名数据
        String USER_ID = LKPrefUtils.getString("USER_ID", "");
        String TOKEN = LKPrefUtils.getString("USER_TOKEN", "");
        // The path is the chart URL, the user id and a fixed "2" segment, with the token as a
        // query parameter; the log line leaves out the token part.
        String url = ServerUrls.redpaketGetLuckyChartUrl+USER_ID+"/"+"2"+"?token="+TOKEN;
        LKLogUtils.e("实时幸运榜的url:"+ServerUrls.redpaketGetLuckyChartUrl+USER_ID+"/"+"2");
        LKGetRequest.getData(mHandler, url, RealLuckyRankObj.class, showLoader);
    }

    @Override
    protected int initFragmentView() {
        return R.layout.fragment_luckyrank;
    }

    @Override
    protected void initView() {
        initHeaderView();

        adapter = new LuckyRankAdapter(rankItems, mActivity, mHandler);
        rankListView.setAdapter(adapter);
        
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);

        // Both branches do the same thing: reset the header to the no-rank state and show the
        // network-error toast, whatever msg.obj holds.
        if (msg.obj instanceof RealLuckyRankObj) {
            showUserRank(null);
            LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));
        }else {
            showUserRank(null);
            LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));
        }

    }

}
