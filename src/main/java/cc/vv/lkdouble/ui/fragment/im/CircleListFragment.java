/*
 * Shows the friend list with a header of search, group and friend-request entries, a letter index
 * beside it, and a separate search view. requestData posts the user id and token. getData takes a
 * CircleUserObj reply, fills members and calls buildAlphaIndex. That method sorts a copy by pinyin
 * off the UI thread and publishes members, letters and letter positions back on the UI thread;
 * complete then refreshes the adapter and the index view. performSearch filters members into
 * searchResults for the search list, and getUserData returns members only after complete has run.
 */
package cc.vv.lkdouble.ui.fragment.im;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.CircleUserObj;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.listener.AlphaIndexListener;
import cc.vv.lkdouble.listener.CompleteListener;
import cc.vv.lkdouble.listener.SearchViewListener;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import cc.vv.lkdouble.ui.adapter.MemberCircleAdapter;
import cc.vv.lkdouble.ui.adapter.MemberCircleAdapter2;
import cc.vv.lkdouble.ui.activity.im.group.GroupListActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.ApprovalListActivity;
import cc.vv.lkdouble.ui.activity.im.system.SystemChatActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.view.AlphaIndexView;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.uibase.fragment.LKBaseFragment;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 *	圈子列表页面
 */

public class CircleListFragment extends LKBaseFragment
	implements View.OnClickListener,
			TextView.OnEditorActionListener,
			AlphaIndexListener,
			CompleteListener{

	@LKViewInject(R.id.ll_search)
	private LinearLayout searchLayout;

	@LKViewInject(R.id.et_searchContent)
	private EditText searchEditText;

	@LKViewInject(R.id.lv_searchMemberList)
	private ListView searchResultListView;

	@LKViewInject(R.id.rl_root)
	private RelativeLayout rootLayout;

	@LKViewInject(R.id.lv_memberList)
	private ListView memberListView;

	@LKViewInject(R.id.aiv_alphaIndex)
	private AlphaIndexView alphaIndexView;

	/**
	 * 好友列表Adapter、ListView
	 */
	private MemberCircleAdapter2 memberAdapter;

	/**
	 * 搜索结果Adapter、ListView
	 */
	private MemberCircleAdapter searchAdapter;

	/**
	 * IM(好友)SEARCH视图显示、隐藏时调用
	 */
	private SearchViewListener mainInterface;

	/**
	 * 新通知消息提示(好友申请)
	 */
	private TextView notifyTextView;

	/**
	 * 好友数据
	 */
	private ArrayList<DoubleUserObjInfo> members = new ArrayList<>();

	/**
	 * 所有的字符头
	 */
	private ArrayList<String> alphaLetters = new ArrayList<>();

	/**
	 * 根据字符头得到所在Listview中的位置
	 */
	private HashMap<String, Integer> alphaPositions = new HashMap<>();

	/**
	 * 数据是否已加载
	 */
	private boolean dataLoaded = false;

	/**
	 * 搜索结果
	 */
	private ArrayList<DoubleUserObjInfo> searchResults = new ArrayList<>();

	/**
	 * 当前索引构建序号
	 */
	private int buildGeneration = 0;

	/**
	 * 按字符排序，构建字符索引
	 */
	private void buildAlphaIndex(){
		// The sort and indexing run on a worker thread over a copy of members; the results are
		// published on the UI thread, and only the latest build is kept.
		final int generation = ++buildGeneration;
		// The copy lets members stay untouched on the UI thread while the worker sorts; it is a
		// shallow copy, so only the list is new and the user objects are shared.
		final ArrayList<DoubleUserObjInfo> sorted = new ArrayList<>(members);
		new Thread(new Runnable() {

			@Override
			public void run() {

				final ArrayList<String> letters = new ArrayList<>();
				final HashMap<String, Integer> positions = new HashMap<>();
				final ArrayList<String> firstAlphas = new ArrayList<>();

				for (int i=0;i<sorted.size();++i){
					DoubleUserObjInfo userItem = sorted.get(i);
					try {
						// Toneless pinyin with no separator is computed for every nickname first,
						// because the first letters below are read from it; if conversion fails,
						// that user keeps its previous userNickPinyin.
						userItem.userNickPinyin = PinyinHelper.convertToPinyinString(userItem.nickname, "", PinyinFormat.WITHOUT_TONE);
					} catch (PinyinException e) {
						e.printStackTrace();
					}
				}

				// The order comes from DoubleUserObjInfo's own compareTo.
				Collections.sort(sorted);

				for (int i=0;i<sorted.size();++i){

					DoubleUserObjInfo photoObject = sorted.get(i);
					String currentStr = MoneyUtils.getInstance().getFirstLetter(photoObject.userNickPinyin);
					// Each letter is recorded only at its first index. For first letters x, x, y
					// the lists end as letters [x, y], positions {x:0, y:2} and firstAlphas [x,
					// "", y], so only the first row of each group carries a header letter.
					if (!letters.contains(currentStr)) {
						letters.add(currentStr);
						// alphaPositions holds indexes in members; alphaIndexListener adds the
						// header row when it scrolls there.
						positions.put(currentStr, i);
						firstAlphas.add(currentStr);
					} else {
						firstAlphas.add("");
					}
				}

				LKCommonUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						// A newer build has started since this one, so these results are dropped
						// and that build publishes instead.
						if (generation != buildGeneration) {
							return;
						}
						members.clear();
						members.addAll(sorted);
						for (int i=0;i<sorted.size();++i){
							// firstAlpha is assigned here on the UI thread, together with the list
							// swap, from the index-aligned firstAlphas list.
							sorted.get(i).firstAlpha = firstAlphas.get(i);
						}
						alphaLetters.clear();
						alphaLetters.addAll(letters);
						alphaPositions.clear();
						alphaPositions.putAll(positions);

						// complete posts its own UI-thread task, so the adapter refresh runs just
						// after this one.
						complete();
					}
				});
			}
		}).start();
	}

	/**
	 * 绑定(好友列表)头部视图
	 * @param headView
	 */
	private void bindHeaderViews(View headView){

		//搜索
		headView.findViewById(R.id.ll_search).setOnClickListener(this);
		//群组
		headView.findViewById(R.id.ll_group).setOnClickListener(this);
		//好友
		headView.findViewById(R.id.ll_friend).setOnClickListener(this);

		//新消息提示
		notifyTextView = (TextView) headView.findViewById(R.id.tv_notify);
		//加载好友通知(申请)消息
		addUserNotify(true);
	}

	/**
	 * 好友列表(ListView)Item点击事件
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param l
	 */
	@LKEvent(type = AdapterView.OnItemClickListener.class, value = {R.id.lv_memberList, R.id.lv_searchMemberList})
	private void onMemberItemClick(AdapterView<?> adapterView, View view, int position, long l){

		Intent jumpIntent = new Intent();

		switch (adapterView.getId()){

		case R.id.lv_memberList:	//展示好友列表

			// Tapping the first friend row gives position 1, which maps to members index 0.
			DoubleUserObjInfo userItem = members.get(position - 1);	//因为有HeaderView !!!

			//点开系统消息详情
			if (!TextUtils.isEmpty(userItem.userType) && userItem.userType.equals("1")){
				jumpIntent.setClass(mActivity, SystemChatActivity.class);
				jumpIntent.putExtra("USER_NICK", userItem.nickname);
				jumpIntent.putExtra("USER_AVATAR", userItem.largeImgPath);
				jumpIntent.putExtra("JUMP_SOURCE", 3);
			}
			else {
				jumpIntent.setClass(mActivity, UserDetailsActivity.class);
			}
			//用户ID
			jumpIntent.putExtra("USER_ID", userItem.uid);

			startActivity(jumpIntent);
			break;
		case R.id.lv_searchMemberList:	//展示搜索结果

			// The search list has no header, so position is used as it is.
			userItem = searchResults.get(position);

			if (!TextUtils.isEmpty(userItem.userType) && userItem.userType.equals("1")){
				jumpIntent.setClass(mActivity, SystemChatActivity.class);
				jumpIntent.putExtra("USER_NICK", userItem.nickname);
				jumpIntent.putExtra("USER_AVATAR", userItem.largeImgPath);
				jumpIntent.putExtra("JUMP_SOURCE", 3);
			}
			else {
				jumpIntent.setClass(mActivity, UserDetailsActivity.class);
			}
			//用户ID
			jumpIntent.putExtra("USER_ID", userItem.uid);

			startActivity(jumpIntent);
			break;
		}
	}

	/**
	 * 显示Search视图
	 */
	private void showSearchView(){

		searchLayout.setVisibility(View.VISIBLE);
		rootLayout.setVisibility(View.GONE);

		// Each opening starts with an empty result list; the adapter is created on the first
		// opening and reused after that.
		searchResults.clear();

		if (searchAdapter == null){
			searchAdapter = new MemberCircleAdapter(searchResults, mActivity);
			searchResultListView.setAdapter(searchAdapter);
		}
		else {
			searchAdapter.notifyDataSetChanged();
		}

		// Relies on initIMMainInter having supplied mainInterface before the search view is
		// opened.
		mainInterface.searchViewState(true);
	}

	/**
	 * 搜索取消按钮点击事件
	 * @param view
	 */
	@LKEvent(R.id.tv_cancel)
	private void onSearchCancelClick(View view){
		switch (view.getId()){
		case R.id.tv_cancel:	//Cancel

			closeSearchView();
			break;
		}
	}

	/**
	 * 执行搜索
	 */
	private void performSearch(){

		// Surrounding spaces are trimmed; an empty query leaves the previous results and the
		// keyboard as they are.
		String searchContent = searchEditText.getText().toString().trim();	//搜索内容

		if (!TextUtils.isEmpty(searchContent)){

			searchResults.clear();

			for (int i=0;i<members.size();++i){

				DoubleUserObjInfo userItem = members.get(i);

				LKLogUtils.e(searchContent + "======" + userItem.phone + "=====" + userItem.nickname.contains(searchContent));

				//搜索手机号
				if (searchContent.equals(userItem.phone)){
					searchResults.add(userItem);
				}
				//搜索名称
				else if (userItem.nickname.contains(searchContent)){
					searchResults.add(userItem);
				}
			}

			searchAdapter.notifyDataSetChanged();

			if (searchResults.size() == 0){
				LKToastUtil.showToastLong(mActivity, "用户不存在");
			}

			//关闭虚拟键盘
			closeSoftWareMethod();
		}
	}

	/**
	 *	进行新的"好友通知"数据更新(是否有人请你加好友)
	 */
	public void addUserNotify(boolean requestDialog){

		boolean needUpdate = LKPrefUtils.getBoolean("NOTIFY_USER_REQUESTADD", false);

		// The badge shows only when the caller allows it and the stored flag is set. In every
		// other case it is hidden, the flag is cleared and IM_HAS_NEWMSG is broadcast.
		if (requestDialog && needUpdate) {
			//有新的通知
			if (notifyTextView != null) {
				notifyTextView.setVisibility(View.VISIBLE);
			}
		}
		else {
			//没有新的通知
			if (notifyTextView != null) {
				notifyTextView.setVisibility(View.INVISIBLE);
			}
			//已读通知消息
			LKPrefUtils.putBoolean("NOTIFY_USER_REQUESTADD", false);
			mActivity.sendBroadcast(new Intent("IM_HAS_NEWMSG"));
		}
	}

	/**
	 * 针对人名的搜索,按人名的首字母定位在ListView中的相关位置
	 * @param s
	 */
	@Override
	public void alphaIndexListener(String s) {

		//将listview滑动至所选字母在listview的位置
		Integer position = alphaPositions.get(s);
		// alphaPositions holds indexes into members, so the header count is added: with one
		// header, a letter at index 3 selects list row 4.
		memberListView.setSelection(position + memberListView.getHeaderViewsCount());
	}

	/**
	 * 关闭Search视图
	 */
	public void closeSearchView(){

		searchLayout.setVisibility(View.GONE);
		rootLayout.setVisibility(View.VISIBLE);

		//清空搜索内容
		searchEditText.setText("");
		//通知搜索视图已隐藏
		mainInterface.searchViewState(false);

		closeSoftWareMethod();
	}

	/**
	 * 关闭虚拟键盘
	 */
	public void closeSoftWareMethod(){

		InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	@Override
	public void complete() {

		LKCommonUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {

				// Nothing happens before initView has created the adapter, and dataLoaded stays
				// false until this point.
				if (memberAdapter != null) {

					memberAdapter.notifyDataSetChanged();

					alphaIndexView.setTopOffset(mActivity, 30);
					alphaIndexView
							.setData(mActivity, 30, 50,
									alphaLetters, CircleListFragment.this);//传入字母索引监听

					if (alphaLetters.size() > 0) {
						alphaIndexView.setVisibility(View.VISIBLE);
					} else {
						alphaIndexView.setVisibility(View.GONE);
					}

					//显示圈子视图
					rootLayout.setVisibility(View.VISIBLE);
					dataLoaded = true;
				}
			}
		});
	}

	@Override
	protected void dataUpdating(Message msg) {
		super.dataUpdating(msg);
	}

	@Override
	protected void getData(Message msg) {
		super.getData(msg);

		// Only CircleUserObj replies are handled, the response type requested in requestData;
		// other messages get only the base class handling.
		if (msg.obj instanceof CircleUserObj){

			CircleUserObj circleObj = (CircleUserObj) msg.obj;

			//获取好友列表(最新的)数据成功
			if (200 == circleObj.code){

				ArrayList<DoubleUserObjInfo> data = circleObj.data;

				// members is first filled in server order so the list shows at once;
				// buildAlphaIndex then swaps in the sorted copy.
				members.clear();
				members.addAll(data);
				memberAdapter.notifyDataSetChanged();

				//构建字符索引(表)
				buildAlphaIndex();
			}
			//服务器异常
			else if (500 == circleObj.code){
				LKToastUtil.showToastLong(mActivity, "服务器请求失败");
				rootLayout.setVisibility(View.VISIBLE);
			}
			//提示异地token
			else if (505 == circleObj.code){
				LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_token_error));
				// Code 505 shows the token-error string and logs the account out.
				ImAccountHelper.getInstance().logout(true);
			}
			//其他错误
			else {
				rootLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取好友列表数据
	 * @return
	 */
	public ArrayList<DoubleUserObjInfo> getUserData(){

		// Returns null until complete has shown the first data, so a caller can tell a list that
		// hasn't loaded from an empty one.
		return dataLoaded ? members : null;
	}

	@Override
	protected void initData() {

		//获取我的好友列表
		requestData(true);
	}

	@Override
	protected int initFragmentView() {
		return R.layout.fragment_circlelist;
	}

	/**
	 * 监听(IM)SEARCH视图显示、隐藏情况
	 * @param qsmSearchViewListener
	 */
	public void initIMMainInter(SearchViewListener qsmSearchViewListener) {
		this.mainInterface = qsmSearchViewListener;
	}

	@Override
	protected void initView() {

		searchEditText.setOnEditorActionListener(this);
		members.clear();

		View headView = LayoutInflater.from(mActivity).inflate(R.layout.headview_memberlist, null);
		// The header is added before setAdapter, as older Android versions require, and cannot be
		// selected; it is the row that shifts positions in onMemberItemClick and
		// alphaIndexListener.
		memberListView.addHeaderView(headView, null, false);

		bindHeaderViews(headView);

		memberAdapter = new MemberCircleAdapter2(members, mActivity);
		memberListView.setAdapter(memberAdapter);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()){

		case R.id.ll_search:	//搜索

			showSearchView();
			break;
		case R.id.ll_group:		//群组

			startActivity(new Intent(mActivity, GroupListActivity.class));
			break;
		case R.id.ll_friend:	//好友

			// Opening friend requests broadcasts BROADCAST_CLEAT_NOTIFY and clears the request
			// badge and its stored flag before the approval list starts.
			mActivity.sendBroadcast(new Intent("BROADCAST_CLEAT_NOTIFY"));
			//隐藏通知消息
			addUserNotify(false);
			startActivity(new Intent(mActivity, ApprovalListActivity.class));
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		//搜索
		performSearch();
		return true;
	}

	public void requestData(boolean requestDialog){

		String userID = LKPrefUtils.getString("USER_ID", "");
		LKLogUtils.e("==圈子列表===" + userID);
		String userToken = LKPrefUtils.getString("USER_TOKEN", "");

		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", userID);
		params.put("token", userToken);

		// The reply comes back through mHandler; requestDialog is passed on to the request, and
		// initData passes true.
		LKPostRequest.getData(mHandler, ServerUrls.imFriendListUrl, params, CircleUserObj.class, requestDialog);
	}

	@Override
	protected void requestFail(Message msg) {
		super.requestFail(msg);

		LKToastUtil.showToastLong(mActivity, "网络异常");

		// rootLayout is shown on failure only when nothing has loaded yet, so a failed refresh
		// leaves a list that is already shown untouched.
		if (members.size() == 0) {
			rootLayout.setVisibility(View.VISIBLE);
		}
	}
}
