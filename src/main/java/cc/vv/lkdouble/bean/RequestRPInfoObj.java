/*
 * Flat record of one claim with ids, a double amount, an int state and a String type.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;

public class RequestRPInfoObj implements Serializable {
    public String id;
    public String redpaketId;
    public String userId;
    public double redpaketMoney;
    public boolean isNewRecord;
    public int state;
    public String type;
}
