/*
 * Defines the emoji panel's contents as two parallel static arrays. resIds holds the images and
 * texts holds the matching names. TextEmojiParser builds its Unicode-to-name map from texts.
 */
package cc.vv.lkdouble.lib.face;

import cc.vv.lkdouble.ResourceIds;

/**
 * 表情面板的表情：图片资源和表情名(Unicode 码点的十六进制，两个码点用"_"连接)一一对应
 */
public class FaceData {

    /**
     * Index i here must be the same emoji as texts[i], so both arrays must keep the same length
     * and order.
     */
    public static final int[] resIds = {
            ResourceIds.Drawables.emoji_1f600,
            ResourceIds.Drawables.emoji_1f601,
            ResourceIds.Drawables.emoji_1f602,
            ResourceIds.Drawables.emoji_1f603,
            ResourceIds.Drawables.emoji_1f604,
            ResourceIds.Drawables.emoji_1f605,
            ResourceIds.Drawables.emoji_1f606,
            ResourceIds.Drawables.emoji_1f607,
            ResourceIds.Drawables.emoji_1f608,
            ResourceIds.Drawables.emoji_1f609,
            ResourceIds.Drawables.emoji_1f60a,
            ResourceIds.Drawables.emoji_1f60b,
            ResourceIds.Drawables.emoji_1f60c,
            ResourceIds.Drawables.emoji_1f60d,
            ResourceIds.Drawables.emoji_1f60e,
            ResourceIds.Drawables.emoji_1f60f,
            ResourceIds.Drawables.emoji_1f610,
            ResourceIds.Drawables.emoji_1f611,
            ResourceIds.Drawables.emoji_1f612,
            ResourceIds.Drawables.emoji_1f613,
            ResourceIds.Drawables.emoji_1f614,
            ResourceIds.Drawables.emoji_1f615,
            ResourceIds.Drawables.emoji_1f616,
            ResourceIds.Drawables.emoji_1f617,
            ResourceIds.Drawables.emoji_1f618,
            ResourceIds.Drawables.emoji_1f619,
            ResourceIds.Drawables.emoji_1f61a,
            ResourceIds.Drawables.emoji_1f61b,
            ResourceIds.Drawables.emoji_1f61c,
    };

    /**
     * Each name is hexadecimal code points, joined by "_" when there are two. TextEmojiParser
     * parses each part with Integer.parseInt(..., 16), so a non-hex part throws when the parser is
     * first created.
     */
    public static final String[] texts = {
            "1f600", "1f601", "1f602", "1f603", "1f604", "1f605", "1f606", "1f607", "1f608", "1f609", "1f60a", "1f60b", "1f60c", "1f60d", "1f60e", "1f60f", "1f610", "1f611", "1f612", "1f613", "1f614", "1f615", "1f616", "1f617", "1f618", "1f619", "1f61a", "1f61b", "1f61c",
    };
}
