/*
 * Checks DeviceInfo's static readers against Robolectric shadows: the operator name from a set
 * subscriber id, IP formatting, the running-time text, and the network type with and without an
 * active network. Phone state permission is granted first because reading the operator needs it.
 */
package tech.galvirix.lk_mobile_sdk.common.device;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import tech.galvirix.lk_mobile_sdk.SdkTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoTest {

    @Test
    public void readsDevice() {
        Application app = RuntimeEnvironment.getApplication();
        SdkTests.grantPhoneState();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460012345678901");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        assertEquals("中国联通", DeviceInfo.getOperatorName(app));
        // The int is read low byte first: 0xC0, 0xA8, 0x01 and 0x14 give 192.168.1.20.
        assertEquals("192.168.1.20", DeviceInfo.formatIpAddress(0x1401A8C0));
        // Hours, minutes and seconds each need one or more digits.
        assertTrue(DeviceInfo.getRunningTime().matches("\\d+时\\d+分\\d+秒"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", DeviceInfo.getNetworkType(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network at all, the no-network text is returned.
        assertEquals("无网络", DeviceInfo.getNetworkType(app));
    }
}
