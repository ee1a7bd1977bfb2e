/*
 * Registers the user id as the push alias with JPush. It retries after a timeout result by posting
 * a delayed call to the caller's Handler. Every other result code is only logged.
 */
package cc.vv.lkdouble.lib.user.profile;

import android.content.Context;
import android.os.Handler;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;

/**
 * 登录后把用户 id 设为极光推送的别名；超时（6002）时 60 秒后经 handler 重试
 */
public class ProfileLoader {
    private static final int CODE_TIMEOUT = 6002;
    private static final long RETRY_DELAY = 60 * 1000;
    private static ProfileLoader instance;

    public static ProfileLoader getInstance() {
        if (instance == null) {
            instance = new ProfileLoader();
        }
        return instance;
    }

    public void loadProfile(final Context context, final String userId, final Handler handler) {
        // The application context is captured for the callback and for retries, so a pending retry
        // keeps no Activity alive.
        final Context appContext = context.getApplicationContext();
        JPushInterface.setAlias(appContext, userId, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                LKLogUtils.i("设置推送别名 " + alias + " 结果：" + code);
                // Each timeout schedules another full loadProfile call after 60000 ms, so retries
                // repeat every minute while timeouts continue. A null handler disables retrying.
                if (code == CODE_TIMEOUT && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadProfile(appContext, userId, handler);
                        }
                    }, RETRY_DELAY);
                }
            }
        });
    }
}
