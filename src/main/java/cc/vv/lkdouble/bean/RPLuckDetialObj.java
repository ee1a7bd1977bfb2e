/*
 * Holds the detail view of one red packet. The data object combines a summary of the packet itself
 * with a paged list of the users who claimed from it.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 红包详细信息对象
 */
public class RPLuckDetialObj {
    public int code;
    public String message;
    public RPLuckDetialInfo data;

    public class RPLuckDetialInfo {
        public RedPaket redPaket;
        public UserList userList;

        public class RedPaket {
            public String nickName;
            public String paketType;
            public String paketName;
            public int paketServings;
            /**
             * ResidualNum and ResidualMoney start with a capital letter, unlike the other fields,
             * so code that reads them must use that exact case.
             */
            public int ResidualNum;
            public double paketMoney;
            public String imgPath;
            public double ResidualMoney;
        }

        public class UserList {
            public int count;
            public int totalPage;
            public int pageNo;
            public int pageSize;
            public ArrayList<User> list;

            /**
             * One claim in the list; state is an int here, while ReceiveRecordItem keeps its state
             * as a String.
             */
            public class User {
                public String id;
                public boolean isNewRecord;
                public long createDate;
                public String redpaketId;
                public String userName;
                public String type;
                public double redpaketMoney;
                public long redpaketTime;
                public String remarks;
                public int state;
                public String userId;
            }
        }
    }
}
