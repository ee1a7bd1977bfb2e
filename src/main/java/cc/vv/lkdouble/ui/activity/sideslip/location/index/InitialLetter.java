/*
 * Maps a name to an index key. An ASCII letter as the first character gives that letter in upper
 * case, and a leading "1" gives 热门. Empty or null input, or any other first character, gives 定位.
 * These keys match entries of SideLetterBar's letter table.
 */
package cc.vv.lkdouble.ui.activity.sideslip.location.index;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class InitialLetter {

    public static String initialOf(String name) {
        String initial;
        if(TextUtils.isEmpty(name)){
            initial = "定位";
        }else{
            initial = name.substring(0, 1);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if(pattern.matcher(initial).matches()){
                initial = initial.toUpperCase();
            }else if("0".equals(initial)){
                initial = "定位";
            }else if("1".equals(initial)){
                initial = "热门";
            }else{
                initial = "定位";
            }

        }
        return initial;
    }
}
