/*
 * Wraps the invite summary: the invite code, income and reward as doubles, the invited count as an
 * int, and an information string.
 */
package cc.vv.lkdouble.bean;

/**
 * 我的邀请信息
 */
public class InviteObj {

    public int code;
    public InviteInfoObj data;
    public String message;

    public class InviteInfoObj {
        public String invitedCode;
        public double invitedIncome;
        public int invitedNum;
        public String information;
        public double invitedReward;
    }
}
