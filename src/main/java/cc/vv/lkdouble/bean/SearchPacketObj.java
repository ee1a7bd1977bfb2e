/*
 * Holds a red packet found by id: name, description, logo and counts for remaining, grabbed and
 * shared copies.
 */
package cc.vv.lkdouble.bean;

/**
 * 根据红包id查询红包
 */
public class SearchPacketObj {
    public int code;
    public String message;
    public SearchPacketInfo data;

    public class SearchPacketInfo {
        public String paketName;
        public String paketDescribe;
        public String id;
        public String logo;
        public long handedTime;
        public int remainingCount;
        public int grabCount;
        public int shareCount;
        public long endTime;
        /**
         * handedTime, endTime and times are long values with no unit fixed here.
         */
        public long times;
    }
}
