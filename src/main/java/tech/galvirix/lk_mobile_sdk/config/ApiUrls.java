/*
 * Endpoint URL constants for the SDK's HTTP calls, each built by appending a relative path to one
 * base URL; StatsReporter uses them to post behaviour and crash logs and to fetch the address
 * data.
 */
package tech.galvirix.lk_mobile_sdk.config;

public class ApiUrls {
    /**
     * Read once at class load from the lksdk.baseUrl system property, so the property must be set
     * before ApiUrls is first touched, and it must end with a slash because every path below lacks
     * a leading one.
     */
    private static final String defaultBaseUrl = System.getProperty("lksdk.baseUrl", "http://127.0.0.1:8088/");
    //-------------用户接口---------------------
    public static final String baseUrl = defaultBaseUrl;
    public static final String sendCodeUrl = baseUrl + "api/user/V0_0_1/sendCode";
    public static final String registerUrl = baseUrl + "api/user/V0_0_1/regist";
    public static final String loginUrl = baseUrl + "api/user/V0_0_1/login";
    public static final String addressUrl = baseUrl +"system/getAddress";
    public static final String behaviorInfoUrl = baseUrl + "api/log/client/V0_0_1/behaviorInfo";
    public static final String errorInfoUrl = baseUrl + "api/log/client/V0_0_1/errorInfo";
    public static final String updatePwdUrl = baseUrl + "api/user/V0_0_1/updatePwd";
    public static final String getUserInfoByIdUrl = baseUrl + "api/user/V0_0_1/getUserInfoById";
    public static final String registerUserInfoUrl = baseUrl + "api/user/V0_0_1/registUserInfo";
    public static final String updateImgPathUrl = baseUrl + "api/user/V0_0_1/updateImgPath";
    public static final String appGetUrl = baseUrl + "api/system/app/V0_0_1/get";
}
