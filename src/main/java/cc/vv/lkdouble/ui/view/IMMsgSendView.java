/*
 * Builds the chat input bar, which switches between four modes (voice, text, emoji panel and the
 * "more" tool panel) by changing which buttons and panels are visible. `setChatInfo` must be
 * called before any tap or touch. Until then `handler` and `activity` are null, and the panel,
 * camera and recording paths post work or messages to that handler or start activities from that
 * activity. Typed text goes out through `MessageSender`. Camera, album and red-packet taps start
 * activities for result with request codes 10022, 10023 and 10025. A text watcher shows either the
 * send button or the more button, depending on whether the trimmed input is empty.
 */
package cc.vv.lkdouble.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.IMObj;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.lib.chat.RecordDialog;
import cc.vv.lkdouble.lib.chat.VoicePlayer;
import cc.vv.lkdouble.lib.face.EmojiUtils;
import cc.vv.lkdouble.lib.face.FacePanel;
import cc.vv.lkdouble.ui.activity.im.otherpage.PhotoAlbumActivity;
import cc.vv.lkdouble.ui.activity.im.sendrp.GroupRedActivity;
import cc.vv.lkdouble.ui.activity.im.sendrp.PersonalRedActivity;
import cc.vv.lkdouble.utils.ChatUtils;

import com.hyphenate.util.PathUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 发送消息  表情包  工具按钮
 */

public class IMMsgSendView extends LinearLayout implements TextWatcher,View.OnTouchListener,FacePanel.FaceSelectListener {
    private InputMethodManager inputMethodManager;//键盘管理
    /**
     * Null until `setChatInfo`. The delayed panel runnables are posted here, and it receives the
     * messages with `what` 10013 and 10021.
     */
    private Handler handler;
    /**
     * Host screen, used for permission checks, toasts and every `startActivityForResult` call. It
     * is null until `setChatInfo`.
     */
    private Activity activity;
    private FacePanel emojiPanel;
    private float touchStartY;//按下时 y轴的偏移量
    private float moveDistance;//移动的距离
    private String chatType="0";//聊天类型  0:个人   1:群
    /**
     * Read from preferences when the view is constructed and replaced by `setChatInfo`. In a group
     * chat it carries the group id, which the red-packet branch sends as `GROUP_ID`.
     */
    private String userId=LKPrefUtils.getString("USER_ID", "");
    private String avatar="";
    private String nickName="";
    //布局
    @LKViewInject(R.id.ll_voice)
    private LinearLayout voiceLayout;
    @LKViewInject(R.id.ll_txt)
    private LinearLayout textLayout;
    @LKViewInject(R.id.ll_txt1)
    private LinearLayout textLayout1;
    @LKViewInject(R.id.ll_face)
    private LinearLayout faceLayout;
    @LKViewInject(R.id.ll_more)
    private LinearLayout moreLayout;
    @LKViewInject(R.id.et_chatContent)
    private LKEditText chatContent;
    @LKViewInject(R.id.ll_chatContent)
    private LinearLayout chatContentLayout;
    @LKViewInject(R.id.ll_moreView)
    private LinearLayout moreViewLayout;
    @LKViewInject(R.id.rl_emojView)
    private RelativeLayout emojiViewLayout;
    //显示的按钮
    @LKViewInject(R.id.tv_voice)
    private TextView voiceTextView;//语音
    @LKViewInject(R.id.tv_send)
    private TextView sendTextView;//发送按钮


    public IMMsgSendView(Context context) {
        this(context, null);
    }
    public IMMsgSendView(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }
    public IMMsgSendView(Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
        initView(LayoutInflater.from(context));
    }

    /**
     * Fields are null until `inject` runs, so the listeners can only be attached after it.
     * Inflating with a null parent drops the root's layout attributes, so `addView` gives the
     * child this `LinearLayout`'s default params.
     */
    private void initView(LayoutInflater inflater){
        View view=inflater.inflate(R.layout.layout_imchatsend, null);
        LK.view().inject(this, view);
        addView(view);
        // This one listener serves both the voice button and the edit box; `onTouch` tells them
        // apart by view id.
        voiceTextView.setOnTouchListener(this);
        chatContent.setOnTouchListener(this);
        chatContent.addTextChangedListener(this);
        inputMethodManager = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    /**
     * Stops any voice playback, then maps the tab to a mode code: 0 voice, 1 more, 2 text, 3
     * emoji. Both text tabs lead to the same mode.
     */
    @LKEvent(value={R.id.ll_txt,R.id.ll_voice,R.id.ll_face,R.id.ll_more,R.id.ll_txt1})
    private void onTabClick(View view){
        VoicePlayer.getInstance().release();
        switch (view.getId()){
            case R.id.ll_txt://转成文字
            case R.id.ll_txt1:
                switchMode(2);
                break;
            case R.id.ll_voice://转成语音
                switchMode(0);
                break;
            case R.id.ll_face://表情区域
                switchMode(3);
                break;
            case R.id.ll_more://更多
                switchMode(1);
                break;
        }
    }

    /***
     * 键盘管理
     * @param isShow
     */
    private void setKeyboardVisible(boolean isShow){
        if(isShow){
            if (inputMethodManager != null) {
                chatContent.requestFocus();
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }else{
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            chatContentLayout.setFocusable(true);
            chatContentLayout.setFocusableInTouchMode(true);
            chatContentLayout.requestFocus();
        }
    }

    /***
     * 工具类别
     * @param type
     */
    private void switchMode(int type){
        if(type==0){//语音
            hideAllPanels();
            textLayout.setVisibility(VISIBLE);
            moreLayout.setVisibility(VISIBLE);
            voiceTextView.setVisibility(VISIBLE);
            voiceLayout.setVisibility(INVISIBLE);
            chatContentLayout.setVisibility(INVISIBLE);
            sendTextView.setVisibility(INVISIBLE);
        }else if(type==1){//更多
            setKeyboardVisible(false);
            // Mode 1 acts as a toggle. A second tap closes the more panel and removes the emoji
            // area. Otherwise the emoji area is set `INVISIBLE`, keeping its space until the more
            // panel appears 280 ms later.
            if(moreViewLayout.getVisibility()==View.VISIBLE){
                setMoreViewVisible(false);
                emojiViewLayout.setVisibility(View.GONE);
            }else{
                setMoreViewVisible(true);
                emojiViewLayout.setVisibility(View.INVISIBLE);
            }
            faceLayout.setVisibility(VISIBLE);
            textLayout1.setVisibility(INVISIBLE);
        }else if(type==2){//文字
            setMoreViewVisible(false);
            setEmojiViewVisible(false);
            faceLayout.setVisibility(VISIBLE);
            chatContentLayout.setVisibility(VISIBLE);//输入内容的layout
            textLayout.setVisibility(INVISIBLE);
            voiceLayout.setVisibility(VISIBLE);
            voiceTextView.setVisibility(INVISIBLE);
            // Uses the same rule as `afterTextChanged`, so input of only spaces counts as empty
            // and brings back the more button.
            if(TextUtils.isEmpty(chatContent.getText().toString().trim())){
                sendTextView.setVisibility(View.INVISIBLE);
                moreLayout.setVisibility(VISIBLE);//更多按钮
            }else{
                sendTextView.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.INVISIBLE);
            }
            setKeyboardVisible(true);
        }else if(type==3){//表情
            setKeyboardVisible(false);
            faceLayout.setVisibility(View.INVISIBLE);
            textLayout1.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.INVISIBLE);
            voiceLayout.setVisibility(View.VISIBLE);
            setEmojiViewVisible(true);
            // An open more panel becomes `INVISIBLE` rather than `GONE`, so the bar keeps its
            // height while the emoji panel arrives after its 280 ms delay.
            if(moreViewLayout.getVisibility() == View.VISIBLE){
                moreViewLayout.setVisibility(View.INVISIBLE);
            }else{
                moreViewLayout.setVisibility(View.GONE);
            }
        }
    }

    /***
     * 发送文字、拍照、相册、红包等工具集合
     * @param view
     * */
    @LKEvent(value = {R.id.tv_send,R.id.ll_camera,R.id.ll_photo,R.id.ll_rp})
    private void onToolClick(View view){
        VoicePlayer.getInstance().release();
        switch (view.getId()){
            case R.id.tv_send://发送文字消息
                // The content is read and converted back to plain emoji codes before the box is
                // cleared. Clearing it fires `afterTextChanged`, which switches the bar back to
                // the more button.
                String textContent = EmojiUtils.toText(chatContent.getText(), RedPacketApplication.getContext());//转义文字中的emoji
                chatContent.setText("");
                IMObj imObj = new IMObj(userId,avatar,nickName,chatType,1);
                MessageSender.getInstance().sendText(imObj,textContent,handler);
                break;
            case R.id.ll_camera://拍照
                // Without camera permission (request code 10030) nothing further happens on this
                // tap.
                boolean hasPremission = ChatUtils.checkPermission(activity,Manifest.permission.CAMERA,10030);
                if(hasPremission){
                    try {
                        //调用系统相机
                        File cameraFile =  PathUtil.getInstance().getImagePath();
                        DateFormat dateFormat = new DateFormat();
                        // The file name comes from the current time in the `yyyyMMdd_hhmmss`
                        // pattern. It is posted to the handler with `what` 10021 before the camera
                        // starts, so the host has it before the result for request 10022 returns.
                        String imageName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        Message msg = new Message();
                        msg.what= 10021;
                        msg.obj = imageName;
                        handler.sendMessage(msg);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (!cameraFile.exists()) {
                            cameraFile.mkdirs();// create image dir
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFile, imageName)));
                        activity.startActivityForResult(intent, 10022);
                    }catch (Exception e){
                        String text=e.toString();
                        LKToastUtil.showToastLong(activity,"请检查拍照权限是否开启!");
                    }
                }
                break;
            case R.id.ll_photo://相册
                Intent intent1 = new Intent(activity, PhotoAlbumActivity.class);
                // The album screen receives 9 as its `PHOTO_TOTALNUM` extra.
                intent1.putExtra("PHOTO_TOTALNUM",9);
                activity.startActivityForResult(intent1, 10023);
                break;
            case R.id.ll_rp://红包
                // `chatType` "0" opens the personal red-packet screen and "1" the group one, both
                // with request code 10025. Any other value does nothing.
                if("0".equals(chatType)){//个人
                    Intent perIntent = new Intent(activity, PersonalRedActivity.class);
                    perIntent.putExtra("USER_MOBILE",userId);
                    perIntent.putExtra("USER_NICK",nickName);
                    perIntent.putExtra("USER_AVATAR",avatar);
                    activity.startActivityForResult(perIntent,10025);
                }else if("1".equals(chatType)){//群
                    Intent groupIntent = new Intent(activity, GroupRedActivity.class);
                    groupIntent.putExtra("GROUP_ID",userId);
                    groupIntent.putExtra("GROUP_NICK",nickName);
                    groupIntent.putExtra("GROUP_AVATAR",avatar);
                    activity.startActivityForResult(groupIntent,10025);
                }
                break;
        }
    }

    /***
     * 点击表情的按钮
     * @param visible
     */
    private void setEmojiViewVisible(boolean visible) {
        if(visible) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (emojiPanel == null) {
                        emojiPanel = new FacePanel(getContext(), emojiViewLayout);
                        emojiPanel.setListener(IMMsgSendView.this);
                    }
                    emojiViewLayout.setVisibility(View.VISIBLE);
                    chatContentLayout.setVisibility(View.VISIBLE);
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceTextView.setVisibility(INVISIBLE);
                    chatContent.requestFocus();
                    Message msg = new Message();
                    msg.what= 10013;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }, 280);
        }else {
            emojiViewLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.VISIBLE);
            textLayout1.setVisibility(INVISIBLE);
        }
    }


    /***
     * 点击更多按钮  控制面板显示或关闭
     * */
    private void setMoreViewVisible(boolean visible) {
        if(visible) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moreViewLayout.setVisibility(View.VISIBLE);
                    chatContentLayout.setFocusable(true);
                    chatContentLayout.setFocusableInTouchMode(true);
                    chatContentLayout.requestFocus();
                    Message msg = new Message();
                    msg.what= 10013;
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                }
            }, 280);
        }else {
            moreViewLayout.setVisibility(View.GONE);
        }
    }

    /***
     * 点击表情中的删除按钮
     */
    @Override
    public void onDelete() {
        int selection = chatContent.getSelectionStart();
        String text = chatContent.getText().toString();
        if (selection > 0) {
            // This takes the single character just before the cursor.
            String text2 = text.substring(selection - 1, selection);
            if ("]".equals(text2)) {
                // The search for "[" runs backwards from the cursor, so it finds the bracket that
                // opens this token.
                int start = text.lastIndexOf("[", selection - 1);
                int end = selection;
                if (start >= 0) {
                    chatContent.getText().delete(start, end);
                    return;
                }
            }
            chatContent.getText().delete(selection - 1, selection);
        }
    }

    /***
     * 隐藏所有布局
     */
    public void hideAllPanels(){
        setKeyboardVisible(false);
        setMoreViewVisible(false);
        setEmojiViewVisible(false);
    }

    /***
     * 动态设置 键盘高度和表情面板的高度
     * @param height
     */
    public void setPanelHeight(int height) {
        if (moreViewLayout != null) {
            ViewGroup.LayoutParams layoutParams = moreViewLayout.getLayoutParams();
            if (height != layoutParams.height) {
                layoutParams.height = height;
                moreViewLayout.setLayoutParams(layoutParams);
            }
        }
        if (emojiViewLayout != null) {
            ViewGroup.LayoutParams layoutParams = emojiViewLayout.getLayoutParams();
            if (height != layoutParams.height) {
                layoutParams.height = height;
                emojiViewLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /***
     * 点击事件
     * @param view
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(view.getId()==R.id.tv_voice){//监听语音按钮的按下、滑动和抬起
            // Without record permission (request code 10031) the press, move and release handling
            // below is skipped entirely.
            boolean hasRecord = ChatUtils.checkPermission(activity,Manifest.permission.RECORD_AUDIO,10031);
            if(hasRecord){
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the button's own Y position and clears the distance. The
                        // long-click listener registered here opens the record dialog, so
                        // recording starts only after a long press.
                        touchStartY = voiceTextView.getY();
                        moveDistance = 0;
                        voiceTextView.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                RecordDialog.getInstance().show(voiceTextView, activity, handler);
                                return false;
                            }
                        });
                        break;
                    case MotionEvent.ACTION_UP:
                        // moveDistance is reset on ACTION_DOWN, so it only reflects this gesture.
                        if (moveDistance > 150) {
                            // A release beyond 150 resets the dialog to its pressed state instead
                            // of stopping. A shorter drag stops recording and restores the button
                            // label.
                            RecordDialog.getInstance().resetToPress(voiceTextView);
                        } else {
                            RecordDialog.getInstance().stopRecord();
                            voiceTextView.setText("按住 说话");
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: with `touchStartY` 20 and a finger at event y -140, the
                        // distance is |140 - 20| = 120. That is under 150, so the cancel hint
                        // stays hidden.
                        moveDistance = Math.abs(Math.abs(event.getY()) - touchStartY);
                        if (moveDistance > 150f) {
                            RecordDialog.getInstance().showCancelHint(voiceTextView);
                        } else {
                            RecordDialog.getInstance().hideCancelHint(voiceTextView);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        RecordDialog.getInstance().resetToPress(voiceTextView);
                        break;
                }
            }
        }else if(view.getId()==R.id.et_chatContent){
            // Touching the edit box closes both panels; the box's own handling then brings up the
            // keyboard.
            setMoreViewVisible(false);
            setEmojiViewVisible(false);
        }
        return super.onTouchEvent(event);
    }

    /***
     * 点击表情
     * @param str
     */
    @Override
    public void onFaceSelected(SpannableString str){
        if(str != null){
            chatContent.append(str);
        }
    }

    /***
     * 设置聊天的基本信息
     * @param userId
     * @param avatar
     * @param nickName
     * @param handler
     * @param activity
     * @param chatType
     */
    public void setChatInfo(String userId, String avatar, String nickName,Handler handler,Activity activity,String chatType){
        this.userId=userId;
        this.avatar=avatar;
        this.nickName=nickName;
        this.handler=handler;
        this.activity=activity;
        this.chatType=chatType;
    }

    /***
     * 监听editText内容变化  如果内容为空  发送按钮隐藏，显示更多按钮  否则 显示发送按钮 隐藏更多按钮
     * @param editable
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if(TextUtils.isEmpty(editable.toString().trim())){
            sendTextView.setVisibility(View.INVISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
        }else{
            sendTextView.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Required by `TextWatcher`; only `afterTextChanged` updates the buttons.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
