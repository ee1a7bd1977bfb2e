/*
 * Gathers income data: paged grouped details, a weekly list of totals, and today's, yesterday's
 * and private money as strings.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收益装载数据类
 */

public class IncomeAll implements Serializable {
    public IncomeAccountDetails accountDetails;
    public ArrayList<IncomeWeek> sumMoneyWeek;
    public String sumMoneyToday;
    public String sumMoneyYesterday;
    public String privateMoney;
}
