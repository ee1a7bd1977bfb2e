/*
 * Wraps a code, a message and a single AccountListObj entry as its data.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;

public class AddAccountZFBObj implements Serializable {
    public int code;
    public AccountListObj data;
    public String message;
}
