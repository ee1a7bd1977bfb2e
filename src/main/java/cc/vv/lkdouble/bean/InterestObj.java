/*
 * Wraps a code, a message and one parent dictionary node whose children list holds the
 * InterestBean items.
 */
package cc.vv.lkdouble.bean;

import java.util.List;

/**
 * 感兴趣obj
 */
public class InterestObj {

    public int code;
    public InterestData data;
    public String message;


    public class InterestData {

        public long createDate;
        public String remarks;
        public String id;
        public boolean isNewRecord;
        public String parentId;
        public long updateDate;
        public List<InterestBean> children;
    }
}
