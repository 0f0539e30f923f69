package com.zalveren.live.util;

/**
 * Number to byte conversions for the room socket and the AV statistics.
 */
public class Transformation {

    /**
     * Low byte first, the order RoomReceiveBean.setHeader reads: 513 (0x0201) gives 01 02.
     */
    public static byte[] shortToByteArray(short value) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        return bytes;
    }

    /**
     * Low byte first, the order RoomReceiveBean.setHeader reads: 16 gives 10 00 00 00.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        bytes[2] = (byte) ((value >> 16) & 0xFF);
        bytes[3] = (byte) ((value >> 24) & 0xFF);
        return bytes;
    }

    /**
     * High byte first: 0x0A0B0C0D gives 0A 0B 0C 0D.
     */
    public static byte[] intToBytes2(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value >> 24) & 0xFF);
        bytes[1] = (byte) ((value >> 16) & 0xFF);
        bytes[2] = (byte) ((value >> 8) & 0xFF);
        bytes[3] = (byte) (value & 0xFF);
        return bytes;
    }
}
