/*
 * Holds a paged list of sent red packets. Unlike ReceiveRecordParmas, params here has fields: an
 * amount, a count, an image path and a nickname that sit beside the page. Each item records one
 * packet with its type, money and serving counts.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SendRecordObj implements Serializable {
    public int code;
    public String message;
    public SendRecordInfo data;

    public class SendRecordInfo implements Serializable {
        public int pageNo;
        public int totalPage;
        /**
         * One params object per response, shared by the whole page rather than stored per item.
         */
        public SendRecordParmas params;
        public int pageSize;
        public int count;
        public ArrayList<SendRecordItem> list;

        public class SendRecordParmas implements Serializable {
            public double amount;
            public int count;
            public String largeImgPath;
            public String nickName;
        }

        public class SendRecordItem implements Serializable {
            public long handedTime;
            public String redpaketId;
            public String id;
            public String userId;
            public String paketName;
            public String paketType;
            public double paketMoney;
            /**
             * shareServings and paketServings are both int counts kept side by side for each
             * packet.
             */
            public int shareServings;
            public String remarks;
            public boolean isNewRecord;
            public int paketServings;
        }
    }
}
