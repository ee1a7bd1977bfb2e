package tech.galvirix.lkclasslib.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tech.galvirix.lkclasslib.global.LKApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = LKApplication.class)
public class LKPrefUtilsTest {

    @Test
    public void prefsSurviveReRead() {
        Context context = RuntimeEnvironment.getApplication();
        LKPrefUtils.createPref(context, "redPacket");
        LKPrefUtils.putString("USER_ID", "u1");
        LKPrefUtils.putInt("n", 3);
        LKPrefUtils.putBoolean("ISFRISTLOGIN", true);
        LKPrefUtils.clearSP("ISFRISTLOGIN");

        LKPrefUtils.createPref(context, "redPacket");
        assertEquals("u1", LKPrefUtils.getString("USER_ID", ""));
        assertEquals(3, LKPrefUtils.getInt("n", 0));
        assertFalse(LKPrefUtils.getBoolean("ISFRISTLOGIN", false));
        assertEquals("u1", context.getSharedPreferences("redPacket", Context.MODE_PRIVATE).getString("USER_ID", ""));
    }
}
