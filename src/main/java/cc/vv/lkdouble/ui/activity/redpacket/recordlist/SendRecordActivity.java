/*
 * Shows the signed-in user's sent red-packet records for one selected year, with totals at the top
 * and a list that loads more pages as it is scrolled. initView sets up the header, the list footer
 * and the adapter. initData then shows any cached first page and calls loadRecords, which posts
 * the request with the stored token and user id. Replies come back through getData or requestFail,
 * which update the shared records list, the paging state and the view visibility. The scroll
 * callbacks and the year picker start further requests through that same path, with pageNo,
 * totalPages, loading and selectedYear as the shared state.
 */
package cc.vv.lkdouble.ui.activity.redpacket.recordlist;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.SendRecordObj;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.PacketRecordAdapter;
import cc.vv.lkdouble.ui.activity.base.RedSBBaseActivity;
import cc.vv.lkdouble.ui.activity.sideslip.balance.BalanceActivity;
import cc.vv.lkdouble.ui.view.WheelView;
import cc.vv.lkdouble.utils.CacheUtils;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

/**
 * @describe ======发出的红包======
 */
@LKContentView(R.layout.activity_send_record)
public class SendRecordActivity extends RedSBBaseActivity implements AbsListView.OnScrollListener {

    /**
     * Set from params.count in setOtherData, and reset to "0" when the server returns no data or
     * code 400.
     */
    @LKViewInject(R.id.tv_number)
    private TextView countView;//保存发出红包数量
    @LKViewInject(R.id.tv_money)
    private TextView amountView;//保存发出红包金额
    @LKViewInject(R.id.lv_received_record)
    private ListView recordList;//发出的红包记录
    @LKViewInject(R.id.ll_noData)
    private LinearLayout emptyLayout;
    /**
     * Wraps the records list itself, so every change to records must be followed by
     * notifyDataSetChanged.
     */
    private PacketRecordAdapter adapter;
    private Calendar calendar;
    /**
     * Kept in a field so the confirm and cancel listeners can close it; a new dialog is built each
     * time showYearPicker runs.
     */
    private Dialog yearDialog;
    @LKViewInject(R.id.ll_bottom)
    private LinearLayout bottomLayout;
    /**
     * Added to the list as a non-selectable footer, so it takes the last adapter position and adds
     * one to the list's item count.
     */
    private View footerView;
    private TextView footerTitleView;
    private ProgressBar footerProgress;
    /**
     * Page to request; it is raised before loading the next page and lowered again when that load
     * fails, so it points at the last page that loaded.
     */
    private int pageNo = 1;// 当前页码值
    /**
     * Taken from each successful reply; the next page is requested only while pageNo is below it.
     */
    private int totalPages;// 总页数
    /**
     * Compared in onScroll against the list's item count, which includes the footer.
     */
    private int totalCount;// 总条数
    private int currentYear;//当前年份
    @LKViewInject(R.id.tv_describeTitle)
    private TextView describeTitleView;//描述当前的页面类型
    @LKViewInject(R.id.tv_expandType)
    private TextView expandTypeView;//选择的展开的是什么信息类型
    @LKViewInject(R.id.ll_content)
    private LinearLayout contentLayout;
    @LKViewInject(R.id.civ_avatar)
    private LKCircleImageView avatarView;//用户头像
    @LKViewInject(R.id.tv_name)
    private TextView nameView;//用户昵称

    /**
     * Backing data for the adapter; a first-page reply replaces it, and later pages are appended.
     */
    private ArrayList<SendRecordObj.SendRecordInfo.SendRecordItem> records = new ArrayList<>();
    private int pageSize = 10;
    /**
     * Set when the list reaches the bottom and cleared in getData and requestFail, so a second
     * scroll cannot start another request while one is pending.
     */
    private boolean loading = false;
    /**
     * Sent with every request, page loads included, so paging stays within the chosen year.
     */
    private int selectedYear;// 当前展开的年份
    private ArrayList<String> yearItems = new ArrayList<>();

    /**
     * Bound through LKEvent to the back button, the amount view and the year selector.
     */
    @LKEvent({R.id.ll_back, R.id.tv_amount, R.id.ll_expandOption})
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:// 关闭发出的红包列表页面
                this.finish();
                break;
            case R.id.tv_amount:// 打开当前用户的钱包界面
                startActivity(new Intent(SendRecordActivity.this, BalanceActivity.class));
                break;
            case R.id.ll_expandOption:// 弹出展开 的年份
                showYearPicker();
                break;
        }
    }

    // ======加载当前用户发出的红包列表======
    private void loadRecords(boolean showProgress, int year) {
        // =====请求参数=====
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        // The user id goes inside a JSON filter object, and the year is sent as a string under
        // "dynamicJoin" next to the paging values.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", token);
        param.put("pageNo", pageNo);
        param.put("pageSize", pageSize);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("jsonFilter", json);
        param.put("dynamicJoin", year + "");
        // The reply arrives through mHandler, and getData reads it as a SendRecordObj;
        // showProgress is true only when there was no cache to show.
        LKPostRequest.getData(mHandler, ServerUrls.redpaketGetUserSendPaketUrl, param, SendRecordObj.class, showProgress);
    }

    // 选择日期，选中后提示所选日期
    private void showDatePicker() {
        // Opens the picker on today's date.
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, R.style.DateDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int pickedYear, int pickedMonth, int pickedDay) {
                // Calendar months are zero-based, so one is added before display; a pickedMonth of
                // 0 shows as "1月".
                LKToastUtil.showToastShort(SendRecordActivity.this, pickedYear + "年" + (pickedMonth + 1) + "月" + pickedDay + "日");
            }
        }, year, month, day).show();
    }

    // 弹出选择年份的对话框
    private void showYearPicker() {
        yearItems.clear();
        yearItems.clear();
        // Lists years from the later of currentYear and 2017 down to 2017, newest first; if the
        // device clock reads before 2017, only "2017" is offered.
        for (int y = Math.max(currentYear, 2017); y >= 2017; y--) {
            yearItems.add(y + "");
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_chose_year, null);
        TextView confirmView = (TextView) dialogView.findViewById(R.id.tv_chose_year_confim);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_chose_year_cancel);
        final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.main_wv);
        wheelView.setItems(yearItems);
        // Index 0 is the newest year in the list, so the wheel opens on the current year.
        wheelView.setSeletion(0);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yearDialog.cancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yearDialog.cancel();
                // Resetting to page 1 makes the reply replace the old year's rows instead of
                // appending to them, and it allows that first page to be cached.
                pageNo = 1;
                String selectedItem = wheelView.getSeletedItem();
                LKLogUtils.e("==点击确定按钮选中年份：=" + selectedItem);
                // If the wheel reports nothing selected, the request falls back to the current
                // year.
                if (!TextUtils.isEmpty(selectedItem)) {
                    int year = Integer.parseInt(selectedItem);
                    selectedYear = year;
                    expandTypeView.setText(year + "年");
                    loadRecords(false, selectedYear);
                } else {
                    // 未选中时使用当前年份
                    selectedYear = currentYear;
                    expandTypeView.setText(currentYear + "年");
                    loadRecords(false, selectedYear);
                }
            }
        });
        yearDialog = LKDialogUtils.getBottomDialog(this, dialogView, R.style.UserDetailsDialogStyle);
        yearDialog.show();
    }

    @Override
    protected void dataUpdating(Message message) {
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        closeLoader();//关掉动画
        loading = false;
        if (msg.obj instanceof SendRecordObj) {
            SendRecordObj seRecordObj = (SendRecordObj) msg.obj;
            // A failed later page lowers pageNo back to the last loaded page, so the next scroll
            // to the bottom asks for the same page again.
            if (200 != seRecordObj.code && pageNo > 1) {
                pageNo--;
            }
            if (200 == seRecordObj.code) {
                SendRecordObj.SendRecordInfo sendRecordInfo = seRecordObj.data;
                if (sendRecordInfo != null) {
                    setOtherData(sendRecordInfo);
                    ArrayList<SendRecordObj.SendRecordInfo.SendRecordItem> info = sendRecordInfo.list;
                    totalPages = sendRecordInfo.totalPage;// 总页数
                    totalCount = sendRecordInfo.count;// 总条数
                    if (info != null && info.size() > 0) {
                        // Only a first page is stored, in cache slot 4, which initData reads back
                        // the next time the screen opens.
                        if (pageNo == 1) {//只保存分页的第一页
                            CacheUtils.saveCache(sendRecordInfo, 4);
                            records.clear();
                        }
                        records.addAll(info);
                        adapter.notifyDataSetChanged();
                        recordList.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        recordList.setVisibility(View.INVISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A successful reply without a data object is shown as zero totals and the
                    // empty view.
                    countView.setText("0");
                    amountView.setText("0.00");
                    recordList.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else if (400 == seRecordObj.code) {
                countView.setText("0");
                amountView.setText("0.00");
                recordList.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (seRecordObj.code == 505) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                recordList.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
            }
            // Revealed after every parsed reply, because initData leaves these sections unchanged
            // when there is no cache.
            contentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Relies on initView having already created the adapter and set selectedYear to the
        // current year.
        SendRecordObj.SendRecordInfo sendRecordInfo = (SendRecordObj.SendRecordInfo) CacheUtils.readCache(4);
        boolean isShow = false;
        //有缓存就先用缓存数据
        if (sendRecordInfo != null) {
            setOtherData(sendRecordInfo);
            ArrayList<SendRecordObj.SendRecordInfo.SendRecordItem> info = sendRecordInfo.list;
            if (info != null && info.size() > 0) {
                records.clear();
                records.addAll(info);
                adapter.notifyDataSetChanged();
                recordList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            contentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            isShow = true;
        }
        // A request is always made; the progress indicator is shown only when there was no cache
        // to show first.
        loadRecords(isShow, selectedYear);
    }

    @Override
    protected void initView() {
        super.initView();
        describeTitleView.setText("发出的红包");
        describeTitleView.setVisibility(View.VISIBLE);
        calendar = Calendar.getInstance();// 获得一个日历
        currentYear = calendar.get(Calendar.YEAR);
        selectedYear = currentYear;// 默认显示今年
        expandTypeView.setText(currentYear + "年");
        expandTypeView.setVisibility(View.VISIBLE);
        String userName = LKPrefUtils.getString("USER_NICK", "");
        String strUrl = LKPrefUtils.getString("USER_BIG_HEAD", "");
        LK.image().bind(avatarView, strUrl, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        avatarView.setVisibility(View.VISIBLE);
        nameView.setText(userName);
        recordList.setOnScrollListener(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_listview_end, null);
        footerTitleView = (TextView) footerView.findViewById(R.id.tv_refresh_title);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        // Added before setAdapter and passed false for selectable, so tapping the footer does
        // nothing.
        recordList.addFooterView(footerView, null, false);
        adapter = new PacketRecordAdapter(records, this);
        recordList.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The item count includes the footer, so all rows are in when it equals totalCount + 1;
        // with 12 records the footer hides once the list holds 13 items.
        if (totalItemCount > 1 && totalItemCount == totalCount + 1) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!loading) {
            // A last visible position of 0 means the list shows at most its first row, so there is
            // nothing to page.
            if (view.getLastVisiblePosition() == 0) {
                return;
            }
            // 判断是否已经到列表底部
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // The last visible position is the footer, so the bottom has been reached.
                loading = true;
                if (pageNo < totalPages) {
                    pageNo++;
                    loadRecords(false, selectedYear);
                    LKLogUtils.e("上拉刷新的年份：" + selectedYear);
                    footerTitleView.setText("加载中...");
                    footerTitleView.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void requestFail(Message message) {
        super.requestFail(message);
        loading = false;
        // 加载更多失败
        if (pageNo != 1) {
            footerTitleView.setText("加载失败");
            footerProgress.setVisibility(View.INVISIBLE);
            pageNo--;
        }
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
        // Rows that are already loaded stay visible after a failure, and the empty view appears
        // only when there are none.
        if (records.size() == 0) {
            recordList.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recordList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        contentLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Fills the totals from dataInfo.params, which is read without a null check. An amount of 0 is
     * shown directly as "0.00", and any other amount goes through MoneyUtils.formatMoney.
     */
    public void setOtherData(SendRecordObj.SendRecordInfo dataInfo) {
        SendRecordObj.SendRecordInfo.SendRecordParmas sendRecordParmas = dataInfo.params;
        countView.setText(sendRecordParmas.count + "");
        if (sendRecordParmas.amount == 0) {//金额为0时直接显示0.00
            amountView.setText("0.00");
        } else {
            String amount = MoneyUtils.formatMoney(sendRecordParmas.amount);
            amountView.setText(amount + "");
        }
    }

}
