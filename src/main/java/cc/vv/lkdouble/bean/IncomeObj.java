/*
 * Envelope whose data is an IncomeAll, alongside a code and a message.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;

public class IncomeObj implements Serializable {
    public IncomeAll data;
    public int code;
    public String message;
}
