/*
 * Binds each past-period lucky-list entry to a row that shows the avatar, placing, nickname,
 * formatted amount and praise count, and lets the user toggle a praise on it. A tap on the praise
 * area first flips the item's remarks flag and count in memory and refreshes the list. It then
 * calls praise(), which posts the change with the handler passed in by the hosting screen.
 * praise() keeps one lastClickTime for all rows: a call within 500 ms of the previous one sends
 * nothing and undoes the flip instead. Tapping the avatar or the name area opens the user detail
 * screen for that entry.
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
 * 往期幸运榜Adapter
 *
 */

public class PreviousLuckyRankAdapter extends LKBaseAdapter<PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem>{
    /**
     * Supplied by the hosting screen and handed to the POST helper with every praise request.
     */
    private Handler handler;
    /**
     * Time in ms of the last praise() call, shared by every row. It is null until the first call,
     * so the first tap is never throttled.
     */
    private Long lastClickTime;

    public PreviousLuckyRankAdapter(ArrayList<PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem> mObjList, Activity mActivity, Handler handler) {
        super(mObjList, mActivity);
        this.handler=handler;
    }


    /**
     * 点赞和取消点赞
     *
     */
    private void praise(PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem item,String praiseType){
        LKLogUtils.e("往期幸运榜的期数：" + item.periods);
        // The logged-in user's id and token are read from preferences and fall back to empty
        // strings when absent.
        String userId= LKPrefUtils.getString("USER_ID", "");
        String token=LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token",token);
        params.put("forUserId",item.userId);//被点赞人
        params.put("userId",userId);//登陆人
        params.put("type",praiseType);//点赞1取消点赞2
        // Subject "2" marks this list; the relation-list adapter sends "1" to the same URL.
        params.put("subject","2");//点赞栏目
        params.put("periods",item.periods);//第几期的数据
        String url= ServerUrls.doubleFunctionGetUpLikedNumberUrl;
        LKLogUtils.e("往期幸运榜界面点赞和取消点赞url" + url+"userId" + userId+"===forUserId"+item.userId);
        Message msg = new Message();
        msg.what = 101;
        //点赞太快处理
        if(lastClickTime != null && (System.currentTimeMillis() - lastClickTime) < 500){
            LKToastUtil.showToastShort(mActivity,"你的手速太快了~仿佛单身20年");
            //未发送请求，还原本地点赞状态和点赞数
            if("1".equals(praiseType)){
                item.pointPraise=item.pointPraise-1;
                item.remarks = "0";
            }else{
                item.pointPraise=item.pointPraise+1;
                item.remarks = "1";
            }
            notifyDataSetChanged();
        }else{
            //发送点赞请求
            LKPostRequest.getData(handler, url, params, msg, false);
        }
        // Stamped on both branches, so each throttled tap restarts the window. Taps every 400 ms
        // are all rejected after the first one is sent.
        lastClickTime = System.currentTimeMillis();
    }


    /**
     * The avatar and the name area both open the detail screen with the entry's user id. The
     * listeners are set again on every bind, so a recycled row always targets the item it
     * currently shows.
     */
    private void bindUserClick(LKCircleImageView userIcon, LinearLayout layoutUser, final PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem item) {
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到用户详情页面
                Intent intent = new Intent(mActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID", item.userId);
                mActivity.startActivity(intent);
            }
        });
        layoutUser.setOnClickListener(new View.OnClickListener() {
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
        // A row is inflated only when the list offers no recycled view to reuse.
        if (view == null) {
            view = View.inflate(mActivity, R.layout.adapter_lucky_rank, null);
        }

        // Declared final so the praise listener below can update the icon and count of the row it
        // was bound with.
        final OrderPraiseHolder holder = OrderPraiseHolder.getHolder(view);
        final PreviousLuckyRankDetailsObj.PreviousLuckyRankDetailsInfo.PreviousLuckyRankDetailsItem item=mObjList.get(i);
        //头像
        LK.image().bind(holder.avatar, item.imagePath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        //名次
        if(i==0){
            // The first three positions get fixed titles and colors. Placings come from the list
            // position, not from any field of the item.
            holder.order.setText("冠军");
            holder.order.setTextColor(Color.parseColor("#EFA74C"));
        }else if(1==i){
            holder.order.setText("亚军");
            holder.order.setTextColor(Color.parseColor("#74D0AB"));
        }else if(2==i){
            holder.order.setText("季军");
            holder.order.setTextColor(Color.parseColor("#7CC8E4"));
        }else if(i>2){
            // From the fourth row on, the label is one-based: i = 5 shows 第6名.
            holder.order.setText("第"+(i+1)+"名");
            holder.order.setTextColor(Color.parseColor("#323232"));
        }
        //姓名
        holder.name.setText(item.nickName);
        //金额
        String money= MoneyUtils.formatMoney(item.userBenefit);
        holder.amount.setText("￥ "+money);

        // The stored count is shown as it is; no clamp to zero is applied here.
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
        //点赞前端后台数据全部修改方法
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            // Every tap plays the animation. A null or unknown remarks value is handled like "0"
            // and becomes a praise. The direct icon and text updates are followed by
            // notifyDataSetChanged, which rebinds the rows from the item fields.
            @Override
            public void onClick(View v) {
                //不论是否点赞我们都要播放动画
                Animation anime = AnimationUtils.loadAnimation(mActivity, R.anim.anim_praise);
                holder.praiseIcon.startAnimation(anime);
                //如果是点击之前是未点赞状态
                if(item.remarks!=null&&item.remarks.equals("0")){
                    //前端UI修改为点赞状态
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_checked);
                    int sum=item.pointPraise+1;
                    item.pointPraise=sum;
                    holder.praiseSum.setText(item.pointPraise+"");
                    //数据也做相应更改 即备注改为“1”（点赞)
                    item.remarks = "1";
                    // The item must be changed before praise() runs, because praise() reverts
                    // exactly this change when the tap is throttled.
                    notifyDataSetChanged();
                    //通知后端 1代表点赞 2代表取消点赞
                    praise(item,"1");
                }else if(item.remarks!=null&&item.remarks.equals("1")){
                    //如果是点击之前是点赞状态
                    //前端改为未点赞状态
                    holder.praiseIcon.setBackgroundResource(R.mipmap.icon_praise_noral);
                    int sum=item.pointPraise-1;
                    item.pointPraise=sum;
                    // Only the text is clamped. The stored count keeps the decremented value, so a
                    // count of 0 becomes -1 in the item.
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
        return view;
    }
}
