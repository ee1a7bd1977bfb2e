/*
 * Listens for connectivity broadcasts and syncs the user profile once Wi-Fi returns after an
 * outage. Each broadcast reads the current Wi-Fi and mobile states. A broadcast with neither
 * connected sets a pending flag. A later broadcast with only Wi-Fi connected consumes the flag: it
 * loads the old and new person records and hands them, with the stored user id, token and
 * registration URL, to a new ProfileSync.
 */
package cc.vv.lkdouble.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.vv.lkdouble.api.ServerUrls;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lk_mobile_sdk.persondata.ProfileSync;
import tech.galvirix.lk_mobile_sdk.persondata.UserInfo2;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

public class CheckNetwork extends BroadcastReceiver {
	NetworkInfo.State mobileState = null;
	NetworkInfo.State wifiState = null;
	/**
	 * Set when both networks are down and cleared once the sync is started; it lives on this
	 * receiver instance, so it only links broadcasts delivered to the same object.
	 */
	private boolean reconnectPending = false;
	private PersonDao sdkHelper;
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		wifiState = wifiInfo != null ? wifiInfo.getState() : null;
		NetworkInfo mobileInfo = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		mobileState = mobileInfo != null ? mobileInfo.getState() : null;
		// Every branch needs both states non-null, so on a device lacking one network type the
		// flag is never set or consumed.
		if (mobileState != null
				&& wifiState != null
				&& NetworkInfo.State.CONNECTED == mobileState
				&& NetworkInfo.State.CONNECTED != wifiState) {
			// mobile: nothing to do
		} else {
			if (mobileState != null
					&& wifiState != null
					&& NetworkInfo.State.CONNECTED != mobileState
					&& NetworkInfo.State.CONNECTED == wifiState) {
				// wifi
				if (reconnectPending) {
				    sdkHelper= new PersonDao(context);

				    // 同步 userinfo
					UserInfo2 mUserInfoOld=sdkHelper.getOldPerson();
					UserInfo2 mUserInfoNew= sdkHelper.getNewPerson();
					String userid= LKPrefUtils.getString("USER_ID","");
					String userToken= LKPrefUtils.getString("USER_TOKEN","");
					new ProfileSync(sdkHelper,context,mUserInfoOld, mUserInfoNew, ServerUrls.userRegistUserInfoUrl,userid,userToken);
					reconnectPending = false;
				}
			} else if (mobileState != null
					&& wifiState != null
					&& NetworkInfo.State.CONNECTED != mobileState
					&& NetworkInfo.State.CONNECTED != wifiState) {
				reconnectPending = true;
			}
		}
	}

}
