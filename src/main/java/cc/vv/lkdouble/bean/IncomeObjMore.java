/*
 * Envelope for the paged query; its data is just the IncomeAccountDetails part, not a full
 * IncomeAll.
 */
package cc.vv.lkdouble.bean;

//分页查询余额/收入明细
public class IncomeObjMore {
    public IncomeAccountDetails data;
    public int code;
    public String message;
}
