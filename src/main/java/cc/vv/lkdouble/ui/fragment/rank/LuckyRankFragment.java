/*
 * Shows the contact ranking: a header row for the current user above a list of ranked entries
 * drawn by RelationRankAdapter. The header takes its name and avatar from stored preferences and
 * its rank and share count from the response. initData first paints from cache slot 2, then
 * requests fresh data, and skips the loader indicator when the cache held something. getData
 * writes each non-null result back to that slot, rebinds the header and replaces the list rows.
 * initView must run before initData, because bindUserRank looks up views inside headerView, which
 * addHeaderView creates.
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
import cc.vv.lkdouble.bean.RealRelationRankObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.RelationRankAdapter;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.utils.CacheUtils;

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
 * 实时人脉榜fragment
 */
public class LuckyRankFragment extends LKBaseFragment {
    /**
     * Backing list handed to the adapter. showRankList replaces its contents in place, so the
     * adapter keeps the same list object.
     */
    private ArrayList<RealRelationRankObj.RealRelationRankInfo.RealRelationRankItem> rankItems = new ArrayList<>();
    private RelationRankAdapter adapter;
    @LKViewInject(R.id.lv_lucky_rank)
    private ListView rankListView;
    @LKViewInject(R.id.ll_noData)
    private LinearLayout noDataLayout;
    private View headerView;

    @Override
    protected int initFragmentView() {
        return R.layout.fragment_luckyrank;
    }

    @Override
    protected void initView() {
        addHeaderView();
        adapter = new RelationRankAdapter(rankItems, mActivity, mHandler);
        rankListView.setAdapter(adapter);
    }

    private void addHeaderView() {
        // Added before setAdapter in initView, an order older ListView versions require. The
        // header stays in the list in every state, including errors.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.include_rank_header, null);
        headerView.setVisibility(View.VISIBLE);
        rankListView.addHeaderView(headerView);
    }

    private void handleRankInfo(RealRelationRankObj.RealRelationRankInfo rankInfo) {
    }

    private Intent detailIntent;
    private String avatarUrl;
    private String nickName;

    /**
     * 绑定点击监听
     */
    private void bindClickListeners(LKCircleImageView avatarView, LinearLayout nameOrderLayout) {
        // Both the avatar and the name/rank block open the detail screen for the user ID stored in
        // preferences, read at click time. Each bindUserRank call sets these listeners again,
        // replacing the earlier ones.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转用户详情
                String userId = LKPrefUtils.getString("USER_ID", "");
                detailIntent = new Intent(mActivity, UserDetailsActivity.class);
                detailIntent.putExtra("USER_ID", userId);
                mActivity.startActivity(detailIntent);
            }
        });

        nameOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转用户详情
                String userId = LKPrefUtils.getString("USER_ID", "");
                detailIntent = new Intent(mActivity, UserDetailsActivity.class);
                detailIntent.putExtra("USER_ID", userId);
                mActivity.startActivity(detailIntent);
            }
        });

    }

    @Override
    protected void initData() {
        boolean showLoaderIndicator = true;
        // Slot 2 is the slot getData writes. A cached result fills the header at once, and fills
        // the rows too when it has a list.
        RealRelationRankObj.RealRelationRankInfo rankInfoCache = (RealRelationRankObj.RealRelationRankInfo) CacheUtils.readCache(2);
        if (rankInfoCache != null) {
            bindUserRank(rankInfoCache);
            if (rankInfoCache.list != null) {
                showRankList(rankInfoCache);
            }
            // Cached content is already on screen, so the request runs without the loader
            // indicator.
            showLoaderIndicator = false;
        } else {
            // With no cache, the header shows the unranked defaults until the response arrives.
            bindUserRank(null);
        }

        //拼接请求地址
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");

        //拼接url
        String url = ServerUrls.redpaketGetContactListUrl + userId + "/1?token=" + token;
        LKLogUtils.e("实时人脉榜的url:" + ServerUrls.redpaketGetContactListUrl + userId + "/1");
        LKGetRequest.getData(mHandler, url, RealRelationRankObj.class, showLoaderIndicator);
    }

    @Override
    protected void getData(Message msg) {
        // The indicator is closed before anything else, whatever the response holds.
        closeLoader();
        if (msg.obj instanceof RealRelationRankObj) {
            RealRelationRankObj rankObj = (RealRelationRankObj) msg.obj;
            RealRelationRankObj.RealRelationRankInfo rankInfo = rankObj.data;
            // 200 binds the result. 505 shows the token-error text and logs out. 400 shows the
            // unranked header with no toast. Any other code shows the unranked header and the
            // network-error text.
            if (200 == rankObj.code) {
                if (rankInfo != null) {
                    //缓存排行榜数据
                    CacheUtils.saveCache(rankInfo, 2);
                    //绑定当前用户排名
                    bindUserRank(rankInfo);
                    // An empty or missing list leaves the rows already on screen, such as cached
                    // ones.
                    if (rankInfo.list != null && rankInfo.list.size() > 0) {
                        //更新排名列表
                        showRankList(rankInfo);
                    }
                } else {
                    //绑定当前用户排名
                    bindUserRank(null);
                }
            } else if (rankObj.code == 505) {
                LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else if (rankObj.code == 400) {
                //判断返回参数code=400  则展示为空的
                bindUserRank(null);
            } else {
                bindUserRank(null);
                LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));
            }

        }
    }

    /**
     * 当获取排行榜有数据的时候
     */
    private void showRankList(RealRelationRankObj.RealRelationRankInfo rankInfo) {
        ArrayList<RealRelationRankObj.RealRelationRankInfo.RealRelationRankItem> rankItemList = rankInfo.list;
        // Clears and refills in place rather than appending, so the rows match this one result.
        rankItems.clear();
        rankItems.addAll(rankItemList);
        // 传入期数
        adapter.getPeriods(rankInfo.periods);
        adapter.notifyDataSetChanged();
        headerView.setVisibility(View.VISIBLE);
        rankListView.setVisibility(View.VISIBLE);
        // Shows the list and hides the no-data block.
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 绑定当前用户排行榜
     */
    private void bindUserRank(RealRelationRankObj.RealRelationRankInfo rankInfo) {

        // Views are looked up in headerView on every call, so the header must already be inflated
        // and attached.
        LKCircleImageView avatarView = (LKCircleImageView) headerView.findViewById(R.id.civ_adapter_avatar);
        TextView rankText = (TextView) headerView.findViewById(R.id.tv_adapter_order);
        TextView userNameText = (TextView) headerView.findViewById(R.id.tv_adapter_name);
        TextView shareCountText = (TextView) headerView.findViewById(R.id.tv_adapter_amount);
        LinearLayout rankLayout = (LinearLayout) headerView.findViewById(R.id.ll_name_order);

        // Avatar and nickname come from preferences, not from the response. The avatar falls back
        // to icon_defavatar.
        avatarUrl = LKPrefUtils.getString("USER_BIG_HEAD", "");
        nickName = LKPrefUtils.getString("USER_NICK", "");
        LK.image().bind(avatarView, avatarUrl, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        if (rankInfo != null) {
            //排名
            if (rankInfo.bouns > 0) {
                if (rankInfo.bouns <= 3) {
                    switch (rankInfo.bouns) {
                        case 1:
                            rankText.setText("冠军");
                            rankText.setTextColor(Color.parseColor("#EFA74C"));
                            break;
                        case 2:
                            rankText.setText("亚军");
                            rankText.setTextColor(Color.parseColor("#74D0AB"));

                            break;
                        case 3:
                            rankText.setText("季军");
                            rankText.setTextColor(Color.parseColor("#7CC8E4"));

                            break;
                        default:
                            break;
                    }
                } else {
                    rankText.setText("第" + rankInfo.bouns + "名");
                    rankText.setTextColor(Color.parseColor("#323232"));

                }
            } else {
                rankText.setText("暂无排名");
                rankText.setTextColor(Color.parseColor("#323232"));

            }
            //用户昵称
            userNameText.setText(nickName);
            // 0 shows 继续努力, and a positive value shows 分享 plus the count, so 5 gives 分享5. A
            // negative value leaves the text set by an earlier call.
            if (rankInfo.shareMore == 0) {
                shareCountText.setText("继续努力");
            } else if (rankInfo.shareMore > 0) {
                shareCountText.setText("分享" + rankInfo.shareMore + "");
            }

        }else {
            // Null info covers a cold start, code 400, other error codes and failures. It shows
            // the nickname, no rank and 继续努力.
            userNameText.setText(nickName);
            rankText.setText("暂无排名");
            rankText.setTextColor(Color.parseColor("#323232"));

            shareCountText.setText("继续努力");
        }
        //添加点击事件监听
        bindClickListeners(avatarView, rankLayout);
    }

    @Override
    protected void requestFail(Message msg) {
        // Both branches do the same thing: the header falls back to the unranked state and the
        // network-error toast shows. The rows already shown, cached or earlier, stay in place.
        closeLoader();
        if (msg.obj instanceof RealRelationRankObj) {
            bindUserRank(null);
            LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));
        } else {
            bindUserRank(null);
            LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));
        }
    }
}
