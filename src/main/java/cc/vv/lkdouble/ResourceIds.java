/*
 * Exposes each emoji drawable's resource id as a named int constant that mirrors R.drawable, so an
 * image can be reached by field name as well as through R. Each field name is "emoji_" followed by
 * the emoji's hex name. FaceData lists the same constants in the same order.
 */
package cc.vv.lkdouble;

/**
 * 按名称反射查找的资源ID(EmojiUtils 按 "emoji_"+表情名 查找表情图片)
 */
public final class ResourceIds {

    /**
     * Field names must keep the exact pattern emoji_<name>, with <name> matching an entry of
     * FaceData.texts, because lookup goes by the name string. A renamed or missing field only
     * fails at run time, not at compile time.
     */
    public static final class Drawables {
        public static final int emoji_1f600 = R.drawable.emoji_1f600;
        public static final int emoji_1f601 = R.drawable.emoji_1f601;
        public static final int emoji_1f602 = R.drawable.emoji_1f602;
        public static final int emoji_1f603 = R.drawable.emoji_1f603;
        public static final int emoji_1f604 = R.drawable.emoji_1f604;
        public static final int emoji_1f605 = R.drawable.emoji_1f605;
        public static final int emoji_1f606 = R.drawable.emoji_1f606;
        public static final int emoji_1f607 = R.drawable.emoji_1f607;
        public static final int emoji_1f608 = R.drawable.emoji_1f608;
        public static final int emoji_1f609 = R.drawable.emoji_1f609;
        public static final int emoji_1f60a = R.drawable.emoji_1f60a;
        public static final int emoji_1f60b = R.drawable.emoji_1f60b;
        public static final int emoji_1f60c = R.drawable.emoji_1f60c;
        public static final int emoji_1f60d = R.drawable.emoji_1f60d;
        public static final int emoji_1f60e = R.drawable.emoji_1f60e;
        public static final int emoji_1f60f = R.drawable.emoji_1f60f;
        public static final int emoji_1f610 = R.drawable.emoji_1f610;
        public static final int emoji_1f611 = R.drawable.emoji_1f611;
        public static final int emoji_1f612 = R.drawable.emoji_1f612;
        public static final int emoji_1f613 = R.drawable.emoji_1f613;
        public static final int emoji_1f614 = R.drawable.emoji_1f614;
        public static final int emoji_1f615 = R.drawable.emoji_1f615;
        public static final int emoji_1f616 = R.drawable.emoji_1f616;
        public static final int emoji_1f617 = R.drawable.emoji_1f617;
        public static final int emoji_1f618 = R.drawable.emoji_1f618;
        public static final int emoji_1f619 = R.drawable.emoji_1f619;
        public static final int emoji_1f61a = R.drawable.emoji_1f61a;
        public static final int emoji_1f61b = R.drawable.emoji_1f61b;
        /**
         * Adding an emoji takes four things: a field here, the drawable resource, and matching
         * entries at the same index in both FaceData.resIds and FaceData.texts.
         */
        public static final int emoji_1f61c = R.drawable.emoji_1f61c;
    }
}
