/*
 * Callback that delivers an integer version code to the caller.
 */
package tech.galvirix.lk_mobile_sdk.account.callback;

public interface VersionCallback {
    void getVersionCode(int versionCode);
}
