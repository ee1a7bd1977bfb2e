/*
 * Carries a paged list of users who gave likes, nested two levels deep: paging counts first, then
 * one entry per like.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 点赞好友对象
 */
public class PraiseObj {
    public int code;
    public String message;
    public PraiseDataObj data;

    public class PraiseDataObj {
        public int count;
        public int totalPage;
        public int pageNo;
        public int pageSize;
        public ArrayList<PraiseListObj> list;

        public class PraiseListObj {
            /**
             * Declared as a String, unlike the int count of the enclosing page object.
             */
            public String count;
            public String sex;
            public long pointTime;//点赞时间
            public String imgPath;
            public String userId;
            public String nickname;
            public String forUserId;
        }
    }
}
