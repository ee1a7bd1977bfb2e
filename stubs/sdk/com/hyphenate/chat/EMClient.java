/*
 * The listeners here hear events on the main thread, or at once on a plain JVM. The real Hyphenate
 * SDK calls its connection, message and group listeners on its own worker threads. Login and
 * logout also answer before they return, while the real calls are asynchronous.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 替身：环信 SDK 的客户端入口。帐号、会话、群都在进程内（EMChatService）；本机同一时间只有一个帐号登录。
 * 监听在主线程上被告知：在主线程调用时当场告知，在别的线程（如后台替身的请求线程）调用时投递到主线程；
 * 没有主线程 Looper 时（普通 JVM）当场告知。EMCallBack 在调用线程上应答。
 */
public class EMClient {

    /** 退出登录时告诉连接监听的断开原因 */
    private static final int DISCONNECTED = 2;

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * The options are ignored here, while the real init reads EMOptions, such as the app key.
     */
    public void init(Context context, EMOptions options) {
        PathUtil.getInstance().initDirs(context);
    }

    /** 替身没有调试日志 */
    public void setDebugMode(boolean debugMode) {
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    /** 注册帐号；帐号已存在时抛出 */
    public void createAccount(String username, String password) throws HyphenateException {
        synchronized (EMChatService.class) {
            if (EMChatService.passwords.containsKey(username)) {
                throw new HyphenateException(203, "user " + username + " already exists");
            }
            EMChatService.passwords.put(username, password);
        }
    }

    /**
     * 登录：帐号不存在（204）、密码不对（202）、本机已有帐号登录（200）时 onError；
     * 成功时 onSuccess，告诉连接监听已连接，再把该帐号没登录时收到的消息和群事件告诉监听。
     */
    public void login(String username, String password, EMCallBack callback) {
        int code = 0;
        String error = null;
        List<Object> pending = null;
        synchronized (EMChatService.class) {
            String saved = EMChatService.passwords.get(username);
            if (EMChatService.currentUser != null) {
                code = 200;
                error = "user " + EMChatService.currentUser + " is already logged in";
            } else if (saved == null) {
                code = 204;
                error = "user " + username + " not found";
            } else if (!saved.equals(password)) {
                code = 202;
                error = "invalid password";
            } else {
                EMChatService.currentUser = username;
                for (EMConversation conversation : chatManager.getAllConversations().values()) {
                    conversation.reload();
                }
                pending = EMChatService.pending.remove(username);
            }
        }
        if (error != null) {
            callback.onError(code, error);
            return;
        }
        callback.onSuccess();
        onListenerThread(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        });
        if (pending != null) {
            dispatch(pending);
        }
    }

    /** 退出登录：回调 onSuccess，告诉连接监听已断开 */
    public void logout(boolean unbindToken, EMCallBack callback) {
        // unbindToken is ignored here, while the real SDK uses it to unbind the push token on the
        // server.
        synchronized (EMChatService.class) {
            EMChatService.currentUser = null;
        }
        callback.onSuccess();
        tellDisconnected(DISCONNECTED);
    }

    void tellDisconnected(final int error) {
        onListenerThread(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(error);
                }
            }
        });
    }

    public boolean isLoggedInBefore() {
        synchronized (EMChatService.class) {
            return EMChatService.currentUser != null;
        }
    }

    /** 本机登录的帐号，没有时为 null */
    public String getCurrentUser() {
        synchronized (EMChatService.class) {
            return EMChatService.currentUser;
        }
    }

    /** 把当前帐号的事件（消息、透传消息、群事件）按顺序告诉监听；相邻的同类消息一起告诉 */
    void dispatch(final List<Object> events) {
        if (events.isEmpty()) {
            return;
        }
        onListenerThread(new Runnable() {
            @Override
            public void run() {
                List<EMMessage> batch = new ArrayList<EMMessage>();
                boolean batchCmd = false;
                for (Object event : events) {
                    boolean cmd = event instanceof EMMessage && ((EMMessage) event).getType() == EMMessage.Type.CMD;
                    if (!batch.isEmpty() && (!(event instanceof EMMessage) || cmd != batchCmd)) {
                        chatManager.tellReceived(batch, batchCmd);
                        batch = new ArrayList<EMMessage>();
                    }
                    if (event instanceof EMMessage) {
                        batch.add((EMMessage) event);
                        batchCmd = cmd;
                    } else {
                        groupManager.tell((EMGroupManager.GroupEvent) event);
                    }
                }
                if (!batch.isEmpty()) {
                    chatManager.tellReceived(batch, batchCmd);
                }
            }
        });
    }

    private static void onListenerThread(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (main == null || main.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(main).post(runnable);
        }
    }
}
