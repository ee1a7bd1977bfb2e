/*
 * Holds the live lucky ranking for the current period. Every level implements Serializable, so the
 * whole tree can be serialized together.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RealLuckyRankObj implements Serializable {
    public int code;
    public String message;
    public RealLuckyRankInfo data;

    public class RealLuckyRankInfo implements Serializable {
        public int periods;
        public double userBenefit;
        public double money;
        public int bouns;
        public String url;
        public ArrayList<RealLuckyRankItem> list;

        public class RealLuckyRankItem implements Serializable {
            public String nickName;
            public String userId;
            public String sex;
            public int shareMore;
            public int pointPraise;
            public int level;
            /**
             * isPaise is a String, not a boolean, so callers compare its text.
             */
            public String isPaise;
            public double userBenefit;
            public String imagePath;
        }
    }
}
