/*
 * Holds one claim record for a red packet as public fields: a code and message wrapping a single
 * nested detail object, with no methods or checks.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;

/**
 * 领取详情对象
 */
public class PersonPacketDetailsObj implements Serializable{
    public int code;
    public String message;
    public PersonPacketDetailsInfo data;

    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing object, and
     * serializing it carries that outer object along.
     */
    public class PersonPacketDetailsInfo implements Serializable{
        public String id;
        public long createDate;//领取时间
        public String userId;//领取人Id
        public String userName;//领取人名称
        public String redpaketId;//红包Id
        public double redpaketMoney;//领取金额
        public long redpaketTime;//发红包时间
        public String type;//领取类型（0 手动领  1自动领）
        public String remarks;//备注（如再线充值时  充值到哪一个账户）
    }
}
