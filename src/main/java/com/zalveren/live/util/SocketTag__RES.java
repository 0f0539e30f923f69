/*
 * Short-typed socket message codes from 0x0011 to 0x0049, all eighteen distinct, with gaps and not
 * declared in numeric order.
 */
package com.zalveren.live.util;

/**
 * Fields are short, so comparing them with an int widens them; the largest value here is 0x49
 * (73), far below the short limit of 32767.
 */
public class SocketTag__RES {
	/**
	 * 0x0011 is 17, so EnterRoom, ExitRoom and UserList take 17, 18 and 19 in order.
	 */
	public static final short EnterRoom = 0x0011;
	public static final short ExitRoom = 0x0012;
	public static final short UserList = 0x0013;
	/** 0x0014 */
	public static final short INVITEVOICE = 0x0014;
	/** 0x0015 */
	public static final short INVITEVOICEACCEPT = 0x0015;
	/** 0x0016 */
	public static final short CLOSEINVITEVIOCE = 0x0016;
	/** 0x0017 */
	public static final short SENDMESSAGE = 0x0017;
	/** 0x0018 */
	public static final short HEART = 0x0018;

	/** 0x0025 */
	public static final short USERGAG = 0x0025;

	/** 0x0027 */
	public static final short CHECKGAG = 0x0027;
	
	/** 0x0033 */
	public static final short USERDROPPED = 0x0033;
	/** 0x0031 */
	public static final short KICK = 0x0031;
	
	/** 0x0039 */
	public static final short REWARD = 0x0039;

	/** 0x0045 */
	public static final short SENDMESSAGE_RES_V12 = 0x0045;

	/** 0x0023 */
	public static final short CONNECTEDUSERLIST = 0x0023;

	/** 0x0047 */
	public static final short WEBSENDMESSAGE_RES_V12 = 0x0047;

	/** 0x0035 */
	public static final short MANAGEROPT = 0x0035;

	/** 0x0049 */
	public static final short MANAGER_TSOPT = 0x0049;

}
