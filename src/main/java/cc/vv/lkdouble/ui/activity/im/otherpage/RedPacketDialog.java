/*
 * Shows a red-packet card for a chat message in a dialog held by one shared instance, and sends
 * its buttons to the packet's details screen or its receiver list. A caller first runs initDialog
 * (layout with an open button) or initDatedDialog (layout without one), which binds the views and
 * builds the dialog for that activity. show or showExpired then fills avatar, nickname and
 * description from the message's attributes. show also stores the packet id, state, direction and
 * chat type that onClick puts into the launch intent.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.lib.face.EmojiUtils;
import cc.vv.lkdouble.lib.face.TextEmojiParser;
import cc.vv.lkdouble.ui.activity.im.PPacketDeatilsActivity;
import cc.vv.lkdouble.ui.activity.im.sendrp.ReceiveRPActivity;

import com.hyphenate.chat.EMMessage;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

public class RedPacketDialog implements View.OnClickListener {
    /**
     * Shared by every caller. It keeps the activity, views and dialog from the latest init call,
     * so an init method must run before show or showExpired.
     */
    private static RedPacketDialog instance = null;
    private Activity activity;
    private Dialog dialog;
    private LKCircleImageView avatarView;
    private TextView nickView;
    private TextView descView;
    private TextView openView;
    private TextView lockListView;

    /**
     * Set from the message in show; onClick passes them on as IS_RP_SINGLE and IS_RP_SEND to
     * whichever screen it opens.
     */
    private boolean isSingle;
    private boolean isSend;
    private String redEnvId;
    private int redEnvState;

    /**
     * Creates the instance lazily. The second null check inside the class lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static RedPacketDialog getInstance() {
        if (null == instance) {
            synchronized (RedPacketDialog.class) {
                if (null == instance) {
                    instance = new RedPacketDialog();
                }
            }
        }
        return instance;
    }

    /**
     * Inflates the layout holding the open and receiver-list buttons and makes this object their
     * click handler. It also stores the activity later used for emoji parsing and for starting
     * screens.
     */
    public void initDialog(Activity act) {
        activity = act;
        View root = LayoutInflater.from(act).inflate(R.layout.dialog_rp_per, null);
        avatarView = (LKCircleImageView) root.findViewById(R.id.lkiv_userAvatar);
        nickView = (TextView) root.findViewById(R.id.tv_userNick);
        descView = (TextView) root.findViewById(R.id.tv_rpDes);
        openView = (TextView) root.findViewById(R.id.tv_openRP);
        openView.setOnClickListener(this);
        lockListView = (TextView) root.findViewById(R.id.tv_lockList);
        lockListView.setOnClickListener(this);
        dialog = LKDialogUtils.getDialog(act, root, R.style.dialog, 0, true);
    }

    public void showExpired(EMMessage msg) {
        // A missing conversationType defaults to "0", which is treated as a one-to-one chat; any
        // other value counts as a group.
        String _conversType = msg.getStringAttribute("conversationType", "0");
        if ("0".equals(_conversType)) {
            lockListView.setVisibility(View.INVISIBLE);
            isSingle = true;
        } else {
            lockListView.setVisibility(View.INVISIBLE);
            isSingle = false;
        }
        // Without a nick attribute the app name is shown. Without an avatar, an empty URL is bound
        // with the default avatar resource passed as the image option.
        String senderNick = msg.getStringAttribute("nick", LKCommonUtils.getString(R.string.app_name));
        String senderHead = msg.getStringAttribute("avatar", "");
        LK.image().bind(avatarView, senderHead, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        // The nickname passes through TextEmojiParser and then EmojiUtils.toSpannable before it is
        // set, so it is shown as spannable text rather than the raw attribute string.
        String nickTxt = TextEmojiParser.getInstance(activity).parse(senderNick);
        SpannableString spaNickTxt = EmojiUtils.toSpannable(activity, nickTxt);
        nickView.setText(spaNickTxt);
        descView.setText("该红包已超过24小时。如已领取，可在\"红包记录\"中查看");
        dialog.show();
    }

    public void show(String envId, int envState, EMMessage msg) {
        redEnvId = envId;
        redEnvState = envState;
        // Only the RECEIVE direction counts as a packet from someone else; every other direction
        // is treated as sent by the current user.
        if (msg.direct() == EMMessage.Direct.RECEIVE) {
            isSend = false;
        } else {
            isSend = true;
        }
        String _conversType = msg.getStringAttribute("conversationType", "0");
        // The receiver-list button is visible only in group chats. INVISIBLE keeps its space in
        // the layout for one-to-one chats.
        if ("0".equals(_conversType)) {
            lockListView.setVisibility(View.INVISIBLE);
            isSingle = true;
        } else {
            lockListView.setVisibility(View.VISIBLE);
            isSingle = false;
        }
        String senderNick = msg.getStringAttribute("nick", LKCommonUtils.getString(R.string.app_name));
        String senderHead = msg.getStringAttribute("avatar", "");
        // When the message has no redEnvDesc attribute, the default greeting is shown.
        String redEnvDesc = msg.getStringAttribute("redEnvDesc", "恭喜发财,大吉大利");
        String nickTxt = TextEmojiParser.getInstance(activity).parse(senderNick);
        SpannableString spaNickTxt = EmojiUtils.toSpannable(activity, nickTxt);
        nickView.setText(spaNickTxt);
        descView.setText(redEnvDesc);
        LK.image().bind(avatarView, senderHead, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        dialog.show();
    }

    /**
     * Binds the layout for dated packets. Only the receiver-list button gets a listener here, and
     * openView is left as the previous init set it.
     */
    public void initDatedDialog(Activity act) {
        activity = act;
        View root = LayoutInflater.from(act).inflate(R.layout.dialog_rp_dated_per, null);
        avatarView = (LKCircleImageView) root.findViewById(R.id.lkiv_userAvatar);
        nickView = (TextView) root.findViewById(R.id.tv_userNick);
        descView = (TextView) root.findViewById(R.id.tv_rpDes);
        lockListView = (TextView) root.findViewById(R.id.tv_lockList);
        lockListView.setOnClickListener(this);
        dialog = LKDialogUtils.getDialog(act, root, R.style.dialog, 0, true);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss the dialog and then start the next screen from the stored
        // activity, using the id and flags saved by the last show call. Only the details screen
        // also receives the packet state.
        switch (v.getId()) {
            case R.id.tv_openRP:
                dialog.dismiss();
                Intent rpIntent = new Intent(activity, PPacketDeatilsActivity.class);
                rpIntent.putExtra("REDPACKET_ID", redEnvId);
                rpIntent.putExtra("REDPACKET_STATE", redEnvState);
                rpIntent.putExtra("IS_RP_SEND", isSend);
                rpIntent.putExtra("IS_RP_SINGLE", isSingle);
                activity.startActivity(rpIntent);
                break;
            case R.id.tv_lockList:
                dialog.dismiss();
                Intent intent = new Intent(activity, ReceiveRPActivity.class);
                intent.putExtra("REDPACKET_ID", redEnvId);
                intent.putExtra("IS_RP_SEND", isSend);
                intent.putExtra("IS_RP_SINGLE", isSingle);
                LKLogUtils.e("isSend:"+isSend);
                activity.startActivity(intent);
                break;
        }
    }
}
