/*
 * The data field is a plain String, so no structure below it is kept.
 */
package cc.vv.lkdouble.bean;

/**
 * 重置密码
 */
public class ResetPwdObj {
    public int code;
    public String message;
    public String data;
}
