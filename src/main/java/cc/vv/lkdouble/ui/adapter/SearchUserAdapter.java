/*
 * Lists users who can be accepted as friends, each row having an "接受" button. A tap on the button
 * posts the token, the current userId and the row's uid as friendId to imApprovalFriendUrl. The
 * reply reaches the caller's Handler as message 10015, with the friendId attached.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.ui.adapter.holder.AddUserItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;

public class SearchUserAdapter extends LKBaseAdapter<DoubleUserObjInfo> {
    private final Handler handler;
    /**
     * Read once from preferences at construction, so an adapter already built keeps the id it
     * started with. The token, by contrast, is read fresh on each tap.
     */
    private final String userId;

    public SearchUserAdapter(ArrayList<DoubleUserObjInfo> objList, Activity activity, Handler handler) {
        super(objList, activity);
        userId = LKPrefUtils.getString("USER_ID", "");
        this.handler = handler;
    }

    /**
     * Sends nothing itself. It installs a click listener on the given view, and the request is
     * posted only when the user taps.
     */
    private void addFriend(TextView textView, final String friendId) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LKLogUtils.e(userId + "==添加好友===" + friendId);

                String token = LKPrefUtils.getString("USER_TOKEN", "");
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("token", token);
                hashMap.put("userId", userId);
                hashMap.put("friendId", friendId);

                Message message = new Message();
                message.what = 10015;
                // Attaching friendId lets the handler tell which user the reply belongs to.
                message.obj = friendId;
                LKPostRequest.getData(handler, ServerUrls.imApprovalFriendUrl, hashMap, message, true);
            }
        });
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_searchuser, null);
        }

        DoubleUserObjInfo doubleUserObjInfo = mObjList.get(position);

        AddUserItemViewHolder holder = AddUserItemViewHolder.bind(convertView);

        // The first row hides its divider, so no line is drawn above the top result.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The button's text and visibility are set on every bind, so a recycled row never keeps an
        // earlier state.
        holder.addUser.setText("接受");
        holder.addUser.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind, so a recycled row sends the uid of the user it
        // now shows.
        addFriend(holder.addUser, doubleUserObjInfo.uid);
        holder.nick.setText(doubleUserObjInfo.nickname);
        LK.image().bind(holder.head, doubleUserObjInfo.largeImgPath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        return convertView;
    }
}
