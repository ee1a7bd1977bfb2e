/*
 * Wraps a code, a message and a list of AccountListObj entries.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 支付宝列表
 */
public class AccountZFBListObj {
    public int code;
    public String message;
    public ArrayList<AccountListObj> data;
}
