/*
 * Shows the dictValue of each ProfessionObj.ProjectObj.ChildObj as a row title. Each row's holder
 * is built once per inflated view, using LK.view().inject to fill its annotated fields, and is
 * then cached in the view's tag for reuse.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.ProfessionObj;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class ProfessionAdapter extends LKBaseAdapter<ProfessionObj.ProjectObj.ChildObj> {
    public ProfessionAdapter(ArrayList<ProfessionObj.ProjectObj.ChildObj> objList, Activity activity) {
        super(objList, activity);
    }

    /**
     * Fields marked with LKViewInject are filled from the row view by the constructor's inject
     * call.
     */
    static class ProfessionHolder {
        public ProfessionHolder(View view) {
            LK.view().inject(this, view);
        }

        /**
         * Returns the holder stored in the view's tag. It creates and stores one only on first
         * use, so injection runs once per inflated view.
         */
        public static ProfessionHolder from(View view) {
            ProfessionHolder holder = (ProfessionHolder) view.getTag();
            if (null == holder) {
                holder = new ProfessionHolder(view);
                view.setTag(holder);
            }
            return holder;
        }

        @LKViewInject(R.id.tv_item_title)
        private TextView titleView;
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        // Inflates the row layout only when no recycled view is passed in.
        if (null == convertView) {
            convertView = View.inflate(mActivity, R.layout.adapter_profression, null);
        }

        ProfessionHolder holder = ProfessionHolder.from(convertView);
        String dictValue = mObjList.get(position).dictValue;
        holder.titleView.setText(dictValue);
        return convertView;
    }
}
