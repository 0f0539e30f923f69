/*
 * Builds the request and page addresses the app uses, each by joining a root address with a fixed
 * path and query. Most roots are static fields filled by setRootUrls. bagRoot, guardRoot, h5Root
 * and activityRoot are public, and nothing in this class assigns them. The config hosts and the
 * identity and IP roots are resolved through ServerAddress when the class loads. Getters read the
 * roots and values such as the live key, channel, language and room id at call time, so a URL
 * reflects the state when it is built. decorateUrl appends the shared app identification
 * parameters to selected addresses.
 */
package happy.util;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.env.ServerAddress;

public class ApiUrls {
    /**
     * These six roots start null and are only assigned, all together, in setRootUrls. A getter
     * called before that builds an address beginning with the literal text "null", since Java
     * string concatenation turns a null reference into "null". For example, getHelpUrl() returns
     * "null/live/panels/help/index.aspx".
     */
    private static String baseUrl;
    private static String loginRoot;
    private static String payRoot;
    private static String webRoot;
    private static String uploadRoot;
    private static String manageRoot;

    /**
     * These four public roots are not touched by setRootUrls, so they must be assigned elsewhere
     * before the getters that read them are called.
     */
    public static String bagRoot;//背包
    public static String guardRoot;//守护
    public static String h5Root;//新h5界面
    public static String activityRoot;//活动url

    /**
     * Index 0 is fixed from AppStatus.isTEST when the class first loads; changing isTEST later
     * does not change it. Index 1 is the same in both modes. Both go through ServerAddress, which
     * is also read only then. Keep this array the same length as
     * configPaths, because getHostWithPathUrl pairs the two by index.
     */
    private static String[] hostUrls = new String[]{ServerAddress.get(AppStatus.isTEST? "http://test-config.example": "https://config.example"),ServerAddress.get("http://config-backup.example")};
    /**
     * getHostWithPathUrl appends each path to the host with the same index, so index 1 pairs the
     * backup host with the file whose name ends in bp.
     */
    private static String[] configPaths = new String[]{"/tgurl/baseconfignew.xml","/tgurl/baseconfignewbp.xml"};//切换接口地址
    /**
     * This root and ipRoot below are resolved through ServerAddress once, at class load, and
     * setRootUrls never changes them.
     */
    private static String cloudRoot = ServerAddress.get("https://cloudapi.linkface.cn");// 实名认证
    private static String ipRoot = ServerAddress.get("http://ip.taobao.com");
    /**
     *  获取账户提现链接
     * @return
     */
    public static String getAccountWriteOffUrl(){
        // The channel code, package name, live key and Utility.languageType are all read when the
        // method is called, so the URL carries the values current at that moment.
        String url = "/Live/Panels/AccountWriteOff/AccountWriteOff.aspx?canal=" + AppStatus.ChannelCode
                + "&canalname=" + AppStatus.packageName + "&key=" + LiveSettings.getLiveKey()
                + "&languagetype=" + Utility.languageType;
        return  baseUrl + url;
    }

    /**
     * 启动页广告接口
     * @return
     */
    public static String getStartPageAdUrl(){
        return  baseUrl + "/Live/Ad.aspx?act=StartPageAd";
    }
    /**
     * 噗通反馈结果
     * @return
     */
    public static String getRoomEventUrl(){
        return  baseUrl + "/Live/RoomEvent_api.aspx";
    }
    /**
     * 获取主播房间活动列表
     * @return
     */
    public static String getTalkEventsUrl(){
        return  baseUrl + "/live/panels/room/talkevents.aspx";
    }
    /**
     * 添加渠道统计
     * @return
     */
    public static String getAddExceptionUrl(){
        return  baseUrl + "/live/addexception.aspx";
    }
    /**
     * 王牌主播管理
     * @return
     */
    public static String getManageLoginUrl() {
        return manageRoot + "/manage1/login.aspx";
    }
    /**
     * 隐私协议
     * @return
     */
    public static String getPrivacyUrl(){
        // The privacy host is resolved through ServerAddress on every call rather than stored.
        // "/#/Privacy" contains no '?', so decorateUrl starts its parameters with '?', and they
        // land after the '#' route.
        return decorateUrl(ServerAddress.get("https://activity.example") + "/#/Privacy");
    }
    /**
     * 王牌主播管理
     * @return
     */
    public static String getManageEntryUrl() {
        return manageRoot + "/manage2/entry.aspx";
    }
    /**
     * 实名认证
     * @return
     */
    public static String getRealNameSemblanceUrl() {
        return baseUrl + "/Live/User.aspx?act=RealNameSemblance";
    }
    /**
     * 手机验证
     * @return
     */
    public static String getPhoneBindUrl(){
        return baseUrl + "/Live/Panels/RealName/PhoneBind.aspx";
    }

    /**
     * 谷歌支付配置
     * @return
     */
    public static String getGooglePayConfigUrl() {
        // The Google Pay config address is built on payRoot, not baseUrl, and gets the shared app
        // parameters from decorateUrl.
        return decorateUrl(payRoot + "/GooglePay/GetConfig");
    }

    /**
     * IP信息查询
     * @return
     */
    public static String getIpInfoUrl() {
        // The query ends with "ip=", so the caller appends the address to look up; ipRoot does not
        // follow setRootUrls.
        return ipRoot + "/service/getIpInfo.php?ip=";
    }

    /**
     * 获取物品配置接口
     * @return
     */
    public static String getItemConfigUrl(){
        return  baseUrl + "/live/game.aspx?act=ItemConfig";
    }
    /**
     * 获取帮助链接
     * @return
     */
    public static String getHelpUrl(){
        return  baseUrl + "/live/panels/help/index.aspx";
    }
    /**
     * 获取用户日志信息
     * @return
     */
    public static String getUserLogUrl(){
        // The current millisecond time makes each returned address different, even for two calls
        // made back to back.
        String url = "/Live/UserLog.aspx?from=sj&act=getuser&time=" + System.currentTimeMillis();
        return  baseUrl + url;
    }

    /**
     * 认证开关
     * @return
     */
    public static String getSwitchWqdUrl() {
        return baseUrl + "/Live/Switch/Index.aspx?act=wqd";
    }

    /**
     * 购买祥瑞
     * @return
     */
    public static String getBuyShUrl() {
        // The hash route has no '?', so decorateUrl starts its parameters with '?' and places them
        // after "#/buysh".
        return decorateUrl(baseUrl + "/h5sx/#/buysh");
    }
    /**
     * 获取观看记录
     * @return
     */
    public static String getLookRecordUrl(){
        return  baseUrl + "/Live/UserExt.aspx?act=GetLookRecord";
    }
    /**
     * 房间内PK主播获取是否是第一次获取PK获胜
     * @return
     */
    public static String getFirstWinUrl(){
        return  baseUrl + "/Live/Panels/PKLiveingInfo/ParticipantsList.aspx?act=fisrtwin";
    }
    /**
     * 验证身份证真实性
     * @return
     */
    public static String getVerifyIdNameUrl(){
        // Built on cloudRoot, which is fixed at class load, rather than on baseUrl.
        return  cloudRoot + "/data/verify_id_name";
    }
    /**
     * PK规则页面地址
     * @return
     */
    public static String getPkRuleUrl(){
        return  baseUrl + "/Live/Panels/PKLiveingInfo/PKRule.html";
    }
    /**
     * 背包
     * @return
     */
    public static String getBagUrl(){
        // isTEST is read on every call here, unlike hostUrls. In test mode a fixed test host is
        // used with debug=true, and bagRoot is not read at all.
        if(AppStatus.isTEST) {
            return  "http://live-test.example" + "/Live/Panels/AnchorsBag/html5/index.html?display=beibao&debug=true" +
                    "&key=" + LiveSettings.getLiveKey() + "&language=" + Utility.getLanguageCode();
        }else {
            // bagRoot is used as a complete page address with no query of its own, since the
            // parameters that follow begin with '?'.
            return  bagRoot + "?display=beibao&key=" + LiveSettings.getLiveKey() +
                    "&language=" + Utility.getLanguageCode();
        }
    }
    /*
     * 充值开关
     */
    public static String getPaySwitchUrl() {
        return baseUrl + "/live/switch/index.aspx?act=pay";
    }
    /*
     * 隐私
     */
    public static String getPrivacyRolesUrl(){
        // Both branches end with "type=", leaving the value for the caller to append. Test mode
        // resolves a fixed host through ServerAddress on each call instead of using baseUrl.
        if(AppStatus.isTEST) {
            return ServerAddress.get("http://live.example") + "/about/PrivacyRoles.aspx?type=";
        }else {
            return baseUrl + "/about/PrivacyRoles.aspx?type=";
        }
    }
    /*
     * 红包说明
     */
    public static String getRedEnvelopeExplainUrl(){
        return  decorateUrl(baseUrl + "/Live/Panels/ItemRedEnvelopes/explain.html");
    }
    /*
     * 红包页面
     */
    public static String getRedEnvelopeUrl() {
        // The live key is added before decorateUrl runs, so the URL already contains '?' and the
        // shared parameters are joined with '&'.
        return  decorateUrl(baseUrl + "/Live/Panels/ItemRedEnvelopes/" +
                "index.aspx?key=" + LiveSettings.getLiveKey());
    }
    /**
     * 初始化地址列表
     * @param base
     * @param login
     * @param pay
     * @param web
     * @param upload
     * @param manage
     */
    public static void setRootUrls(String base, String login, String pay, String web, String upload, String manage) {
        // Replaces all six roots at once, storing each argument as given, including null. Strings
        // returned by getters before this call still hold the old roots.
        LogUtil.debug("setRootUrls");
        baseUrl = base;
        loginRoot = login;
        payRoot = pay;
        webRoot = web;
        uploadRoot = upload;
        manageRoot = manage;
    }

    /**
     * 抢头条贴纸列表
     * @return
     */
    public static String getStickersUrl(){
        return  decorateUrl(baseUrl + "/Live/Panels/StickersInfo/list.aspx");
    }
    public static String buildExceptionUrl(String t,int step,String mess){
        // Arguments go into the query as given, with no URL encoding. For example, t="Net", step=2
        // and mess="timeout" give baseUrl +
        // "/live/AndroidExceptionInterface.aspx?name=Net&step=2&mess=timeout".
        String url = "/live/AndroidExceptionInterface.aspx?name=" + t + "&step=" + step + "&mess=" + mess;
        return  baseUrl + url;
    }
    /**
     * 获取活动公告信息
     * @return
     */
    public static String getActivityUrl(){
        return  baseUrl + "/Live/RoomActivityInfo.aspx?opt=nowActivity";
    }

    /**
     * 获取默认的config地址
     * @return
     */
    public static String getHostUrl(int index) {
        // hostUrls has two entries, so index must be 0 or 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return hostUrls[index];
    }
    /**
     * 获取首页「精选」「游戏」「热门」说明文字
     * @return
     */
    public static String getTabsUrl(){
        return  decorateUrl(baseUrl + "/Live/Live.aspx?act=getTabs");
    }

    /**
     * 获取推荐主播列表（使用新版本）
     *
     * @param tabId
     * @param type
     * @return
     */
    public static String getListpageXinxiuUrl(int tabId, int type) {
        String url = "/live/live.aspx?act=ListpageXinXiu&index=" + tabId + "&type=" + type;
        return baseUrl + url;
    }

    /**
     * 获取每日任务
     * @return
     */
    public static String getDailyTasksUrl()
    {
        // The live key is read at call time. Unlike the other hash-route pages, this address is
        // not passed through decorateUrl.
        return  baseUrl + "/h5sx/#/DailyTasks?key="+LiveSettings.getLiveKey();
    }
    /**
     * 获取魅力榜
     * @param index
     * @return
     */
    public static String getLovelinessrank500Url(int index) {
        String url = "/live/live.aspx?act=GetLovelinessRank500&index=" + index;
        return  baseUrl + url;
    }
    /**
     * 获取环信token
     * @return
     */
    public static String getTxTokenUrl(){
        return  baseUrl + "/live/live.aspx?act=GetTxToken&key="+LiveSettings.getLiveKey();
    }
    /**
     * 搜索
     * keyword
     * @return
     */
    public static String getSearchUrl(String keyword){
        String url = "/live/User.aspx?act=Search&k="+keyword;
        return  baseUrl + url;
    }
    /**
     * 检查版本更新
     * @return
     */
    public static String getUpgradeUrl(){
        return  baseUrl + "/Live/Switch/AppUpgrade.aspx?act=upgrade";
    }

    public static String getUploadRoot() {
        return uploadRoot;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 随机关注主播列表接口
     * @param reload
     * @return
     */
    public static String getRandomAnchorUrl(int reload) {
        // The query already has '?', so decorateUrl joins its parameters with '&'.
        String url = "/Live/Live.aspx?act=RandomAnchor&reload=" + reload;
        return  decorateUrl(baseUrl + url);
    }

    public static String getWebRoot() {
        return webRoot;
    }
    /**
     * 粉丝团列表
     * @param isAnchor
     * @param index
     * @return
     */
    public static String getFansListUrl(int isAnchor, int index) {
        // The isAnchor argument is sent as the uid value.
        String url = "/live/User.aspx?act=GetFansList&uid=" + isAnchor + "&index=" + index;
        return  baseUrl + url;
    }

    /**
     * 支付回调地址
     * @return
     */
    public static String getPayBackUrl() {
        // The pay callback address is built on payRoot and is returned without the decorateUrl
        // parameters.
        return payRoot + "/newpay/PayBack.ashx";
    }
    /**
     * 排行榜
     * @param anchorId
     * @return
     */
    public static String getTopListUrl(int anchorId) {
        // anchorId is sent as act. The language comes from Utility.languageCode, whereas
        // getAccountWriteOffUrl sends Utility.languageType.
        String url = "/Live/top_list2.aspx?act=" + anchorId + "&language=" + Utility.languageCode;
        return baseUrl + url;
    }

    /**
     * 实名认证
     * @return
     */
    public static String getRealNameIndexUrl(){
        return  baseUrl + "/Live/Panels/RealName/Index.aspx";
    }
    /**
     * 获取用户数据
     * @param userid
     * @return
     */
    public static String getUserDetailUrl(int userid) {
        String url = "/live/User.aspx?act=UserDetail&uid=" + userid;
        return  baseUrl + url;
    }

    /**
     * 获取用户在房间内的数据
     * @param userid
     * @param roomId
     * @return
     */
    public static String getUserDetailUrl(int userid, int roomId) {
        // Same query as the single-argument overload, with roomid added at the end.
        String url = "/live/User.aspx?act=UserDetail&uid=" + userid + "&roomid=" + roomId;
        return  baseUrl + url;
    }
    /**
     * 背景图片列表接口
     * @return
     */
    public static String getBackgroundListUrl()
    {
        return baseUrl + "/Live/Panels/VoiceRoom/BackgroudImageList.aspx";
    }

    /**
     * 添加观看记录
     * @param isAnchor
     * @return
     */
    public static String getAddLookUrl(int isAnchor) {
        String url = "/Live/UserExt.aspx?act=AddLook&idx=" + isAnchor;
        return baseUrl + url;
    }
    public static String getRealNameXieyiUrl(){
        return baseUrl + "/Live/Panels/RealNameAli/xieyi.aspx?key="+LiveSettings.getLiveKey();
    }
    /**
     * ping机构配置地址
     * @param index
     * @return
     */

    public static String getHostWithPathUrl(int index) {
        // Joins host and path by index, so getHostWithPathUrl(1) returns hostUrls[1] +
        // "/tgurl/baseconfignewbp.xml". Valid indexes are 0 and 1; any other throws
        // ArrayIndexOutOfBoundsException.
        return hostUrls[index] + configPaths[index];
    }

    public static String getProfitRecordsUrl() {
        return baseUrl + "/live/panels/profit/records.aspx";
    }

    /**
     * 热门或聊天室的直播列表
     */
    public static String getLiveListUrl(String act, int index) {
        // type comes from AppStatus.roomSoftVersion at call time rather than from a parameter. The
        // existing '?' makes decorateUrl join its parameters with '&'.
        String url = "/live/live.aspx?act=" + act + "&index=" + index + "&type=" + AppStatus.roomSoftVersion;
        return decorateUrl(baseUrl + url);
    }



    public static String getLuckyBagRuleUrl() {
        return baseUrl + "/h5sx/#/LuckyBag/LuckyBagRule?key=" + LiveSettings.getLiveKey();
    }



    public static String getLuckyBagRewardUrl(int bnum) {
        return baseUrl + "/h5sx/#/LuckyBag/RewardInfo?key=" + LiveSettings.getLiveKey() + "&bnum=" + bnum;
    }


    public static String getModifyUrl(){
        return baseUrl + "/live/panels/Modify/index.aspx";
    }


    public static String getLovelinessUrl(){
        return baseUrl + "/live/live.aspx?act=GetLoveliness";
    }



    public static String getRankingByIdxUrl(int myidx) {
        // AppStatus.ChannelCode is sent under the name channel, and the package name is sent under
        // canalname.
        return baseUrl + "/Live/Panels/rank/Ranking.aspx?myidx=" + myidx + "&channel=" + AppStatus.ChannelCode
                + "&canalname=" + AppStatus.packageName;
    }

    /**
     * 抢头条
     * @param distype
     * @return
     */
    public static String getGrabHeadlinesUrl(int distype) {
        // The '?' after the hash route makes decorateUrl append with '&', so every parameter lands
        // after "#/GrabTheHeadlines".
        String url = "/h5sx/#/GrabTheHeadlines?key=" + LiveSettings.getLiveKey() + "&distype=" + distype;
        return decorateUrl(baseUrl + url);
    }

    public static String getProfitIndexUrl() {
        return baseUrl + "/live/panels/profit/index.aspx";
    }

    public static String getPayConfigUrl() {
        return baseUrl + "/live/payconfignew.aspx";
    }

    public static String getNearbyMyUrl() {
        return decorateUrl(baseUrl + "/live/Nearby.aspx?act=my");
    }

    public static String getRankingUrl() {
        String url = "/Live/Panels/rank/Ranking.aspx?language=" + Utility.languageCode;
        return baseUrl + url;
    }

    public static String getLoginPageUrl(int loginClient) {
        // Only loginClient == 1 uses loginRoot. Every other value, including 0 and negative
        // numbers, falls through to the baseUrl login page.
        if (loginClient == 1) {
            return loginRoot + "/login.aspx";
        }
        return baseUrl + "/live/login.aspx";
    }

    /**
     * PC扫码登录
     */
    public static String getPcScanLoginUrl() {
        return baseUrl + "/Live/panels/login/pcScanlogin.html";
    }

    public static String getRankH5Url() {
        // h5Root is not set by setRootUrls; it stays null until assigned elsewhere.
        return h5Root + "/#/Rank";
    }

    public static String getGuardShListUrl(int userid) {
        // Both branches build the same path. Only the root differs: baseUrl in test mode and
        // guardRoot otherwise.
        if (AppStatus.isTEST) {
            String url = "/GuardApi/api/UserSHList?acuid=" + userid;
            return decorateUrl(baseUrl + url);
        } else {
            String url = "/GuardApi/api/UserSHList?acuid=" + userid;
            return decorateUrl(guardRoot + url);
        }
    }

    public static String getRealNameUrl() {
        return baseUrl + "/Live/User.aspx?act=RealName";
    }

    public static String getAnchorRecommendUrl() {
        return baseUrl + "/Live/Live.aspx?act=RQTuiJianAnchor";
    }

    public static String getSignTodayUrl(int userIdx) {
        // Built on activityRoot, which this class never assigns.
        return activityRoot + "/api/activity/isSignToday?idx=" + userIdx;
    }

    public static String getStatisticUrl() {
        return baseUrl + "/live/statisticinfo.aspx";
    }
    /**
     * 谷歌支付地址
     * @return
     */
    public static String getGooglePayUrl() {
        String url = "/GooglePay/DoGooglePay";
        return decorateUrl(payRoot + url);
    }


    public static String getGooglePayCheckUrl(int useridx, String tradeno) {
        // useridx is sent as userId and tradeno as amount, and decorateUrl then joins with '&'
        // because the query already has '?'.
        String url = "/GooglePay/CheckGooglePay?userId=" + useridx + "&&amount=" + tradeno;
        return decorateUrl(payRoot + url);
    }

    public static String getUserExtendUrl(int userId) {
        String url = "/Live/UserExt.aspx?act=UserExtend&uid=" + userId;
        return decorateUrl(baseUrl + url);
    }

    public static String getSignInUrl() {
        String url = "/#/signIn";
        return h5Root + url;
    }

    public static String getLoginOrRegisterUrl() {
        return baseUrl + "/live/loginorregister.aspx";
    }

    public static String getScoreTaskUrl(int useridx) {
        String url = "/h5sx/#/scoretask?acuid=" + useridx;
        return decorateUrl(baseUrl + url);
    }

    public static String getAdolescentListUrl() {
        return decorateUrl(baseUrl + "/Live/Panels/AdolescentModel/List.aspx");
    }

    public static String getLogoutUrl() {
        return baseUrl + "/Live/User.aspx?act=LoginOut";
    }

    public static String getAdolescentVerifyUrl(int isModel) {
        String url = "/Live/Verify.aspx?act=adolescent&isModel=" + isModel;
        return baseUrl + url;
    }

    public static String getBgImgCallbackUrl() {
        return baseUrl + "/Live/Panels/VoiceRoom/BgImgUploadCallBack.aspx";
    }

    public static String getLoginPhoneUrl() {
        return baseUrl + "/live/loginphone.aspx?act=Login";
    }

    public static String getBackgroundUseUrl() {
        return baseUrl + "/Live/Panels/VoiceRoom/BackgroundImageUse.aspx";
    }

    public static String getRegisterUrl() {
        return baseUrl + "/live/loginphone.aspx?act=Register";
    }

    public static String getAdolescentIndexUrl() {
        return baseUrl + "/Live/Panels/AdolescentModel/Index.aspx";
    }

    public static String getUploadFileUrl() {
        // Built on uploadRoot, the value getUploadRoot returns.
        return uploadRoot + "/About/UpLoadFile";
    }

    public static String getNearbyAreaUrl() {
        return  decorateUrl(baseUrl + "/live/Nearby.aspx?act=area");
    }

    public static String getTopListPagedUrl(int anchorId, int index) {
        String url = "/Live/top_list.aspx?act=" + anchorId + "&index=" + index;
        return baseUrl + url;
    }

    public static String getEndLiveStatUrl(int userId) {
        String url = "/live/Content.aspx?act=GetEndLiveStat&uid=" + userId;
        return baseUrl + url;
    }

    public static String getLejiaPayUrl() {
        return payRoot + "/lejiaPay/PayMobileCode";
    }


    public static String getOperatingPositionUrl(int operatingPosition){
        // mobiletype is fixed to android, and both AppStatus.Channel and AppStatus.ChannelCode are
        // sent.
        String url = "/live/Content.aspx?act=GetOperatingPositionList&type="
                +operatingPosition+"&mobiletype=android&channel="+ AppStatus.Channel
                +"&channelcode="+AppStatus.ChannelCode;
        return  baseUrl + url;
    }

    public static String getShareUrl(int userIdx) {
        String url = "/live/panels/share/fenxiang.aspx?useridx=" + userIdx;
        return baseUrl + url;
    }

    public static String getCreateLiveUrl() {
        String url = "/live/live.aspx?act=CreateLiveing";
        return baseUrl + url;
    }

    public static String getHeePayUrl(){
        String url = "/HeePaySDK/PayMobileCode";
        return payRoot +url;
    }

    public static String getCreateVoiceLiveUrl() {
        String url = "/live/live.aspx?act=CreateVoiceLive";
        return baseUrl + url;
    }

    public static String getAliPayUrl() {
        return payRoot + "/NewPay/CreateMobileAliPay.aspx ";
    }

    public static String getAboutCenterUrl(int language, int version) {
        // The language argument is sent as type and version as userid.
        String url = "/about/center.aspx" + "?type=" + language + "&userid=" + version;
        return  decorateUrl(baseUrl + url);
    }


    /**
     * A null url throws NullPointerException when the StringBuilder is created, before anything is
     * appended.
     */
    public static String decorateUrl(String url) {
        StringBuilder builder = new StringBuilder(url);
        // The separator depends on whether a '?' appears anywhere, including after a '#'.
        // "a/x.aspx" gets "?package=...", while "a/x.aspx?k=1" and "a/#/p?k=1" both get
        // "&package=...".
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        // Six parameters follow in a fixed order, each read from AppStatus or Utility at call time
        // and added without encoding; appinfo repeats the package name.
        builder.append("package=");
        builder.append(AppStatus.packageName);
        builder.append("&versionName=");
        builder.append(AppStatus.versionName);
        builder.append("&channel=");
        builder.append(AppStatus.ChannelCode);
        builder.append("&language=");
        builder.append(Utility.languageCode);
        builder.append("&versionCode=");
        builder.append(AppStatus.versionCode);
        builder.append("&appinfo=" + AppStatus.packageName);

        return builder.toString();
    }

    public static String getHeliWxPayUrl() {
        return payRoot + "/HeliWx/PayMobileCode";
    }

    public static String getCheckPwdUrl(String pwd) {
        String url = "/Live/Verify.aspx?act=check&pwd=" + pwd;
        return baseUrl + url;
    }

    public static String getClientPhoneUrl(String cid, String name, int sex) {
        // Built on hostUrls[0], the config host chosen by isTEST at class load, rather than on
        // baseUrl.
        return hostUrls[0] + "/client_phone.aspx?type=button&uid=all&all&siteid=116"
                + "&style=default&cid=" + cid + "&name="
                + name + "&sex=" + sex;
    }

    public static String getLevelUrl(String useridx) {
        return baseUrl + "/Live/Panels/level/level.aspx?useridx=" + useridx;
    }
    public static String getYunZhiPayUrl() {
        return payRoot + "/YunZhiPay/PayMobileCode";
    }



    public static String getFollowListUrl(int myUserIdx, int index) {
        String url = "/live/User.aspx?act=GetFollowList&uid=" + myUserIdx + "&index=" + index;
        return baseUrl + url;
    }

    public static String getSetPwdUrl(String pwd) {
        String url = "/Live/Verify.aspx?act=setpwd&pwd=" + pwd;
        return baseUrl + url;
    }

    public static String getDeleteFollowUrl(int useridx) {
        String url = "/live/User.aspx?act=DeleteFollow&fuserid=" + useridx;
        return baseUrl + url;
    }

    public static String getUserSignUrl(int phoneIdx, String logtoken) {
        String url = "/Live/user.aspx?act=UserSign&Idx=" + phoneIdx + "&username=" + logtoken;
        return baseUrl + url;
    }
    public static String getMyLevelUrl(String useridx) {
        return baseUrl + "/Live/Panels/level/mylevel.aspx?" + useridx+ "&language=" + Utility.languageCode;
    }

    public static String getRoomBottomUrl(String useridx) {
        // The useridx argument is sent as key. The room id is read from AVConfig.m_nRoomID at call
        // time, so it follows whichever room is current.
        return decorateUrl(baseUrl + "/Live/morebutton.aspx?act=getroombottom&key="
                + useridx + "&roomid=" + AVConfig.m_nRoomID);
    }



    public static String getLuckyBagRewardGetUrl(int gameid, int type) {
        // gameid is sent as id and type as num. The room id and peer id are read from the current
        // AVConfig fields at call time.
        return baseUrl + "/GuardApi/api/LuckyBag/RewardGet?key=" + LiveSettings.getLiveKey() + "&id=" + gameid + "&num=" + type + "&roomid=" + AVConfig.m_nRoomID + "&peerid=" + AVConfig.peerid;
    }


    public static String getParticipantsUrl(String data, int index) {
        return baseUrl + "/Live/Panels/PKLiveingInfo/ParticipantsList.aspx?act=" + data + "&index=" + index;
    }

    public static String getWxCreatePayUrl() {
        return payRoot + "/Newpay/CreateMobileWxPay.aspx";
    }
    /**
     * 收礼主播列表
     */
    public static String getReceiveListUrl(int index, int type) {
        String url = "/live/live.aspx?act=ListpageReceive&index=" + index + "&type=" + type;
        return baseUrl + url;
    }

    /**
     * 官方主播列表
     */
    public static String getOfficialListUrl(int index, int type) {
        String url = "/live/live.aspx?act=ListpageOfficial&index=" + index + "&type=" + type;
        return baseUrl + url;
    }

    public static String getAudioRoomListUrl(int index, int type) {
        String url = "/live/live.aspx?act=ListPageAudioRoom&index=" + index + "&type=" + type;
        return  baseUrl + url;
    }

    public static String getCheckPhoneUrl() {
        return baseUrl + "/Live/loginphone.aspx?act=CheckPhone";
    }

    /**
     * 房间更多按钮列表
     * @param key
     * @param roomId
     * @return
     */
    public static String getMoreButtonListUrl(String key, int roomId) {
        // The query already has '?', so the decorateUrl parameters are joined with '&'.
        String url = "/Live/morebutton.aspx?act=getlist&key=" + key + "&roomid=" + roomId;
        return decorateUrl(baseUrl + url);
    }

    public static String getNearbyListUrl(String code, int index) {
        // As in getLiveListUrl, type is AppStatus.roomSoftVersion read at call time, and
        // decorateUrl joins with '&'.
        String url = "/live/Nearby.aspx?act=ListpageNearby&city=" + code + "&index=" + index + "&type=" + AppStatus.roomSoftVersion;
        return  decorateUrl(baseUrl + url);
    }
    /***
     * 开播协议
     * @param idx
     * @param nickName
     * @return
     */
    public static String getXieyiUrl(int idx,String nickName){
        String url = "/Live/xieyi/index.html?idx=" + idx + "&name=" + nickName;
        return  baseUrl + url;
    }

    public static String getLovelinessRanksUrl(String useridx, int ONE_DAY, String anchoridx) {
        String url = "/live/panels/lovelinessrank/index.aspx?act=ranks&anchoridx=" + anchoridx + "&isDay=" + ONE_DAY + "&useridx=" + useridx;
        return baseUrl + url;
    }

    public static String getToggleLovelinessUrl(String useridx, String anchoridx, int ONE_DAY) {
        String url = "/live/panels/lovelinessrank/index.aspx?act=toggle&useridx=" + useridx + "&anchoridx=" + anchoridx + "&isday=" + ONE_DAY;
        return baseUrl + url;
    }

    public static String getEventDrawUrl(long myidx, int idx, int xueyuanidx, int type, String loachToken, String mac) {
        // Content is always sent empty, and phonetype is fixed to android.
        String url = "/Live/panels/eventdraw/index.aspx?myidx=" + myidx + "&roomid=" + idx + "&HostessIdx="+
                xueyuanidx+"&Content=&type="+ type + "&key=" + loachToken + "&mac=" + mac+"&phonetype=android";
        return baseUrl + url;
    }

    public static String getShareCallbackUrl(String userIdx, String AnchorIdx, String ShareType, String ShareUid) {
        // The arguments map by position: ShareType becomes roomID and ShareUid becomes channel.
        String url = "/Live/ShareofRoomCallBack.aspx?act=callback&idx=" + userIdx + "&touseridx=" + AnchorIdx + "&roomID=" + ShareType + "&channel=" + ShareUid;
        return baseUrl + url;
    }
    public static String getPutUserInfoUrl(String headImag, String nickName, String trueName, int sex, String address) {
        String url = "/live/User.aspx?act=PutUserInfo&headimg=" + headImag + "&nickname=" + nickName + "&usertruename=" + trueName + "&usersex=" + sex + "&userlocation=" + address;
        return baseUrl + url;
    }

    public static String getFollowOneUrl(int followUserId) {
        String url = "/live/User.aspx?act=FollowOne&followwho=" + followUserId;
        return baseUrl + url;
    }

    public static String getReportUrl(int me,long otherId,String content) {
        String url = "/Live/Cy_UserReport_api.aspx?ByUserid=" + me + "&userid=" + otherId + "&UrContent=" + content;
        return baseUrl + url;
    }

    public static String getChangePwdUrl() {
        return baseUrl + "/live/loginphone.aspx?act=ChangePwd";
    }



    public static String getSendPhoneCodeUrl(String phoneNumber) {
        return baseUrl + "/live/About.aspx?act=SendPhoneCode&tel=" + phoneNumber;
    }
}
