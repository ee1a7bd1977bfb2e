/*
 * Wraps one page of redeem records with count, page number, page size and total pages. Here
 * createDate and updateDate are Strings while redeenDate is a long, unlike ExchangeDataObj, where
 * createDate is a long.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

public class ExchangeObj {

    public int code;
    public Exchange data;
    public String message;


    public class Exchange {
        public int count;
        public int pageNo;
        public int pageSize;
        public int totalPage;
        public ArrayList<ExchangeDetail> list;

        public class ExchangeDetail {
            public int amount;
            public String createDate;
            public boolean isNewRecord;
            public String redeemMode;
            public long redeenDate;
            public String remarks;
            public String updateDate;
        }
    }
}
