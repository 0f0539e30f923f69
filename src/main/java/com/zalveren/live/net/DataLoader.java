/*
 * Builds the request URLs for a live-streaming service's HTTP API as plain strings, and nothing
 * here opens a connection. Each static method appends a fixed path, and sometimes query values, to
 * BASEURL, except Uploadimage, which appends to IMAGEURL. Both bases are public, non-final statics
 * read at call time, so reassigning one changes every URL built after that. Arguments are joined
 * as given, and getSearchUser is the only method that URL-encodes a value.
 */
package com.zalveren.live.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataLoader {
	/**
	 * Prefix for every endpoint except the image upload; paths are appended directly and begin
	 * with a slash, so a trailing slash here would produce a double slash.
	 */
	public static String BASEURL = "http://www.service.example/v12";
	/**
	 * Prefix used only by Uploadimage.
	 */
	public static String IMAGEURL = "http://image.service.example";

	/**
	 * 获取直播列表接口
	 * @param page
	 * @return
	 */
	public static String TestLive(String page) {
		// page is appended unencoded, so it must already be a valid query value; page "2" gives
		// BASEURL + "/liveing/Listpage?index=2".
		String URL = "/liveing/Listpage?index=" + page;
		return BASEURL + URL;
	}

	/**
	 * 获取推荐好友
	 * @return
	 */
	public static String TestRecommandFrind() {
		String testurl = "/user/GetRecommendList";
		return BASEURL + testurl;
	}

	/**
	 * 获取用户详细信息
	 */
	public static String UserDetail(int uid) {
		String URL = "/User/UserDetail?Uid="+uid;
		return BASEURL + URL;

	}

	/**
	 * 晶片换算水晶接口
	 * @return
	 */
	public static String waferToCrystal() {
		String URL = "/Crystal/WaferToCrystal";
		return BASEURL + URL;
	}
	
	/**
	 * 获取手机验证码接口
	 * @return
	 */
	public static String getCaptcha(String phone) {
		// Produces the same URL as SendPhoneCode for the same phone value, with the number
		// appended unencoded.
		String URL = "/About/SendPhoneCode?tel="+phone;
		return BASEURL + URL;
	}
	
	/**
	 * 取消关注接口
	 * @return
	 */
	public static String DeleteFollow() {
		String URL = "/User/DeleteFollow";
		return BASEURL + URL;
	}
	
	/**
	 * 提取现金记录
	 * @return
	 */
	public static String getDrawCashRecord() {
		String URL = "/Crystal/ToCashRecord";
		return BASEURL + URL;
	}
	
	/**
	 * 获取粉丝列表接口
	 * @return
	 */
	public static String getFansList(int uid,int page) {
		String URL = "/user/GetFansList?uid=";
		// Example: uid 7 and page 3 give "/user/GetFansList?uid=7&index=3"; int arguments need no
		// encoding.
		URL = URL + uid + "&index=" +page;
		return BASEURL + URL;
	}

	/**
	 * 获取关注列表接口
	 * @return
	 */
	public static String TestAttention(int uid,int page) {
		String URL = "/user/GetFollowList?uid=";
		URL = URL + uid + "&index=" +page;
		return BASEURL + URL;
	}

	/**
	 * 现金提现接口
	 * @return
	 */
	public static String putExtractCash() {
		String URL = "/Crystal/ExtractCash_12";
		return BASEURL + URL;
	}

	/**
	 * 送礼物接口
	 * @return
	 */
	public static String SendGiftAction() {
		String URL = "/Liveing/SendGift_12";
		return BASEURL + URL;
	}
	
	/**
	 * 上传图片接口
	 * @return
	 */
	public static String Uploadimage() {
		String URL = "/About/UpLoadFile";
		// Uses IMAGEURL rather than BASEURL, so uploads follow a separate base from every other
		// endpoint.
		return IMAGEURL + URL;
	}

	/**
	 * 传到服务器保留信息
	 * @return
	 */
	public static String CreateLiveing () {
		String URL = "/liveing/CreateLiveing";
		return BASEURL + URL;
	}

	/**
	 * 获取礼物接口
	 * @return
	 */
	public static String GetGiftList() {
		String URL = "/liveing/GetGiftList";
		return BASEURL + URL;
	}

	/**
	 * 发送大人喇叭
	 * @return
	 */
	public static String SendSpeaker() {
		String URL = "/liveing/SendSpeaker_12";
		return BASEURL + URL;
	}

	/**
	 * 改变直播间状态方法
	 * @return
	 */
	public static String ChangeLiveingState() {
		String URL = "/Liveing/ChangeLiveingState";
		return BASEURL + URL;
	}

	/**
	 * 添加关注
	 * @return
	 */
	public static String BeFans() {
		String URL = "/Liveing/BeFans_12";
		return BASEURL + URL;
	}

	/**
	 * 主播退出直播间
	 * @return
	 */
	public static String ExitRoom() {
		String URL = "/Liveing/EndLiveing";
		return BASEURL + URL;
	}

	/**
	 * 主播退出接口
	 * @return
	 */
	public static String GetEndLiveing() {
		String URL = "/Liveing/GetEndLiveing";
		return BASEURL + URL;
	}

	/**
	 * 修改用户信息接口
	 * @return
	 */
	public static String UpdateData() {
		String URL = "/User/PutUserInfo";
		return BASEURL + URL;
	}

	/**
	 * 注册方法
	 * @return
	 */
	public static String LoginOrRegister() {
		String URL = "/User/LoginOrRegister";
		return BASEURL + URL;
	}

	/**
	 * 根据URL的选择，方便选择获取关于我们
	 * @param type
	 * 1 代表使用条款
	 * 2 代表隐私政策
	 * 3 代表客服中心
	 * 4 代表联系客服
	 * @return
	 */
	public static String GetAboutMessage(int type){
		// Types 1 to 4 each select one path; for example, type 2 yields BASEURL +
		// "/About/Privacy".
		String URL = null;
		if (type==1) {
			URL = "/About/Convention";
		}else if (type==2) {
			URL = "/About/Privacy";
		}else if (type==3) {
			URL = "/About/ServiceInfo";
		}else if (type==4) {
			URL = "/About/Contact";
		}
		return BASEURL + URL ;
	}
	
	/**
	 * 添加被查看人的关注
	 * @return
	 */
	public static String FollowOne() {
		String URL = "/User/FollowOne_12";
		return BASEURL + URL;
	}
	
	/**
	 * 获取歌曲接口
	 * @return
	 */
	public static String GetSongList(){
		String URL = "/About/GetSongList";
		return BASEURL + URL;
	}
	
	/**
	 * 获取运营位列表
	 * @return
	 */
	public static String GetOperatingPositionList(){
		String URL = "/About/GetOperatingPositionList";
		return BASEURL + URL;
	}
	
	/**
	 * 添加举报内容
	 * @return
	 */
	public static String AddReport(){
		String URL = "/About/AddReport";
		return BASEURL + URL;
	}
	
	/**
	 * 注册
	 * @return
	 */
	public static String Register(){
		String URL = "/User/Register";
		return BASEURL + URL;
	}
	
	/**
	 * 忘记密码
	 * @return
	 */
	public static String ChangePwd(){
		String URL = "/User/ChangePwd";
		return BASEURL + URL;
	}
	
	/**
	 * 获取短信验证码
	 * @param tel
	 * @return
	 */
	public static String SendPhoneCode(String tel){
		String URL = "/About/SendPhoneCode?tel=";
		// tel is appended raw after the path, the same way getCaptcha builds it.
		return BASEURL + URL+tel ;
	}
	
	/**
	 * 面板登录。
	 * @return
	 */
	public static String Login(){
		String URL = "/User/Login";
		return BASEURL + URL ;
	}
	
	/**
	 * 配置信息
	 * @return
	 */
	public static String OptionConfig(){
		String URL = "/about/OptionConfig";
		return BASEURL + URL ;
	}
	
	/**
	 * 获取商品列表接口
	 * @return
	 */
	public static String GetProductListWx(){
		String URL = "/Crystal/ProductListWx";
		return BASEURL + URL ;
	}
	
	/**
	 * 拉取微信支付
	 * @return
	 */
	public static String CreateBillWx(){
		String URL = "/Crystal/CreateBillWx";
		return BASEURL + URL ;
	}
	/**
	 * 获取用户信息接口
	 * @return
	 */
	public static String GetUserMin(){
		String URL = "/User/UserMin" ;
		return BASEURL + URL ;
	}
	/**
	 * 分享链接
	 * @return
	 */
	public static String shareWxUrl(int uid ){
		String URL = "/about/share?uid="+uid ;
		return BASEURL + URL ;
	}
	
	/**
	 * 查看观众端进入的直播群是否存在
	 * @param lrid
	 * @return
	 */
	public static String GetLiveingByLrid(int lrid){
		String URL = "/Liveing/GetLiveingByLrid?lrid="+lrid ;
		return BASEURL + URL ;
	}
	
	/**
	 * 返回意见反馈
	 * @return
	 */
	public static String putFeedBack(){
		String URL = "/about/AddFeedback";
		return BASEURL + URL ;
	}
	
	/**
	 * 查看观众端主播是否存在
	 * @return
	 */
	public static String GetLiveingByHostid(){
		String URL = "/Liveing/GetLiveingByHostid";
		return BASEURL + URL ;
	}

	
	public static String getNewLiving(int index){
		String URL = "/Liveing/NewLiving?index="+index;
		return BASEURL + URL ;
	}
	
	public static String getFollowLiving(int index){
		String URL = "/Liveing/FollowLiving?index="+index;
		return BASEURL + URL ;
	}
	
	public static String getSearchUser(int index,String key){
		// key is inserted raw here. The returned string encodes only key, leaving base, path
		// and separators intact.
		String URL = "/User/SearchUser?index="+index+"&key="+key;
		// This unencoded URL is kept only as the fallback for when encoding fails.
		URL=BASEURL+URL;
		String NEWURL=URL;
		try {
			// URLEncoder.encode applies form encoding, so a key of "a b" becomes "a+b" and "&"
			// becomes "%26", which keeps the key from splitting into extra query parameters.
			NEWURL=BASEURL+"/User/SearchUser?index="+index+"&key="+URLEncoder.encode(key,"utf-8");
		} catch (UnsupportedEncodingException e) {
			// Even on failure the method still returns, giving back the raw-key URL built above.
			e.printStackTrace();
		}
		return NEWURL;
	}


}
