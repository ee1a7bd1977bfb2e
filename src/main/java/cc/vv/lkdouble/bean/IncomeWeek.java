/*
 * Pairs a time string with a double money total for that time.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;

public class IncomeWeek implements Serializable {
    public String moneyTime;
    public double moneyTotal;
}
