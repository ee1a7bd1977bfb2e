/*
 * Feeds an AdapterView one image cell per FaceItem, inflating face_item only when no recycled view
 * is handed in and keeping its ImageView in a ViewHolder stored as the view's tag.
 */
package cc.vv.lkdouble.lib.face;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.vv.lkdouble.R;

import java.util.List;

/**
 * 表情适配器
 */
public class FaceAdapter extends BaseAdapter {
	private List<FaceItem> items;
	/**
	 * The size is copied once in the constructor, so items added to or removed from the list later
	 * are not counted until a new adapter is made.
	 */
	private int count = 0;
	private LayoutInflater inflater;

	public FaceAdapter(Context context, List<FaceItem> faceItems) {
		inflater = LayoutInflater.from(context);
		this.items = faceItems;
		this.count = faceItems.size();
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		FaceItem faceItem = items.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.face_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.face_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The delete entry is matched by its drawable id and drawn whatever its text; otherwise
		// empty text gives a blank cell, and only a filled cell gets the item set as its image
		// tag.
		if (faceItem.getResId() == R.drawable.face_delete_select) {
			convertView.setBackgroundDrawable(null);
			holder.image.setImageResource(faceItem.getResId());
		} else {
			if (TextUtils.isEmpty(faceItem.getText())) {
				convertView.setBackgroundDrawable(null);
				holder.image.setImageDrawable(null);
			} else {
				holder.image.setTag(faceItem);
				holder.image.setImageResource(faceItem.getResId());
			}
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
	}

}
