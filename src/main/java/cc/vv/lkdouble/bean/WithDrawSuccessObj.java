/*
 * The data field is a plain String with no parsed structure.
 */
package cc.vv.lkdouble.bean;

/**
 * 申请提现成功对象
 */
public class WithDrawSuccessObj {
    public int code;
    public String message;
    public String data;
}
