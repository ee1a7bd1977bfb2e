/*
 * Wraps a token, a key, a performance String and the shared UserInfo.
 */
package cc.vv.lkdouble.bean;

/**
 * 实体类对象
 */
public class UserObj {
    public int code;
    public String message;
    public UserData data;

    public class UserData {
        public String token;
        public String key;
        public UserInfo userInfo;
        public String performance;
    }
}
