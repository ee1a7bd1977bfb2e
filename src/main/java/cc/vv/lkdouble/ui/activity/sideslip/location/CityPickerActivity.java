/*
 * Lets the user choose a city from an indexed list, from a keyword search or from a single
 * location fix, then saves the choice and returns it to the calling screen. initView asks for
 * location permission when coarse location is not granted. initData then builds the city data and
 * both adapters before it starts locating and attaches the search watcher and list listeners,
 * because the location callback and those listeners use the adapters. Every choice goes through
 * saveCityAndFinish, which sends the address to the server, writes it to the local store and
 * finishes with the result. Of the ModifyInfoCallback methods, only tokenFaile acts on the
 * server's answer.
 */
package cc.vv.lkdouble.ui.activity.sideslip.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.sideslip.location.adapter.CityListAdapter;
import cc.vv.lkdouble.ui.activity.sideslip.location.adapter.CitySearchAdapter;
import cc.vv.lkdouble.ui.activity.sideslip.location.model.CityBean;
import cc.vv.lkdouble.ui.activity.sideslip.location.data.CityDataManager;
import cc.vv.lkdouble.ui.activity.sideslip.location.index.CityNameTrimmer;
import cc.vv.lkdouble.ui.activity.sideslip.location.view.SideLetterBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.List;

import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 城市选择界面
 */
@LKContentView(R.layout.activity_city_picker)
public class CityPickerActivity extends WhiteSBBaseActivity implements ModifyInfoCallback{


    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;

    @LKViewInject(R.id.iv_search_clear)
    private ImageView clearButton;

    @LKViewInject(R.id.listview_all_city)
    private ListView allCityListView;

    @LKViewInject(R.id.listview_search_result)
    private ListView searchResultListView;

    @LKViewInject(R.id.side_letter_bar)
    private SideLetterBar sideLetterBar;

    @LKViewInject(R.id.tv_letter_overlay)
    private TextView letterOverlay;

    @LKViewInject(R.id.et_search)
    private EditText searchEditText;

    @LKViewInject(R.id.empty_view)
    private ViewGroup emptyView;

    /**
     * Supplies both the full city list and the keyword search; init() must run before either is
     * used.
     */
    private CityDataManager cityDataManager;
    private CityListAdapter cityListAdapter;
    private CitySearchAdapter citySearchAdapter;

    private List<CityBean> cities;
    private InputMethodManager inputMethodManager;

    /**
     * Created in startLocation, started again by the relocate click and stopped in onDestroy.
     */
    private AMapLocationClient locationClient;

    /**
     * Local copy of the user's details; saveCityAndFinish writes the chosen address into it.
     */
    private PersonDao preferenceStore;

    // Location permissions
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * All three are requested together whenever coarse location has not been granted.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};


    /**
     * Back finishes the screen and hides the keyboard. Clear empties the search box and hides the
     * clear button, the empty view and the results, which matches what the watcher does for empty
     * text.
     */
    @LKEvent({R.id.ll_back, R.id.iv_search_clear})
    private void onBackOrClearClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                // 隐藏软键盘
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(
                            searchEditText.getWindowToken(), 0);
                }
                break;
            case R.id.iv_search_clear:
                searchEditText.setText("");
                clearButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                searchResultListView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void requestFail(Message msg) {

    }

    @Override
    protected void dataUpdating(Message message) {

    }

    @Override
    protected void initView() {
        super.initView();

        // Both are created here because the click, touch, search and save handlers use them later.
        preferenceStore = new PersonDao(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        titleView.setText(getResources().getString(R.string.string_choose_city));
        titleView.setVisibility(View.VISIBLE);

        // Only coarse location is checked; if it is not granted, every permission in PERMISSIONS
        // is requested with PERMISSION_REQUEST_CODE.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void initData() {
        // initCityData has to come first, because startLocation's callback and initListeners call
        // cityListAdapter and citySearchAdapter.
        initCityData();
        startLocation();
        initSearchWatcher();
        initListeners();

        allCityListView.setAdapter(cityListAdapter);
        sideLetterBar.setOverlay(letterOverlay);

        searchResultListView.setAdapter(citySearchAdapter);
    }


    protected void getData(Message msg) {

    }


    /**
     * The server update is sent with this activity as its callback, so a refused token reaches
     * tokenFaile. The local store and the returned CHOOSE_CITY extra are set at once, without
     * waiting for the server's answer.
     */
    private void saveCityAndFinish(String city) {
        //提交修改信息给服务器
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        AccountManager.getInstance(this).modifyUserInfo(ServerUrls.userRegistUserInfoUrl, userId, token, "address", city, this);

        //更新本地信息文件
        preferenceStore.updateNewField("address", city);
        Intent intent = new Intent();
        intent.putExtra("CHOOSE_CITY", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化城市列表数据和适配器
     */
    private void initCityData() {
        cityDataManager = new CityDataManager(this);
        // init() has to run before getAllCities and before any searchCity call from the watcher.
        cityDataManager.init();
        // 得到所有城市列表
        cities = cityDataManager.getAllCities();
        // 设置城市列表adapter
        cityListAdapter = new CityListAdapter(this, cities);

        // Relocating sets the header to LOCATING and starts the same client again; because the
        // option asks for a single fix, each start gives one answer.
        cityListAdapter.setCityListListener(new CityListAdapter.CityListListener() {
            @Override
            public void onLocateClick() {
                // 点击[重新定位]后重新进行定位
                cityListAdapter.updateLocateState(CityListAdapter.LOCATING, null);
                // 开始定位
                locationClient.startLocation();
            }

            @Override
            public void onCityClick(String city) {
                // 存储选中城市并退出选择城市界面
                saveCityAndFinish(city);
            }
        });

        // 设置搜索结果adapter
        citySearchAdapter = new CitySearchAdapter(this, null);
    }

    private void initSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                // Empty text hides the clear button, the empty view and the results. Any other
                // text shows the results list and runs searchCity. No match shows the empty view,
                // and citySearchAdapter gets new data only when matches come back.
                String keyword = e.toString();
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.VISIBLE);
                    List<CityBean> result = cityDataManager.searchCity(keyword);
                    if (result == null || result.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // 显示匹配的城市
                        citySearchAdapter.setData(result);
                    }
                }
            }
        });
    }

    private void startLocation() {

        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();

        // 使用高德定位只获取一次定位
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for a single high-accuracy fix, so the client stops after one result until
        // startLocation is called again.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation location) {

                if (location != null) {
                    // An error code of 0 means the fix succeeded. Any other code marks the header
                    // FAILED so the user can retry through onLocateClick, and a null location
                    // changes nothing.
                    if (location.getErrorCode() == 0) {
                        String city = location.getCity();
                        String district = location.getDistrict();// 区
                        // The city name passes through CityNameTrimmer.trimSuffix together with
                        // the district before it is shown as the located city.
                        city = CityNameTrimmer.trimSuffix(city, district);
                        cityListAdapter.updateLocateState(CityListAdapter.SUCCESS, city);
                    } else {
                        // 显示定位失败，让用户重试
                        cityListAdapter.updateLocateState(CityListAdapter.FAILED, null);
                    }
                }
            }
        });

        // 开始定位
        locationClient.startLocation();
    }

    private void initListeners() {
        // 搜索列表条目点击事件
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the search adapter, so the name comes from the current search
                // result.
                saveCityAndFinish(citySearchAdapter.getCity(position).name);
            }
        });

        // 侧边栏滑动事件
        sideLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // The letter is turned into a row position in the full city list, and the list
                // jumps to that row.
                int position = cityListAdapter.getLetterPosition(letter);
                allCityListView.setSelection(position);
                // 隐藏软键盘
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(
                            searchEditText.getWindowToken(), 0);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出定位
        locationClient.stopLocation();
    }

    /**
     * 触屏隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, the touch only hides the keyboard, and the return value of
        // hideSoftInputFromWindow is used as the consumed flag; otherwise the default handling
        // runs.
        return getCurrentFocus() != null
                ? inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0)
                : super.onTouchEvent(event);
    }

    @Override
    public void tokenFaile() {
        // The server refused the token for the address update, so the user is told and logged out.
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
        ImAccountHelper.getInstance().logout(true);
    }

    @Override
    public void requestFailed() {

    }

    @Override
    public void saveInfo(String name) {

    }
}
