/*
 * Carries one group command: its type, the user and the group it concerns, the group's nick and
 * avatar, and any invite text.
 */
package cc.vv.lkdouble.bean;

/**
 * 关于群的成员的处理
 */

public class CMDActionObj {
    public String cmdType;//群指令，是什么被动操作
    public String userNick;
    public String userId;
    public String groupId;
    public String groupNick;
    public String groupAvatar;
    public String inviteMsg;//inviteMsg：对方发过来的验证信息
}
