/*
 * Plain data holder that pairs a city's display name with its pinyin; both fields are public and
 * mutable.
 */
package cc.vv.lkdouble.ui.activity.sideslip.location.model;

/**
 * 城市：名称和全拼(小写，用于排序、索引字母和搜索)
 */
public class CityBean {
    public String name;
    public String pinyin;

    public CityBean(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }
}
