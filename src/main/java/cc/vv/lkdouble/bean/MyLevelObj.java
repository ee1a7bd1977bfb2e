/*
 * Wraps level progress: the current level, experience gained and needed as ints, three experience
 * rewards kept as text, and a rule string.
 */
package cc.vv.lkdouble.bean;

public class MyLevelObj {

    /**
     * code : 0
     * data : {"level":1,"doubleEx":"+10","getExperience":0,"invitedEx":"+10","loginEx":"+10","needExperience":100,"rule":"规则"}
     * message : success
     */

    public int code;
    public LevelObj data;
    public String message;

    /**
     * The ...Ex fields are Strings, so a value such as "+10" keeps its sign as text and needs
     * parsing before any arithmetic.
     */
    public class LevelObj {
        /**
         * level : 1
         * doubleEx : +10
         * getExperience : 0
         * invitedEx : +10
         * loginEx : +10
         * needExperience : 100
         * rule : 规则
         */

        public int level;
        public String doubleEx;
        public int getExperience;
        public String invitedEx;
        public String loginEx;
        public int needExperience;
        public String rule;
    }
}
