/*
 * Holds the result of sending a group red packet: the user's money as a double beside a record of
 * the packet that was sent.
 */
package cc.vv.lkdouble.bean;

public class RPSendGroupObj {
    public int code;
    public String message;
    public RPSendGroupData data;

    public class RPSendGroupData {
        public double userMoney;
        public SendRedpaket redpaket;

        public class SendRedpaket {
            public String id;
            public String userId;
            public String paketType;
            public String paketName;
            public double paketMoney;
            public int paketServings;
            /**
             * state is a String here, and paketServings and shareServings are ints.
             */
            public String state;
            public long handedTime;
            public int shareServings;
            public long endTime;
            public boolean isNewRecord;
            public long createDate;
        }
    }

}
