/*
 * Holds a paged list of claim records along with a totalAmount. Each item stores one claim: its
 * amount, the packet and user ids, a String state and type, and long timestamps.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceiveRecordObj implements Serializable {
    public int code;
    public String message;
    public ReceiveRecordInfo data;

    public class ReceiveRecordInfo implements Serializable {
        public int totalPage;
        public int pageSize;
        public int count;
        public int pageNo;
        public ReceiveRecordParmas params;
        public double totalAmount;
        public ArrayList<ReceiveRecordItem> list;

        /**
         * Declares no fields, so an instance holds no data beyond its reference to the enclosing
         * object.
         */
        public class ReceiveRecordParmas implements Serializable {
        }

        public class ReceiveRecordItem implements Serializable {
            public String remarks;//备注
            public String id;//ID
            public long updateDate;
            public long createDate;//创建时间
            public boolean isNewRecord;
            public double redpaketMoney;//领取金额
            public String redpaketId;//红包ID
            public String userId;//领取人ID
            public String userName;//领取人
            /**
             * state and type are kept as Strings here, whereas RequestRPInfoObj uses an int state.
             */
            public String state;//领取状态
            public long redpaketTime;//领取时间
            public String type;//领取类型
        }
    }
}
