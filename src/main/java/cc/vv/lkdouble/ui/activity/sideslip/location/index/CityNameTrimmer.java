/*
 * Returns suffix without its last character when suffix contains 县, otherwise initName without its
 * last character; an empty chosen string makes substring throw.
 */
package cc.vv.lkdouble.ui.activity.sideslip.location.index;

public class CityNameTrimmer {

    public static String trimSuffix(String initName, String suffix) {
        String result;
        if(suffix.contains("县")){
            result = suffix.substring(0, suffix.length()-1);
        }else{
            result = initName.substring(0, initName.length()-1);
        }
        return result;

    }
}
