/*
 * Wraps a code, a message and a plain list of redeem records. Each record has an int amount, the
 * code, its mode, and long create and redeem times.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 兑换详情
 */
public class ExchangeDataObj {

    public int code;
    public String message;
    public ArrayList<ExchangeListObj> data;

    public class ExchangeListObj {
        public int amount;
        public long createDate;
        public String id;
        public boolean isNewRecord;
        public String redeemCode;
        public String redeemMode;
        public long redeenDate;
        public String userId;
    }
}
