/*
 * Response of publishing a circle: code, message and a user list.
 */
package cc.vv.lkdouble.bean.im;

import java.util.ArrayList;

/**
 * 发布圈子 返回的字段
 */
public class CircleUserObj {
    public ArrayList<DoubleUserObjInfo> data;
    public int code;
    public String message;
}
