/*
 * Holds one money record: a double amount, subject text, account and user ids, and long create and
 * update times.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;

public class IncomeCurentYueDataList implements Serializable {
    public String id;
    public String remarks;
    public String accountId;
    public String userId;
    public String subjects;
    public long createDate;
    public long updateDate;
    public double money;
    public boolean isNewRecord;
}
