/*
 * Loads the city list from a text file in the assets and keeps it sorted by pinyin for display and
 * search. init must run before getAllCities or searchCity return anything. getAllCities returns
 * the live internal list, which the next init clears and refills in place.
 */
package cc.vv.lkdouble.ui.activity.sideslip.location.data;

import android.content.Context;

import cc.vv.lkdouble.ui.activity.sideslip.location.model.CityBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;

/**
 * 城市数据：读取 assets/city/cities.txt(每行"名称,全拼")，按全拼排序
 */
public class CityDataManager {

    private static final String CITY_FILE = "city/cities.txt";

    private Context context;
    private List<CityBean> cities = new ArrayList<CityBean>();

    public CityDataManager(Context context) {
        this.context = context;
    }

    public void init() {
        // Clearing first makes repeated init calls rebuild the list rather than append duplicates.
        cities.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                // Lines without exactly one comma are skipped, which includes blank lines. For
                // example, "北京,beijing" gives the name 北京 and the pinyin beijing.
                if (parts.length == 2) {
                    cities.add(new CityBean(parts[0], parts[1]));
                }
            }
            reader.close();
        } catch (IOException e) {
            // If reading fails partway, the rows read so far stay in the list and are still sorted
            // below.
            LKLogUtils.e("读取城市列表失败" + e.toString());
        }
        Collections.sort(cities, new Comparator<CityBean>() {
            @Override
            public int compare(CityBean a, CityBean b) {
                // String.compareTo compares char codes, so the order is alphabetical only while
                // every pinyin is lowercase.
                return a.pinyin.compareTo(b.pinyin);
            }
        });
    }

    public List<CityBean> getAllCities() {
        return cities;
    }

    /**
     * 名称包含关键字，或全拼以关键字开头(不分大小写)
     */
    public List<CityBean> searchCity(String keyword) {
        // The keyword is trimmed and lowercased: "BEI " becomes "bei" and matches beijing by
        // prefix. A keyword that is empty after trimming matches every city, because contains("")
        // and startsWith("") are both true.
        String key = keyword.trim().toLowerCase();
        List<CityBean> result = new ArrayList<CityBean>();
        for (CityBean city : cities) {
            if (city.name.contains(key) || city.pinyin.startsWith(key)) {
                result.add(city);
            }
        }
        return result;
    }
}
