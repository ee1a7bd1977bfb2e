/*
 * Wraps a RequestRPInfoObj as its data, beside a code and message.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;

public class RequestRPObj implements Serializable {
    public int code;
    public String message;
    public RequestRPInfoObj data;
}
