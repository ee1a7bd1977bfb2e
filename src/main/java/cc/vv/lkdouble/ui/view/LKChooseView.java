/*
 * An icon with a label under one container, inflated from `layout_invite_share`; the two setters
 * change the image background and the label text.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class LKChooseView extends LinearLayout {

    @LKViewInject(R.id.iv_image)
    private ImageView imageView;
    @LKViewInject(R.id.tv_name)
    private TextView nameText;

    public LKChooseView(Context context) {
        this(context,null);
    }

    public LKChooseView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LKChooseView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        // Inflated with a null parent, so the root's layout attributes are dropped and the child
        // gets this layout's default params.
        View view =LayoutInflater.from(context).inflate(R.layout.layout_invite_share, null);
        initView(view);
    }

    private void initView(View view){
        LK.view().inject(this,view);
        addView(view);
    }

    public void setImgBackground(int resId){
        imageView.setBackgroundResource(resId);
    }
    /**
     * Null or empty text is ignored and the previous label stays. The 14 sp size is applied only
     * when new text is set.
     */
    public void setTvContent(String str){
        if(!TextUtils.isEmpty(str)){
            nameText.setText(str);
            nameText.setTextSize(14);
        }
    }
}
