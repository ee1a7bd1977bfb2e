/*
 * Wraps one page of invited users with count, page number, page size and total pages. Each
 * InviteInfo row has an id, nickname, image path, phone, a long invite time and a double money
 * value.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 邀请列表
 */
public class InviteListObj {

    public int code;
    public InviteList data;
    public String message;


    public class InviteList {
        public int pageNo;
        public int pageSize;
        public int count;
        public int totalPage;
        public ArrayList<InviteInfo> list;

        public class InviteInfo {
            public String userId;
            public String nickname;
            public String imgPath;
            public String phone;
            public long invitedTime;
            public double money;
        }
    }
}
