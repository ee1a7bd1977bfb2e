/*
 * Holds the total page count and the income rows, grouped by their times string.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IncomeAccountDetails implements Serializable{
    public int totalPage;
    public ArrayList<IncomeDataList> dataList;
}
