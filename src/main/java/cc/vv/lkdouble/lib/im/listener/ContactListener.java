/*
 * Provides one lazily created object that can be registered for the chat SDK's contact events. It
 * declares no handler methods of its own.
 */
package cc.vv.lkdouble.lib.im.listener;

import com.hyphenate.EMContactListener;

/**
 * Singleton listener for the chat SDK's contact events. Friend events travel as CMD messages
 * (CmdMessageHandler), so there is nothing to handle here.
 */
public class ContactListener implements EMContactListener {
    private static ContactListener instance = null;

    private ContactListener() {
    }

    public static ContactListener getInstance() {
        if (instance == null) {
            // The lock is taken only while instance is null. The second check inside it means two
            // threads that both passed the first check create just one listener.
            synchronized (ContactListener.class) {
                if (instance == null) {
                    instance = new ContactListener();
                }
            }
        }

        return instance;
    }
}
