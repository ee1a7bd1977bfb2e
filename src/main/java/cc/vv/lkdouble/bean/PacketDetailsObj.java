/*
 * Describes one red packet: total money and count, remaining grab and share counts, remaining
 * money, and a GainRedPacket with a state and an amount.
 */
package cc.vv.lkdouble.bean;

import java.io.Serializable;

/**
 *功能：红包详细实体类
 */
public class PacketDetailsObj implements Serializable {

    public int code;
    public PacketDetailsInfo data;
    public String message;

    public class PacketDetailsInfo implements Serializable {
        public String id;
        public double totalMoney;
        public int totalCount;
        public int remainingGrabCount;
        public int remainingShareCount;
        public double remainingGrabMoney;
        public GainRedPacket getRedPaket;

        /**
         * GainRedPacket is a non-static inner class, so serializing it also writes its enclosing
         * PacketDetailsInfo, which must therefore stay Serializable.
         */
        public class GainRedPacket implements Serializable {
            public int state;
            public double redpaketMoney;
        }
    }
}
