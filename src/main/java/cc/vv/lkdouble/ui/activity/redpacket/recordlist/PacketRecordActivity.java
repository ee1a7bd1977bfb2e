/*
 * Shows the signed-in user's red packet record hub: a header with avatar, nickname and level read
 * from preferences, plus rows that open the received and sent record screens. The LK annotations
 * bind the layout, the views and the click handler, and the base class calls initView and the
 * message callbacks. This screen sends no request of its own, so it only fills views in initView
 * and routes clicks.
 */
package cc.vv.lkdouble.ui.activity.redpacket.recordlist;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.ui.activity.base.RPBaseActivity;
import cc.vv.lkdouble.utils.StatusBarUtils;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

@LKContentView(R.layout.activity_packet_record)
public class PacketRecordActivity extends RPBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;

    // 头像
    @LKViewInject(R.id.civ_avatar)
    private LKCircleImageView avatarView;
    // 昵称、用户等级
    @LKViewInject(R.id.tv_name)
    private TextView nameView;
    @LKViewInject(R.id.tv_level)
    private TextView levelView;

    /**
     * Replies are passed straight to the base class; with initData and dataUpdating empty, this
     * screen starts no request that would produce one.
     */
    @Override
    protected void getData(Message msg) {
        super.getData(msg);
    }

    /**
     * Each listed id is routed here; receive and send open their record screens on top of this
     * one, and back closes it.
     */
    @LKEvent(value = {R.id.ll_back, R.id.ll_receive_packet, R.id.ll_send_packet, R.id.ll_data_compare})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_receive_packet:
                Intent receiveIntent = new Intent(this, ReceiveRecordActivity.class);
                startActivity(receiveIntent);
                break;
            case R.id.ll_send_packet:
                Intent sendIntent = new Intent(this, SendRecordActivity.class);
                startActivity(sendIntent);
                break;
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtils.setStatusBarLightMode(this, true);

        titleView.setText("红包记录");
        titleView.setVisibility(View.VISIBLE);

        // Profile values are read from preferences with empty-string defaults, so a missing entry
        // leaves the name blank and the level shown as just "LV"; the avatar binder gets the
        // default avatar resource through its options.
        String nick = LKPrefUtils.getString("USER_NICK", "");
        String bigHead = LKPrefUtils.getString("USER_BIG_HEAD", "");
        String level = LKPrefUtils.getString("USER_LEVEL", "");
        LK.image().bind(avatarView, bigHead, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        avatarView.setVisibility(View.VISIBLE);
        nameView.setText(nick);
        levelView.setText("LV" + level);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void dataUpdating(Message msg) {
    }

    @Override
    protected void requestFail(Message message) {
        super.requestFail(message);
    }

}
