/*
 * Shows one row per photo album with its name, its image count and, as a cover, the album's first
 * image, loaded with a rounded placeholder. Rows reuse recycled views, and PhotoAlbumHolder caches
 * the injected views in each row's tag so view lookup runs once per inflated view.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.im.PhotoAlbumObj;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class PhotoAlbumAdapter extends LKBaseAdapter<PhotoAlbumObj> {


    public PhotoAlbumAdapter(ArrayList<PhotoAlbumObj> mObjList, Activity mActivity) {
        super(mObjList, mActivity);
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the row's root layout parameters are not applied, and the list
            // supplies its own.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_photoalbum, null);
        }
        PhotoAlbumObj photoAlbumObj = mObjList.get(position);
        PhotoAlbumHolder holder = PhotoAlbumHolder.from(convertView);
        holder.nameText.setText(photoAlbumObj.bucketName);
        holder.countText.setText(photoAlbumObj.count + "");
        // A cover is bound only when the album has at least one image, taken from index 0; with a
        // null or empty list the image view is left as it is.
        if (photoAlbumObj.imageList != null && photoAlbumObj.imageList.size() > 0) {
            LK.image().bind(holder.avatar, photoAlbumObj.imageList.get(0).imagePath, LKImageOptions.getOptions(R.mipmap.icon_defradiusavatar, 8));
        }
        return convertView;
    }

    /**
     * Holds the three row views; LK.view().inject fills the annotated fields from the row root.
     */
    static class PhotoAlbumHolder {
        @LKViewInject(R.id.iv_photoAlbum)
        public ImageView avatar;
        @LKViewInject(R.id.tv_photoAlbumName)
        public TextView nameText;
        @LKViewInject(R.id.tv_photoAlbumNum)
        public TextView countText;

        private PhotoAlbumHolder(View root) {
            LK.view().inject(this, root);
        }

        /**
         * Returns the holder stored in the view's tag, creating and tagging one on first use so
         * later binds skip injection.
         */
        public static PhotoAlbumHolder from(View root) {
            PhotoAlbumHolder holder = (PhotoAlbumHolder) root.getTag();
            if (holder == null) {
                holder = new PhotoAlbumHolder(root);
                root.setTag(holder);
            }
            return holder;
        }
    }
}
