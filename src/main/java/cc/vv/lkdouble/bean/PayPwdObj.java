package cc.vv.lkdouble.bean;

//支付密码类型
public class PayPwdObj {
    /**
     * code : 0
     * data : false
     * message : success
     */

    public int code;
    /**
     * The sample in the comment shows a boolean value such as false, but data is declared as a
     * String here.
     */
    public String data;
    public String message;
}
