/*
 * An album: bucket name, image list and a count that starts at zero.
 */
package cc.vv.lkdouble.bean.im;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册对象
 */
public class PhotoAlbumObj implements Serializable {
    public int count = 0;
    public String bucketName;
    public ArrayList<PhotoAlbumInfoObj> imageList;
}
