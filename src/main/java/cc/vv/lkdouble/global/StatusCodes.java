package cc.vv.lkdouble.global;

/**
 * Http response的状态码
 */
public class StatusCodes {
    //请求成功
    public static final int CODE_OK = 200;
    // 已接受
    public static final int CODE_ACCEPTED =202;
    //错误请求
    public static final int CODE_BAD_REQUEST = 400;
    //内部服务器错误
    public static final int CODE_SERVER_ERROR = 500;
    //错误网关 作为网关或者代理工作的服务器尝试执行请求时，从上游服务器接收到无效的响应
    public static final int CODE_BAD_GATEWAY = 502;
    //服务器不支持，或拒绝支持在请求中使用的 HTTP 版本
    public static final int CODE_HTTP_VERSION_UNSUPPORTED = 505;

    public static final int CODE_ERROR_10001 = 10001;//验证码不能为空
    /**
     * Same number as AppConfig.CODE_10011, which carries a different meaning there.
     */
    public static final int CODE_ERROR_10011 = 10011;//验证码过期
    public static final int CODE_ERROR_1003 = 1003;

}
