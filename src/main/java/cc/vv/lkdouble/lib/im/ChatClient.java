/*
 * Keeps one process-wide object that starts the Hyphenate EMClient SDK and holds app-level chat
 * state: a list of open activities, a listener, a callback and an extras provider. init must run
 * first. It stops unless the current process name equals the package name. It then initializes
 * EMClient with the given or default options, builds a ChatHelper and attaches the connection,
 * group, contact and message handlers. Setters may be called earlier; a callback set before init
 * is kept, otherwise a DefaultChatCallback is installed.
 */
package cc.vv.lkdouble.lib.im;

import android.app.Activity;
import android.content.Context;

import cc.vv.lkdouble.lib.im.callback.ChatCallback;
import cc.vv.lkdouble.lib.im.callback.DefaultChatCallback;
import cc.vv.lkdouble.lib.im.helper.ChatHelper;
import cc.vv.lkdouble.lib.im.listener.ContactListener;
import cc.vv.lkdouble.lib.cmd.ConnectionHandler;
import cc.vv.lkdouble.lib.cmd.GroupChangeHandler;
import cc.vv.lkdouble.lib.cmd.MessageHandler;
import cc.vv.lkdouble.utils.CacheUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天客户端
 */

public class ChatClient {
    private static ChatClient instance = null;
    private Context context = null;
    private ExtrasProvider extrasProvider;
    private boolean initialized = false;
    private ChatHelper helper = null;
    /**
     * Newest first, since addActivity inserts at index 0; an activity already present, by equals,
     * is not added twice.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    private ChatListener listener;
    private ChatCallback callback;

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        if (instance == null) {
            synchronized (ChatClient.class) {
                if (instance == null) {
                    instance = new ChatClient();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity act) {
        if (!activities.contains(act)) {
            activities.add(0, act);
        }
    }

    public void setExtrasProvider(ExtrasProvider extrasProvider) {
        this.extrasProvider = extrasProvider;
    }

    /**
     * The two setCallback overloads differ only by parameter type, so a bare null argument does
     * not compile without a cast.
     */
    public void setCallback(ChatListener listener) {
        this.listener = listener;
    }

    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        boolean isSUc = true;
        if (!initialized) {
            this.context = context;

            CacheUtils.getInstance();
            String processAppName = CacheUtils.getProcessName(context);
            // A secondary process whose name adds a ':' suffix to the package name fails this
            // check, so init returns false and leaves initialized unset, and a later call from the
            // main process can still set up the SDK.
            if (processAppName == null
                    || !processAppName.equalsIgnoreCase(this.context.getPackageName())) {
                isSUc = false;
                return isSUc;
            }
            if (options == null) {
                EMClient.getInstance().init(context, createOptions());
            } else {
                EMClient.getInstance().init(context, options);
            }
            /** 初始化应用模型，千万不要忽略 **/
            initHelper();
            EMClient.getInstance().setDebugMode(false);
            EMClient.getInstance().addConnectionListener(ConnectionHandler.getInstance());
            EMClient.getInstance().groupManager().addGroupChangeListener(GroupChangeHandler.getInstance());
            EMClient.getInstance().contactManager().setContactListener(ContactListener.getInstance());
            EMClient.getInstance().chatManager().addMessageListener(MessageHandler.getInstance());
            // A callback given through setCallback before init is kept.
            if (callback == null) {
                callback = new DefaultChatCallback();
            }

            // Set only after every step above, so a repeat call returns true without registering
            // the handlers a second time.
            initialized = true;
        }

        return isSUc;
    }

    /**
     * Uses the context stored by init; each call replaces the helper with a new one.
     */
    public void initHelper() {
        helper = new ChatHelper();
        helper.init(context);
    }

    public void removeActivity(Activity act) {
        activities.remove(act);
    }

    /**
     * Defaults used when init gets null options. Subclasses may override it to change them.
     */
    protected EMOptions createOptions() {
        EMOptions options = new EMOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        // 是否设置环信sdk管理的退出群组时删除聊天及附件，默认是true
        options.setDeleteMessagesAsExitGroup(true);
        // 是否设置自动接受入群邀请
        options.setAutoAcceptGroupInvitation(true);
        // 是否自动登录,默认是true
        options.setAutoLogin(true);
        // 是否需要已读回执，默认true
        options.setRequireAck(true);
        // 是否需要已送达回执，默认false
        options.setRequireDeliveryAck(false);
        return options;
    }

    /**
     * get easemob helper
     */
    public ChatHelper getHelper() {
        // Returns null until init has succeeded.
        return helper;
    }

    public boolean hasActivities() {
        return activities.size() != 0;
    }

    public ChatListener getListener() {
        return listener;
    }

    public ChatCallback getCallback() {
        return callback;
    }

    public ExtrasProvider getExtrasProvider() {
        return extrasProvider;
    }

    public interface ChatListener {

    }

    public interface ExtrasProvider {

        Map<String, Object> getExtras();
    }

    public Context getContext() {
        return context;
    }
}
