/*
 * Renders a ranking of RealRelationRankItem rows. Each row shows an avatar, a place label, the
 * nickname, the share count and a praise count with a like toggle. Tapping the praise area flips
 * isPaise, changes pointPraise by one locally and redraws the list. It then posts a like (type
 * "1") or unlike (type "2") to the server, and the reply goes to the caller's Handler as message
 * 101. The period sent with each request comes from getPeriods. Taps less than 500 ms apart are
 * rejected using one timestamp shared by all rows. Tapping the avatar or the name area opens
 * UserDetailsActivity for that user.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.RealRelationRankObj;
import cc.vv.lkdouble.ui.adapter.holder.PraiseItemViewHolder;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

public class RelationRankAdapter extends LKBaseAdapter<RealRelationRankObj.RealRelationRankInfo.RealRelationRankItem> {
    /**
     * Period number sent with every praise request. It stays 0, the int default, until getPeriods
     * is called.
     */
    private int periods;
    /**
     * Receives the server reply for each praise request.
     */
    private Handler handler;
    /**
     * Time of the last praise tap, null until the first tap. One value is shared by all rows, so
     * the 500 ms limit applies across the whole list.
     */
    private Long lastClickTime;

    public RelationRankAdapter(ArrayList<RealRelationRankObj.RealRelationRankInfo.RealRelationRankItem> objList, Activity activity, Handler handler) {
        super(objList, activity);
        this.handler = handler;
    }

    /**
     * 点赞和取消点赞请求
     *
     * @param rankItem
     * @param type     1 点赞 2 取消点赞
     */
    private void postPraise(RealRelationRankObj.RealRelationRankInfo.RealRelationRankItem rankItem, String type) {
        LKLogUtils.e("实时人脉榜的期数：" + periods);
        // The user id and token come from preferences and fall back to empty strings when absent.
        String selfUserId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("forUserId", rankItem.userId);
        params.put("userId", selfUserId);
        params.put("type", type);
        params.put("subject", "1");
        params.put("periods", periods);
        String url = ServerUrls.doubleFunctionGetUpLikedNumberUrl;
        LKLogUtils.e("人脉榜界面点赞和取消点赞url" + url);
        Message message = new Message();
        // what = 101 lets the shared handler tell this reply apart from its other messages.
        message.what = 101;
        if (lastClickTime != null && System.currentTimeMillis() - lastClickTime < 500) {
            LKToastUtil.showToastShort(mActivity, "你的手速太快了~仿佛单身20年");
        } else {
            LKPostRequest.getData(handler, url, params, message, false);
        }
        // Records the time of each request so that onClick rejects any tap within the next 500 ms.
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * The avatar and the name/order area both open UserDetailsActivity, passing the ranked user's
     * id as the USER_ID extra.
     */
    private void bindClickListeners(LKCircleImageView avatarIcon, LinearLayout nameOrderLayout, final RealRelationRankObj.RealRelationRankInfo.RealRelationRankItem rankItem) {

        avatarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID", rankItem.userId);
                mActivity.startActivity(intent);
            }
        });

        nameOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID", rankItem.userId);
                mActivity.startActivity(intent);
            }
        });
    }

    //接收传递过来的期数
    public void getPeriods(int periods) {
        this.periods = periods;
    }

    @Override
    protected View lpgetView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(mActivity, R.layout.adapter_relation_rank, null);
        }
        final PraiseItemViewHolder holder = PraiseItemViewHolder.bind(convertView);
        final RealRelationRankObj.RealRelationRankInfo.RealRelationRankItem rankItem = mObjList.get(position);

        LK.image().bind(holder.avatar, rankItem.imagePath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        // The first three positions get fixed titles and colors. From index 3 on, the label is the
        // 1-based place, so index 3 shows "第4名".
        if (position == 0) {
            holder.order.setText("冠军");
            holder.order.setTextColor(Color.parseColor("#EFA74C"));
        } else if (1 == position) {
            holder.order.setText("亚军");
            holder.order.setTextColor(Color.parseColor("#74D0AB"));
        } else if (2 == position) {
            holder.order.setText("季军");
            holder.order.setTextColor(Color.parseColor("#7CC8E4"));
        } else if (position > 2) {
            holder.order.setText("第" + (position + 1) + "名");
            holder.order.setTextColor(Color.parseColor("#323232"));
        }
        holder.name.setText(rankItem.nickName);
        holder.amount.setText("分享" + rankItem.shareMore);
        holder.praiseSum.setText(rankItem.pointPraise + "");
        // isPaise "1" shows the checked icon. "0", null or any other value shows the normal icon.
        if (null != rankItem.isPaise && rankItem.isPaise.equals("0")) {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
        } else if (null != rankItem.isPaise && rankItem.isPaise.equals("1")) {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
        } else {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
        }
        // The listener is set again on every bind, so a recycled row always acts on its current
        // rankItem and holder.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rejected tap also resets lastClickTime, so a burst of fast taps keeps
                // extending the block. For taps at 0, 300 and 700 ms, the first posts, the second
                // is rejected and resets the time to 300, and the third comes only 400 ms later
                // and is rejected too.
                if (lastClickTime != null && System.currentTimeMillis() - lastClickTime < 500) {
                    LKToastUtil.showToastShort(mActivity, "你的手速太快了~仿佛单身20年");
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_praise);
                holder.praiseIcon.startAnimation(animation);
                // isPaise "0" means not yet liked, so the tap likes. "1" means already liked, so
                // the tap unlikes. Null or any other value is treated as not liked, as the last
                // branch shows.
                if (null != rankItem.isPaise && rankItem.isPaise.equals("0")) {//表示没有赞
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
                    rankItem.pointPraise = rankItem.pointPraise + 1;
                    holder.praiseSum.setText(rankItem.pointPraise + "");
                    rankItem.isPaise = "1";
                    // The model and this row's views are updated before the request is sent, so
                    // the change appears at once.
                    notifyDataSetChanged();
                    postPraise(rankItem, "1");
                } else if (null != rankItem.isPaise && rankItem.isPaise.equals("1")) {//表示已经赞过
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
                    rankItem.pointPraise = rankItem.pointPraise - 1;
                    // The shown text is clamped to 0 when the count drops below zero, while
                    // pointPraise keeps the decremented value.
                    if (rankItem.pointPraise < 0) {
                        holder.praiseSum.setText("0");
                    } else {
                        holder.praiseSum.setText(rankItem.pointPraise + "");
                    }
                    rankItem.isPaise = "0";
                    notifyDataSetChanged();
                    postPraise(rankItem, "2");
                } else {
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
                    rankItem.pointPraise = rankItem.pointPraise + 1;
                    holder.praiseSum.setText(rankItem.pointPraise + "");
                    rankItem.isPaise = "1";
                    notifyDataSetChanged();
                    postPraise(rankItem, "1");
                }
            }
        });
        bindClickListeners(holder.avatar, holder.nameOrderLayout, rankItem);
        return convertView;
    }
}
