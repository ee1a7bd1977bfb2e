/*
 * Holds the live relation ranking: period figures plus a list of ranked users, all Serializable.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 实时幸运好评对象
 */
public class RealRelationRankObj implements Serializable {
    public int code;
    public String message;
    public RealRelationRankInfo data;

    public class RealRelationRankInfo implements Serializable {
        public int periods;
        public int shareMore;
        public int bouns;
        public ArrayList<RealRelationRankItem> list;

        /**
         * Same fields as RealLuckyRankItem, but a separate type, so the two lists cannot be mixed.
         */
        public class RealRelationRankItem implements Serializable {
            public String nickName;
            public String userId;
            public String sex;
            public int shareMore;
            public int pointPraise;
            public int level;
            public String isPaise;
            public double userBenefit;
            public String imagePath;
        }
    }
}
