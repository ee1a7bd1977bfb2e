/*
 * Renders one settings row: a description, an optional value text, a toggle icon, a jump arrow and
 * a divider. Each setter chooses which of these are shown. The toggle's on/off state is the icon's
 * selected flag. Tapping it flips the flag and reports the row index and new state to the listener
 * given in `setOption`, so `setOption` must run before the toggle can be tapped.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.listener.OpenStateListener;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class IMSetOptionView extends LinearLayout{
    @LKViewInject(R.id.tv_optionDescribe)
    private TextView describeText;//开关描述
    @LKViewInject(R.id.tv_describeValue)
    private TextView describeValue;//描述内容
    @LKViewInject(R.id.iv_setOption)
    private ImageView optionIcon;//开关图标
    @LKViewInject(R.id.iv_imJump)
    private ImageView imJumpIcon;//跳转图标
    @LKViewInject(R.id.v_line)
    private View lineView;
    /**
     * Index passed back to the listener so that one listener can serve several rows.
     */
    private int optionIndex;//开关id
    private OpenStateListener optionListener;

    public IMSetOptionView(Context context) {
        this(context, null);
    }
    public IMSetOptionView(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }
    public IMSetOptionView(Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
        initView(LayoutInflater.from(context));
    }

    /**
     * `setTextSize` with a plain number uses sp units, giving 14 sp for the description and 13 sp
     * for the value.
     */
    private void initView(LayoutInflater inflater){
        View view=inflater.inflate(R.layout.layout_imsetoption, null);
        LK.view().inject(this, view);
        addView(view);
        describeText.setTextSize(14);
        describeText.setTextColor(getResources().getColor(R.color.color_323232));
        describeValue.setTextSize(13);
    }

    /***
     * 控制开关点击事件
     * @param view
     * */
    @LKEvent(value = {R.id.iv_setOption})
    private void onOptionClick(View view){
        switch (view.getId()){
            case R.id.iv_setOption:
                if(optionIcon.isSelected()){
                    optionIcon.setSelected(false);
                    optionListener.isOpen(optionIndex,false);
                }else{
                    optionIcon.setSelected(true);
                    optionListener.isOpen(optionIndex,true);
                }
                break;
        }
    }
    /***
     *  设置开关
     * @param describe
     * @param index
     * @param listener
     * @param isOpen
     */
    public void setOption(String describe,int index,OpenStateListener listener, boolean isOpen){
        optionListener=listener;
        optionIndex=index;
        optionIcon.setSelected(isOpen);
        describeText.setText(describe);
        optionIcon.setVisibility(View.VISIBLE);
        imJumpIcon.setVisibility(View.GONE);
    }

    /***
     * 设置描述内容
     * @param describe
     * @param content
     */
    public void setDescribeAndValue(String describe,String content){
        describeText.setText(describe);
        describeValue.setText(content);
        optionIcon.setVisibility(View.GONE);
        imJumpIcon.setVisibility(View.GONE);
        describeValue.setVisibility(VISIBLE);
    }

    /***
     * 设置下划线
     * @param isShow
     */
    public void setLineVisible(boolean isShow){
        if(isShow){
            lineView.setVisibility(View.VISIBLE);
        }else{
            lineView.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * 设置跳转字样
     * @param describe
     * @param content
     */

    public void setJumpAndValue(String describe,String content){
        // Same as `setDescribeAndValue`, but with the jump arrow shown.
        describeText.setText(describe);
        optionIcon.setVisibility(View.GONE);
        imJumpIcon.setVisibility(View.VISIBLE);
        describeValue.setText(content);
        describeValue.setVisibility(VISIBLE);
    }

    /**
     * Description only: toggle, arrow and value are all hidden.
     */
    public void setDescribe(String describe){
        describeText.setText(describe);
        optionIcon.setVisibility(View.GONE);
        imJumpIcon.setVisibility(View.GONE);
        describeValue.setVisibility(View.GONE);
    }

    /**
     * Unlike `setJumpAndValue`, it leaves the value text's visibility unchanged.
     */
    public void setIMJumpInfo(String content){
        describeText.setText(content);
        imJumpIcon.setVisibility(View.VISIBLE);
        optionIcon.setVisibility(View.GONE);
    }

    /**
     * Changes only whether the icon is clickable; its selected state is kept.
     */
    public void setOptionClickable(boolean isClick){
        optionIcon.setClickable(isClick);
    }

    /**
     * Changes the toggle's look without calling the listener.
     */
    public void setOptionSelected(boolean isSelect){
        optionIcon.setSelected(isSelect);
    }
}
