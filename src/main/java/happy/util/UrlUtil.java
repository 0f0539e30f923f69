/*
 * Builds full request and image addresses from the base roots held by ApiUrls.
 */
package happy.util;

/**
 * 拼接 http 接口地址（其余地址见 ApiUrls）
 */
public class UrlUtil {

    /**
     * 欢迎语推荐列表
     */
    public static String getWelcomeListUrl() {
        return ApiUrls.decorateUrl(ApiUrls.getBaseUrl() + "/Live/Live.aspx?act=GetWelcomeList");
    }

    /**
     * 图片完整地址：以 http 开头的原样返回，否则接在上传根地址后面
     */
    public static String getImageUrl(String path) {
        // The prefix test also accepts https addresses.
        if (path.startsWith("http")) {
            return path;
        }
        return ApiUrls.getUploadRoot() + path;
    }
}
