/*
 * Holds one dictionary item describing an interest, with its type, value, parent id and app id,
 * plus an isChose selection flag.
 */
package cc.vv.lkdouble.bean;

/**
 * 兴趣item
 */
public class InterestBean {
    public long createDate;
    public String remarks;
    public String code;
    public String id;
    public boolean isNewRecord;
    public String dictValue; //字典值
    public String dictType;  //字典类型
    public String appId;     //应用ID
    public String parentId;  //父分类ID
    public long updateDate;
    public boolean isChose;  //是否选择
}
