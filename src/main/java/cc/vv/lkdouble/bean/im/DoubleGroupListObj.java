/*
 * Response holding code, message and a list of group records in data.
 */
package cc.vv.lkdouble.bean.im;

import java.util.ArrayList;

/**
 * 群对象列表
 */
public class DoubleGroupListObj {
    public int code;
    public String message;
    public ArrayList<DoubleGroupObjInfo> data;
}
