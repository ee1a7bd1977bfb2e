/*
 * Groups income records under one times string.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IncomeDataList implements Serializable {
    public String times;
    public ArrayList<IncomeCurentYueDataList> detailList;
}
