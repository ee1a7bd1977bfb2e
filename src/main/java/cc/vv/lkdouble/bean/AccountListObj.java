/*
 * Holds one saved account entry: its id, the owning userId, the account text, a long creation time
 * and remarks.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;

public class AccountListObj implements Serializable {
    public String id;
    public String userId;
    public String accout;
    public long createDate;
    public String remarks;
}
