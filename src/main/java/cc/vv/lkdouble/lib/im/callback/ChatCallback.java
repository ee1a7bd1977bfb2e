package cc.vv.lkdouble.lib.im.callback;

/**
 * 聊天客户端回调，ChatClient 初始化后持有
 */
public interface ChatCallback {
}
