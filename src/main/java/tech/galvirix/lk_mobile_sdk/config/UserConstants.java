/*
 * Shared string constants naming user session values (uid, token, account, key) and the
 * broadcastWeixinLogin broadcast action.
 */
package tech.galvirix.lk_mobile_sdk.config;

public class UserConstants {
    public static final String broadcastWeixinLogin="BROADCAST_WEIXIN_LOGIN";
    public static final String userUid="USER_UID";
    public static final String userToken="USER_TOKEN";
    public static final String userAccount="USER_ACCOUNT";
    public static final String userKey="USER_KEY";
}
