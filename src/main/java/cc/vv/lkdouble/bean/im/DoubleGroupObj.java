/*
 * Response for fetching one group: code, message and one group record.
 */
package cc.vv.lkdouble.bean.im;

/**
 * 获取群 返回的字段
 */
public class DoubleGroupObj {
    public int code;
    public String message;
    public DoubleGroupObjInfo data;
}
