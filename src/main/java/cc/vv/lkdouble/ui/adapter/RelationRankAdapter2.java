/*
 * Binds each past-period relation-list entry to a row that shows the avatar, placing, nickname,
 * share count and praise count, and lets the user toggle a praise. The 500 ms throttle is checked
 * in the click handler before any in-memory change, so a throttled tap only plays the animation
 * and shows a toast. An accepted tap flips the remarks flag and count, refreshes the list, and
 * calls praise(). praise() posts subject "1" through the handler supplied by the hosting screen.
 * Tapping the avatar or the name area opens the user detail screen.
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
import cc.vv.lkdouble.bean.PreviousLuckyRankDetailsObj;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.adapter.holder.PraiseItemViewHolder;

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
 * 人脉往期榜Adapter
 *
 */

public class RelationRankAdapter2 extends LKBaseAdapter<PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem>{
    /**
     * Supplied by the hosting screen and handed to the POST helper with every praise request.
     */
    private Handler handler;
    /**
     * Time in ms of the last throttled tap or praise() call, shared by all rows. It is null before
     * the first tap.
     */
    private Long lastClickTime;
    public RelationRankAdapter2(ArrayList<PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem> mObjList, Activity mActivity, Handler handler) {
        super(mObjList, mActivity);
        this.handler=handler;
    }



    /**
     * 点赞和取消点赞
     *
     */
    private void praise(PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem item, String praiseType){
        LKLogUtils.e("往期人脉榜的期数：" + item.periods);
        String userId= LKPrefUtils.getString("USER_ID", "");
        String token=LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token",token);
        params.put("forUserId",item.userId);//被点赞人
        params.put("userId",userId);//登陆人
        params.put("type",praiseType);//点赞1取消点赞2
        // Subject "1" marks the relation list; the lucky-list adapter sends "2" to the same URL.
        params.put("subject","1");//点赞栏目
        params.put("periods",item.periods);//第几期的数据
        String url= ServerUrls.doubleFunctionGetUpLikedNumberUrl;
        LKLogUtils.e("幸运榜界面点赞和取消点赞url" + url+"userId" + userId+"===forUserId"+item.userId);
        Message msg = new Message();
        msg.what = 101;
        //点赞太快处理
        if(lastClickTime != null && (System.currentTimeMillis() - lastClickTime) < 500){
            LKToastUtil.showToastShort(mActivity,"你的手速太快了~仿佛单身20年");
        }else{
            //发送点赞请求
            LKPostRequest.getData(handler, url, params, msg, false);
        }
        // Stamped whether or not the request was sent.
        lastClickTime = System.currentTimeMillis();
    }


    /**
     * The avatar and the name area both open the detail screen with the entry's user id. The
     * listeners are reset on each bind, so a recycled row targets its current item.
     */
    private void bindUserClick(LKCircleImageView userIcon, LinearLayout nameOrderLayout, final PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem item) {
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到用户详情页面
                Intent intent = new Intent(mActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID", item.userId);
                mActivity.startActivity(intent);
            }
        });
        nameOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到用户详情页面
                Intent intent = new Intent(mActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID", item.userId);
                mActivity.startActivity(intent);
            }
        });
    }


    @Override
    protected View lpgetView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mActivity, R.layout.adapter_relation_rank, null);
        }
        // Declared final so the praise listener can update the icon and count of this row.
        final PraiseItemViewHolder holder = PraiseItemViewHolder.bind(view);
        final PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem item=mObjList.get(i);
        //头像
        LK.image().bind(holder.avatar, item.imagePath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        //名次
        if(i==0){
            // The first three positions get fixed titles and colors, taken from the list position
            // rather than from the item.
            holder.order.setText("冠军");
            holder.order.setTextColor(Color.parseColor("#EFA74C"));
        }else if(1==i){
            holder.order.setText("亚军");
            holder.order.setTextColor(Color.parseColor("#74D0AB"));
        }else if(2==i){
            holder.order.setText("季军");
            holder.order.setTextColor(Color.parseColor("#7CC8E4"));
        }else if(i>2){
            // The label is one-based: i = 3 shows 第4名.
            holder.order.setText("第"+(i+1)+"名");
            holder.order.setTextColor(Color.parseColor("#323232"));
        }
        //姓名
        holder.name.setText(item.nickName);
        //分享
        holder.amount.setText("分享"+item.shareMore);

        // The stored count is shown as it is, with no clamp to zero.
        holder.praiseSum.setText(item.pointPraise+"");

        // A remarks value of "1" shows the praised icon. "0", null or any other value shows the
        // unpraised icon.
        if(item.remarks!=null&&item.remarks.equals("0")){
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
        }else if(item.remarks!=null&&item.remarks.equals("1")){
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
        }else{
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
        }
        // The animation plays on every tap, even a throttled one. Null or unknown remarks are
        // handled like "0" and become a praise.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不论是否点赞我们都要播放动画
                Animation anime = AnimationUtils.loadAnimation(mActivity, R.anim.anim_praise);
                holder.praiseIcon.startAnimation(anime);
                //点赞太快处理：不改动本地状态
                if(lastClickTime != null && (System.currentTimeMillis() - lastClickTime) < 500){
                    // Rejected when under 500 ms have passed since the last stamp. For example,
                    // with the last stamp at 2000 ms and now at 2450 ms, the tap shows a toast and
                    // returns before touching the icon, count or remarks.
                    LKToastUtil.showToastShort(mActivity,"你的手速太快了~仿佛单身20年");
                    // Restamping on a rejected tap restarts the window, so taps every 300 ms are
                    // all rejected after the first accepted one.
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                //如果是点击之前是未点赞状态
                if(item.remarks!=null&&item.remarks.equals("0")){
                    //前端UI修改为点赞状态
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
                    int sum=item.pointPraise+1;
                    item.pointPraise=sum;
                    holder.praiseSum.setText(item.pointPraise+"");
                    //数据也做相应更改 即备注改为“1”（点赞)
                    item.remarks = "1";
                    // The item is changed before praise() is called, so the refreshed rows already
                    // show the new state while the request is in flight.
                    notifyDataSetChanged();
                    //通知后端 1代表点赞 2代表取消点赞
                    praise(item,"1");
                }else if(item.remarks!=null&&item.remarks.equals("1")){
                    //如果是点击之前是点赞状态
                    //前端改为未点赞状态
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
                    int sum=item.pointPraise-1;
                    item.pointPraise=sum;
                    // Only the text is clamped. The stored count keeps the decremented value, so 0
                    // becomes -1 in the item.
                    if(item.pointPraise<0){
                        holder.praiseSum.setText("0");
                    }else{
                        holder.praiseSum.setText(item.pointPraise+"");
                    }

                    item.remarks = "0";
                    notifyDataSetChanged();
                    //通知后端取消点赞
                    praise(item,"2");
                }else{//默认为没有点赞的状态
                    //改成点赞状态
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
                    int sum=item.pointPraise+1;
                    item.pointPraise=sum;
                    holder.praiseSum.setText(item.pointPraise+"");
                    //备注改为点赞
                    item.remarks = "1";

                    notifyDataSetChanged();
                    praise(item,"1");
                }

            }
        });
        //为头像和名字添加点击事件
        bindUserClick(holder.avatar,holder.nameOrderLayout,item);
        // The returned row carries listeners bound to item i only.
        return view;
    }
}
