/*
 * Pairs a code and message with a DoubleObj payload declared in the same package.
 */
package cc.vv.lkdouble.bean;

public class RewardInfo {
    public int code;
    public String message;
    public DoubleObj data;
}
