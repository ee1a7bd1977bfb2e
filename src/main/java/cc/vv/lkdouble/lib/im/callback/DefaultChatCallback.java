package cc.vv.lkdouble.lib.im.callback;

/**
 * 未设置回调时 ChatClient 使用的默认回调
 */
public class DefaultChatCallback implements ChatCallback {
}
