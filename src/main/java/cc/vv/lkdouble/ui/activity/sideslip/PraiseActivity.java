/*
 * Shows two praise lists in a ViewPager: index 0 holds PraiseGivenFragment under the "我赞过" tab and
 * index 1 holds PraiseReceivedFragment under "赞过我". Tab clicks only move the pager. The
 * page-change listener set in initData restyles the tabs, so both paths end in updateTabs.
 * initView sets the tab labels and hides the extra options layout. initData sends no request, and
 * the three message callbacks are empty.
 */
package cc.vv.lkdouble.ui.activity.sideslip;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.fragment.praise.PraiseGivenFragment;
import cc.vv.lkdouble.ui.fragment.praise.PraiseReceivedFragment;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 点赞界面
 */
@LKContentView(R.layout.activity_praise)
public class PraiseActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_messageList)
    private TextView messageTab;
    @LKViewInject(R.id.tv_circleList)
    private TextView circleTab;
    @LKViewInject(R.id.ll_moreOption)
    private LinearLayout moreOptionLayout;
    @LKViewInject(R.id.vp_praise)
    private ViewPager pager;

    private PraiseGivenFragment messageFragment;
    private PraiseReceivedFragment circleFragment;

    private ArrayList<Fragment> fragments = new ArrayList<>();

    //点击事件
    @LKEvent(value = {R.id.ll_back,R.id.tv_messageList,R.id.tv_circleList})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_messageList:
                // Moving to a different page fires onPageSelected, which restyles the tabs.
                // Clicking the tab already shown changes nothing.
                pager.setCurrentItem(0);
                break;
            case R.id.tv_circleList:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Serves fragments by position from the list it was given, and reports zero pages for a null
     * list. FragmentPagerAdapter calls getItem only for positions its FragmentManager has not yet
     * created.
     */
    private class PraisePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragmentList;

        public PraisePagerAdapter(FragmentManager fm,ArrayList<Fragment> list) {
            super(fm);
            fragmentList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList != null?fragmentList.get(position):null;
        }

        @Override
        public int getCount() {
            return fragmentList != null?fragmentList.size():0;
        }

    }

    /**
     * 更新UI标签
     * @param type 标签下标
     */
    private void updateTabs(int type){
        // The chosen tab is marked selected with color_FFFFFF text and the other is cleared with
        // color_494949. Values other than 0 and 1 leave both tabs unchanged.
        switch (type) {
            case 0:
                messageTab.setSelected(true);
                messageTab.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                circleTab.setSelected(false);
                circleTab.setTextColor(getResources().getColor(R.color.color_494949));
                break;
            case 1:
                circleTab.setSelected(true);
                circleTab.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                messageTab.setSelected(false);
                messageTab.setTextColor(getResources().getColor(R.color.color_494949));
                break;
        }
    }

    @Override
    protected void dataUpdating(Message msg) {

    }

    @Override
    protected void getData(Message msg) {

    }

    @Override
    protected void initData() {
        //生成Fragment
        messageFragment = new PraiseGivenFragment();
        circleFragment = new PraiseReceivedFragment();

        //将Fragment绑定适配器
        fragments.add(messageFragment);
        fragments.add(circleFragment);
        PraisePagerAdapter adapter = new PraisePagerAdapter(getSupportFragmentManager(),fragments);
        pager.setAdapter(adapter);

        // Called directly because the listener is registered afterwards, and ViewPager does not
        // report its starting page 0 as a selection.
        updateTabs(0);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // With the two-fragment list, positions 0 and 1 match the tab indexes one to one.
                switch(position){
                    case 0:
                        updateTabs(0);
                        break;
                    case 1:
                        updateTabs(1);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void initView() {
        super.initView();
        messageTab.setText("我赞过");
        circleTab.setText("赞过我");

        moreOptionLayout.setVisibility(View.GONE);

    }

    @Override
    protected void requestFail(Message msg) {

    }

}
