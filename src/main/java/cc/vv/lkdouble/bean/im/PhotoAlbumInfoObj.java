/*
 * One album image: its id, file path and a selection flag that starts false.
 */
package cc.vv.lkdouble.bean.im;

import java.io.Serializable;

/**
 * 相册中的图片对象
 */
public class PhotoAlbumInfoObj implements Serializable{
    public String imageId;
    public String imagePath;
    public boolean isSelected=false;
}
