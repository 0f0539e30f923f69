/*
 * Builds the order string for the mobile.securitypay.pay service as quoted key=value pairs joined
 * by &. The merchant IDs come from the constants, the order fields from the arguments, and the
 * remaining keys are fixed.
 */
package com.zalveren.live.pay.Alipay;

public class AlipayManage 
{
	/**
	 * 微支付宝商户账号合作ID,必选
	 */
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";

	/** 
	 * 微支付宝商户账号 的id,必选
	 */
	public static final String SELLER = "YOUR_ALIPAY_PARTNER_ID";

	/** 
	 * 订单信息 
	 * @param subject,商品名称,必选
	 * @param body,商品描述,必选
	 * @param totalFee,商品金额,必选
	 * @param outTradeNo,商品出订单号,必选
	 * @param notify_url,服务器异步通知页面路径,必选
	 */
	public static String getOrderInfo(String subject, String body, String totalFee, String outTradeNo, String notify_url) 
	{
		StringBuilder info = new StringBuilder();
		// Each argument is appended as given, with no escaping, so a null argument appears as the
		// text null.
		info.append("partner=\"").append(PARTNER).append("\"").append("&seller_id=\"").append(SELLER).append("\"");
		info.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		info.append("&subject=\"").append(subject).append("\"");
		info.append("&body=\"").append(body).append("\"");
		info.append("&total_fee=\"").append(totalFee).append("\"");
		info.append("&notify_url=\"").append(notify_url).append("\"");
		// The keys from here to the end are fixed: payment type 1, utf-8 charset, a 30m value for
		// it_b_pay and the return URL.
		info.append("&service=\"mobile.securitypay.pay\"");
		info.append("&payment_type=\"1\"");
		info.append("&_input_charset=\"utf-8\"");
		info.append("&it_b_pay=\"30m\"");
		info.append("&return_url=\"m.alipay.com\"");
		return info.toString();
	}
}
