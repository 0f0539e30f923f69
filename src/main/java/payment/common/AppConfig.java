package payment.common;

/**
 * App ids for the WeChat SDK. appId is the one WeChat pay uses; every order response overwrites
 * it with the "appid" the server returns, and until then it holds the app's own WeChat app id.
 */
public class AppConfig {
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static String appId = WECHAT_APP_ID;
}
