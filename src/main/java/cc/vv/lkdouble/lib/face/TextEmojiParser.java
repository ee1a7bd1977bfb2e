/*
 * Converts between the text forms of emoji. The constructor turns every FaceData name into its
 * Unicode string. parse rewrites those Unicode emoji in message text as [e]name[/e] markers.
 * createFaceSpan renders a panel selection as an image whose source text is [name]. One shared
 * instance holds the map.
 */
package cc.vv.lkdouble.lib.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

/**
 * 表情文字转换：消息里的 Unicode 表情换成 EmojiUtils 显示用的 [e]表情名[/e]；
 * 表情面板选中的表情做成图片，图片的 source 为 [表情名]，发送前 EmojiUtils.toText 把它换回 Unicode。
 */
public class TextEmojiParser {

    private static TextEmojiParser instance;

    /**
     * Unicode 表情 → 表情名(FaceData.texts)
     */
    private Map<String, String> emojis = new LinkedHashMap<String, String>();

    /**
     * Example: "1f600" parses to code point 0x1F600. That is above 0xFFFF, so the map key is a
     * two-char surrogate pair. A name containing "_" yields a key with two code points.
     */
    private TextEmojiParser() {
        for (String key : FaceData.texts) {
            StringBuilder unicode = new StringBuilder();
            for (String codePoint : key.split("_")) {
                unicode.appendCodePoint(Integer.parseInt(codePoint, 16));
            }
            emojis.put(unicode.toString(), key);
        }
    }

    /**
     * 表情数据是静态的，与 context 无关
     */
    public static synchronized TextEmojiParser getInstance(Context context) {
        if (instance == null) {
            instance = new TextEmojiParser();
        }
        return instance;
    }

    /**
     * 只转换表情面板里有图片的表情，其他字符原样保留
     */
    public String parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // The LinkedHashMap keeps the order of FaceData.texts, so replacements run in a fixed
        // order. The inserted markers are plain ASCII and cannot be matched by a later emoji key.
        for (Map.Entry<String, String> entry : emojis.entrySet()) {
            text = text.replace(entry.getKey(), "[e]" + entry.getValue() + "[/e]");
        }
        return text;
    }

    public String toSpanText(String key) {
        return "[" + key + "]";
    }

    /**
     * Scales the drawable to a square 25sp converted to pixels. The ImageSpan covers all of text
     * and keeps text as its source, so the [name] string can be read back from the span.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
     */
    public SpannableString createFaceSpan(Context context, int resId, String text) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int size = LKCommonUtils.sp2px(context, 25);
        drawable.setBounds(0, 0, size, size);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ImageSpan(drawable, text, ImageSpan.ALIGN_BOTTOM), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
