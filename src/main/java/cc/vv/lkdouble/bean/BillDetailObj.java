/*
 * Holds one page of bill entries. BillObj carries the paging counters, a params object holding a
 * userId, and a list of DetailList rows, each with a double money amount and long create and
 * update times.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

public class BillDetailObj {

    public int code;
    public BillObj data;
    public String message;

    public class BillObj {
        public int count;
        public int pageNo;
        public int pageSize;
        public OtherObj params;
        public int totalPage;
        public ArrayList<DetailList> list;

        public class DetailList {
            public String accountId;
            public long createDate;
            public String id;
            public boolean isNewRecord;
            public double money;
            public String remarks;
            public String subjects;
            public long updateDate;
            public String userId;
        }

        public class OtherObj {
            public String userId;
        }
    }
}
