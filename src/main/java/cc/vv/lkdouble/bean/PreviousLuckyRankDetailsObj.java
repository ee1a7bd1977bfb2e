/*
 * Holds one past period's lucky ranking: period-wide figures such as periods, shareMore,
 * userBenefit and bouns, plus a list of ranked users.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 上期幸运分红好友详情
 */
public class PreviousLuckyRankDetailsObj {
    public int code;
    public String message;
    public PreviousLuckyRankDetailsInfo data;

    public class PreviousLuckyRankDetailsInfo {
        public int periods;
        public int shareMore;
        public double userBenefit;
        public int bouns;
        public ArrayList<PreviousLuckyRankDetailsItem> list;

        /**
         * Each entry repeats periods, shareMore and userBenefit, so every user carries their own
         * values beside the period-wide ones in the enclosing object.
         */
        public class PreviousLuckyRankDetailsItem {
            public String nickName;
            public String userId;
            public String sex;
            public int shareMore;
            public int pointPraise;
            public int level;
            public int periods;
            public double userBenefit;
            public String remarks;
            public String imagePath;
        }
    }
}
