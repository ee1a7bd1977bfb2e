/*
 * Holds a paged list of ranked users for a past period. The page object wraps count, totalPage,
 * pageNo and pageSize around an item list, and each item carries its own period, praise and share
 * counts, benefit and record times.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 上期幸运分红好友详情
 */
public class PreviousRankObj {
    public int code;
    public String message;
    public PreviousRankInfo data;

    public class PreviousRankInfo {
        public int count;
        public int totalPage;
        public int pageNo;
        public int pageSize;
        public ArrayList<PreviousRankItem> list;

        public class PreviousRankItem {
            public String nickName;
            public String userId;
            public String sex;
            public int pointPraise;
            public String remarks;
            /**
             * createDate and updateDate are long values; this class sets no unit for them.
             */
            public long createDate;
            public String id;
            public int shareMore;
            public int level;
            public long updateDate;
            public int bonus;
            public double userBenefit;
            public int periods;
            public String imagePath;
            public boolean isNewRecord;
        }
    }
}
