/*
 * Response carrying code, message and a list of users in data.
 */
package cc.vv.lkdouble.bean.im;

import java.util.ArrayList;

/**
 * 用户列表 返回的字段
 */
public class DoubleUserObj {
    public ArrayList<DoubleUserObjInfo> data;
    public int code;
    public String message;
}
