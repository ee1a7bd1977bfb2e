/*
 * Holds a user's account state, mostly as strings, along with their group memberships as
 * LkGroupsUsers entries, an invite code, and two int withdrawal values, factorage and minPayment.
 */
package cc.vv.lkdouble.bean;

import java.util.List;

public class DoubleObj{

    public String bePayPwd;
    public String draw;
    public String money;
    public String prize;
    public String level;
    public String pointPraise;
    public List<LkGroupsUsers> groups;
    public String invitedCode;

    //提现相关 factorage minPayment
    public int factorage;
    public int minPayment;

    public class LkGroupsUsers {
        public String groupsId;
        public String groupsName;
        public String groupsPermission;
        public String userId;
    }
}
