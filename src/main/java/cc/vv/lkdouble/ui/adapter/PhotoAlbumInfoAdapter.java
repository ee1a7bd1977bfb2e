/*
 * Shows the photos of one album, each with a selection mark, and lets the user pick up to totalNum
 * of them. The selectedPaths list belongs to the caller and is held by reference, so each tap adds
 * or removes a path in it and also reports the change through PhotoChangeListener. After every
 * tap, refreshConfirmButton redraws the confirm button from the list size, so setTextView and
 * setTotalNum must be called before the user can tap.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.PhotoAlbumInfoObj;
import cc.vv.lkdouble.listener.PhotoChangeListener;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class PhotoAlbumInfoAdapter extends LKBaseAdapter<PhotoAlbumInfoObj> {
    /**
     * Told of each add or remove right after selectedPaths has been updated.
     */
    private PhotoChangeListener listener;
    /**
     * Shared with the caller; the adapter adds and removes paths in place on this same list.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Must be set through setTextView before any tap, since refreshConfirmButton uses it with no
     * null check.
     */
    private TextView confirmButton;
    /**
     * Maximum number of picks; it stays 0 until setTotalNum is called, and in that case every new
     * selection is refused.
     */
    private int totalNum;

    public PhotoAlbumInfoAdapter(ArrayList<PhotoAlbumInfoObj> mObjList, Activity mActivity, PhotoChangeListener listener, ArrayList<String> selectedPaths) {
        super(mObjList, mActivity);
        this.listener = listener;
        this.selectedPaths = selectedPaths;
    }

    public void setTextView(TextView confirmButton) {
        this.confirmButton = confirmButton;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_photoalbuminfo, null);
        }
        final PhotoAlbumInfoObj photoAlbumInfoObj = mObjList.get(position);
        final PhotoAlbumInfoHolder holder = PhotoAlbumInfoHolder.from(convertView);
        LK.image().bind(holder.avatar, photoAlbumInfoObj.imagePath, LKImageOptions.getOptions(R.mipmap.icon_defradiusavatar, 8));
        // The mark is set from isSelected on every bind, because recycled views would otherwise
        // keep another photo's state.
        if (photoAlbumInfoObj.isSelected) {
            holder.selectIcon.setImageResource(R.mipmap.icon_photo_select);
        } else {
            holder.selectIcon.setImageResource(R.mipmap.icon_photo_select_no);
        }
        holder.optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting always succeeds; remove drops the first path equal to this photo's
                // path.
                if (photoAlbumInfoObj.isSelected) {
                    photoAlbumInfoObj.isSelected = false;
                    holder.selectIcon.setImageResource(R.mipmap.icon_photo_select_no);
                    //取消
                    selectedPaths.remove(photoAlbumInfoObj.imagePath);
                    listener.photoDelete(photoAlbumInfoObj.imagePath);
                } else {
                    // A new pick is allowed only while fewer than totalNum paths are selected,
                    // e.g. with totalNum 9 the tenth pick shows the limit toast and changes
                    // nothing.
                    if (totalNum > selectedPaths.size()) {
                        photoAlbumInfoObj.isSelected = true;
                        holder.selectIcon.setImageResource(R.mipmap.icon_photo_select);
                        //选择
                        selectedPaths.add(photoAlbumInfoObj.imagePath);
                        listener.photoAdd(photoAlbumInfoObj.imagePath);
                    } else {
                        LKToastUtil.showToastLong(mActivity, "数量已达上限");
                    }
                }

                // Runs after every tap, including a refused pick.
                refreshConfirmButton();
            }
        });

        return convertView;
    }


    /**
     * An empty selection greys the button out and makes it unclickable; otherwise it is dark and
     * clickable. The text shows count and limit, e.g. 3 of 9 gives (3/9)确定.
     */
    private void refreshConfirmButton() {
        if (selectedPaths.size() == 0) {
            confirmButton.setTextColor(mActivity.getResources().getColor(R.color.color_A1A1A1));
            confirmButton.setClickable(false);
        } else {
            confirmButton.setTextColor(mActivity.getResources().getColor(R.color.color_434343));
            confirmButton.setClickable(true);
        }

        confirmButton.setText("(" + selectedPaths.size() + "/" + totalNum + ")" + "确定");
    }

    static class PhotoAlbumInfoHolder {
        @LKViewInject(R.id.iv_photoAlbum)
        public ImageView avatar;
        @LKViewInject(R.id.ll_option)
        public LinearLayout optionLayout;
        @LKViewInject(R.id.iv_option)
        public ImageView selectIcon;

        private PhotoAlbumInfoHolder(View root) {
            LK.view().inject(this, root);
        }

        /**
         * Returns the holder cached in the view's tag, creating and tagging it on first use.
         */
        public static PhotoAlbumInfoHolder from(View root) {
            PhotoAlbumInfoHolder holder = (PhotoAlbumInfoHolder) root.getTag();
            if (holder == null) {
                holder = new PhotoAlbumInfoHolder(root);
                root.setTag(holder);
            }
            return holder;
        }
    }

}
