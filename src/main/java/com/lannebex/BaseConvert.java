/*
 * Declares native Init and UnInit, loading the BaseConvert library when the class initializes.
 */
package com.lannebex;

public class BaseConvert
{
	public static native int Init();
	public static native int UnInit();

	static {
		System.loadLibrary("BaseConvert");
	}
}
