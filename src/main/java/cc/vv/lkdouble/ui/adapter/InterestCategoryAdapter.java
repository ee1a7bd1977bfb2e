/*
 * Lists interest categories, one row per entry in labels, each showing an icon and the label in
 * its own text colour. The constructor takes several parallel lists indexed by row position.
 * labels alone sets the row count, so iconIds and textColorIds must hold at least as many entries.
 * Each row keeps its widgets in an InterestCategoryHolder stored in the view tag, filled by
 * findViewById only when the row is first inflated.
 */
package cc.vv.lkdouble.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.InterestBean;
import cc.vv.lkdouble.ui.view.NoScrollGridView;

import java.util.List;

/**
 * 类的描述:标签类别适配器
 */

public class InterestCategoryAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to resolve colour resources.
     */
    private Context context;
    private List<String> labels;
    /**
     * Drawable resource ids, one per label at the same index.
     */
    private List<Integer> iconIds;
    /**
     * Colour resource ids, resolved through getResources().getColor for the label at the same
     * index.
     */
    private List<Integer> textColorIds;
    private List<List<Integer>> groupIds;
    private List<List<Integer>> groupColorIds;
    private List<List<InterestBean>> groupBeans;

    public InterestCategoryAdapter(Context context, List<String> labels, List<Integer> iconIds,
                                   List<List<Integer>> groupIds, List<Integer> textColorIds,
                                   List<List<Integer>> groupColorIds, List<List<InterestBean>> groupBeans) {
        this.labels = labels;
        this.context = context;
        this.iconIds = iconIds;
        this.textColorIds = textColorIds;
        this.groupIds = groupIds;
        this.groupColorIds = groupColorIds;
        this.groupBeans = groupBeans;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the label string, not an InterestBean.
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterestCategoryHolder holder;
        // The holder is created and tagged only on first inflation; a recycled convertView reuses
        // it, so the three lookups run once per view.
        if (convertView == null) {
            holder = new InterestCategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_interest_list_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_interest);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_interest);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gv_interest);
            convertView.setTag(holder);
        } else {
            holder = (InterestCategoryHolder) convertView.getTag();
        }

        // With three labels, positions 0 to 2 read iconIds and textColorIds at the same index. A
        // shorter list throws IndexOutOfBoundsException.
        holder.iconView.setImageResource(iconIds.get(position));
        holder.labelView.setText(labels.get(position));
        holder.labelView.setTextColor(context.getResources().getColor(textColorIds.get(position)));

        return convertView;
    }

    static class InterestCategoryHolder {
        ImageView iconView;
        TextView labelView;
        NoScrollGridView gridView;
    }
}
