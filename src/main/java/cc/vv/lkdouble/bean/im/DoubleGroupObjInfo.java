/*
 * Group record with string fields, a member list and the caller's permission flag.
 */
package cc.vv.lkdouble.bean.im;

import java.util.ArrayList;

/**
 * 创建群 返回的字段
 */
public class DoubleGroupObjInfo {
    public String groupId;
    public String groupName;
    public String groupAvatar;

    public String groupDesc;
    /**
     * groupCount and groupMax are strings; parse them before comparing sizes, since as text "9"
     * sorts after "10".
     */
    public String groupCount;
    public String groupMax;
    public String groupUid;
    public String groupUserName;
    public ArrayList<DoubleUserObjInfo> userInfos;

    /**
     * 群的权限
     *
     * 0:为普通用户，没有权限
     * 1:为管理员了 有权限
     */
    public int groupsPermission;
}
