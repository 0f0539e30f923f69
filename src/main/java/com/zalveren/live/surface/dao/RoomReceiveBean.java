/*
 * Holds one received packet: setHeader decodes its type and length from a header, and callers put
 * the decoded body in obj.
 */
package com.zalveren.live.surface.dao;

import java.io.Serializable;

/**
 * Type 为包类型 <br>
 * Length 为 数据长度 <br>
 *
 *
 */
public class RoomReceiveBean implements Serializable {

	private static final long serialVersionUID = 9181873734073297326L;
	public short type;
	public int length;
	public Object obj;

	/**
	 * 用于设置头协议(小端序: 2字节类型 + 4字节长度)
	 */
	public void setHeader(byte[] header) {
		// header needs at least 6 bytes, or arraycopy throws. The bytes are little-endian, so 01
		// 02 10 00 00 00 gives type 0x0201 = 513 and length 16. Masking with 0xff stops sign
		// extension.
		byte typeTemp[] = new byte[2];
		byte lengthTemp[] = new byte[4];
		System.arraycopy(header, 0, typeTemp, 0, 2);
		System.arraycopy(header, 2, lengthTemp, 0, 4);
		type = (short) (0x00ff & (short) typeTemp[0]);
		type = (short) (type | (short) (((short) (0x00ff & (short) typeTemp[1])) << 8));
		length = 0x000000ff & (lengthTemp[0]);
		length = length | (lengthTemp[1] & 0x000000ff) << 8;
		length = length | (lengthTemp[2] & 0x000000ff) << 16;
		length = length | (lengthTemp[3] & 0x000000ff) << 24;
	}
}
