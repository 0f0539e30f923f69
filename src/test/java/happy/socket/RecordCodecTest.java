/*
 * Builds one packet per record layout by serializing a record and placing it behind a serialized
 * Header2 whose messageLength covers both, then parses a fresh record from offset
 * Header2.blockSize of that packet and compares field by field. The packet helper fixes the layout
 * every test relies on: header bytes first, record bytes right after, nothing trailing. So each
 * length check also proves that a record's serialize output is exactly its blockSize. Text fields
 * come from text, which gives the fixed widths the layouts use, so the array comparisons cover the
 * zero padding as well as the content.
 */
package happy.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * One record of each layout family the socket writes and reads, written behind a packet header
 * and read back from there, as the handlers read them (offset Header2.blockSize).
 */
public class RecordCodecTest {

    /** A packet as it arrives: the 16-byte header, then the record. */
    private static byte[] packet(int command, byte[] record) {
        // Only messageLength and commandId are set; the record parses below start past the header
        // and do not read it.
        ByteCodec.Header2 h = new ByteCodec.Header2();
        // Worked example: a 100-byte record gives messageLength 16 + 100 = 116, and the packet
        // array below is sized to exactly that.
        h.messageLength = ByteCodec.Header2.blockSize + record.length;
        h.commandId = command;
        byte[] p = new byte[h.messageLength];
        // Only the first blockSize bytes of the serialized header are copied, so the header fills
        // bytes 0 to 15 and the record starts at byte 16.
        System.arraycopy(h.serialize(), 0, p, 0, ByteCodec.Header2.blockSize);
        System.arraycopy(record, 0, p, ByteCodec.Header2.blockSize, record.length);
        return p;
    }

    /**
     * Encodes s as UTF-8 and fits it to size bytes: shorter text is zero-padded and longer text is
     * cut, so "bob" at 50 gives 3 bytes followed by 47 zeros.
     */
    private static byte[] text(String s, int size) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), size);
    }

    @Test
    public void intsAndAnIntArrayComeBackInOrder() {
        // Nine int fields in a fixed order, then a 20-int array; the negative nType and nine-digit
        // nCash check that sign and full width survive.
        ByteCodec.IntArray20Record r = new ByteCodec.IntArray20Record();
        r.nRet = 1;
        r.nType = -2;
        r.nCode = 3;
        r.nIndex = 4;
        r.nCash = 123456789;
        r.nLevel = 6;
        r.nTime = 7;
        r.nStatus = 8;
        r.nFlag = 9;
        // Values 100 to 119 make every slot distinct, so a shifted or swapped element fails the
        // array comparison.
        for (int i = 0; i < 20; i++) r.params[i] = 100 + i;
        byte[] p = packet(1, r.serialize());
        assertEquals(ByteCodec.Header2.blockSize + ByteCodec.IntArray20Record.blockSize, p.length);

        ByteCodec.IntArray20Record back = new ByteCodec.IntArray20Record();
        // The parse starts at the record inside the whole packet, not at byte 0, as a handler
        // reading a received packet does.
        back.parse(p, ByteCodec.Header2.blockSize, 0);
        assertArrayEquals(new int[]{1, -2, 3, 4, 123456789, 6, 7, 8, 9},
                new int[]{back.nRet, back.nType, back.nCode, back.nIndex, back.nCash, back.nLevel,
                        back.nTime, back.nStatus, back.nFlag});
        assertArrayEquals(r.params, back.params);
    }

    @Test
    public void longsKeepAllSixtyFourBits() {
        ByteCodec.TwoLongRecord r = new ByteCodec.TwoLongRecord();
        // Every byte of this value differs, so the byte order is visible: little-endian puts 0x08
        // first, at packet byte 16.
        r.first = 0x0102030405060708L;
        // -5,000,000,000 is below Integer.MIN_VALUE, so it comes back only if all 64 bits and the
        // sign are written and read.
        r.second = -5_000_000_000L;
        byte[] p = packet(1, r.serialize());
        assertEquals(0x08, p[ByteCodec.Header2.blockSize]); // little-endian

        ByteCodec.TwoLongRecord back = new ByteCodec.TwoLongRecord();
        back.parse(p, ByteCodec.Header2.blockSize);
        assertEquals(0x0102030405060708L, back.first);
        assertEquals(-5_000_000_000L, back.second);
    }

    @Test
    public void intsLongAndTextFieldsOfARedPacketComeBack() {
        // Mixes ints, a long and three 100-byte texts; the tip is four 3-byte UTF-8 characters, 12
        // bytes then 88 zeros, so multi-byte text must come back byte for byte.
        ByteCodec.RedBagInfo r = new ByteCodec.RedBagInfo();
        r.ret = 1;
        r.sendUserIdx = 10001;
        r.sendUserName = text("sender", 100);
        r.reserved = text("r", 100);
        r.zbUserIdx = 10002;
        r.type = 2;
        r.cash = 500;
        r.grabCash = 50;
        // 9,000,000,001 exceeds the int range, so the index must travel as a full long to compare
        // equal.
        r.index = 9_000_000_001L;
        r.hide = 1;
        r.tip = text("恭喜发财", 100);
        byte[] p = packet(1, r.serialize());
        assertEquals(ByteCodec.Header2.blockSize + ByteCodec.RedBagInfo.blockSize, p.length);

        ByteCodec.RedBagInfo back = new ByteCodec.RedBagInfo();
        back.parse(p, ByteCodec.Header2.blockSize);
        assertArrayEquals(new int[]{1, 10001, 10002, 2, 500, 50, 1},
                new int[]{back.ret, back.sendUserIdx, back.zbUserIdx, back.type, back.cash, back.grabCash, back.hide});
        assertEquals(9_000_000_001L, back.index);
        assertArrayEquals(r.sendUserName, back.sendUserName);
        assertArrayEquals(r.reserved, back.reserved);
        assertArrayEquals(r.tip, back.tip);
    }

    @Test
    public void aByteATextAndAnIntAfterThePadComeBack() {
        // A one-byte type, a 20-byte name and an int; value returning as 77 shows the int is read
        // from the same position it was written, whatever padding the layout places before it.
        ByteCodec.ByteBlobRecord r = new ByteCodec.ByteBlobRecord();
        r.type = 1;
        r.name = text("10002", 20);
        r.value = 77;
        byte[] p = packet(4665, r.serialize());
        assertEquals(ByteCodec.Header2.blockSize + ByteCodec.ByteBlobRecord.blockSize, p.length);

        ByteCodec.ByteBlobRecord back = new ByteCodec.ByteBlobRecord();
        back.parse(p, ByteCodec.Header2.blockSize, 0);
        assertEquals(1, back.type);
        assertArrayEquals(r.name, back.name);
        assertEquals(77, back.value);
    }

    @Test
    public void intsThenFixedTextsReadWithACopyLength() {
        // Seven ints, then two 50-byte names and a 20-byte signature; the last int is negative to
        // check its sign.
        ByteCodec.ThreeBlobRecord r = new ByteCodec.ThreeBlobRecord();
        r.id = 1;
        r.nameIdx = 2;
        r.valueA = 3;
        r.valueB = 4;
        r.valueC = 5;
        r.valueD = 6;
        r.valueE = -7;
        r.nameA = text("alice", 50);
        r.nameB = text("bob", 50);
        r.signature = text("sig", 20);
        byte[] p = packet(1, r.serialize());

        ByteCodec.ThreeBlobRecord back = new ByteCodec.ThreeBlobRecord();
        // This layout's parse takes the record's own blockSize as its third argument, where the
        // other parses above pass 0.
        back.parse(p, ByteCodec.Header2.blockSize, ByteCodec.ThreeBlobRecord.blockSize);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, -7},
                new int[]{back.id, back.nameIdx, back.valueA, back.valueB, back.valueC, back.valueD, back.valueE});
        assertArrayEquals(r.nameA, back.nameA);
        assertArrayEquals(r.nameB, back.nameB);
        assertArrayEquals(r.signature, back.signature);
    }

    @Test
    public void aCountPrefixNamesThePayloadBehindIt() {
        // The body is 9 UTF-8 bytes; count carries that length so a reader knows where the body
        // ends.
        byte[] body = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
        ByteCodec.ArrayPayload r = new ByteCodec.ArrayPayload();
        r.words = new int[]{1, 2, 3, 4};
        r.count = body.length;
        // serialize yields only the fixed prefix; copyOf widens it with zeros to blockSize + 9,
        // and the body is copied into that tail, so the body directly follows the prefix.
        byte[] record = Arrays.copyOf(r.serialize(), ByteCodec.ArrayPayload.blockSize + body.length);
        System.arraycopy(body, 0, record, ByteCodec.ArrayPayload.blockSize, body.length);
        byte[] p = packet(66119, record);

        ByteCodec.ArrayPayload back = new ByteCodec.ArrayPayload();
        // Only the fixed prefix is parsed into the object; the body stays in the packet.
        back.parse(p, ByteCodec.Header2.blockSize, 0);
        assertArrayEquals(new int[]{1, 2, 3, 4}, back.words);
        assertEquals(body.length, back.count);
        // The body starts after the 16 header bytes and the fixed prefix; reading count bytes from
        // there must give back the sent body, which checks that count was read from the right
        // place.
        int at = ByteCodec.Header2.blockSize + ByteCodec.ArrayPayload.blockSize;
        assertArrayEquals(body, Arrays.copyOfRange(p, at, at + back.count));
    }
}
