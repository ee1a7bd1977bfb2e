/*
 * Holds the result of grabbing a red packet: the claim detail, the sender's nickname and image,
 * and the packet name, each in its own nested object.
 */
package cc.vv.lkdouble.bean;

/**
 * 抢红包
 */
public class SplitRPObj {
    public int code;
    public String message;
    public SplitDatasObj data;

    public class SplitDatasObj {
        public RedpaketDetail redpaketDetail;
        public User user;
        public Redpaket redpaket;

        public class RedpaketDetail {
            public String id;
            public String redpaketId;
            public String userId;
            /**
             * createDate is declared as float here, unlike the long dates in the other beans.
             */
            public float createDate;
            public double redpaketMoney;
            public String type;
            public int state;
        }

        public class User {
            public String nickname;
            public String largeImgPath;
        }

        public class Redpaket {
            public String paketName;
        }
    }
}
