/*
 * Binds each row of a list to an avatar, nickname, HH:mm time, amount in yuan and a like counter,
 * and lets the user like or unlike the row or open that user's detail screen. A tap on the like
 * area first changes the item's isPraise and pointPraise and redraws the list. updatePraise then
 * posts the change with the user id and token from preferences, the target's user id and the
 * item's redpaketId as subject. One lastClickTime for the whole adapter refuses taps that come
 * within 500 ms of the previous attempt on any row.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.PacketLuckyObj;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.adapter.holder.MoneyPraiseHolder;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

/**
 * @desc 手气列表
 */

public class PacketLuckyAdapter extends LKBaseAdapter<PacketLuckyObj.PacketLuckyData.PacketLuckyList> {

    /**
     * Screen's handler, passed to each like request together with a Message whose what is 101.
     */
    private Handler handler;
    /**
     * Shared by every row and null before the first tap; it is set by a refused tap in onClick and
     * after each updatePraise call.
     */
    private Long lastClickTime;

    /**
     * Takes a raw ArrayList, so the element type is not checked at compile time; the cast to
     * PacketLuckyList only happens when a row is read in lpgetView.
     */
    public PacketLuckyAdapter(ArrayList mObjList, Activity mActivity, Handler handler) {
        super(mObjList, mActivity);
        this.handler = handler;
    }

    /**
     * Reuses a recycled convertView and its cached MoneyPraiseHolder, so every shown field is
     * rebound below for the current item.
     */
    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.adapter_packet_lucky, null);
        }
        final MoneyPraiseHolder holder = MoneyPraiseHolder.getHolder(convertView);
        final PacketLuckyObj.PacketLuckyData.PacketLuckyList item = mObjList.get(position);
        LK.image().bind(holder.avatar, item.imgPath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        holder.name.setText(item.nickname);
        // redpaketTime is turned into a Long and read as epoch milliseconds in the device's
        // default time zone; only hour and minute are shown, e.g. 13:05, and the date is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(Long.valueOf(item.redpaketTime));
        holder.time.setText(time);
        // The amount is formatted by MoneyUtils.formatMoney and followed by 元.
        String money = MoneyUtils.formatMoney(item.redpaketMoney);
        holder.money.setText(money + "元");
        holder.praise.setText(item.pointPraise + "");

        // Only "1" shows the checked icon; "0", null and other values show the plain one, matching
        // how the click handler decides between like and unlike.
        if (item.isPraise != null && item.isPraise.equals("0")) {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
        } else if (item.isPraise != null && item.isPraise.equals("1")) {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
        } else {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
        }
        // The listener is set again on each bind and captures this bind's holder and item, so a
        // recycled view acts on the row it currently shows.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refused tap returns before the animation and before the item changes, so only
                // the toast and the timer update happen.
                if (lastClickTime != null && (System.currentTimeMillis() - lastClickTime) < 500) {
                    LKToastUtil.showToastShort(mActivity, "你的手速太快了~仿佛单身20年");
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                //点赞动画
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_praise);
                // The animation runs for both like and unlike.
                holder.praiseIcon.startAnimation(animation);
                if (item.isPraise != null && item.isPraise.equals("0")) {
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
                    // 实现更新UI数据
                    item.pointPraise = (item.pointPraise + 1);
                    holder.praise.setText(item.pointPraise + "");
                    item.isPraise = "1";
                    // notifyDataSetChanged redraws every row from the items, which is why the item
                    // fields are updated just before it.
                    notifyDataSetChanged();// 刷新适配器
                    //后台更新服务器的数据点赞
                    updatePraise(item, "1");
                } else if (item.isPraise != null && item.isPraise.equals("1")) {
                    //取消点赞
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
                    // 实现更新UI数据
                    item.pointPraise = (item.pointPraise - 1);
                    // Only the text is floored at 0; item.pointPraise keeps the decremented value,
                    // e.g. 0 becomes -1.
                    if (item.pointPraise < 0) {
                        holder.praise.setText("0");
                    } else {
                        holder.praise.setText(item.pointPraise + "");
                    }
                    item.isPraise = "0";

                    notifyDataSetChanged();// 刷新适配器
                    //后台更新服务器（取消点赞）
                    updatePraise(item, "2");
                } else {
                    // A null or unknown isPraise counts as not liked: the tap adds 1 and sends
                    // type "1".
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
                    // 实现更新UI数据
                    item.pointPraise = (item.pointPraise + 1);
                    holder.praise.setText(item.pointPraise + "");
                    item.isPraise = "1";
                    notifyDataSetChanged();// 刷新适配器
                    //后台更新服务器的数据点赞
                    updatePraise(item, "1");
                }
            }
        });

        //点击头像和名称跳转个人详情

        bindAvatarClick(holder.avatar, holder.nameTimeLayout, item);
        return convertView;
    }


    /**
     * 跳转个人详情界面（头像点击事件）
     *
     * @param item
     */
    private void bindAvatarClick(ImageView avatar, LinearLayout nameOrderLayout, final PacketLuckyObj.PacketLuckyData.PacketLuckyList item) {
        // The avatar and the name/time block both open UserDetailsActivity with this row's user id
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

    /**
     * 点赞和取消点赞的方法（后台操作）
     *
     * @param item
     * @param type 点赞 1，取消点赞 2
     */
    private void updatePraise(PacketLuckyObj.PacketLuckyData.PacketLuckyList item, String type) {
        // Missing preference values become empty strings, and the request is still built with
        // them.
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");

        HashMap<String, Object> params = new HashMap<>();
        // 点赞服务器操作
        params.put("token", token);
        params.put("userId", userId);
        params.put("forUserId", item.userId);
        params.put("type", type);     // 点赞 1，取消点赞 2
        // Unlike the ranking list, subject carries this item's redpaketId and periods is always 0.
        params.put("subject", item.redpaketId); // 红包id
        params.put("periods", 0);  // 期数

        String url = ServerUrls.doubleFunctionGetUpLikedNumberUrl;
        LKLogUtils.e("查看手气界面点赞和取消点赞url" + url);
        // A new Message with what set to 101 is created for each request and sent along with the
        // handler.
        Message message = new Message();
        message.what = 101;
        // Taps within 500 ms of the previous attempt are turned away in onClick before any local
        // toggle, and send nothing here either. Each attempt resets the timer.
        if(lastClickTime!=null && (System.currentTimeMillis()-lastClickTime) < 500){
            LKToastUtil.showToastShort(mActivity,"你的手速太快了~仿佛单身20年");
        }else{
            LKPostRequest.getData(handler, url, params, message, false);
        }
        // The timer is stamped after every attempt, sent or not, so the next tap is measured from
        // here.
        lastClickTime = System.currentTimeMillis();
    }
}
