/*
 * Lists people linked by likes, each with an avatar, a nickname and a line saying how many times a
 * like was given, worded according to mode. Mode 1 words the line as the user's likes toward that
 * person and uses sex to choose 她 or 他. Mode 2 words it as that person's likes toward the user.
 * PraiseHolder caches the injected row views in each view's tag.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.PraiseObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class PraiseAdapter extends LKBaseAdapter<PraiseObj.PraiseDataObj.PraiseListObj> {

    /**
     * 1:好友--我赞过他的          2:我--赞过我的
     */
    private int mode = 0;

    public PraiseAdapter(ArrayList<PraiseObj.PraiseDataObj.PraiseListObj> objList, Activity mActivity, int mode) {
        super(objList, mActivity);
        this.mode = mode;
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.adapter_praise, null);
        }

        PraiseHolder holder = PraiseHolder.from(convertView);
        PraiseObj.PraiseDataObj.PraiseListObj praiseObj = mObjList.get(position);
        LK.image().bind(holder.avatar, praiseObj.imgPath, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        holder.nickText.setText(praiseObj.nickname);

        // Only "w" picks 她; "m", null or any other value falls back to 他. A mode other than 1 or 2
        // leaves timeText untouched, so it keeps whatever text the recycled view had.
        if (1 == mode) {
            if ("w".equals(praiseObj.sex)) {

                holder.timeText.setText("赞了她 "+praiseObj.count+" 次");
            } else if ("m".equals(praiseObj.sex)) {

                holder.timeText.setText("赞了他 "+praiseObj.count+" 次");
            } else {

                holder.timeText.setText("赞了他 "+praiseObj.count+" 次");
            }
        } else if(2 == mode){

            // Mode 2 ignores sex and always addresses the user as 你.
            holder.timeText.setText("赞了你 "+praiseObj.count+" 次");
        }
        return convertView;
    }

    /**
     * @desc 点赞。 头像 名称 时间
     */
    static class PraiseHolder {

        @LKViewInject(R.id.civ_adapter_avatar)
        private ImageView avatar;
        @LKViewInject(R.id.tv_adapter_pra_nick)
        private TextView nickText;
        @LKViewInject(R.id.tv_adater_pra_time)
        private TextView timeText;

        public PraiseHolder(View view) {
            LK.view().inject(this, view);
        }

        /**
         * Returns the holder cached in the view's tag, creating and tagging it on first use.
         */
        public static PraiseHolder from(View view) {

            PraiseHolder holder = (PraiseHolder) view.getTag();
            if (holder == null) {

                holder = new PraiseHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone; a null time
     * gives a single space.
     */
    private String formatDate(Long time) {

        String xxx = " ";
        if (time != null) {
            Date date = new Date(time);
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(date);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            xxx = sdf.format(gc.getTime());
        }
        return xxx;
    }
}
