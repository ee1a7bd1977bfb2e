/*
 * Holds one user's profile and stats: counts, level, benefit, contact fields and flags such as
 * isPaise and isfriend.
 */
package cc.vv.lkdouble.bean;

/**
 * 用户详情对象
 */
public class UserDetailsObj {
    public int code;
    public String message;
    public UserDetailsInfo data;

    public class UserDetailsInfo {
        public int redpaketCount;
        public double userBenefit;
        public String phone;
        public String sex;
        public int shareCount;
        public String imgPath;
        public int pointPraise;
        public String userId;
        public String interest;
        /**
         * isPaise and isfriend are Strings, not booleans, so callers compare their text.
         */
        public String isPaise;
        public int level;

        public int useDays;
        public String largeImgPath;
        public String isfriend;
        public int age;
        public String nickname;
    }
}
