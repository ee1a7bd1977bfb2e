/*
 * Renders each row of the lucky ranking list with a place label, avatar, nickname, formatted
 * benefit amount and a like counter, and lets the user like or unlike a row or open that user's
 * detail screen. A tap on the like area first changes the item's isPaise flag and pointPraise
 * count in memory and redraws the list. It then calls updatePraise, which posts the change with
 * the user id and token read from preferences, the target's user id and the period stored through
 * getPeriods. The handler given to the constructor goes along with each request. One
 * lastClickTime, shared by every row, throttles taps across the whole list.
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
import cc.vv.lkdouble.bean.RealLuckyRankObj;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.adapter.holder.OrderPraiseHolder;
import cc.vv.lkdouble.utils.MoneyUtils;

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

/**
 * 幸运榜列表的adapter
 */
public class LuckyRankAdapter extends LKBaseAdapter<RealLuckyRankObj.RealLuckyRankInfo.RealLuckyRankItem> {

    private int praiseCount;
    /**
     * Screen's handler, passed to every like request in updatePraise together with a Message whose
     * what is 101.
     */
    private Handler handler;
    /**
     * Ranking period sent as the periods parameter; it stays 0 until getPeriods is called, so it
     * should be set before the user can tap like.
     */
    private int periods;
    /**
     * Epoch milliseconds of the last like attempt on any row; null until the first tap, which is
     * why both checks test for null first. Because it is a single field for the whole adapter, a
     * tap on one row within 500 ms of a tap on another row is refused too.
     */
    private Long lastClickTime;


    public LuckyRankAdapter(ArrayList<RealLuckyRankObj.RealLuckyRankInfo.RealLuckyRankItem> mObjList, Activity mActivity, Handler handler) {
        super(mObjList, mActivity);
        this.handler = handler;
    }

    /**
     * Reuses a recycled convertView and its cached OrderPraiseHolder, so every view field below
     * must be rebound for the current position or it would keep the previous row's content.
     */
    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.adapter_lucky_rank, null);
        }
        final OrderPraiseHolder holder = OrderPraiseHolder.getHolder(convertView);
        final RealLuckyRankObj.RealLuckyRankInfo.RealLuckyRankItem item = mObjList.get(position);
        LK.image().bind(holder.avatar, item.imagePath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        // Positions 0 to 2 get fixed titles and colors; from position 3 on the label uses position
        // + 1, e.g. position 3 shows 第4名. Positions are never negative, so every row gets a label.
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

        holder.name.setText(item.nickName);

        // userBenefit is formatted by MoneyUtils.formatMoney and shown after a yuan sign.
        String money = MoneyUtils.formatMoney(item.userBenefit);
        holder.amount.setText("￥ " + money);


        holder.praiseSum.setText(item.pointPraise+"");
        praiseCount = item.pointPraise;

        // Only "1" shows the checked icon; "0", null and any other value show the plain icon,
        // which matches the click handler treating those same cases as not liked yet.
        if (item.isPaise != null && item.isPaise.equals("0")) {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
        } else if (item.isPaise != null && item.isPaise.equals("1")) {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
        } else {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
        }
        // The listener is set again on every bind and captures this bind's holder and item, so a
        // recycled view always acts on the row it currently shows.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            //点赞 1，取消点赞 2

            @Override
            public void onClick(View v) {
                // A refused tap returns before the animation and before any change to the item, so
                // only the toast and the timer update happen.
                if (lastClickTime != null && System.currentTimeMillis() - lastClickTime < 500) {
                    LKToastUtil.showToastShort(mActivity, "你的手速太快了~仿佛单身20年");
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                //点赞动画
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_praise);
                // The animation plays for both like and unlike; the icon background is swapped
                // right after, while it runs.
                holder.praiseIcon.startAnimation(animation);

                // The UI and the item are changed before the request is sent, and nothing here
                // rolls them back if the request fails.
                if (item.isPaise != null && item.isPaise.equals("0")) {
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
                    // 实现更新UI数据
                    item.pointPraise = (item.pointPraise+1);
                    holder.praiseSum.setText(item.pointPraise+"");
                    item.isPaise = "1";
                    // notifyDataSetChanged redraws every visible row from the items, so
                    // item.pointPraise and item.isPaise already hold the new values at this point.
                    notifyDataSetChanged();// 刷新适配器
                    //后台更新服务器的数据
                    updatePraise(item, "1");

                } else if (item.isPaise != null && item.isPaise.equals("1")) {
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
                    // 实现更新UI数据
                    item.pointPraise = (item.pointPraise-1);
                    // Only the text set here is floored at 0; item.pointPraise keeps the
                    // decremented value, e.g. a count of 0 becomes -1 in the item.
                    if (item.pointPraise < 0) {
                        holder.praiseSum.setText(0+"");
                    } else {
                        holder.praiseSum.setText(item.pointPraise+"");
                    }
                    item.isPaise = "0";
                    notifyDataSetChanged();// 刷新适配器
                    //后台更新服务器
                    updatePraise(item, "2");
                } else {
                    // A null or unknown isPaise counts as not liked: the tap likes, adds 1 and
                    // sends type "1", the same as the "0" branch.
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
                    // 实现更新UI数据
                    item.pointPraise = (item.pointPraise+1);
                    holder.praiseSum.setText(item.pointPraise+"");
                    item.isPaise = "1";
                    notifyDataSetChanged();// 刷新适配器
                    //后台更新服务器的数据
                    updatePraise(item, "1");
                }
            }
        });
        //点击跳转个人详情
        bindAvatarClick(holder.avatar, holder.nameOrderLayout, item);


        return convertView;
    }

    /**
     * 设置幸运榜的期数
     *
     * @param periods
     */
    public void getPeriods(int periods) {
        // Only stores the value; it is read the next time updatePraise builds a request, and
        // nothing is redrawn or sent here.
        this.periods = periods;
    }

    /**
     * 点赞和取消点赞的方法（后台操作）
     *
     * @param item
     * @param type 点赞 1，取消点赞 2
     */
    private void updatePraise(RealLuckyRankObj.RealLuckyRankInfo.RealLuckyRankItem item, String type) {
        // Called after the local toggle in the click listener, so the request carries the state
        // the user just chose.
        LKLogUtils.e("实时幸运榜的期数："+periods);
        // Both values fall back to an empty string when nothing is stored, and the request is
        // still built with them.
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");

        HashMap<String, Object> params = new HashMap<String, Object>();
        // 点赞服务器操作
        params.put("token", token);
        params.put("forUserId", item.userId);
        params.put("userId", userId);
        params.put("type", type);     // 点赞 1，取消点赞 2
        // subject is always "2" for this list, and periods carries whatever getPeriods last
        // stored.
        params.put("subject", "2"); // 主题类型
        params.put("periods",periods); // 期数

        String url = ServerUrls.doubleFunctionGetUpLikedNumberUrl;
        LKLogUtils.e("幸运榜界面点赞和取消点赞url" + url);
        // A new Message with what set to 101 is created for each request and handed with the
        // handler to LKPostRequest.getData.
        Message message = new Message();
        message.what = 101;
        // Taps within 500 ms of the previous attempt are turned away in onClick before any local
        // toggle. The time is updated even on a throttled tap, so rapid tapping keeps being blocked.
        if(lastClickTime!=null && (System.currentTimeMillis()-lastClickTime) < 500){
            LKToastUtil.showToastShort(mActivity,"你的手速太快了~仿佛单身20年");
        }else{
            LKPostRequest.getData(handler, url, params, message, false);
        }
        // The timer is stamped after every attempt, whether it was sent or not, so the next tap is
        // measured from this moment.
        lastClickTime = System.currentTimeMillis();
    }


    /**
     * 跳转个人详情界面（头像点击事件）
     *
     * @param item
     */
    private void bindAvatarClick(LKCircleImageView avatar, LinearLayout nameOrderLayout, final RealLuckyRankObj.RealLuckyRankInfo.RealLuckyRankItem item) {
        // The avatar and the name/rank block both open UserDetailsActivity with this row's user id
        // under the extra key USER_ID.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID", item.userId);
                mActivity.startActivity(intent);
            }
        });

        nameOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID", item.userId);
                mActivity.startActivity(intent);
            }
        });

    }
}
