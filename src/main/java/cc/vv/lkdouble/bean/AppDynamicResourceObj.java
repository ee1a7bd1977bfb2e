/*
 * Carries a code, a message and one AppDynamicResourceInfo. That info holds four image strings, an
 * int span and three further strings, and it is a non-static inner class.
 */
package cc.vv.lkdouble.bean;

/**
 * App 广告与分享的动态资源下载地址
 */
public class AppDynamicResourceObj {

    public int code;
    public AppDynamicResourceInfo data;
    public String message;

    public class AppDynamicResourceInfo{
        public String bgImg;
        public String btImg;
        public String spanImg;
        public String clickImg;
        public int span;
        public String countDown;
        public String open;
        public String click;
    }
}
