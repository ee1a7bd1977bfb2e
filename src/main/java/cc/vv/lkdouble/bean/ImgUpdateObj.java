/*
 * Wraps a code, a message and a list of file records. Each record has an id, a full and a small
 * URL, a type, a name, an app id, and two separate size pairs, h/w and height/width.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 文件相关信息
 */

public class ImgUpdateObj {

    public int code;
    public ArrayList<ImgUpdateInfo> data;
    public String message;


    public class ImgUpdateInfo{
        public String id;
        public String url;
        public String smallUrl;
        public String type;
        public String name;
        public String appId;
        public int h;
        public int w;
        public int height;
        public int width;

    }
}
