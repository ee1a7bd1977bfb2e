/*
 * Wraps a performance String and a shared UserInfo inside its data.
 */
package cc.vv.lkdouble.bean;

public class UserHeadInfo {
    public String message;
    public int code;

    public UserInfoObj data;

    public class UserInfoObj {
        public String performance;
        public UserInfo userInfo;
    }
}
