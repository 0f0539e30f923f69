/*
 * Integer IDs for socket protocol messages, each with its hex value noted.
 */
package com.zalveren.live.util;

/**
 * Four IDs sit one below a SocketTag__RES code: UserGag 0x24 (36) pairs with USERGAG 0x25, and
 * likewise SendMessage_12, MANAGEROPT and MANAGER_TSOPT.
 */
public class SocketProIdTag {

	/** 0x00000001 */
	public static final int IBaseID = 1;
	/** 0x00000002 */
	public static final int EnterRoom = 2;
	/** 0x00000003 */
	public static final int ExitRoom = 3;

	/** 0x00000004 */
	public static final int UserList = 4;

	/** 0x00000008 */
	public static final int SendMessage = 8;

	/** 0x00000009 */
	public static final int HeartData = 9;

	/** 0x00000024 */
	public static final int UserGag = 0x00000024;

	/** 0x00000044 */
	public static final int SendMessage_12 = 0x00000044;

	/** 0x00000034 */
	public static final int MANAGEROPT = 0x00000034;

	/** 0x00000048 */
	public static final int MANAGER_TSOPT = 0x00000048;
}
