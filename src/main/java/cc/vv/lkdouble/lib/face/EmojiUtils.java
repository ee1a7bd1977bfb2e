/*
 * Converts between text with emoji markup of the form [e]name[/e] and Spannable text that shows
 * each name as an image, and turns image spans back into Unicode characters. toSpannable compiles
 * the pattern and hands it to applySpans, which finds a drawable id by reflection on
 * ResourceIds.Drawables and covers the whole markup with a 25sp square ImageSpan. toText works
 * from the spans' source strings instead, replacing those that contain a bracket with characters
 * from toEmojiChar and then dropping every span.
 */
package cc.vv.lkdouble.lib.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import cc.vv.lkdouble.ResourceIds;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

public class EmojiUtils {

    private static final String tag = EmojiUtils.class.getSimpleName();
    /**
     * The lazy .*? stops at the first closing tag, so "[e]a[/e][e]b[/e]" yields two matches rather
     * than one spanning both.
     */
    private static final String emojiRegex = "\\[e\\](.*?)\\[/e\\]";

    /**
     * CharSequence 转换 SpannableString
     */
    public static SpannableString toSpannable(Context context, String source) {
        SpannableString baseText = new SpannableString(source);
        Pattern pattern = Pattern.compile(emojiRegex,Pattern.CASE_INSENSITIVE);
        try {
            applySpans(context, baseText, pattern, 0);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
        return baseText;
    }

    /**
     * SpannableString转换CharSequence
     */
    public static String toText(CharSequence source, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(source);
        int length = source.length();
        ImageSpan[] imageSpans = ssb.getSpans(0, length, ImageSpan.class);
        for (int i = 0; i < imageSpans.length; i++) {
            ImageSpan imageSpan = imageSpans[i];
            String imgKey = imageSpan.getSource();
            // Positions are read again for each span, because an earlier replace can change the
            // text length and shift the spans after it.
            int start = ssb.getSpanStart(imageSpan);
            int end = ssb.getSpanEnd(imageSpan);
            if (!TextUtils.isEmpty(imgKey) && imgKey.contains("[")) {
                ssb.replace(start, end, toEmojiChar(imgKey));
            }
        }
        ssb.clearSpans();

        return ssb.toString();
    }

    private static String toEmojiChar(String key) {
        // Strips the first and last character and reads the rest as hex. A body under six
        // characters is one code point, e.g. "41" gives 65, one char. A longer body is split on
        // "_" and only its first two parts are used, e.g. "1f600_20" gives a surrogate pair plus
        // one char. Non-hex input throws NumberFormatException, which toText does not catch.
        String key_1 = key.substring(1, key.length() - 1);
        char[] emojiChars = {};
        String emojiCharStr = "";
        if (key_1.length() < 6) {
            emojiChars = Character.toChars(Integer.parseInt(key_1, 16));
            emojiCharStr = new String(emojiChars);
        } else {
            String[] emojiChars_ = key_1.split("_");
            char[] emojiChars_1 = Character.toChars(Integer.parseInt(emojiChars_[0], 16));
            char[] emojiChars_2 = Character.toChars(Integer.parseInt(emojiChars_[1], 16));
            emojiChars = new char[emojiChars_1.length + emojiChars_2.length];
            for (int i = 0; i < emojiChars_1.length; i++) {
                emojiChars[i] = emojiChars_1[i];
            }
            for (int i = emojiChars_1.length; i < emojiChars.length; i++) {
                emojiChars[i] = emojiChars_2[i - emojiChars_1.length];
            }
            emojiCharStr = new String(emojiChars);
        }

        return emojiCharStr;
    }

    public static void applySpans(Context context, SpannableString text, Pattern pattern, int start) {
        try {
            Matcher matcher = pattern.matcher(text);
            int matcherStop = -1;
            while (matcher.find()) {
                CharSequence key = matcher.group();
                // Each call matches again from the start of the text, so matches before the offset
                // handed down are skipped.
                if (matcher.start() < start) {
                    continue;
                }
                matcherStop = matcher.start() + matcher.group().length();
                int lastIndex = key.toString().indexOf("]");
                int length = key.toString().lastIndexOf("[");
                key = key.toString().substring(lastIndex + 1, length);
                // 按名称反射查找表情资源ID
                Field resId = ResourceIds.Drawables.class.getDeclaredField("emoji_" + key);
                Object obj = resId.get(null);
                int res = Integer.parseInt(obj.toString());
                // A zero id moves on to the next match; a name with no such field throws instead,
                // and the catch below ends the pass, leaving later markup without images.
                if (res != 0) {
                    Drawable d = context.getResources().getDrawable(res);
                    int size = LKCommonUtils.sp2px(context, 25);
                    d.setBounds(0, 0, size, size);
                    //设置html内容
                    text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM),
                            matcher.start(), matcher.start() + matcher.group().length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Only one span is set per call; the recursive call below resumes at the end
                    // of this match, so text with n emoji goes n calls deep.
                    break;
                }
            }
            if (matcherStop != -1 && matcherStop < text.length()) {
                applySpans(context, text, pattern, matcherStop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
