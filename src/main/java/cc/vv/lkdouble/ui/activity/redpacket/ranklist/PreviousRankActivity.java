/*
 * Hosts the two past-rank boards, lucky rank and relation rank, as fragments in a ViewPager with
 * two tab labels above it. Tapping a tab moves the pager to that page. Swiping the pager calls
 * updateTabSelection, so the highlighted tab follows the page from either direction. Page index 0
 * is the lucky fragment and 1 the relation fragment, matching the order they are added to the
 * fragments list.
 */
package cc.vv.lkdouble.ui.activity.redpacket.ranklist;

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
import cc.vv.lkdouble.ui.fragment.rank.PreviousLuckyRankFragment;
import cc.vv.lkdouble.ui.fragment.rank.PreviousRelationRankFragment;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_privious_rank)
public class PreviousRankActivity extends WhiteSBBaseActivity {
	@LKViewInject(R.id.vp_previous)
	private ViewPager viewPager;

	@LKViewInject(R.id.tv_messageList)
	private TextView messageListTab;
	@LKViewInject(R.id.tv_circleList)
	private TextView circleListTab;

	@LKViewInject(R.id.ll_moreOption)
	private LinearLayout moreOptionLayout;

	private FragmentManager fragmentManager;

	private PreviousLuckyRankFragment messageFragment;
	private PreviousRelationRankFragment circleFragment;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Tab taps only change the pager page; the tab highlight is then updated by the page change
	 * listener in initData.
	 */
	@LKEvent({ R.id.ll_back, R.id.tv_messageList, R.id.tv_circleList })
	private void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.ll_back:// 返回
			finish();
			break;
		case R.id.tv_messageList:// 幸运榜
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_circleList:// 人脉榜
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the tab for the given page as selected with white text, and the other as unselected
	 * with grey text. Any position other than 0 or 1 leaves both tabs as they are.
	 */
	private void updateTabSelection(int position) {
		switch (position) {
		case 0:
			messageListTab.setSelected(true);
			messageListTab.setTextColor(getResources().getColor(R.color.color_FFFFFF));

			circleListTab.setSelected(false);
			circleListTab.setTextColor(getResources().getColor(R.color.color_494949));
			break;
		case 1:
			circleListTab.setSelected(true);
			circleListTab.setTextColor(getResources().getColor(R.color.color_FFFFFF));

			messageListTab.setSelected(false);
			messageListTab.setTextColor(getResources().getColor(R.color.color_494949));
			break;

		default:
			break;
		}
	}

	@Override
	protected void dataUpdating(Message message) {
		super.dataUpdating(message);
	}

	@Override
	protected void getData(Message message) {
		super.getData(message);
	}

	@Override
	protected void initData() {
		messageFragment = new PreviousLuckyRankFragment();
		circleFragment = new PreviousRelationRankFragment();
		
		fragments.add(messageFragment);
		fragments.add(circleFragment);

		PreviousRankPagerAdapter pagerAdapter = new PreviousRankPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Called directly because the listener set below is not told about the first page, so tab
		// 0 is highlighted by hand.
		updateTabSelection(0);

		// vp设置监听器
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					updateTabSelection(0);
					break;
				case 1:
					updateTabSelection(1);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();

		messageListTab.setText("幸运榜");
		circleListTab.setText("人脉榜");

		// 隐藏更多按钮
		moreOptionLayout.setVisibility(View.GONE);

		fragmentManager = getSupportFragmentManager();
	}

	@Override
	protected void requestFail(Message message) {
		super.requestFail(message);
	}

	/**
	 * Serves pages straight from the shared fragments list by index, so there are as many pages as
	 * fragments were added in initData (two).
	 */
	private class PreviousRankPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;

		public PreviousRankPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			// No bounds check is made here; the pager only asks for positions below getCount.
			return fragments != null ? fragments.get(arg0) : null;
		}

		@Override
		public int getCount() {
			return fragments != null ? fragments.size() : 0;
		}
	}
}
