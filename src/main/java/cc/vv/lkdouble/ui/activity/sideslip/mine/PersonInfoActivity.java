/*
 * An Android screen that shows the signed-in user's profile and lets each field be edited. Values
 * are first read from preferences into fields and shown. Each edit goes through one of three
 * paths: a sub-activity whose result comes back to onActivityResult, a shared chooser dialog
 * (photo or sex), or a date picker. Changes are written to preferences, and sex and birthday also
 * go to the local PersonDao and the server. A new avatar arrives as a broadcast and is uploaded;
 * its reply feeds a second request whose answer refreshes the completion progress bar. A
 * reward-claim button sits on that progress bar.
 */
package cc.vv.lkdouble.ui.activity.sideslip.mine;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.DoubleObj;
import cc.vv.lkdouble.bean.ImgUpdateObj;
import cc.vv.lkdouble.bean.RewardInfo;
import cc.vv.lkdouble.bean.UserHeadInfo;
import cc.vv.lkdouble.bean.UserInfo;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.login.InterestAtivity;
import cc.vv.lkdouble.ui.activity.sideslip.location.CityPickerActivity;
import cc.vv.lkdouble.ui.view.IMSetOptionView;
import cc.vv.lkdouble.ui.view.PersonInfoProgressBar;
import cc.vv.lkdouble.ui.view.PhotoPicker;
import cc.vv.lkdouble.utils.CheckNetwork;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * Implements ModifyInfoCallback so that the AccountManager.modifyUserInfo calls in saveSex and
 * saveBirthday report back to this activity.
 */
@LKContentView(R.layout.activity_personal_information)
public class PersonInfoActivity extends WhiteSBBaseActivity implements ModifyInfoCallback {

	@LKViewInject(R.id.mov_sex)
	private IMSetOptionView sexOption;

	@LKViewInject(R.id.mov_job)
	private IMSetOptionView jobOption;

	@LKViewInject(R.id.mov_birth)
	private IMSetOptionView birthOption;

	@LKViewInject(R.id.mov_interest)
	private IMSetOptionView interestOption;

	@LKViewInject(R.id.mov_address)
	private IMSetOptionView addressOption;

	@LKViewInject(R.id.mpb_show)
	private PersonInfoProgressBar progressBar;

	/**
	 * headLayout, sexLayout, datePicker and dialogTitle are reassigned by each createChooserDialog
	 * call, so they always point into the most recently built dialog.
	 */
	private LinearLayout sexLayout;

	private LinearLayout headLayout;

	/**
	 * Opens the gallery or camera, and later receives the activity result that binds the chosen
	 * image into avatarView.
	 */
	private PhotoPicker avatarPicker;

	@LKViewInject(R.id.tv_describeTitle)
	private TextView titleText;

	/**
	 * Local store for edited fields and the old performance value; that value gates leaving the
	 * screen and drives the progress bar.
	 */
	private PersonDao userDataStore;

	private CheckNetwork networkReceiver;

	@LKViewInject(R.id.iv_user_head)
	private ImageView avatarView;

	@LKViewInject(R.id.mov_nick)
	private IMSetOptionView nickOption;

	@LKViewInject(R.id.mov_name)
	private IMSetOptionView nameOption;

	private TextView dialogTitle;

	private DatePicker datePicker;

	private BirthdaySetListener birthdayListener;

	private DatePickerDialog birthdayDialog;

	@LKViewInject(R.id.tv_telephone_number)
	private TextView phoneText;

	private LinearLayout manLayout;

	/**
	 * userId and token come from preferences in loadUserPrefs and are sent with every server
	 * request made here.
	 */
	private String userId;

	private String token;

	private Dialog chooserDialog;

	private LinearLayout womanLayout;

	/**
	 * These cached profile strings are read once in loadUserPrefs; after that only sex and
	 * birthday are updated in place.
	 */
	private String phone;

	private String userName;

	private String nickName;

	private String address;

	private String sex;

	private String birthday;

	private String interest;

	private String avatarUrl;

	private String profession;

	private UpdateReceiver updateReceiver;

	private IntentFilter receiverFilter;

	@LKViewInject(R.id.rl_progress)
	private RelativeLayout progressLayout;

	/**
	 * Recomputed from progressLayout in each updateProgress call; getWidth reports 0 until the
	 * layout has been measured.
	 */
	private int progressWidth;

	@LKViewInject(R.id.tv_progress)
	private TextView progressText;

	@LKViewInject(R.id.tv_cash_num)
	private TextView cashText;

	@LKViewInject(R.id.ll_progress)
	private LinearLayout progressContainer;

	@LKViewInject(R.id.sv_info)
	private ScrollView scrollView;

	@LKViewInject(R.id.rl_yd_getmoney)
	private RelativeLayout getMoneyLayout;

	@LKViewInject(R.id.tv_cash_num_yd)
	private TextView cashTextYd;

	@LKViewInject(R.id.tv_progress_yd)
	private TextView progressTextYd;
	
	/**
	 * manImage and womanImage are bound only in showSexChooser, and highlightSex needs them bound
	 * first.
	 */
	private ImageView manImage;
	
	private ImageView womanImage;

	@Override
	protected void initView() {
		super.initView();
		userDataStore = new PersonDao(this);
		// Listens for the image-upload and performance broadcasts; onDestroy unregisters it.
		registerUpdateReceiver();
		avatarPicker = new PhotoPicker(this);
		titleText.setText(getResources().getString(R.string.string_user_information));
		titleText.setVisibility(View.VISIBLE);
		// loadUserPrefs must run before refreshInfoViews, because refreshInfoViews reads the
		// fields it fills.
		loadUserPrefs();
		refreshInfoViews();
		// The connectivity receiver is also unregistered in onDestroy.
		networkReceiver = new CheckNetwork();
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, netFilter);

		// Message 11 reaches dataUpdating after 300 ms, by which point progressLayout can report a
		// measured width.
		mHandler.sendEmptyMessageDelayed(11, 300L);
		// Asks for both storage permissions, using request code 1, whenever write access has not
		// been granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE_PERMISSION);
		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * Click handler bound by the LKEvent annotation to every listed view id. Its request codes 100
	 * to 104 match the branches in onActivityResult.
	 */
	@LKEvent(value = { R.id.ll_back, R.id.rl_head, R.id.mov_sex, R.id.mov_job, R.id.mov_birth, R.id.mov_interest, R.id.mov_address, R.id.mov_nick, R.id.mov_name, R.id.rl_yd_getmoney,
	R.id.tv_progress })
	private void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			// Leaves at once if the confirmation dialog has already been shown
			// (showBackConfirmDialog sets NO_COMPLEMT_BACK) or the stored performance is "100";
			// otherwise it shows the dialog. onKeyDown applies the same rule.
			if (LKPrefUtils.getBoolean("NO_COMPLEMT_BACK", false) || "100".equals(userDataStore.getOldPerformance())) {
				finish();
			} else {
				showBackConfirmDialog();
			}
			break;
		case R.id.rl_head:
			// createChooserDialog must run first, because it creates chooserDialog and binds
			// dialogTitle, which the next two lines use.
			View headChooser = createChooserDialog();
			dialogTitle.setText(getResources().getString(R.string.string_please_choose));
			showPhotoChooser(headChooser, chooserDialog);
			break;
		case R.id.mov_nick:
			Intent nickIntent = new Intent(this, UpdateNickActivity.class);
			startActivityForResult(nickIntent, 101);
			break;
		case R.id.mov_name:
			Intent nameIntent = new Intent(this, UpdateNameActivity.class);
			startActivityForResult(nameIntent, 102);
			break;
		case R.id.mov_sex:
			View sexChooser = createChooserDialog();
			dialogTitle.setText(getResources().getString(R.string.string_choose_sex));
			showSexChooser(sexChooser);
			break;
		case R.id.mov_job:
			Intent jobIntent = new Intent(this, UpdateProfessionActivity.class);
			startActivityForResult(jobIntent, 103);
			break;
		case R.id.mov_birth:
			createChooserDialog();
			dialogTitle.setText(getResources().getString(R.string.string_setting_birthday));
			// The date itself is picked in a separate DatePickerDialog built by
			// showBirthdayPicker.
			showBirthdayPicker();
			break;
		case R.id.mov_interest:
			Intent Interest = new Intent(this, InterestAtivity.class);
			// The result comes back for request 104 under the same UPDATE_USER_INTEREST key.
			Interest.putExtra("UPDATE_USER_INTEREST", "UPDATE_USER_INTEREST");
			startActivityForResult(Interest, 104);
			break;
		case R.id.mov_address:
			Intent cityChooser = new Intent(this, CityPickerActivity.class);
			startActivityForResult(cityChooser, 100);
			break;
		case R.id.rl_yd_getmoney:
			// Once COMPLENT_INFO is true, message 11 no longer shows the guide layer and
			// updateProgress stops updating its bar.
			LKPrefUtils.putBoolean("COMPLENT_INFO", true);
			getMoneyLayout.setVisibility(View.GONE);
			break;
		case R.id.tv_progress:
			// Stays unclickable until the RewardInfo branch of getData or requestFail enables it
			// again, so a pending claim cannot be sent twice.
			progressText.setClickable(false);
			HashMap<String, Object> rewardMap = new HashMap<String, Object>();
			rewardMap.put("uid", userId);
			rewardMap.put("token", token);
			LKPostRequest.getData(mHandler, ServerUrls.doubleTaskOfIncentivesUrl, rewardMap, RewardInfo.class, true);
			showLoader();
			break;
		}
	}

	@Override
	protected void dataUpdating(Message msg) {
		super.dataUpdating(msg);
		switch (msg.what) {
		// Message 10 comes from the BROADCAST_UPDATE_PERFORMANCE broadcast.
		case 10:
			refreshProgressUi();
			break;
		case 11:
			refreshProgressUi();
			// The guide layer is shown only while COMPLENT_INFO is false and the progress
			// container is visible. The view scrolls to the bottom before the guide appears.
			if (LKPrefUtils.getBoolean("COMPLENT_INFO", false) || progressContainer.getVisibility() != View.VISIBLE) {
				return;
			}
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			getMoneyLayout.setVisibility(View.VISIBLE);
			break;
		case 100:
			// Message 100 comes from BROADCAST_IMAGE_UPSUCCESS and uploads the cached image file.
			// The token goes in both the query string and the form, and the reply returns to
			// getData as an ImgUpdateObj.
			File file = new File(AppConfig.IMAGE_CACHE_DIR, AppConfig.DOUBLE_IMAGE_FILE_NAME);
			String userToken = LKPrefUtils.getString("USER_TOKEN", "");
			HashMap<String, Object> params = new HashMap<>();
			params.put("appId", AppConfig.PUSH_APP_KEY);
			params.put("file", file);
			params.put("token", userToken);
			LKPostRequest.getData(mHandler, ServerUrls.fileUploadUrl + "?token=" + userToken, params, ImgUpdateObj.class, true);
			break;
		}
	}

	@Override
	protected void getData(Message msg) {
		super.getData(msg);
		if (msg.obj instanceof ImgUpdateObj) {
			ImgUpdateObj imgUpdateObj = (ImgUpdateObj) msg.obj;
			if (imgUpdateObj.code != 200) {
				return;// 调用后台失败
			}

			ArrayList<ImgUpdateObj.ImgUpdateInfo> dataList = imgUpdateObj.data;
			// Exactly one uploaded-image entry is expected; zero or several entries stop the chain
			// here.
			if (dataList == null || dataList.size() != 1) {
				return;// 获取响应数据失败
			}

			String imgPath = dataList.get(0).url;
			String largeImgPath = dataList.get(0).smallUrl;
			// smallUrl is sent as imgPath and url as largeImgPath.
			HashMap<String, Object> imgPathFormMap = new HashMap<String, Object>();
			imgPathFormMap.put("uid", userId);
			imgPathFormMap.put("token", token);
			imgPathFormMap.put("imgPath", largeImgPath);
			imgPathFormMap.put("largeImgPath", imgPath);
			LKPostRequest.getData(mHandler, ServerUrls.userUpdateImgPathUrl, imgPathFormMap, UserHeadInfo.class, true);
		} else if (msg.obj instanceof UserHeadInfo) {
			UserHeadInfo userHeadInfo = (UserHeadInfo) msg.obj;
			if (userHeadInfo == null) {
				return;// 调用后台失败
			}

			// Code 200 applies the new data, and 505 shows a token-error toast and logs out. Any
			// other code is ignored.
			switch (userHeadInfo.code) {
			case 200:
				UserHeadInfo.UserInfoObj userObj = userHeadInfo.data;
				UserInfo userInfo = userObj.userInfo;
				String progress = userObj.performance;
				// The performance value goes both to the DAO and to USER_PROGRESS; the DAO copy is
				// what back-gating and refreshProgressUi read.
				userDataStore.updateOldPerformance(userObj.performance);
				LKPrefUtils.putString("USER_PROGRESS", progress);
				updateProgress(progress);
				// Overwrites the cached preference values, but the activity's own fields are not
				// reloaded here.
				saveUserPrefs(userInfo);
				break;
			case 505:
				LKToastUtil.showToastShort(PersonInfoActivity.this, getResources().getString(R.string.string_token_error));
				ImAccountHelper.getInstance().logout(true);
				break;
			}
		} else if (msg.obj instanceof RewardInfo) {
			// The loader is closed on both outcomes, and the claim view becomes clickable again in
			// either branch.
			closeLoader();
			RewardInfo rewardInfo = (RewardInfo) msg.obj;
			if (rewardInfo.code == 200) {
				DoubleObj doubleObj = rewardInfo.data;
				progressText.setClickable(true);
				// On success the reward values are stored and the progress container is hidden. On
				// failure it stays visible and the server's message is shown.
				saveRewardPrefs(doubleObj);
				progressContainer.setVisibility(View.GONE);
			} else {
				progressText.setClickable(true);
				progressContainer.setVisibility(View.VISIBLE);
				LKToastUtil.showToastShort(PersonInfoActivity.this, rewardInfo.message);
			}
		}
	}

	/**
	 * Shows the shared dialog with only its photo section visible. The gallery and cancel options
	 * dismiss it at once.
	 */
	private void showPhotoChooser(View chooseView, final Dialog chooserDialog) {
		chooserDialog.show();
		TextView imgLibsText = (TextView) chooseView.findViewById(R.id.tv_imgLibs);
		TextView cameraText = (TextView) chooseView.findViewById(R.id.tv_camera);
		TextView cancelText = (TextView) chooseView.findViewById(R.id.tv_camera_cancel);
		headLayout.setVisibility(View.VISIBLE);
		sexLayout.setVisibility(View.GONE);
		datePicker.setVisibility(View.GONE);
		imgLibsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				avatarPicker.openGallery();
				chooserDialog.dismiss();
			}
		});
		cameraText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On API 23 and above, missing camera permission triggers a request with code 222.
				// The method then returns with the dialog still open, so the user taps the camera
				// option again after granting.
				if (Build.VERSION.SDK_INT >= 23) {
					int checkCameraPermission = ContextCompat.checkSelfPermission(PersonInfoActivity.this, Manifest.permission.CAMERA);
					if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(PersonInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 222);
						return;
					}
				}
				avatarPicker.openCamera();
				chooserDialog.dismiss();
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooserDialog.dismiss();
			}
		});
	}

	/**
	 * Binds the sex views from the given dialog view and highlights the current value before the
	 * listeners are set.
	 */
	private void showSexChooser(final View chooserView) {
		chooserDialog.show();
		manLayout = (LinearLayout)chooserView.findViewById(R.id.ll_man);
		womanLayout = (LinearLayout) chooserView.findViewById(R.id.ll_woman);
		manImage = (ImageView)chooserView.findViewById(R.id.iv_man);
		womanImage = (ImageView)chooserView.findViewById(R.id.iv_woman);
		
		highlightSex(sex);
		headLayout.setVisibility(View.GONE);
		sexLayout.setVisibility(View.VISIBLE);
		datePicker.setVisibility(View.GONE);

		manLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each choice writes the preference, then saves locally and to the server through
				// saveSex. showSexLabel updates the row and the sex field. Both rows are made
				// unclickable so a repeat tap before the dialog closes does nothing.
				LKPrefUtils.putString("USER_SEX", "m");
				saveSex("m");
				showSexLabel("m");
				manImage.setBackgroundResource(R.mipmap.icon_selected);
				womanImage.setBackgroundResource(R.mipmap.icon_selected_no);
				manLayout.setClickable(false);
				womanLayout.setClickable(false);
				chooserDialog.cancel();
			}
		});
		womanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LKPrefUtils.putString("USER_SEX", "w");
				saveSex("w");
				showSexLabel("w");
				manImage.setBackgroundResource(R.mipmap.icon_selected_no);
				womanImage.setBackgroundResource(R.mipmap.icon_selected);
				manLayout.setClickable(false);
				womanLayout.setClickable(false);
				chooserDialog.cancel();
			}
		});
	}

	/**
	 * The picker opens on the stored birthday if there is one, or else on today. Either way the
	 * string must be three dash-separated numbers in yyyy-MM-dd form.
	 */
	private void showBirthdayPicker() {
		long currentTime = System.currentTimeMillis();
		String timeFormatType = "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(timeFormatType);
		String currentTimeStr = format.format(currentTime);
		String today[] = currentTimeStr.split("-");

		int year;
		int month;
		int day;

		if (TextUtils.isEmpty(birthday)) {
			year = Integer.valueOf(today[0]);
			// DatePicker months are zero-based, so one is subtracted; for example "1990-05-07"
			// opens at year 1990, month 4, day 7.
			month = Integer.valueOf(today[1]) - 1;
			day = Integer.valueOf(today[2]);
		} else {
			String selectDate[] = birthday.split("-");
			year = Integer.valueOf(selectDate[0]);
			month = Integer.valueOf(selectDate[1]) - 1;
			day = Integer.valueOf(selectDate[2]);
		}
		// The listener keeps today's date string so it can reject future dates.
		birthdayListener = new BirthdaySetListener(currentTimeStr);
		// On KitKat and above the dialog uses the DateDialogTheme style; older versions use the
		// default look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			birthdayDialog = new DatePickerDialog(PersonInfoActivity.this, R.style.DateDialogTheme, birthdayListener, year, month, day);
		} else {
			birthdayDialog = new DatePickerDialog(PersonInfoActivity.this, birthdayListener, year, month, day);
		}
		birthdayDialog.show();
	}

	/**
	 * Inflates a fresh dialog layout and a new dialog on each call. It replaces chooserDialog and
	 * the section fields, so callers must use the view it returns.
	 */
	private View createChooserDialog() {
		View dialogView = LayoutInflater.from(PersonInfoActivity.this).inflate(R.layout.dialog_update_user_info, null);
		chooserDialog = LKDialogUtils.getDialog(PersonInfoActivity.this, dialogView, 0, 0, true);
		headLayout = (LinearLayout) dialogView.findViewById(R.id.ll_update_head);
		sexLayout = (LinearLayout) dialogView.findViewById(R.id.ll_update_sex);
		datePicker = (DatePicker) dialogView.findViewById(R.id.cal_birth);
		dialogTitle = (TextView) dialogView.findViewById(R.id.tv_title);
		return dialogView;
	}

	/**
	 * An empty value, or anything other than "m" or "w", leaves both images as they were.
	 */
	private void highlightSex(String sex) {
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("m")) {
				manImage.setBackgroundResource(R.mipmap.icon_selected);
				womanImage.setBackgroundResource(R.mipmap.icon_selected_no);
			} else if (sex.equals("w")) {
				manImage.setBackgroundResource(R.mipmap.icon_selected_no);
				womanImage.setBackgroundResource(R.mipmap.icon_selected);
			}
		}
	}

	/**
	 * For "m" or "w" it also stores the value in the sex field. An empty or unknown value shows
	 * the default text and leaves the field unchanged.
	 */
	private void showSexLabel(String sexValue) {
		if (TextUtils.isEmpty(sexValue)) {
			sexOption.setJumpAndValue(getResources().getString(R.string.string_user_sex), getResources().getString(R.string.string_default_setting));
		} else if (sexValue.equals("m")) {
			sex = "m";
			sexOption.setJumpAndValue(getResources().getString(R.string.string_user_sex), getResources().getString(R.string.string_user_sex_man));
		} else if (sexValue.equals("w")) {
			sex = "w";
			sexOption.setJumpAndValue(getResources().getString(R.string.string_user_sex), getResources().getString(R.string.string_user_sex_woman));
		} else {
			sexOption.setJumpAndValue(getResources().getString(R.string.string_user_sex), getResources().getString(R.string.string_default_setting));
		}
	}

	/**
	 * Saves locally first, then sends the change to the server, with this activity receiving the
	 * ModifyInfoCallback result. The caller writes the USER_SEX preference itself.
	 */
	private void saveSex(String sex) {
		userDataStore.updateNewField("sex", sex);
		AccountManager.getInstance(this).modifyUserInfo(ServerUrls.userRegistUserInfoUrl, userId, token, "sex", sex, this);
	}

	/**
	 * Unlike saveSex, this method also writes the preference itself.
	 */
	private void saveBirthday(String birthDate) {
		LKPrefUtils.putString("USER_BIRTH", birthDate);
		userDataStore.updateNewField("birthday", birthDate);
		AccountManager.getInstance(this).modifyUserInfo(ServerUrls.userRegistUserInfoUrl, userId, token, "birthday", birthDate, this);
	}

	/**
	 * Each missing key becomes an empty string, which refreshInfoViews treats as unset.
	 */
	private void loadUserPrefs() {
		userId = LKPrefUtils.getString("USER_ID", "");
		token = LKPrefUtils.getString("USER_TOKEN", "");
		phone = LKPrefUtils.getString("USER_MOBILE", "");
		userName = LKPrefUtils.getString("USER_NAME", "");
		nickName = LKPrefUtils.getString("USER_NICK", "");
		address = LKPrefUtils.getString("USER_AREA", "");
		sex = LKPrefUtils.getString("USER_SEX", "");
		birthday = LKPrefUtils.getString("USER_BIRTH", "");
		interest = LKPrefUtils.getString("USER_INTEREST", "");
		avatarUrl = LKPrefUtils.getString("USER_BIG_HEAD", "");
		profession = LKPrefUtils.getString("USER_PROFESSION", "");
	}

	/**
	 * Each row shows its stored value, or the default-setting text when that value is empty.
	 */
	private void refreshInfoViews() {

		showSexLabel(sex);

		if (TextUtils.isEmpty(userName)) {
			nameOption.setJumpAndValue(getResources().getString(R.string.string_user_name), getResources().getString(R.string.string_default_setting));
		} else {
			nameOption.setJumpAndValue(getResources().getString(R.string.string_user_name), userName);
		}
		if (TextUtils.isEmpty(nickName)) {
			nickOption.setJumpAndValue(getResources().getString(R.string.string_user_nick), getResources().getString(R.string.string_default_setting));
		} else {
			nickOption.setJumpAndValue(getResources().getString(R.string.string_user_nick), nickName);
		}
		if (TextUtils.isEmpty(phone)) {
			phoneText.setText(getResources().getString(R.string.string_default_setting));
		} else {
			phoneText.setText(phone);
		}
		if (!TextUtils.isEmpty(birthday)) {
			birthOption.setJumpAndValue(getResources().getString(R.string.string_user_birthday), birthday);
		} else {
			birthOption.setJumpAndValue(getResources().getString(R.string.string_user_birthday), getResources().getString(R.string.string_default_setting));
		}
		if (!TextUtils.isEmpty(profession)) {
			jobOption.setJumpAndValue(getResources().getString(R.string.string_user_job), profession);
		} else {
			jobOption.setJumpAndValue(getResources().getString(R.string.string_user_job), getResources().getString(R.string.string_default_setting));
		}
		if (!TextUtils.isEmpty(interest)) {
			interestOption.setJumpAndValue(getResources().getString(R.string.string_user_interest), interest);
		} else {
			interestOption.setJumpAndValue(getResources().getString(R.string.string_user_interest), getResources().getString(R.string.string_default_setting));
		}
		if (TextUtils.isEmpty(address)) {
			// The address row uses setDescribeAndValue where the other rows use setJumpAndValue.
			addressOption.setDescribeAndValue(getResources().getString(R.string.string_user_address), getResources().getString(R.string.string_default_setting));
		} else {
			addressOption.setDescribeAndValue(getResources().getString(R.string.string_user_address), address);
		}
		if (TextUtils.isEmpty(avatarUrl)) {
			// An empty avatar URL shows the default avatar icon.
			avatarView.setBackgroundResource(R.mipmap.icon_defavatar);
		} else {
			LK.image().bind(avatarView, avatarUrl, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
		}
	}

	private void registerUpdateReceiver() {
		updateReceiver = new UpdateReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("BROADCAST_IMAGE_UPSUCCESS");
		receiverFilter.addAction("BROADCAST_UPDATE_PERFORMANCE");
		registerReceiver(updateReceiver, receiverFilter);
	}

	/**
	 * Turns broadcasts into handler messages, so the follow-up work runs in dataUpdating: the
	 * image action sends 100 and the performance action sends 10.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("BROADCAST_IMAGE_UPSUCCESS")) {
				mHandler.sendEmptyMessage(100);
			} else if ("BROADCAST_UPDATE_PERFORMANCE".equals(intent.getAction())) {
				mHandler.sendEmptyMessage(10);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		avatarPicker.onActivityResultWithView(requestCode, resultCode, data, avatarView);
		if (data == null) {
			return;
		}

		// These branches use local variables that share the field names, so the address,
		// profession and interest fields keep the values loaded at start.
		if (requestCode == 100) {
			String address = data.getStringExtra("CHOOSE_CITY");
			addressOption.setDescribeAndValue(getResources().getString(R.string.string_user_address), address);
			LKPrefUtils.putString("USER_AREA", address);
		} else if (requestCode == 101) {
			String nickname = data.getStringExtra("UPDATE_USER_NICK");
			nickOption.setJumpAndValue(getResources().getString(R.string.string_user_nick), nickname);
			LKPrefUtils.putString("USER_NICK", nickname);
		} else if (requestCode == 102) {
			// The name screen returns its value under the UPDATE_USER_NICK key as well.
			String name = data.getStringExtra("UPDATE_USER_NICK");
			nameOption.setJumpAndValue(getResources().getString(R.string.string_user_name), name);
			LKPrefUtils.putString("USER_NAME", name);
		} else if (requestCode == 103) {
			String profession = data.getStringExtra("UPDATE_USER_PROFESSION");
			jobOption.setJumpAndValue(getResources().getString(R.string.string_user_job), profession);
			LKPrefUtils.putString("USER_PROFESSION", profession);
		} else if (requestCode == 104) {
			String interest = data.getStringExtra("UPDATE_USER_INTEREST");
			interestOption.setJumpAndValue(getResources().getString(R.string.string_user_interest), interest);
			LKPrefUtils.putString("USER_INTEREST", interest);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	/**
	 * Takes the progress as a percent string. "100" fills the whole bar and makes it clickable for
	 * claiming. Any other value must parse as an integer: a width of 600 and "45" give 600 * 45 /
	 * 100 = 270 pixels.
	 */
	private void updateProgress(String progress) {
		progressWidth = progressLayout.getWidth();
		if ("100".equals(progress)) {
			cashText.setText(getResources().getString(R.string.string_get_reward));
			progressText.setClickable(true);
			progressText.setWidth(progressWidth);
			progressText.setText("领取奖励");
		} else {
			int percent = Integer.valueOf(progress);
			int width = progressWidth * percent / 100;
			progressText.setWidth(width);
			progressText.setText(percent + "%");
			progressText.setClickable(false);
			// The guide layer's bar is updated only until the guide has been dismissed.
			if (!LKPrefUtils.getBoolean("COMPLENT_INFO", false)) {
				progressTextYd.setWidth(width);
				progressTextYd.setText(percent + "%");
			}
		}
	}

	/**
	 * Handles the chosen date, saving it only if it is not later than the stored today string.
	 */
	class BirthdaySetListener implements DatePickerDialog.OnDateSetListener {

		private String today;

		public BirthdaySetListener(String today) {
			this.today = today;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Day and month are zero-padded; because monthOfYear is zero-based, values above 8 are
			// already two digits after adding one. For example (1990, 4, 7) becomes "1990-05-07".
			String day = "";
			if (dayOfMonth > 9) {
				day = dayOfMonth + "";
			} else {
				day = "0" + dayOfMonth;
			}
			String month = "";
			if (monthOfYear > 8) {
				month = (monthOfYear + 1) + "";
			} else {
				month = "0" + (monthOfYear + 1);
			}
			// The birthday field takes the picked date even when it is rejected, so the next
			// picker opens on it.
			birthday = year + "-" + month + "-" + day;

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date selectTime = simpleDateFormat.parse(birthday);
				Date currentTime = simpleDateFormat.parse(today);
				// The same date as today is accepted; a later date only shows a toast. A
				// ParseException is printed and nothing is saved.
				if (currentTime.getTime() >= selectTime.getTime()) {
					saveBirthday(birthday);
					birthOption.setJumpAndValue(getResources().getString(R.string.string_user_birthday), birthday);
				} else {
					LKToastUtil.showToastLong(PersonInfoActivity.this, getResources().getString(R.string.string_birthday_only_is_past));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * USER_REWARD is later read by refreshProgressUi to show or hide the progress container, and
	 * USER_INVITE_PRIZE supplies the amount in the cash text.
	 */
	private void saveRewardPrefs(DoubleObj doubleObj) {
		LKPrefUtils.putString("USER_MONEY", doubleObj.money);
		LKPrefUtils.putString("USER_LEVEL", doubleObj.level);
		LKPrefUtils.putString("USER_POINT_NUM", doubleObj.pointPraise);
		LKPrefUtils.putString("USER_REWARD", doubleObj.draw);
		LKPrefUtils.putString("USER_INVITE_PRIZE", doubleObj.prize);
	}

	@Override
	public void saveInfo(String result) {

	}

	/**
	 * A token failure reported by modifyUserInfo logs the user out.
	 */
	@Override
	public void tokenFaile() {
		ImAccountHelper.getInstance().logout(true);

	}

	@Override
	public void requestFailed() {
	}

	/**
	 * imgPath is stored as USER_THUMB_AVATAR and largeImgPath as USER_BIG_HEAD, which is the key
	 * refreshInfoViews reads for the avatar.
	 */
	private void saveUserPrefs(UserInfo userInfo) {
		LKPrefUtils.putString("USER_ID", userInfo.uid);
		LKPrefUtils.putString("USER_NAME", userInfo.name);
		LKPrefUtils.putString("USER_NICK", userInfo.nickname);
		LKPrefUtils.putString("USER_PROFESSION", userInfo.profession);
		LKPrefUtils.putString("USER_SEX", userInfo.sex);
		LKPrefUtils.putString("USER_AREA", userInfo.address);
		LKPrefUtils.putString("USER_EMAIL", userInfo.email);
		LKPrefUtils.putString("USER_INTEREST", userInfo.interest);
		LKPrefUtils.putString("USER_THUMB_AVATAR", userInfo.imgPath);
		LKPrefUtils.putString("USER_MOBILE", userInfo.phone);
		LKPrefUtils.putString("USER_BIG_HEAD", userInfo.largeImgPath);
		LKPrefUtils.putString("USER_BIRTH", userInfo.birthday);
	}

	/**
	 * Copies the DAO performance into USER_PROGRESS, then reads it back with "0" as the default,
	 * and redraws the bar.
	 */
	private void refreshProgressUi() {
		LKPrefUtils.putString("USER_PROGRESS", userDataStore.getOldPerformance());
		String progress = LKPrefUtils.getString("USER_PROGRESS", "0");
		String prize = LKPrefUtils.getString("USER_INVITE_PRIZE", "");
		updateProgress(progress);
		String cash = getResources().getString(R.string.update_personal_information) + prize + getResources().getString(R.string.update_personal_reward);
		SpannableString ss = new SpannableString(cash);
		// The red span runs from index 12 for the prize's length, so prize "8.88" colours 12 to 16
		// and an empty prize gives an empty span. The composed text must be at least that long, or
		// setSpan throws.
		int st = 12;
		int len = prize.length() + st;
		ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
		ss.setSpan(fs, st, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		cashText.setText(ss);
		cashTextYd.setText(ss);

		// "1" hides the progress container and "0" shows it; an empty or other value leaves it as
		// it is.
		String isdraw = LKPrefUtils.getString("USER_REWARD", "");
		if (!TextUtils.isEmpty(isdraw)) {
			if ("1".equals(isdraw)) {
				progressContainer.setVisibility(View.GONE);
			} else if ("0".equals(isdraw)) {
				progressContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (LKPrefUtils.getBoolean("NO_COMPLEMT_BACK", false) || "100".equals(userDataStore.getOldPerformance())) {
			return super.onKeyDown(keyCode, event);
		} else {
			showBackConfirmDialog();
			return false;
		}
	}

	/**
	 * NO_COMPLEMT_BACK is set before the dialog appears, so the next back press leaves directly
	 * even if this dialog is dismissed by touching outside it.
	 */
	private void showBackConfirmDialog() {
		LKPrefUtils.putBoolean("NO_COMPLEMT_BACK", true);
		View inflate = LayoutInflater.from(PersonInfoActivity.this).inflate(R.layout.dialog_backfirst, null);
		TextView confirm = (TextView) inflate.findViewById(R.id.tv_confirm);
		final Dialog dialog = LKDialogUtils.getDialog(PersonInfoActivity.this, inflate, 0, 0, true);
		dialog.setCanceledOnTouchOutside(true);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void requestFail(Message msg) {
		super.requestFail(msg);
		progressText.setClickable(true);
		closeLoader();
		LKToastUtil.showToastShort(PersonInfoActivity.this, getResources().getString(R.string.string_network_erro));
	}

	/**
	 * Request code passed with the storage permission request in initView.
	 */
	private static final int REQUEST_STORAGE_PERMISSION = 1;

	// 读写权限
	private static String[] STORAGE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
