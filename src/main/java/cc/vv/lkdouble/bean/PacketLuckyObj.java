/*
 * Wraps one page of lucky-list entries with paging counters. Each entry has the packet id, money,
 * a long time, the user's id, nickname and image, a praise count, and two coded strings.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 红包详情幸运榜数据
 */
public class PacketLuckyObj {

    public int code;
    public PacketLuckyData data;
    public String message;

    public class PacketLuckyData {

        public int count;
        public int pageNo;
        public int pageSize;
        public int totalPage;
        public ArrayList<PacketLuckyList> list;

        public class PacketLuckyList {

            public String redpaketId;
            public double redpaketMoney;
            public long redpaketTime;
            public String nickname;
            public String userId;
            public String imgPath;
            public String isPraise;//是否点赞1,点赞,0,未点赞
            public String type;//type含义： 1 当前期 2前期 3前前期, 4更前期...
            public int pointPraise;
        }
    }
}
