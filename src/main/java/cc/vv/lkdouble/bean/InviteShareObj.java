/*
 * Wraps share content: title, body text, image, address and name strings, plus an int text type.
 */
package cc.vv.lkdouble.bean;

/**
 * 我的邀请界面分享
 */
public class InviteShareObj {
    public int code;
    public ShareInfoObj data;
    public String message;

    public class ShareInfoObj {
        public String textTitle;

        public String textContent;

        public String textImg;

        public String textAddress;

        public int textType;

        public String textName;
    }
}
