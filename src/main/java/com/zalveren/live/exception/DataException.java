/*
 * Checked exception that carries either an integer error code or a message, with constants naming
 * the known codes. isNetError is true only for code 101, and printStackTrace writes the code ahead
 * of the usual trace.
 */
package com.zalveren.live.exception;

import java.io.PrintStream;

/**
 * 数据异常。
 *
 */
public class DataException extends Exception {
	/**
	 * 数据错误
	 */
	public static final int ERROR_CODE_NET_DATA_100 = 100;
	/**
	 * 网络连接错误
	 */
	public static final int ERROR_CODE_NET_LOCAL_101 = 101;

	public static final int ERROR_CODE_NET_LOCAL_102 = 102;

	/**
	 * 服务器异常
	 */
	public static final int ERROR_CODE_NET_SERV_500 = 500;

	private static final long serialVersionUID = 1L;
	
	/**
	 * 错误码
	 */
	private int respCode;

	/**
	 * @param respCode 错误码
	 */
	public DataException(int respCode) {
		this.respCode = respCode;
	}
	
	/**
	 * @param message 异常信息
	 */
	public DataException(String message) {
		// respCode keeps its default 0 here, so getRespCode returns 0 and isNetError returns
		// false.
		super(message);
	}

	/**
	 * @return 错误码
	 */
	public int getRespCode() {
		return respCode;
	}
	
	/**
	 * @return true,网络异常。
	 */
	public boolean isNetError(){
		return respCode == ERROR_CODE_NET_LOCAL_101;
	}

	@Override
	public void printStackTrace(PrintStream err) {
		// The code text is appended with no line break, so the trace's first line follows it
		// directly.
		err.append("错误码" + respCode );
		super.printStackTrace(err);
	}
}
