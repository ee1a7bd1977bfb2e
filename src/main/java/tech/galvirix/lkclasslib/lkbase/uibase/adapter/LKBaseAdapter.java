/*
 * BaseAdapter over a list the caller passes in. Count, item and id come from mObjList, and getView
 * hands off to lpgetView. The list is kept by reference, so the caller's later changes show up
 * after notifyDataSetChanged.
 */
package tech.galvirix.lkclasslib.lkbase.uibase.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类: 数据为mObjList, 子类在lpgetView中生成条目
 */
public abstract class LKBaseAdapter<T> extends BaseAdapter {
    protected ArrayList<T> mObjList;
    protected Activity mActivity;

    public LKBaseAdapter(ArrayList<T> objList, Activity activity) {
        this.mObjList = objList;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // A null list throws here.
        return mObjList.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it is not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return lpgetView(position, convertView, parent);
    }

    protected abstract View lpgetView(int position, View convertView, ViewGroup parent);
}
