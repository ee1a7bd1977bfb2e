/*
 * Holds a paged list of withdrawals, each with an amount, an account String, a state String and a
 * long time.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 提现详情实体
 */
public class WithdrawDetailObj {
    public int code;
    public String message;
    public WithdrawDetailData data;

    public class WithdrawDetailData {
        public int count;
        public int totalPage;
        public int pageNo;
        public int pageSize;
        public ArrayList<WithdrawDetailList> list;

        public class WithdrawDetailList {
            /**
             * applyMoney is a float, while the other beans here keep money as double.
             */
            public float applyMoney;
            public String accout;
            public String withdrawState;
            public long withdrawTime;
        }
    }
}
