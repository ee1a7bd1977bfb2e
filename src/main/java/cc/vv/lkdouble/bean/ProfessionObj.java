/*
 * Holds a one-level tree of profession choices: a parent node with common record fields and a list
 * of child entries.
 */
package cc.vv.lkdouble.bean;

import java.util.ArrayList;

/**
 * 职业选择返回
 */
public class ProfessionObj {
    public int code;
    public String message;
    public ProjectObj data;

    public class ProjectObj {
        public String parentId;
        public long createDate;
        public String id;
        public String remarks;
        public long updateDate;
        public boolean isNewRecord;
        /**
         * Only one level of nesting: ChildObj has no children list of its own, so deeper levels
         * cannot be held.
         */
        public ArrayList<ChildObj> children;

        /**
         * Repeats the parent's six common fields and adds dictType, dictValue, code and appId.
         */
        public class ChildObj {
            public String parentId;
            public long createDate;
            public String id;
            public String remarks;
            public long updateDate;
            public boolean isNewRecord;

            public String dictType;
            public String dictValue;
            public String code;
            public String appId;
        }
    }
}
