/*
 * Queries the external image store on a background thread, newest modified first, and groups the
 * rows into albums by bucket display name. The listener then receives the album list on the main
 * thread. Callers set the context and listener, then execute a fresh instance from getInstance.
 */
package cc.vv.lkdouble.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import cc.vv.lkdouble.bean.im.PhotoAlbumInfoObj;
import cc.vv.lkdouble.bean.im.PhotoAlbumObj;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 后台读取媒体库里的图片，按相册（bucket）分组，最新的在前
 */
public class PhotoAlbumLoader extends AsyncTask<Boolean, Void, ArrayList<PhotoAlbumObj>> {

    public interface AlbumLoadListener {
        void onAlbumLoaded(ArrayList<PhotoAlbumObj> album);
    }

    private Context context;
    private AlbumLoadListener listener;

    /**
     * 每次返回新的加载任务（AsyncTask 只能执行一次）
     */
    public static PhotoAlbumLoader getInstance() {
        return new PhotoAlbumLoader();
    }

    public void setContext(Context context) {
        // Keeps the application context, so the task holds no reference to an Activity.
        this.context = context.getApplicationContext();
    }

    public void setAlbumLoadListener(AlbumLoadListener listener) {
        this.listener = listener;
    }

    /**
     * 唯一的调用方传 false，参数不参与加载
     */
    @Override
    protected ArrayList<PhotoAlbumObj> doInBackground(Boolean... params) {
        LinkedHashMap<String, PhotoAlbumObj> buckets = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // A null context makes this throw inside the try, and the catch then leads to an empty
            // list.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                PhotoAlbumInfoObj image = new PhotoAlbumInfoObj();
                image.imageId = cursor.getString(0);
                image.imagePath = cursor.getString(1);
                String bucketName = cursor.getString(2);
                // The map keeps albums in the order their first image appears. Albums are
                // therefore ordered by their newest image, and each imageList is newest first. A
                // null bucket name is a valid key and gathers its images into one album.
                PhotoAlbumObj album = buckets.get(bucketName);
                if (album == null) {
                    album = new PhotoAlbumObj();
                    album.bucketName = bucketName;
                    album.imageList = new ArrayList<>();
                    buckets.put(bucketName, album);
                }
                album.imageList.add(image);
                album.count++;
            }
        } catch (Exception e) {
            // If a failure happens partway through the scan, the albums built so far are still
            // returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(buckets.values());
    }

    @Override
    protected void onPostExecute(ArrayList<PhotoAlbumObj> albums) {
        if (listener != null) {
            listener.onAlbumLoaded(albums);
        }
    }
}
