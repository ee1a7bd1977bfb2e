/*
 * Pairs a year string with a flag that marks whether it is selected.
 */
package cc.vv.lkdouble.bean;

public class ChoseYearObj {

    public boolean isChose;//本年度是否已选择
    public String year;//哪一年的日期
}
