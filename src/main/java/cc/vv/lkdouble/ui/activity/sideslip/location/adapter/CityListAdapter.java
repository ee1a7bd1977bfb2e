/*
 * Feeds a ListView of cities with three view types. Row 0 shows the location state, row 1 is a
 * grid of fixed hot cities, and the remaining rows are the given cities. A letter header is shown
 * above the first city of each initial. The constructor records the first row of every initial so
 * an index bar can jump with getLetterPosition. Taps on the location row, a hot city or a listed
 * city reach the CityListListener.
 */
package cc.vv.lkdouble.ui.activity.sideslip.location.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.ui.activity.sideslip.location.index.InitialLetter;
import cc.vv.lkdouble.ui.activity.sideslip.location.model.CityBean;
import cc.vv.lkdouble.ui.activity.sideslip.location.view.WrapHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

/**
 * 全部城市列表：第一行定位城市，第二行热门城市，之后按首字母分组的城市
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * 定位状态：正在定位、定位失败、定位成功
     */
    public static final int LOCATING = 111;
    /**
     * These codes are compared with the state passed to updateLocateState; any value other than
     * FAILED or SUCCESS is shown as still locating.
     */
    public static final int FAILED = 666;
    public static final int SUCCESS = 888;

    /**
     * Both the grid adapter and the click handler read this array, so a grid position maps
     * straight to the city name.
     */
    private static final String[] HOT_CITIES = {"北京", "上海", "广州", "深圳", "杭州", "南京", "天津", "武汉", "重庆"};

    public interface CityListListener {
        void onLocateClick();

        void onCityClick(String city);
    }

    private Context context;
    private List<CityBean> cities = new ArrayList<CityBean>();
    /**
     * 索引字母 → 该字母第一个城市的位置
     */
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
    private CityListListener listener;
    private int locateState = LOCATING;
    private String locatedCity;

    public CityListAdapter(Context context, List<CityBean> cityList) {
        this.context = context;
        // 全拼"0"、"1"对应索引条的"定位"、"热门"
        cities.add(new CityBean("定位", "0"));
        cities.add(new CityBean("热门", "1"));
        cities.addAll(cityList);
        // Only the first row of each initial is stored, so the list must be grouped by initial.
        // For example, two cities with initial "A" at rows 2 and 3 map "A" to 2, and a later "A"
        // city would get no header.
        for (int i = 0; i < cities.size(); i++) {
            String letter = InitialLetter.initialOf(cities.get(i).pinyin);
            if (!letterPositions.containsKey(letter)) {
                letterPositions.put(letter, i);
            }
        }
    }

    public void setCityListListener(CityListListener listener) {
        this.listener = listener;
    }

    /**
     * Example: (SUCCESS, "杭州") makes row 0 show 杭州, and tapping it reports 杭州 to onCityClick.
     */
    public void updateLocateState(int state, String city) {
        locateState = state;
        locatedCity = city;
        notifyDataSetChanged();
    }

    /**
     * 没有该字母的城市时返回 -1
     */
    public int getLetterPosition(String letter) {
        Integer position = letterPositions.get(letter);
        return position == null ? -1 : position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0 and 1 get their own types, so the ListView only ever hands getHotView a recycled
        // hot-city view and getCityView a recycled city row.
        return position < 2 ? position : 2;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                // The location row is rebuilt on every call, so a new state appears after
                // notifyDataSetChanged.
                return getLocateView();
            case 1:
                return getHotView(convertView);
            default:
                return getCityView(position, convertView);
        }
    }

    private View getLocateView() {
        LinearLayout layout = createSection("当前定位城市");
        TextView stateView = createText(16);
        if (locateState == SUCCESS) {
            stateView.setText(locatedCity);
        } else if (locateState == FAILED) {
            stateView.setText("定位失败，点击重试");
        } else {
            stateView.setText("正在定位...");
        }
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                // While locating, a tap does nothing. After a failure, a tap asks the listener to
                // retry. After success, a tap selects the located city.
                if (locateState == FAILED) {
                    listener.onLocateClick();
                } else if (locateState == SUCCESS) {
                    listener.onCityClick(locatedCity);
                }
            }
        });
        layout.addView(stateView);
        return layout;
    }

    private View getHotView(View convertView) {
        // The hot grid never changes, so a recycled view is returned as is.
        if (convertView != null) {
            return convertView;
        }
        LinearLayout layout = createSection("热门城市");
        WrapHeightGridView gridView = new WrapHeightGridView(context);
        gridView.setNumColumns(3);
        gridView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, HOT_CITIES));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    listener.onCityClick(HOT_CITIES[position]);
                }
            }
        });
        layout.addView(gridView);
        return layout;
    }

    private View getCityView(int position, View convertView) {
        // A city row is a section layout: child 0 is the title text, used as the letter header,
        // and child 1 is the name added just below.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = createSection("");
            layout.addView(createText(15));
        }
        TextView letterView = (TextView) layout.getChildAt(0);
        TextView nameView = (TextView) layout.getChildAt(1);
        final CityBean city = cities.get(position);
        // 每个字母的第一个城市上方显示字母
        String letter = InitialLetter.initialOf(city.pinyin);
        // The header is shown only on the row recorded as the first for this initial. Recycled
        // rows hide it again in the else branch.
        if (getLetterPosition(letter) == position) {
            letterView.setText(letter);
            letterView.setVisibility(View.VISIBLE);
        } else {
            letterView.setVisibility(View.GONE);
        }
        nameView.setText(city.name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCityClick(city.name);
                }
            }
        });
        return layout;
    }

    /**
     * 灰色小标题加内容的竖直布局
     */
    private LinearLayout createSection(String title) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = createText(13);
        titleView.setBackgroundColor(Color.parseColor("#F0F0F0"));
        titleView.setTextColor(Color.parseColor("#8C8C8C"));
        titleView.setText(title);
        layout.addView(titleView);
        return layout;
    }

    private TextView createText(int textSize) {
        TextView textView = new TextView(context);
        int padding = LKCommonUtils.dip2px(context, 10);
        // The left padding is 1.5 times the others, using integer math; for example a 30 px
        // padding gives 45 px on the left.
        textView.setPadding(padding * 3 / 2, padding, padding, padding);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(Color.parseColor("#323232"));
        return textView;
    }
}
