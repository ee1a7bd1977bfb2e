/*
 * Covers the profile screen opened from the drawer and the editors it starts. Tests register a
 * user, optionally write profile fields straight into the store record, then log in and open the
 * profile. They change fields through taps, dialogs and child screens, and read the results both
 * from the store and from the preferences the app keeps. Child screens finish with setResult, and
 * back passes that result to the profile by hand. The completion percentage and the one-time
 * reward for a full profile are checked along the way.
 */
package cc.vv.lkdouble.ui.activity.sideslip.mine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.login.InterestAtivity;
import cc.vv.lkdouble.utils.CacheUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoActivityTest extends AppTestBase {

    private static final String PHONE = "13800000001";

    /** 注册后在替身上填好资料（不填性别），登录，从侧栏打开个人资料 */
    private PersonInfoActivity openProfile(boolean filled) {
        register(PHONE, "abc123");
        if (filled) {
            Store.User u = LkServer.store().byPhone(PHONE);
            u.nickname = "小明";
            u.name = "王明";
            u.birthday = "1990-05-06";
            // Interest and profession are stored as codes; the check below expects them shown as
            // 旅游、美食 and IT/互联网.
            u.interest = "101,102";
            u.profession = "201";
            u.address = "杭州";
            u.imgPath = "media/logo.png";
        }
        PersonInfoActivity p = fromDrawer();
        advance(300);
        return p;
    }

    private PersonInfoActivity fromDrawer() {
        click(logIn(PHONE, "abc123"), R.id.ll_navi_top);
        return follow(PersonInfoActivity.class);
    }

    private static Store.User user() {
        return LkServer.store().byPhone(PHONE);
    }

    /** 把子界面 setResult 的结果交回发起它的界面 */
    private static void back(Activity parent, Activity child) {
        ShadowActivity sc = shadowOf(child);
        assertTrue(child.isFinishing());
        // Robolectric does not deliver a finished child's result by itself, so the parent receives
        // the child's code and data here.
        shadowOf(parent).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
        // An always-true waitFor, here only for the work it lets run after the result is
        // delivered.
        waitFor(() -> true);
    }

    private static String progress(PersonInfoActivity p) {
        return ((android.widget.TextView) p.findViewById(R.id.tv_progress)).getText().toString();
    }

    @Test
    public void profileShowsTheStoredUserAndPaysTheRewardOnceComplete() {
        PersonInfoActivity p = openProfile(true);
        String shown = texts(p).toString();
        for (String s : new String[]{"小明", "王明", PHONE, "1990-05-06", "旅游、美食", "IT/互联网", "杭州"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The expected figures fit eighths of the filled items, rounded down: 7/8 gives 87% here,
        // while 1/8 gives 12% and 2/8 gives 25% in the avatar test.
        assertEquals("87%", progress(p));
        // 选性别补全资料
        click(p, R.id.mov_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_man).performClick();
        // Once sex is stored as "m", every item is filled and the progress label turns into the
        // claim-reward button tapped below.
        assertTrue(waitFor(() -> "m".equals(user().sex) && "领取奖励".equals(progress(p))));
        assertTrue(texts(p).contains(p.getString(R.string.string_user_sex_man)));
        long before = user().money;
        click(p, R.id.tv_progress);
        assertTrue(waitFor(() -> p.findViewById(R.id.ll_progress).getVisibility() == View.GONE));
        // drawn marks the reward as paid, and the balance rises by 500 hundredths.
        assertTrue(user().drawn);
        assertEquals(500, user().money - before);
        // The preference keeps the balance with two decimals, e.g. 1234 hundredths is kept as
        // "12.34".
        assertEquals(String.format("%.2f", user().money / 100.0), LKPrefUtils.getString("USER_MONEY", ""));
    }

    @Test
    public void avatarIsPickedUploadedAndSaved() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PersonInfoActivity p = openProfile(false);
        assertEquals("12%", progress(p));
        click(p, R.id.rl_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_imgLibs).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        // Earlier intents started for result are skipped until the gallery pick appears.
        while (!Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            pick = shadowOf(p).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with an image Uri; the app is then expected to start a crop request.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop target is the file named in EXTRA_OUTPUT; an 8×8 JPEG is written there, so the
        // crop's OK result has an image behind it.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream os = new FileOutputStream(out)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The OK result carries no data, so the image can only come from that file.
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> !user().imgPath.isEmpty()));
        // The stored thumbnail path contains _s, and the large path goes to its own preference.
        assertTrue(user().imgPath.contains("_s"));
        assertTrue(waitFor(() -> user().imgPath.equals(LKPrefUtils.getString("USER_THUMB_AVATAR", ""))));
        assertEquals(user().largeImgPath, LKPrefUtils.getString("USER_BIG_HEAD", ""));
        assertEquals("25%", progress(p));
    }

    @Test
    public void nicknameRealNameAndProfessionAreChanged() {
        PersonInfoActivity p = openProfile(false);
        click(p, R.id.mov_nick);
        UpdateNickActivity nick = follow(UpdateNickActivity.class);
        // Cache slot 2 is filled before the nickname is saved, and the save is expected to empty
        // it.
        CacheUtils.saveCache("ranks shown with the old nickname", 2);
        type(nick, R.id.et_nick, "阿飞");
        click(nick, R.id.tv_save);
        assertNull(CacheUtils.readCache(2));
        back(p, nick);
        click(p, R.id.mov_name);
        UpdateNameActivity name = follow(UpdateNameActivity.class);
        type(name, R.id.et_name, "李飞");
        click(name, R.id.tv_save);
        back(p, name);
        click(p, R.id.mov_job);
        UpdateProfessionActivity job = follow(UpdateProfessionActivity.class);
        ListView list = job.findViewById(R.id.lv_profession);
        // Waits for the eight professions to load before clicking row 2, which is expected to
        // store 203 and show 教育.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8));
        list.performItemClick(null, 2, 2);
        back(p, job);
        // All three edits must be in the store before the screen text is compared.
        assertTrue(waitFor(() -> "阿飞".equals(user().nickname) && "李飞".equals(user().name) && "203".equals(user().profession)));
        String shown = texts(p).toString();
        assertTrue(shown, shown.contains("阿飞") && shown.contains("李飞") && shown.contains("教育"));
        assertEquals("李飞", LKPrefUtils.getString("USER_NAME", ""));
        assertEquals("教育", LKPrefUtils.getString("USER_PROFESSION", ""));
    }

    @Test
    public void birthdayAndInterestsAreChanged() {
        PersonInfoActivity p = openProfile(false);
        click(p, R.id.mov_birth);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 11 is December and the stored date becomes 1995-12-24.
        d.updateDate(1995, 11, 24);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "1995-12-24".equals(user().birthday)));
        assertTrue(texts(p).contains("1995-12-24"));
        click(p, R.id.mov_interest);
        InterestAtivity in = follow(InterestAtivity.class);
        GridView grid = in.findViewById(R.id.gv_interest);
        // Nine interests are listed; positions 0 and 4 are expected to be stored as 101,105 and
        // shown as 旅游、运动.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9));
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 4, 4);
        click(in, R.id.tv_save);
        back(p, in);
        assertTrue(waitFor(() -> "101,105".equals(user().interest)));
        assertTrue(texts(p).contains("旅游、运动"));
        assertEquals("旅游、运动", LKPrefUtils.getString("USER_INTEREST", ""));
    }

    @Test
    public void editorsRefuseEmptyNamesAndFutureBirthdays() {
        PersonInfoActivity p = openProfile(false);
        click(p, R.id.mov_nick);
        UpdateNickActivity nick = follow(UpdateNickActivity.class);
        // An empty nickname is refused with a toast, and the editor stays open.
        type(nick, R.id.et_nick, "");
        click(nick, R.id.tv_save);
        assertEquals(nick.getString(R.string.string_please_input_nick), toast());
        assertFalse(nick.isFinishing());
        click(p, R.id.mov_name);
        UpdateNameActivity name = follow(UpdateNameActivity.class);
        // A name of spaces only is refused the same way as an empty one.
        type(name, R.id.et_name, "   ");
        click(name, R.id.tv_save);
        assertEquals(name.getString(R.string.string_please_input_name), toast());
        assertFalse(name.isFinishing());
        click(p, R.id.mov_birth);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Two days after today in the default time zone, a date the picker's handler is expected
        // to reject.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(p.getString(R.string.string_birthday_only_is_past), toast());
        // Nothing was stored: birthday keeps the empty value it has had since registration, and so
        // does the preference.
        assertEquals("", user().birthday);
        assertEquals("", LKPrefUtils.getString("USER_BIRTH", ""));
    }
}
