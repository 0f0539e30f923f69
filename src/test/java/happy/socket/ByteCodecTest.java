/*
 * Checks the byte layout of ByteCodec headers and its integer readers. Header2 is a 16-byte header
 * written little-endian that round-trips its fields, including a negative serial number. HeaderNew
 * round-trips a command id and ten params. readInt and readLong return 0 when fewer bytes remain
 * than they need.
 */
package happy.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteCodecTest {

    @Test
    public void header2IsWrittenLittleEndianAndReadBack() {
        ByteCodec.Header2 h = new ByteCodec.Header2();
        h.messageLength = 16;
        h.commandId = 66118;
        h.time = 0x12345678;
        h.serialNumber = -1;
        byte[] bytes = h.serialize();
        assertEquals(16, bytes.length);
        // Bytes 8 to 11 hold time with its lowest byte first, so 0x12345678 is stored as 78 56 34
        // 12.
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, java.util.Arrays.copyOfRange(bytes, 8, 12));

        ByteCodec.Header2 back = new ByteCodec.Header2();
        back.parse(bytes);
        assertEquals(16, back.messageLength);
        assertEquals(66118, back.commandId);
        assertEquals(0x12345678, back.time);
        assertEquals(-1, back.serialNumber);
    }

    @Test
    public void headerNewCarriesItsTenParams() {
        ByteCodec.HeaderNew h = new ByteCodec.HeaderNew();
        h.commandId = 0xF0001;
        for (int i = 0; i < 10; i++) {
            // The params become 7, 1007, …, 9007, so params[9] is checked as 9007.
            h.params[i] = i * 1000 + 7;
        }
        ByteCodec.HeaderNew back = new ByteCodec.HeaderNew();
        back.parse(h.serialize());
        assertEquals(0xF0001, back.commandId);
        assertEquals(9007, back.params[9]);
    }

    @Test
    public void aShortBufferReadsAsZero() {
        // Three bytes are too few for an int, so the reader returns 0. Four bytes of 1,0,0,0 read
        // as 1, low byte first.
        assertEquals(0, ByteCodec.readInt(new byte[]{1, 0, 0}, 0));
        assertEquals(1, ByteCodec.readInt(new byte[]{1, 0, 0, 0}, 0));
        assertEquals(0L, ByteCodec.readLong(new byte[7], 0));
    }
}
