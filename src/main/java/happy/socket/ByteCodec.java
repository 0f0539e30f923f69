/*
 * Converts between Java fields and fixed-size little-endian byte layouts used on a socket, plus
 * two holders filled from JSON. Each binary record class maps its fields to hard-coded byte
 * offsets. Numbers go through the shared readInt, readLong, writeInt and writeLong helpers at the
 * bottom, and byte fields through System.arraycopy or copyInto. Reads that run past the end of a
 * buffer give 0 for ints and longs, while array copies that do not fit throw, so a short buffer
 * yields zeroed trailing numbers or an IndexOutOfBoundsException depending on which field reaches
 * the end first. Number writes that would pass the end are dropped silently. Byte-array fields
 * must keep their declared lengths, because the offsets of later fields assume them.
 */
package happy.socket;

import android.util.Base64;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Little-endian byte helpers and the fixed-size records that are read from and written to
 * protocol buffers.
 */
public class ByteCodec {


    /**
     * Holds one little-endian int read at construction. Only the first four bytes of the 24 that
     * blockSize declares are read, and the value is 0 when offset + 3 falls past the end of the
     * buffer.
     */
    public static class IntFromBytes {
        public int value;
        public static int blockSize = 24;

        public IntFromBytes(byte[] buffer, int offset) {
            this.value = readInt(buffer, offset);
        }
    }


    /**
     * Common shape for payloads that build their own byte image. size() reports the length
     * serialize() produces; BlobWordsPayload and ArrayPayload both take it from their blockSize.
     */
    static abstract class Packable {
        public abstract byte[] serialize();

        public abstract int size();
    }


    /**
     * 448-byte record laid out as: four ints at 0–15, title 16–115, desc 116–215, x1..x3 at
     * 216–227, blob 228–327, blob2 328–427, and y1..y5 at 428–447. writeTo and readFrom use
     * identical offsets, so readFrom on bytes written by writeTo restores each field.
     */
    public static class ExtendedConfigRecord {
        public static int blockSize = 448;
        public int id;
        public int kind;
        public int nameIdx;
        int flags;
        /**
         * The four 100-byte arrays must stay 100 bytes long. The copies use each array's length,
         * but the offsets that follow are fixed, so a longer array would overlap the next field
         * and a shorter one would leave stale bytes in between.
         */
        public byte[] title = new byte[100];
        public byte[] desc = new byte[100];
        public int x1;
        public int x2;
        public int x3;
        public byte[] blob = new byte[100];
        public byte[] blob2 = new byte[100];
        public int y1;
        int y2;
        int y3;
        int y4;
        public int y5;

        /**
         * Writes in place into the caller's buffer, which must hold at least offset + 448 bytes.
         * An int that would run past the end is dropped without error by writeInt, while an array
         * copy that does not fit throws IndexOutOfBoundsException.
         */
        public void writeTo(byte[] buf, int offset) {
            writeInt(this.id, buf, offset);
            writeInt(this.kind, buf, offset + 4);
            writeInt(this.nameIdx, buf, offset + 8);
            writeInt(this.flags, buf, offset + 12);
            System.arraycopy(this.title, 0, buf, offset + 16, this.title.length);
            System.arraycopy(this.desc, 0, buf, offset + 16 + 100, this.desc.length);
            writeInt(this.x1, buf, offset + 16 + 100 + 100);
            writeInt(this.x2, buf, offset + 16 + 100 + 100 + 4);
            writeInt(this.x3, buf, offset + 16 + 100 + 100 + 4 + 4);
            // blob starts at 16 + 100 + 100 + 4 + 4 + 4 = 228, just after the three x ints.
            System.arraycopy(this.blob, 0, buf, offset + 16 + 100 + 100 + 4 + 4 + 4, this.blob.length);
            System.arraycopy(this.blob2, 0, buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100, this.blob2.length);
            writeInt(this.y1, buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100);
            writeInt(this.y2, buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100 + 4);
            writeInt(this.y3, buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100 + 4 + 4);
            writeInt(this.y4, buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100 + 4 + 4 + 4);
            writeInt(this.y5, buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4);
        }

        /**
         * Copies into the existing arrays instead of replacing them, so any reference a caller
         * kept to title, desc, blob or blob2 sees the new bytes.
         */
        public void readFrom(byte[] buf, int offset) {
            this.id = readInt(buf, offset);
            this.kind = readInt(buf, offset + 4);
            this.nameIdx = readInt(buf, offset + 8);
            this.flags = readInt(buf, offset + 12);
            System.arraycopy(buf, offset + 16, this.title, 0, this.title.length);
            System.arraycopy(buf, offset + 16 + 100, this.desc, 0, this.desc.length);
            this.x1 = readInt(buf, offset + 16 + 100 + 100);
            this.x2 = readInt(buf, offset + 16 + 100 + 100 + 4);
            this.x3 = readInt(buf, offset + 16 + 100 + 100 + 4 + 4);
            System.arraycopy(buf, offset + 16 + 100 + 100 + 4 + 4 + 4, this.blob, 0, this.blob.length);
            System.arraycopy(buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100, this.blob2, 0, this.blob2.length);
            this.y1 = readInt(buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100);
            this.y2 = readInt(buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100 + 4);
            this.y3 = readInt(buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100 + 4 + 4);
            this.y4 = readInt(buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100 + 4 + 4 + 4);
            this.y5 = readInt(buf, offset + 16 + 100 + 100 + 4 + 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4);
        }
    }


    /**
     * Builds an outgoing packet as an 80-byte header followed by the payload. The first 76 header
     * bytes use the same offsets as ConfigRecord, and one extra int, tail, sits at 76–79.
     */
    static class PrefixedPayload {
        public byte type;
        public int sessionId;
        public int time;
        public int serial;
        public int cmd;
        public int flags;
        public int ret;
        public int user1;
        public int user2;
        public int ext1;
        public int ext2;
        public int ext3;
        public int ext4;
        public int ext5;
        public byte[] tag = new byte[20];
        public int tail;
        public static int blockSize = 80;


        /**
         * Allocates 80 + payload.length bytes, fills the header, then appends the payload at
         * offset 80. For example, a 10-byte payload gives a 90-byte packet with the payload at
         * 80–89. A null payload throws NullPointerException at the length lookup, and an empty one
         * yields just the header.
         */
        public byte[] pack(byte[] payload) {
            byte[] packet = new byte[PrefixedPayload.blockSize + payload.length];
            // type fills only byte 0; bytes 1–3 stay zero, so the ints that follow begin at 4.
            packet[0] = this.type;
            writeInt(this.sessionId, packet, 4);
            writeInt(this.time, packet, 8);
            writeInt(this.serial, packet, 12);
            writeInt(this.cmd, packet, 16);
            writeInt(this.flags, packet, 20);

            writeInt(this.ret, packet, 24);
            writeInt(this.user1, packet, 28);
            writeInt(this.user2, packet, 32);
            writeInt(this.ext1, packet, 36);

            writeInt(this.ext2, packet, 40);
            writeInt(this.ext3, packet, 44);
            writeInt(this.ext4, packet, 48);
            writeInt(this.ext5, packet, 52);

            // tag must stay 20 bytes: it occupies 56–75, and tail is written at 76 directly after
            // it.
            copyInto(this.tag, packet, 56);
            writeInt(this.tail, packet, 76);

            System.arraycopy(payload, 0, packet, PrefixedPayload.blockSize, payload.length);
            return packet;
        }
    }

    /**
     * 144-byte inbound record: a type byte at 0, then name, nick and tag as three 20-byte fields
     * at 1–20, 21–40 and 41–60, then twenty ints.
     */
    static class MixedRecord {
        public byte type = 0;
        public byte[] name = new byte[20];
        public byte[] nick = new byte[20];
        public byte[] tag = new byte[20];
        public int[] params = new int[20];

        public static int blockSize = 144;

        /**
         * type is kept as the raw signed byte. The three copies overwrite the contents of the
         * existing 20-byte arrays.
         */
        public void parse(byte[] buf, int offset) {
            this.type = buf[offset + 0];
            System.arraycopy(buf, offset + 1, this.name, 0, this.name.length);
            System.arraycopy(buf, offset + 1 + 20, this.nick, 0, this.nick.length);
            System.arraycopy(buf, offset + 1 + 20 + 20, this.tag, 0, this.tag.length);
            // Bytes 61–63 are skipped, so the twenty ints start at 64, a multiple of four, and end
            // at 143, the last byte of the block.
            for (int i = 0; i < params.length; i++) {
                this.params[i] = readInt(buf, offset + 64 + i * 4);
            }
        }
    }

    /**
     * 316-byte record made of six raw byte fields laid end to end: name 0–19, account 20–39,
     * blob216 40–255, ticket 256–275, token 276–295, sign 296–315.
     */
    static class SixBlobRecord {
        public byte[] name = new byte[20];
        public byte[] account = new byte[20];
        public byte[] blob216 = new byte[216];
        public byte[] ticket = new byte[20];
        public byte[] token = new byte[20];
        public byte[] sign = new byte[20];
        public static int blockSize = 316;

        /**
         * Made only of array copies, so parse throws IndexOutOfBoundsException when fewer than
         * offset + 316 bytes are available, rather than zero-filling.
         */
        public void parse(byte[] buf, int offset) {
            System.arraycopy(buf, offset, this.name, 0, this.name.length);
            System.arraycopy(buf, offset + 20, this.account, 0, this.account.length);
            System.arraycopy(buf, offset + 20 + 20, this.blob216, 0, this.blob216.length);
            System.arraycopy(buf, offset + 20 + 20 + 216, this.ticket, 0, this.ticket.length);
            System.arraycopy(buf, offset + 20 + 20 + 216 + 20, this.token, 0, this.token.length);
            System.arraycopy(buf, offset + 20 + 20 + 216 + 20 + 20, this.sign, 0, this.sign.length);
        }
    }

    /**
     * Spans 16 bytes and keeps only the ints at 0 and 8; the words at 4 and 12 are read but not
     * stored.
     */
    static class SparseIntPairRecord {
        int first;
        int second;

        void parse(byte[] buf, int offset) {
            this.first = readInt(buf, offset);
            readInt(buf, offset + 4);
            this.second = readInt(buf, offset + 8);
            readInt(buf, offset + 12);
        }
    }

    /**
     * 52-byte layout: first at 0, second at 4, an int at 8 that is not stored, and a 40-byte
     * payload at 12–51.
     */
    static class IntPairBlobRecord {
        int first;
        int second;
        byte[] payload = new byte[40];

        void parse(byte[] buf, int offset) {
            this.first = readInt(buf, offset);
            this.second = readInt(buf, offset + 4);
            readInt(buf, offset + 8);
            System.arraycopy(buf, offset + 12, this.payload, 0, this.payload.length);
        }
    }

    /**
     * 48-byte payload: 32 raw data bytes at 0–31, followed by four little-endian ints at 32–47.
     */
    static class BlobWordsPayload extends Packable {
        public static int blockSize = 48;
        public byte[] data = new byte[32];
        public int[] words = new int[4];

        @Override
        public byte[] serialize() {
            byte[] buffer = new byte[blockSize];
            System.arraycopy(this.data, 0, buffer, 0, this.data.length);
            // Word offsets are derived from data.length, so data must stay 32 bytes. With 36 bytes
            // the last word would fall at 48, and writeInt would drop it without error.
            for (int i = 0; i < this.words.length; i++) {
                writeInt(this.words[i], buffer, this.data.length + i * 4);
            }
            return buffer;
        }

        @Override
        public int size() {
            return blockSize;
        }
    }

    /**
     * 268-byte record: seven ints at 0–27, textA at 28–127, textB at 128–227, and ten ints at
     * 228–267.
     */
    static class SevenIntBlobRecord {
        static int blockSize = 268;
        int valueA;
        int valueB;
        int valueC;
        int valueD;
        int valueE;
        int valueF;
        int valueG;
        byte[] textA = new byte[100];
        byte[] textB = new byte[100];
        int[] params = new int[10];

        /**
         * If the buffer ends before offset + 228, a text copy throws. If it ends inside the params
         * block, the params past the end read as 0.
         */
        void parse(byte[] buf, int offset) {
            this.valueA = readInt(buf, offset);
            this.valueB = readInt(buf, offset + 4);
            this.valueC = readInt(buf, offset + 8);
            this.valueD = readInt(buf, offset + 12);
            this.valueE = readInt(buf, offset + 16);
            this.valueF = readInt(buf, offset + 20);
            this.valueG = readInt(buf, offset + 24);
            System.arraycopy(buf, offset + 28, this.textA, 0, this.textA.length);
            System.arraycopy(buf, offset + 128, this.textB, 0, this.textB.length);
            // The loop count is fixed at 10 whatever params.length is, so params must hold at
            // least ten entries.
            for (int i = 0; i < 10; i++) {
                this.params[i] = readInt(buf, offset + 228 + i * 4);
            }
        }

        /**
         * Builds a fresh 268-byte buffer using the same literal offsets as parse, so
         * parse(serialize(), 0) gives back the same values. params entries beyond index 9 are not
         * written.
         */
        byte[] serialize() {
            byte[] buffer = new byte[blockSize];
            writeInt(this.valueA, buffer, 0);
            writeInt(this.valueB, buffer, 4);
            writeInt(this.valueC, buffer, 8);
            writeInt(this.valueD, buffer, 12);
            writeInt(this.valueE, buffer, 16);
            writeInt(this.valueF, buffer, 20);
            writeInt(this.valueG, buffer, 24);
            copyInto(this.textA, buffer, 28);
            copyInto(this.textB, buffer, 128);
            for (int i = 0; i < 10; i++) {
                writeInt(this.params[i], buffer, i * 4 + 228);
            }
            return buffer;
        }
    }


    /**
     * 32-byte layout with each long on a multiple of eight: count at 0, bytes 4–7 skipped, timeA
     * at 8–15, code at 16, bytes 20–23 skipped, timeB at 24–31.
     */
    public static class IntLongIntLongRecord {
        public int count;
        public long timeA;
        public int code;
        public long timeB;

        /**
         * A buffer shorter than offset + 32 does not throw here; any field that does not fit comes
         * back as 0.
         */
        public void parse(byte[] buf, int offset) {
            this.count = readInt(buf, offset + 0);
            this.timeA = readLong(buf, offset + 8);
            this.code = readInt(buf, offset + 16);
            this.timeB = readLong(buf, offset + 24);
        }
    }

    /**
     * Four consecutive little-endian longs at 0, 8, 16 and 24, 32 bytes in all.
     */
    static class FourLongRecord {
        long timeA;
        long timeB;
        long timeC;
        long timeD;

        public void parse(byte[] buf, int offset) {
            this.timeA = readLong(buf, offset + 0);
            this.timeB = readLong(buf, offset + 8);
            this.timeC = readLong(buf, offset + 16);
            this.timeD = readLong(buf, offset + 24);
        }
    }

    /**
     * 112-byte layout: three longs at 0–23, a long at 24–31 that is not stored, then ten longs at
     * 32–111, ending exactly at blockSize.
     */
    static class LongArrayRecord {
        public long first;
        public long second;
        public long third;
        public long[] times = new long[10];
        public static int blockSize = 112;

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.first = readLong(buf, offset + 0);
            this.second = readLong(buf, offset + 8);
            this.third = readLong(buf, offset + 16);
            readLong(buf, offset + 24);
            // Each times entry is eight bytes wide, so entry i starts at 32 + 8i; entry 9 occupies
            // 104–111.
            for (int i = 0; i < times.length; i++) {
                this.times[i] = readLong(buf, offset + 32 + i * 8);
            }
        }
    }


    /**
     * Five consecutive ints, 20 bytes.
     */
    public static class FiveIntRecord {
        public static int blockSize = 20;
        public int first, second, third, fourth, fifth;

        /**
         * serialize writes from index 0 and parse reads from any offset with the same spacing, so
         * parse(serialize(), 0) restores all five fields.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[blockSize];
            writeInt(first, buffer, 0);
            writeInt(second, buffer, 4);
            writeInt(third, buffer, 8);
            writeInt(fourth, buffer, 12);
            writeInt(fifth, buffer, 16);
            return buffer;
        }

        public void parse(byte[] buffer, int offset) {
            this.first = readInt(buffer, offset);
            this.second = readInt(buffer, offset + 4);
            this.third = readInt(buffer, offset + 8);
            this.fourth = readInt(buffer, offset + 12);
            this.fifth = readInt(buffer, offset + 16);
        }
    }


    /**
     * 16-byte header of four ints: messageLength, commandId, time and serialNumber at 0, 4, 8 and
     * 12.
     */
    public static class Header2 {
        public static int blockSize = 16;
        public int messageLength = 0;
        public int commandId = 0;
        public int time = 0;
        public int serialNumber = 0;

        /**
         * messageLength is written exactly as set; nothing here computes it from a body.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[Header2.blockSize];
            writeInt(messageLength, buffer, 0);
            writeInt(commandId, buffer, 4);
            writeInt(time, buffer, 8);
            writeInt(serialNumber, buffer, 12);
            return buffer;
        }

        @Override
        public String toString() {
            return "AVHeader{" +
                    "nMessageLength=" + messageLength +
                    ", nCommandID=" + commandId +
                    ", nTime=" + time +
                    ", nSerialNumber=" + serialNumber +
                    '}';
        }

        /**
         * Unlike most records here, parse reads from index 0 of the array it is given, so the
         * header must sit at the start of that array. A shorter array yields 0 for the fields that
         * do not fit.
         */
        public void parse(byte[] buffer) {
            this.messageLength = readInt(buffer, 0);
            this.commandId = readInt(buffer, 4);
            this.time = readInt(buffer, 8);
            this.serialNumber = readInt(buffer, 12);
        }
    }

    /**
     * 56-byte header: the same four ints as Header2 at 0–15, followed by ten parameter ints at
     * 16–55.
     */
    public static class HeaderNew {
        public int messageLength = 0;
        public int commandId = 0;
        public int time = 0;
        public int serialNumber = 0;
        public int[] params = new int[10];
        public static int blockSize = 56;

        /**
         * The params loop uses params.length, so only a ten-entry array keeps the output within 56
         * bytes. Any extra entries would fall past the end and be dropped by writeInt.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[HeaderNew.blockSize];
            writeInt(this.messageLength, buffer, 0);
            writeInt(this.commandId, buffer, 4);
            writeInt(this.time, buffer, 8);
            writeInt(this.serialNumber, buffer, 12);
            for (int i = 0; i < params.length; i++) {
                writeInt(this.params[i], buffer, 16 + i * 4);
            }
            return buffer;
        }

        @Override
        public String toString() {
            return "AVHeaderNew{" +
                    "nMessageLength=" + messageLength +
                    ", nCommandID=" + commandId +
                    ", nTime=" + time +
                    ", nSerialNumber=" + serialNumber +
                    ", nParams=" + Arrays.toString(params) +
                    '}';
        }

        /**
         * Reads from index 0, like Header2. The loop count is fixed at 10, while serialize uses
         * params.length; the two agree only while params keeps ten entries.
         */
        public void parse(byte[] buffer) {
            this.messageLength = readInt(buffer, 0);
            this.commandId = readInt(buffer, 4);
            this.time = readInt(buffer, 8);
            this.serialNumber = readInt(buffer, 12);
            for (int i = 0; i < 10; i++) {
                this.params[i] = readInt(buffer, 16 + i * 4);
            }
        }
    }

    /**
     * Fills a few fields from a JSON object. getInt throws JSONException when a key is missing or
     * cannot be read as an int, and getString throws when a key is missing. The reads whose
     * results are not kept therefore still require those keys to be present.
     */
    public static class RedBagRecord {
        public int nFIdx;
        public String szFUserName;
        public int nTIdx;
        public int nItemIdx;
        public int nItemNum;
        public int nHide;

        public RedBagRecord(JSONObject obj) {
            // The first failing key ends the constructor. Fields set before it keep their values,
            // and the rest stay 0 or null.
            try {
                this.nFIdx = obj.getInt("nFIdx");
                obj.getString("szFHead");
                this.szFUserName = obj.getString("FUserName");

                // FUserName arrives Base64-encoded. It is decoded with android.util.Base64 in
                // DEFAULT mode and rebuilt as a String in the platform default charset. A
                // malformed value makes Base64.decode throw IllegalArgumentException, which the
                // JSONException handler does not catch.
                this.szFUserName = new String(Base64.decode(szFUserName.getBytes(), Base64.DEFAULT));
                // nFUserLevel is the one key checked with has, so it alone may be absent without
                // cutting the constructor short.
                if (obj.has("nFUserLevel")) {
                    obj.getInt("nFUserLevel");
                }
                obj.getInt("nFLevel");
                this.nTIdx = obj.getInt("nTIdx");
                obj.getString("szTHead");
                obj.getString("TUserName");
                this.nItemIdx = obj.getInt("itemidx");
                obj.getString("roomidx");
                obj.getString("roomName");
                this.nItemIdx = obj.getInt("itemidx");
                this.nItemNum = obj.getInt("itemnum");
                this.nHide = obj.getInt("nHide");
            } catch (JSONException e) {
                // Only the stack trace is printed, and the partly filled object is still
                // constructed and returned to the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * 20-byte payload: four ints at 0–15 and count at 16–19. label is not part of the byte image.
     */
    static class ArrayPayload extends Packable {
        public String label;
        public int count;
        public int[] words = new int[4];
        public static int blockSize = 20;

        @Override
        public byte[] serialize() {
            // words go first and count last, the reverse of the field order in the class; parse
            // reads back in the same order.
            byte[] buffer = new byte[blockSize];
            for (int i = 0; i < words.length; i++) {
                writeInt(words[i], buffer, 0 + i * 4);
            }
            writeInt(this.count, buffer, 0 + 16);
            return buffer;
        }

        @Override
        public int size() {
            return blockSize;
        }

        public void parse(byte[] buffer, int offset) {
            for (int i = 0; i < words.length; i++) {
                words[i] = readInt(buffer, offset + 0 + i * 4);
            }
            this.count = readInt(buffer, offset + 0 + 16);
        }

        /**
         * The three-argument form delegates to parse(buf, offset).
         */
        public void parse(byte[] buf, int offset, int baseOffset) {
            this.parse(buf, offset);
        }
    }

    /**
     * 96-byte record: type at byte 0, bytes 1–3 zero, adminId at 4, userId at 8, reserver at
     * 12–51, reason at 52–91, and time at 92–95.
     */
    static class KickAllUserInfo {
        public byte type;
        public int adminId;
        public int userId;
        public byte[] reserver = new byte[40];
        public byte[] reason = new byte[40];
        public int time;
        public static int blockSize = 96;

        /**
         * Running sums give the offsets; for example, time sits at 4 + 4 + 4 + 40 + 40 = 92. parse
         * uses the same sums, so the two agree.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[KickAllUserInfo.blockSize];
            buffer[0] = this.type;
            writeInt(this.adminId, buffer, 4);
            writeInt(this.userId, buffer, 4 + 4);
            copyInto(this.reserver, buffer, 4 + 4 + 4);
            copyInto(this.reason, buffer, 4 + 4 + 4 + 40);
            writeInt(this.time, buffer, 4 + 4 + 4 + 40 + 40);
            return buffer;
        }

        @Override
        public String toString() {
            // Byte arrays are printed with Arrays.toString, so reserver and reason appear as lists
            // of signed byte values, not text. type is shown under the label nRet.
            return "AVKickAllUser{" +
                    "nRet=" + type +
                    ", nAdminID=" + adminId +
                    ", nUserID=" + userId +
                    ", szReserver=" + Arrays.toString(reserver) +
                    ", szReason=" + Arrays.toString(reason) +
                    ", nTime=" + time +
                    '}';
        }

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.type = buf[offset + 0];
            this.adminId = readInt(buf, offset + 4);
            this.userId = readInt(buf, offset + 4 + 4);
            System.arraycopy(buf, offset + 4 + 4 + 4, this.reserver, 0, this.reserver.length);
            System.arraycopy(buf, offset + 4 + 4 + 4 + 40, this.reason, 0, this.reason.length);
            this.time = readInt(buf, offset + 4 + 4 + 4 + 40 + 40);
        }
    }

    /**
     * 168-byte record with no padding after the leading byte: type 0, userId 1–20, reserver 21–60,
     * adminId 61–80, adminName 81–120, reason 121–160, bytes 161–163 skipped, and time at 164–167.
     */
    static class MultiKickRoomUserInfo {
        public static int blockSize = 168;
        byte type;
        public int time;
        byte[] userId = new byte[20];
        byte[] reserver = new byte[40];
        byte[] adminId = new byte[20];
        byte[] adminName = new byte[40];
        byte[] reason = new byte[40];

        void parse(byte[] buf, int offset) {
            this.type = buf[offset];
            System.arraycopy(buf, offset + 1, this.userId, 0, this.userId.length);
            System.arraycopy(buf, offset + 21, this.reserver, 0, this.reserver.length);
            System.arraycopy(buf, offset + 61, this.adminId, 0, this.adminId.length);
            System.arraycopy(buf, offset + 81, this.adminName, 0, this.adminName.length);
            System.arraycopy(buf, offset + 121, this.reason, 0, this.reason.length);
            this.time = readInt(buf, offset + 164);
        }

        @Override
        public String toString() {
            return "AVMULTIKickRoomUser{" +
                    "nRet=" + type +
                    ", szUserID=" + Arrays.toString(userId) +
                    ", szReserver=" + Arrays.toString(reserver) +
                    ", szAdminID=" + Arrays.toString(adminId) +
                    ", szAdminName=" + Arrays.toString(adminName) +
                    ", szReason=" + Arrays.toString(reason) +
                    ", nTime=" + time +
                    '}';
        }

        /**
         * Mirrors parse offset for offset, leaving bytes 161–163 zero.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[blockSize];
            buffer[0] = this.type;
            copyInto(this.userId, buffer, 1);
            copyInto(this.reserver, buffer, 21);
            copyInto(this.adminId, buffer, 61);
            copyInto(this.adminName, buffer, 81);
            copyInto(this.reason, buffer, 121);
            writeInt(this.time, buffer, 164);
            return buffer;
        }
    }


    /**
     * 336-byte record: ret 0, sendUserIdx 4, sendUserName 8–107, reserved 108–207, zbUserIdx 208,
     * type 212, cash 216, grabCash 220, index as a long at 224–231, hide 232, and tip 236–335.
     */
    public static class RedBagInfo {
        int ret;
        int sendUserIdx;
        byte[] sendUserName = new byte[100];
        byte[] reserved = new byte[100];
        int zbUserIdx;
        int type;
        int cash;
        int grabCash;
        long index;
        int hide;
        byte[] tip = new byte[100];


        /**
         * The sum is 4+4+100+100+4+4+4+4+8+4+100 = 336, which is exactly where tip ends.
         */
        static int blockSize = 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8 + 4 + 100;


        void parse(byte[] buf, int offset) {
            this.ret = readInt(buf, offset + 0);
            this.sendUserIdx = readInt(buf, offset + 4);
            System.arraycopy(buf, offset + 4 + 4, this.sendUserName, 0, this.sendUserName.length);
            System.arraycopy(buf, offset + 4 + 4 + 100, this.reserved, 0, this.reserved.length);
            this.zbUserIdx = readInt(buf, offset + 4 + 4 + 100 + 100);
            this.type = readInt(buf, offset + 4 + 4 + 100 + 100 + 4);
            this.cash = readInt(buf, offset + 4 + 4 + 100 + 100 + 4 + 4);
            this.grabCash = readInt(buf, offset + 4 + 4 + 100 + 100 + 4 + 4 + 4);
            // index is the only eight-byte field and is read with readLong. It starts at 224, a
            // multiple of eight.
            this.index = readLong(buf, offset + 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4);
            this.hide = readInt(buf, offset + 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8);
            System.arraycopy(buf, offset + 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8 + 4, this.tip, 0, this.tip.length);
        }

        @Override
        public String toString() {
            // reserved is left out of the text, and the byte arrays print as numeric lists.
            return "AVRedBagInfo{" +
                    "nRet=" + ret +
                    ", nSendUserIdx=" + sendUserIdx +
                    ", szSendUserName=" + Arrays.toString(sendUserName) +
                    ", nZBUserIdx=" + zbUserIdx +
                    ", nType=" + type +
                    ", nCash=" + cash +
                    ", nGrabCash=" + grabCash +
                    ", nIndex=" + index +
                    ", nHide=" + hide +
                    ", sTip=" + Arrays.toString(tip) +
                    '}';
        }

        /**
         * Writes the same offsets parse reads, so a serialized record parses back to equal fields.
         */
        byte[] serialize() {
            byte[] buf = new byte[blockSize];
            writeInt(ret, buf, 0);
            writeInt(sendUserIdx, buf, 4);
            copyInto(sendUserName, buf, 4 + 4);
            copyInto(reserved, buf, 4 + 4 + 100);
            writeInt(zbUserIdx, buf, 4 + 4 + 100 + 100);
            writeInt(type, buf, 4 + 4 + 100 + 100 + 4);
            writeInt(cash, buf, 4 + 4 + 100 + 100 + 4 + 4);
            writeInt(grabCash, buf, 4 + 4 + 100 + 100 + 4 + 4 + 4);
            writeLong(index, buf, 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4);
            writeInt(hide, buf, 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8);
            copyInto(tip, buf, 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8 + 4);
            return buf;
        }
    }


    /**
     * Same 336-byte layout as RedBagInfo, field for field, but without toString. Bytes serialized
     * by either class parse correctly into the other.
     */
    static class RedBagInfoLite {
        int ret;
        int sendUserIdx;
        byte[] sendUserName = new byte[100];
        byte[] reserved = new byte[100];
        int zbUserIdx;
        int type;
        int cash;
        int grabCash;
        long index;
        int hide;
        byte[] tip = new byte[100];


        static int blockSize = 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8 + 4 + 100;


        void parse(byte[] buf, int offset) {
            this.ret = readInt(buf, offset + 0);
            this.sendUserIdx = readInt(buf, offset + 4);
            System.arraycopy(buf, offset + 4 + 4, this.sendUserName, 0, this.sendUserName.length);
            System.arraycopy(buf, offset + 4 + 4 + 100, this.reserved, 0, this.reserved.length);
            this.zbUserIdx = readInt(buf, offset + 4 + 4 + 100 + 100);
            this.type = readInt(buf, offset + 4 + 4 + 100 + 100 + 4);
            this.cash = readInt(buf, offset + 4 + 4 + 100 + 100 + 4 + 4);
            this.grabCash = readInt(buf, offset + 4 + 4 + 100 + 100 + 4 + 4 + 4);
            this.index = readLong(buf, offset + 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4);
            this.hide = readInt(buf, offset + 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8);
            System.arraycopy(buf, offset + 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8 + 4, this.tip, 0, this.tip.length);
        }

        byte[] serialize() {
            byte[] buf = new byte[blockSize];
            writeInt(ret, buf, 0);
            writeInt(sendUserIdx, buf, 4);
            copyInto(sendUserName, buf, 4 + 4);
            copyInto(reserved, buf, 4 + 4 + 100);
            writeInt(zbUserIdx, buf, 4 + 4 + 100 + 100);
            writeInt(type, buf, 4 + 4 + 100 + 100 + 4);
            writeInt(cash, buf, 4 + 4 + 100 + 100 + 4 + 4);
            writeInt(grabCash, buf, 4 + 4 + 100 + 100 + 4 + 4 + 4);
            writeLong(index, buf, 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4);
            writeInt(hide, buf, 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8);
            copyInto(tip, buf, 4 + 4 + 100 + 100 + 4 + 4 + 4 + 4 + 8 + 4);
            return buf;
        }
    }

    /**
     * Twenty longs at 0–159 followed by a 20-byte tail at 160–179. parse reads 180 of the 184
     * bytes blockSize declares.
     */
    static class LongArrayBlobRecord {
        public long[] values = new long[20];
        public byte[] tail = new byte[20];
        public static int blockSize = 184;

        public void parse(byte[] buf, int offset, int baseOffset) {
            for (int i = 0; i < values.length; i++) {
                values[i] = readLong(buf, offset + i * 8);
            }
            // The tail offset is computed from values.length, so resizing values moves the tail;
            // twenty entries put it at 160.
            System.arraycopy(buf, offset + values.length * 8, this.tail, 0, this.tail.length);
        }
    }

    /**
     * A single int at offset, 0 when fewer than four bytes remain after it.
     */
    static class IntHolder {
        public static int blockSize = 4;
        public int value = 0;

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.value = readInt(buf, offset + 0);
        }
    }

    /**
     * Same layout and code as IntHolder: one int read at offset.
     */
    static class IntValueHolder {
        public static int blockSize = 4;
        public int value = 0;

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.value = readInt(buf, offset + 0);
        }
    }

    static class TwoBlobHolder {
        public static int blockSize = 4;
        byte[] first = new byte[20];
        byte[] second = new byte[20];

        /**
         * Copies 40 bytes: first from 0–19 and second from 20–39, relative to offset. The copies
         * throw if the buffer is shorter than that.
         */
        public void parse(byte[] buf, int offset, int baseOffset) {
            System.arraycopy(buf, offset + 0, first, 0, first.length);
            System.arraycopy(buf, offset + 20, second, 0, second.length);
        }
    }

    /**
     * Four consecutive ints, 16 bytes.
     */
    static class FourIntRecord {
        public static int blockSize = 16;
        public int first;
        public int second;
        public int third;
        public int fourth;

        /**
         * Writes at index 0 with the same spacing parse uses from any start, so parse(serialize(),
         * 0) restores all four.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[blockSize];
            writeInt(first, buffer, 0);
            writeInt(second, buffer, 4);
            writeInt(third, buffer, 8);
            writeInt(fourth, buffer, 12);
            return buffer;
        }

        public void parse(byte[] buffer, int offset) {
            this.first = readInt(buffer, offset + 0);
            this.second = readInt(buffer, offset + 4);
            this.third = readInt(buffer, offset + 8);
            this.fourth = readInt(buffer, offset + 12);
        }
    }

    /**
     * 304-byte outbound record built by serialize only. Offsets: szName 0, szInfo 20, szUser 60,
     * szReserve 80, flag 100, szAdmin 104, valueA 124, valueB 128, szReason 132, valueC 152,
     * valueD 156, valueE 160, params 164–243, szTag 244, szExtra 264, szNote 284–303.
     */
    static class BigStateRecord {
        public byte[] szName = new byte[20];
        public byte[] szInfo = new byte[40];
        public byte[] szUser = new byte[20];
        public byte[] szReserve = new byte[20];
        public int flag = 0;
        public byte[] szAdmin = new byte[20];
        public int valueA, valueB;
        public byte[] szReason = new byte[20];
        public int valueC, valueD, valueE;
        public int[] params = new int[20];
        public byte[] szTag = new byte[20];
        public byte[] szExtra = new byte[20];
        public byte[] szNote = new byte[20];
        public static int blockSize = 304;


        /**
         * Each offset is spelled as a running sum of the widths before it; for example, szReason
         * is at 20+40+20+20+4+20+4+4 = 132. Adding or resizing a field means updating every later
         * sum.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[blockSize];
            copyInto(this.szName, buffer, 0);
            copyInto(this.szInfo, buffer, 20);
            copyInto(this.szUser, buffer, 20 + 40);
            copyInto(this.szReserve, buffer, 20 + 40 + 20);
            writeInt(this.flag, buffer, 20 + 40 + 20 + 20);
            copyInto(this.szAdmin, buffer, 20 + 40 + 20 + 20 + 4);
            writeInt(valueA, buffer, 20 + 40 + 20 + 20 + 4 + 20);
            writeInt(valueB, buffer, 20 + 40 + 20 + 20 + 4 + 20 + 4);
            copyInto(this.szReason, buffer, 20 + 40 + 20 + 20 + 4 + 20 + 4 + 4);
            writeInt(valueC, buffer, 20 + 40 + 20 + 20 + 4 + 20 + 4 + 4 + 20);
            writeInt(valueD, buffer, 20 + 40 + 20 + 20 + 4 + 20 + 4 + 4 + 20 + 4);
            writeInt(valueE, buffer, 20 + 40 + 20 + 20 + 4 + 20 + 4 + 4 + 20 + 4 * 2);
            // Twenty params at 164 + 4i end at 243, right before szTag.
            for (int i = 0; i < params.length; i++) {
                writeInt(this.params[i], buffer, 20 + 40 + 20 + 20 + 4 + 20 + 4 + 4 + 20 + 4 * 3 + i * 4);
            }
            copyInto(szTag, buffer, 20 + 40 + 20 + 20 + 4 + 20 + 4 + 4 + 20 + 4 * 3 + 4 * 20);
            copyInto(szExtra, buffer, 20 + 40 + 20 + 20 + 4 + 20 + 4 + 4 + 20 + 4 * 3 + 4 * 20 + 20);
            copyInto(szNote, buffer, 20 + 40 + 20 + 20 + 4 + 20 + 4 + 4 + 20 + 4 * 3 + 4 * 20 + 20 * 2);
            return buffer;
        }
    }

    /**
     * 28-byte record: type at 0, name at 1–20, and three pad bytes at 21–23, so value sits at
     * 24–27.
     */
    static class ByteBlobRecord {
        public byte type;
        public byte[] name = new byte[20];
        public byte[] pad = new byte[3];
        public int value = 0;
        public static int blockSize = 1 + 20 + 3 + 4;

        public byte[] serialize() {
            // The literal 28 equals blockSize, 1 + 20 + 3 + 4.
            byte[] buffer = new byte[28];
            buffer[0] = this.type;
            copyInto(this.name, buffer, 1);
            copyInto(this.pad, buffer, 21);
            writeInt(this.value, buffer, 24);
            return buffer;
        }

        /**
         * Reads the same four positions serialize writes; pad is copied as is, not checked.
         */
        public void parse(byte[] buf, int offset, int baseOffset) {
            this.type = buf[offset + 0];
            System.arraycopy(buf, offset + 1, this.name, 0, this.name.length);
            System.arraycopy(buf, offset + 21, this.pad, 0, this.pad.length);
            this.value = readInt(buf, offset + 24);
        }
    }

    /**
     * 40-byte inbound record: five ints at 0–19 followed by a 20-byte reserve at 20–39.
     */
    static class ColorWordRecord {
        public int result = 0;
        public int nIndex = 0;
        public int fromUserIdx = 0;
        public int toUserIdx = 0;
        public int num = 0;
        public byte[] reserve = new byte[20];
        public static int blockSize = 20 + 4 * 5;

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.result = readInt(buf, offset + 0);
            this.nIndex = readInt(buf, offset + 4);
            this.fromUserIdx = readInt(buf, offset + 8);
            this.toUserIdx = readInt(buf, offset + 12);
            this.num = readInt(buf, offset + 16);
            System.arraycopy(buf, offset + 16 + 4, this.reserve, 0, this.reserve.length);
        }

        @Override
        public String toString() {
            // reserve is printed as a list of byte values.
            return "AVColorWord [nResult=" + result + ", nIndex=" + nIndex
                    + ", nFromUseridx=" + fromUserIdx + ", nToUseridx="
                    + toUserIdx + ", nNum=" + num + ", szReserve="
                    + Arrays.toString(reserve) + "]";
        }
    }

    /**
     * 76-byte record: a type byte at 0, bytes 1–3 zero, thirteen ints at 4–55, and a 20-byte tag
     * at 56–75. PrefixedPayload.pack uses the same first 76 bytes, so this class can parse the
     * header of a packet built there.
     */
    static class ConfigRecord {
        public byte type;
        public int sessionId;
        public int time;
        public int serial;
        public int cmd;
        public int flags;
        public int ret;
        public int user1;
        public int user2;
        public int ext1;
        public int ext2;
        public int ext3;
        public int ext4;
        public int ext5;
        public byte[] tag = new byte[20];
        public static int blockSize = 76;

        /**
         * type fills byte 0 only; bytes 1–3 stay zero.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[blockSize];
            buffer[0] = this.type;
            writeInt(sessionId, buffer, 4);
            writeInt(time, buffer, 8);
            writeInt(serial, buffer, 12);

            writeInt(cmd, buffer, 16);
            writeInt(flags, buffer, 20);
            writeInt(ret, buffer, 24);
            writeInt(user1, buffer, 28);
            writeInt(user2, buffer, 32);


            writeInt(ext1, buffer, 36);
            writeInt(ext2, buffer, 40);
            writeInt(ext3, buffer, 44);
            writeInt(ext4, buffer, 48);
            writeInt(ext5, buffer, 52);
            copyInto(tag, buffer, 56);
            return buffer;
        }

        /**
         * Mirrors serialize; the tag copy throws if fewer than offset + 76 bytes are available.
         */
        public void parse(byte[] buf, int offset, int baseOffset) {
            this.type = buf[offset + 0];
            this.sessionId = readInt(buf, offset + 4);
            this.time = readInt(buf, offset + 8);
            this.serial = readInt(buf, offset + 12);
            this.cmd = readInt(buf, offset + 16);
            this.flags = readInt(buf, offset + 20);
            this.ret = readInt(buf, offset + 24);
            this.user1 = readInt(buf, offset + 28);
            this.user2 = readInt(buf, offset + 32);
            this.ext1 = readInt(buf, offset + 36);
            this.ext2 = readInt(buf, offset + 40);
            this.ext3 = readInt(buf, offset + 44);
            this.ext4 = readInt(buf, offset + 48);
            this.ext5 = readInt(buf, offset + 52);
            System.arraycopy(buf, offset + 56, tag, 0, tag.length);
        }
    }

    /**
     * 56 bytes: adminId, userId, time and flags at 0–15, then ten params at 16–55. serialize and
     * parse agree on these offsets.
     */
    public static class IntArrayRecord {
        public int adminId;
        public int userId;
        public int time;
        public int flags;
        public int[] params = new int[10];
        public static int blockSize = 16 + 10 * 4;

        public byte[] serialize() {
            byte[] buffer = new byte[IntArrayRecord.blockSize];
            writeInt(adminId, buffer, 4 * 0);
            writeInt(this.userId, buffer, 4 * 1);
            writeInt(this.time, buffer, 4 * 2);
            writeInt(this.flags, buffer, 4 * 3);
            for (int i = 0; i < this.params.length; i++) {
                writeInt(this.params[i], buffer, 16 + i * 4);
            }
            return buffer;
        }

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.adminId = readInt(buf, offset + 0);
            this.userId = readInt(buf, offset + 4);
            this.time = readInt(buf, offset + 8);
            this.flags = readInt(buf, offset + 12);
            for (int i = 0; i < this.params.length; i++) {
                this.params[i] = readInt(buf, offset + 16 + i * 4);
            }
        }
    }

    /**
     * 44-byte layout: id 0, kind 4, time 8, three ints at 12–23 that are not stored, and tail at
     * 24–43.
     */
    static class IntBlobRecord3 {
        public int id;
        public int kind;
        public int time;
        public byte[] tail = new byte[20];
        public static int blockSize = 20 + 4 * 6;

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.id = readInt(buf, offset + 0);
            this.kind = readInt(buf, offset + 4);
            this.time = readInt(buf, offset + 8);
            readInt(buf, offset + 12);
            readInt(buf, offset + 16);
            readInt(buf, offset + 20);
            System.arraycopy(buf, offset + 24, this.tail, 0, this.tail.length);
            readInt(this.tail, 2 * 4);
        }
    }

    /**
     * 60-byte record: id at 0, kind at 4, and a 50-byte payload at 8–57.
     */
    static class TwoIntBlobRecord {
        public int id;
        public int kind;
        public byte[] payload = new byte[50];

        public static int blockSize = 60;

        /**
         * Bytes 58–59 stay zero; parse does not read them.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[TwoIntBlobRecord.blockSize];
            writeInt(this.id, buffer, 4 * 0);
            writeInt(this.kind, buffer, 4 * 1);
            copyInto(this.payload, buffer, 8);
            return buffer;
        }

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.id = readInt(buf, offset + 0);
            this.kind = readInt(buf, offset + 4);
            System.arraycopy(buf, offset + 4 * 2, this.payload, 0, this.payload.length);
        }
    }

    /**
     * 336-byte inbound record. Byte 0 is not stored, and header takes the 51 bytes 1–51 so the
     * ints start at 52.
     */
    static class LargeBlobRecord {
        public byte[] header = new byte[51];
        public int first;
        public int second;
        public int third;
        public int fourth;
        public byte[] name = new byte[50];
        public byte[] desc = new byte[50];
        public byte[] sig = new byte[12];
        public byte[] extra = new byte[52];
        public int[] words = new int[20];
        public static int blockSize = 336;


        public void parse(byte[] buf, int offset, int baseOffset) {
            byte kind = buf[offset + 0];
            System.arraycopy(buf, offset + 1, this.header, 0, this.header.length);
            // Kept fields: first 52, second 56, third 60, fourth 68, name 92–141, desc 142–191,
            // sig 192–203, extra 204–255, and twenty words at 256–335. The ints at 64 and 72–88
            // are skipped.
            this.first = readInt(buf, offset + 52);
            this.second = readInt(buf, offset + 52 + 4);
            this.third = readInt(buf, offset + 52 + 4 * 2);
            readInt(buf, offset + 64);
            this.fourth = readInt(buf, offset + 68);
            readInt(buf, offset + 72);
            readInt(buf, offset + 76);
            readInt(buf, offset + 80);
            readInt(buf, offset + 84);
            readInt(buf, offset + 88);
            System.arraycopy(buf, offset + 92, this.name, 0, this.name.length);
            System.arraycopy(buf, offset + 142, this.desc, 0, this.desc.length);
            System.arraycopy(buf, offset + 192, this.sig, 0, this.sig.length);
            System.arraycopy(buf, offset + 204, this.extra, 0, this.extra.length);
            for (int i = 0; i < this.words.length; i++) {
                this.words[i] = readInt(buf, offset + 256 + i * 4);
            }
        }
    }

    /**
     * 1520-byte record: an int at 0 is skipped, payload fills 4–1503, byte 1504 and the int at
     * 1508 are not stored, and first and second sit at 1512 and 1516.
     */
    static class LargeBlobTailRecord {
        public static int blockSize = 1520;
        public int first;
        public int second;
        public byte[] payload = new byte[1500];

        public void parse(byte[] buf, int offset, int baseOffset) {
            readInt(buf, offset + 0);
            System.arraycopy(buf, offset + 4, this.payload, 0, this.payload.length);
            byte kind = buf[offset + 1504];
            readInt(buf, offset + 1508);
            this.first = readInt(buf, offset + 1512);
            this.second = readInt(buf, offset + 1516);
        }
    }

    /**
     * Two longs, 16 bytes.
     */
    static class TwoLongRecord {
        public static int blockSize = 16;
        public long first = 0;
        public long second = 0;

        public byte[] serialize() {
            byte[] buffer = new byte[TwoLongRecord.blockSize];
            writeLong(this.first, buffer, 0);
            writeLong(this.second, buffer, 8);
            return buffer;
        }

        /**
         * readLong returns 0 for any long whose last byte would fall past the buffer, so a short
         * buffer leaves second at 0 rather than throwing.
         */
        public void parse(byte[] buf, int offset) {
            this.first = ByteCodec.readLong(buf, offset + 0);
            this.second = ByteCodec.readLong(buf, offset + 8);
        }
    }

    /**
     * Two ints, 8 bytes, written from index 0 and read from offset.
     */
    static class TwoIntRecord {
        public int first;
        public int second;
        public static int blockSize = 8;

        public byte[] serialize() {
            byte[] buffer = new byte[TwoIntRecord.blockSize];
            writeInt(this.first, buffer, 4 * 0);
            writeInt(this.second, buffer, 4 * 1);
            return buffer;
        }

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.first = readInt(buf, offset + 0);
            this.second = readInt(buf, offset + 4);
        }
    }

    /**
     * 21 bytes with no padding: type at 0 and data at 1–20.
     */
    static class ByteBlobRecord2 {
        public byte type = 0;
        public byte[] data = new byte[20];
        public static int blockSize = 21;

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.type = buf[offset + 0];
            System.arraycopy(buf, offset + 1, this.data, 0, this.data.length);
        }
    }

    /**
     * 12 bytes, of which only the int at 8 is kept.
     */
    public static class IntHeaderRecord {
        public int value;
        public static int blockSize = 3 * 4;

        public void parse(byte[] buf, int offset, int baseOffset) {
            readInt(buf, offset + 0);
            readInt(buf, offset + 4);
            this.value = readInt(buf, offset + 2 * 4);
        }
    }


    /**
     * Three consecutive ints at 0, 4 and 8.
     */
    static class ThreeIntRecord {
        public int first;
        public int second;
        public int third;
        public static int blockSize = 4 * 3;

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.first = readInt(buf, offset + 0);
            this.second = readInt(buf, offset + 4);
            this.third = readInt(buf, offset + 8);
        }
    }

    /**
     * A 40-byte span of five longs. The first two, at 0 and 8, are skipped; time, start and end
     * come from 16, 24 and 32.
     */
    public static class ThreeLongRecord {
        public long time;
        public long start;
        public long end;

        public void parse(byte[] buf, int offset, int baseOffset) {
            readLong(buf, offset + 0);
            readLong(buf, offset + 8);
            this.time = readLong(buf, offset + 16);
            this.start = readLong(buf, offset + 24);
            this.end = readLong(buf, offset + 32);
        }
    }

    /**
     * A 36-byte span: id from the int at 4, the ints at 0, 8 and 12 skipped, and name at 16–35.
     */
    static class IntBlobRecord2 {
        public int id;
        public byte[] name = new byte[20];

        public void parse(byte[] buf, int offset, int baseOffset) {
            readInt(buf, offset + 0);
            this.id = readInt(buf, offset + 4);
            readInt(buf, offset + 8);
            readInt(buf, offset + 12);
            System.arraycopy(buf, offset + 16, this.name, 0, this.name.length);
        }
    }


    /**
     * Same eight-byte layout as TwoIntRecord, parse only.
     */
    static class TwoIntRecord2 {
        public int first;
        public int second;
        public static int blockSize = 8;

        public void parse(byte[] buf,int offset,int baseOffset){
            this.first = ByteCodec.readInt(buf,offset+0);
            this.second = ByteCodec.readInt(buf,offset+4);
        }
    }


    /**
     * 12 bytes, with the kept int in the middle at 4.
     */
    public static class SingleIntPadRecord {
        public int value;
        public static int blockSize = 12;

        public void parse(byte[] buf, int offset, int baseOffset) {
            readInt(buf, offset + 0);
            this.value = readInt(buf, offset + 4);
            readInt(buf, offset + 8);
        }
    }


    /**
     * 116 bytes (4 × 29): nine named ints at 0–35 followed by twenty params at 36–115.
     */
    static class IntArray20Record {
        public int nRet;
        public int nType;
        public int nCode;
        public int nIndex;
        public int nCash;
        public int nLevel;
        public int nTime;
        public int nStatus;
        public int nFlag;
        public int[] params = new int[20];
        static int blockSize = 4 * (9 + 20);

        public byte[] serialize() {
            byte[] buffer = new byte[IntArray20Record.blockSize];
            // Each offset is four times the field's position; for example, nFlag is the ninth int,
            // at 4 × 8 = 32, and params[0] follows at 36.
            writeInt(this.nRet, buffer, 4 * 0);
            writeInt(this.nType, buffer, 4 * 1);
            writeInt(this.nCode, buffer, 4 * 2);
            writeInt(this.nIndex, buffer, 4 * 3);
            writeInt(this.nCash, buffer, 4 * 4);
            writeInt(this.nLevel, buffer, 4 * 5);
            writeInt(this.nTime, buffer, 4 * 6);
            writeInt(this.nStatus, buffer, 4 * 7);
            writeInt(this.nFlag, buffer, 4 * 8);
            for (int i = 0; i < this.params.length; i++) {
                writeInt(this.params[i], buffer, 4 * 9 + i * 4);
            }
            return buffer;
        }

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.nRet = readInt(buf, offset + 4 * 0);
            this.nType = readInt(buf, offset + 4 * 1);
            this.nCode = readInt(buf, offset + 4 * 2);
            this.nIndex = readInt(buf, offset + 4 * 3);
            this.nCash = readInt(buf, offset + 4 * 4);
            this.nLevel = readInt(buf, offset + 4 * 5);
            this.nTime = readInt(buf, offset + 4 * 6);
            this.nStatus = readInt(buf, offset + 4 * 7);
            this.nFlag = readInt(buf, offset + 4 * 8);
            for (int i = 0; i < this.params.length; i++) {
                this.params[i] = readInt(buf, offset + 4 * 9 + i * 4);
            }
        }
    }

    /**
     * Inbound record whose parse covers 368 bytes: kind 0, ownerName 4–43, ownerInfo 44–143,
     * timeStamp 144–151, flagX 152, title 156–195, body 196–295, expireTime 296–303, level 304,
     * count 308, payload 312–361, and an int at 364 that is not stored.
     */
    public static class LargeRecordBase {
        public int kind;
        public byte[] ownerName = new byte[40];
        public byte[] ownerInfo = new byte[100];
        public long timeStamp;
        public int flagX;
        public byte[] title = new byte[40];
        public byte[] body = new byte[100];
        public long expireTime;
        public int level;
        public int count;
        public byte[] payload = new byte[50];

        /**
         * Positions add up the lengths of the arrays before them, so resizing any array shifts
         * every later field. The literal 368 in LargeRecordWithParams would then no longer line
         * up.
         */
        public void parse(byte[] buf, int offset) {
            this.kind = readInt(buf, offset + 0);
            System.arraycopy(buf, offset + 0 + 4, this.ownerName, 0, this.ownerName.length);
            System.arraycopy(buf, offset + 0 + 4 + this.ownerName.length, this.ownerInfo, 0, this.ownerInfo.length);
            this.timeStamp = readLong(buf, offset + 0 + 4 + this.ownerName.length + this.ownerInfo.length);
            this.flagX = readInt(buf, offset + 0 + 4 + this.ownerName.length + this.ownerInfo.length + 8);
            System.arraycopy(buf, offset + 0 + 4 + this.ownerName.length + this.ownerInfo.length + 8 + 4, this.title, 0, this.title.length);
            System.arraycopy(buf, offset + 0 + 4 + this.ownerName.length + this.ownerInfo.length + 8 + 4 + this.title.length, this.body, 0, this.body.length);
            this.expireTime = readLong(buf, offset + 0 + 4 + this.ownerName.length + this.ownerInfo.length + 8 + 4 + this.title.length + this.body.length);
            this.level = readInt(buf, offset + 0 + 4 + this.ownerName.length + this.ownerInfo.length + 8 + 4 + this.title.length + this.body.length + 8);
            this.count = readInt(buf, offset + 0 + 4 + this.ownerName.length + this.ownerInfo.length + 8 + 4 + this.title.length + this.body.length + 8 + 4);
            System.arraycopy(buf, offset + 0 + 4 + this.ownerName.length + this.ownerInfo.length + 8 + 4 + this.title.length + this.body.length + 8 + 4 + 4, this.payload, 0, this.payload.length);
            // The final int starts two bytes after payload ends (362 + 2 = 364). Bytes 362–363 are
            // skipped and the base span ends at 368.
            readInt(buf, offset + 0 + 4 + this.ownerName.length + this.ownerInfo.length + 8 + 4 + this.title.length + this.body.length + 8 + 4 + this.payload.length + 2);
        }
    }

    /**
     * Extends the 368-byte base with blobA at 368–567, blobB at 568–767, and ten ints at 768–807,
     * 808 bytes in all.
     */
    public static class LargeRecordWithParams extends LargeRecordBase {
        public byte[] blobA = new byte[200];
        public byte[] blobB = new byte[200];
        public int[] params = new int[10];

        @Override
        public void parse(byte[] buf, int offset) {
            // Base fields are parsed first. The literal offsets below assume the base arrays keep
            // their default lengths, so that the base ends at 368.
            super.parse(buf, offset);
            System.arraycopy(buf, offset + 368, this.blobA, 0, this.blobA.length);
            System.arraycopy(buf, offset + 568, this.blobB, 0, this.blobB.length);
            for (int i = 0; i < 10; i++) {
                this.params[i] = readInt(buf, offset + 768 + i * 4);
            }
        }
    }

    /**
     * 964-byte record whose fields end at 962, leaving the last two bytes zero. Offsets: id 0,
     * kind 4, nameA 8, nameB 48, code1 148, code2 152, text1 156, blob200 256, mode 456, tag 460,
     * extra 500, sub1 600, sub2 604, note 608, blob200b 708, tail 908, finalValue 958–961.
     */
    public static class LargeRecordExt {
        public int id;
        public int kind;
        public byte[] nameA = new byte[40];
        public byte[] nameB = new byte[100];
        public int code1;
        public int code2;
        public byte[] text1 = new byte[100];
        public byte[] blob200 = new byte[200];
        public int mode;
        public byte[] tag = new byte[40];
        public byte[] extra = new byte[100];
        public int sub1;
        public int sub2;
        public byte[] note = new byte[100];
        public byte[] blob200b = new byte[200];
        public byte[] tail = new byte[50];
        public int finalValue;
        public static int blockSize = 964;

        public byte[] serialize() {
            byte[] buffer = new byte[LargeRecordExt.blockSize];
            writeInt(this.id, buffer, 0);
            writeInt(this.kind, buffer, 4);
            copyInto(this.nameA, buffer, 8);
            copyInto(this.nameB, buffer, 8 + 40);
            // pos starts at 148. It becomes 256 after the code ints and text1, then 456, 460, 500
            // and 600; after sub1, sub2 and note it is 708, then 908, and finally 958 for
            // finalValue.
            int pos = 8 + 40 + 100;
            writeInt(this.code1, buffer, pos);
            writeInt(this.code2, buffer, pos + 4);
            copyInto(this.text1, buffer, pos + 8);
            // Some steps add array lengths and others add literal widths, while parse spells every
            // offset as a literal sum. The two match only while the arrays keep their declared
            // sizes.
            pos += 8 + 100;
            copyInto(this.blob200, buffer, pos);
            pos += this.blob200.length;
            writeInt(this.mode, buffer, pos);
            pos += 4;
            copyInto(this.tag, buffer, pos);
            pos += this.tag.length;
            copyInto(this.extra, buffer, pos);
            pos += this.extra.length;
            writeInt(this.sub1, buffer, pos);
            writeInt(this.sub2, buffer, pos + 4);
            copyInto(this.note, buffer, pos + 8);
            pos += 8 + this.note.length;
            copyInto(this.blob200b, buffer, pos);
            pos += this.blob200b.length;
            copyInto(this.tail, buffer, pos);
            pos += this.tail.length;
            writeInt(this.finalValue, buffer, pos);
            return buffer;
        }

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.id = readInt(buf, offset + 0);
            this.kind = readInt(buf, offset + 4);
            System.arraycopy(buf, offset + 8, this.nameA, 0, this.nameA.length);
            System.arraycopy(buf, offset + 8 + 40, this.nameB, 0, this.nameB.length);
            this.code1 = readInt(buf, offset + 8 + 40 + 100);
            this.code2 = readInt(buf, offset + 8 + 40 + 100 + 4);
            System.arraycopy(buf, offset + 8 + 40 + 100 + 4 * 2, this.text1, 0, this.text1.length);
            System.arraycopy(buf, offset + 8 + 40 + 100 + 4 * 2 + 100, this.blob200, 0, this.blob200.length);
            // mode's offset is 8+40+100+8+100+200 = 456, the same value serialize reaches through
            // pos.
            this.mode = readInt(buf, offset + 8 + 40 + 100 + 4 * 2 + 100 + 200);
            System.arraycopy(buf, offset + 8 + 40 + 100 + 4 * 2 + 100 + 200 + 4, this.tag, 0, this.tag.length);
            System.arraycopy(buf, offset + 8 + 40 + 100 + 4 * 2 + 100 + 200 + 4 + 40, this.extra, 0, this.extra.length);
            this.sub1 = readInt(buf, offset + 8 + 40 + 100 + 4 * 2 + 100 + 200 + 4 + 40 + 100);
            this.sub2 = readInt(buf, offset + 8 + 40 + 100 + 4 * 2 + 100 + 200 + 4 + 40 + 100 + 4);
            System.arraycopy(buf, offset + 8 + 40 + 100 + 4 * 2 + 100 + 200 + 4 + 40 + 100 + 4 * 2, this.note, 0, this.note.length);
            System.arraycopy(buf, offset + 8 + 40 + 100 + 4 * 2 + 100 + 200 + 4 + 40 + 100 + 4 * 2 + 100, this.blob200b, 0, this.blob200b.length);
            System.arraycopy(buf, offset + 8 + 40 + 100 + 4 * 2 + 100 + 200 + 4 + 40 + 100 + 4 * 2 + 100 + 200, this.tail, 0, this.tail.length);
            this.finalValue = readInt(buf, offset + 8 + 40 + 100 + 4 * 2 + 100 + 200 + 4 + 40 + 100 + 4 * 2 + 100 + 200 + 50);
        }
    }

    /**
     * 120 bytes: five ints at 0–19 and a 100-byte payload at 20–119.
     */
    public static class IntsWithBytesRecord {
        public int id;
        public int kind;
        public int width;
        public int height;
        public int flags;
        public byte[] payload = new byte[100];

        public static int blockSize = 5 * 4 + 100;

        public byte[] serialize() {
            byte[] buffer = new byte[IntsWithBytesRecord.blockSize];
            writeInt(this.id, buffer, 0);
            writeInt(this.kind, buffer, 4);
            writeInt(this.width, buffer, 8);
            writeInt(this.height, buffer, 12);
            writeInt(this.flags, buffer, 16);
            copyInto(this.payload, buffer, 20);
            return buffer;
        }

        public void parse(byte[] buf, int startPosition) {
            this.id = readInt(buf, startPosition + 0);
            this.kind = readInt(buf, startPosition + 4);
            this.width = readInt(buf, startPosition + 8);
            this.height = readInt(buf, startPosition + 12);
            this.flags = readInt(buf, startPosition + 16);
            System.arraycopy(buf, startPosition + 16 + 4, this.payload, 0, this.payload.length);
        }
    }

    /**
     * 304 bytes: id at 0 and a 300-byte payload at 4–303.
     */
    static class IntBytesRecord {
        public int id;
        public byte[] payload = new byte[300];
        public static int blockSize = 4 + 300;

        public byte[] serialize() {
            byte[] buffer = new byte[IntBytesRecord.blockSize];
            writeInt(this.id, buffer, 0);
            copyInto(this.payload, buffer, 4);
            return buffer;
        }

        public void parse(byte[] buf, int startPosition) {
            this.id = readInt(buf, startPosition + 0);
            System.arraycopy(buf, startPosition + 4, this.payload, 0, this.payload.length);
        }
    }

    /**
     * 92-byte layout (40 + 4 × 13): id at 0, nameA 4–23, nameB 24–43, ten params 44–83, and two
     * more ints at 84 and 88 that are not stored.
     */
    static class IntArrayBlobRecord {
        public static int blockSize = 40 + 4 * 13;
        public int id;
        public byte[] nameA = new byte[20];
        public byte[] nameB = new byte[20];
        public int[] params = new int[10];

        public void parse(byte[] buf, int startPosition, int copyLength) {
            this.id = readInt(buf, startPosition + 0);
            System.arraycopy(buf, startPosition + 4, this.nameA, 0, this.nameA.length);
            // cur2 moves past the two name arrays, reaching startPosition + 44; params and the two
            // trailing ints are placed relative to it.
            int cur2 = startPosition + 4 + this.nameA.length;
            System.arraycopy(buf, cur2, this.nameB, 0, this.nameB.length);
            cur2 += this.nameB.length;
            for (int i = 0; i < this.params.length; i++) {
                this.params[i] = readInt(buf, cur2 + i * 4);
            }
            readInt(buf, cur2 + 40);
            readInt(buf, cur2 + 44);
        }
    }

    /**
     * 1008 bytes: byte 0 is not stored, bytes 1–3 are skipped, id is at 4, and a 1000-byte payload
     * fills 8–1007.
     */
    public static class BlobRecord {
        public int id;
        public byte[] payload = new byte[1000];
        public static int blockSize = 1008;

        public void parse(byte[] buf, int startPosition, int copyLength) {
            byte kind = buf[startPosition + 0];
            this.id = readInt(buf, startPosition + 4);
            System.arraycopy(buf, startPosition + 4 * 2, this.payload, 0, this.payload.length);
        }
    }

    /**
     * 32 bytes: two ints at 0 and 4 are skipped, id is at 8, and name fills 12–31.
     */
    static class IntBlobRecord {
        public static int blockSize = 12 + 20;
        int id;
        byte[] name = new byte[20];

        public void parse(byte[] buf, int startPosition, int copyLength) {
            readInt(buf, startPosition + 0 * 4);
            readInt(buf, startPosition + 1 * 4);
            this.id = readInt(buf, startPosition + 2 * 4);
            System.arraycopy(buf, startPosition + 3 * 4, this.name, 0, name.length);
        }
    }

    /**
     * 44-byte outbound record: nameA 0–19, nameB 20–39, id 40–43.
     */
    static class TwoBlobRecord {
        byte[] nameA = new byte[20];
        public byte[] nameB = new byte[20];
        public int id;
        public static int blockSize = 20 * 2 + 4;

        public byte[] serialize() {
            byte[] buffer = new byte[TwoBlobRecord.blockSize];
            copyInto(this.nameA, buffer, 0);
            copyInto(nameB, buffer, 20);
            writeInt(this.id, buffer, 40);
            return buffer;
        }
    }

    /**
     * 36-byte record whose first four bytes are left zero by serialize and skipped by parse:
     * nAdminID 4, nUserID 8, nTime 12, szReason 16–35.
     */
    static class ThreeIntBlobRecord {
        int nAdminID;
        int nUserID;
        int nTime;
        byte[] szReason = new byte[20];
        public static int blockSize = 36;

        public byte[] serialize() {
            byte[] buffer = new byte[ThreeIntBlobRecord.blockSize];
            writeInt(this.nAdminID, buffer, 4);
            writeInt(this.nUserID, buffer, 8);
            writeInt(this.nTime, buffer, 12);
            copyInto(this.szReason, buffer, 16);
            return buffer;
        }

        public void parse(byte[] buf, int startPosition, int copyLength) {
            this.nAdminID = readInt(buf, startPosition + 4);
            this.nUserID = readInt(buf, startPosition + 8);
            this.nTime = readInt(buf, startPosition + 12);
            System.arraycopy(buf, startPosition + 16, this.szReason, 0, this.szReason.length);
        }
    }


    /**
     * 16 bytes: two ints at 0 and 4, then a long at 8–15.
     */
    public static class IntPairLong {
        public int x;
        public int y;
        public long stamp;

        public void parse(byte[] buf, int offset) {
            this.x = readInt(buf, offset);
            this.y = readInt(buf, offset + 4);
            this.stamp = readLong(buf, offset + 8);
        }
    }

    /**
     * 148 bytes (28 + 50 × 2 + 20): seven ints at 0–27, nameA 28–77, nameB 78–127, signature
     * 128–147.
     */
    public static class ThreeBlobRecord {
        public int id;
        public int nameIdx;
        public int valueA;
        public int valueB;
        public int valueC;
        public int valueD;
        public int valueE;
        public byte[] nameA = new byte[50];
        public byte[] nameB = new byte[50];
        public byte[] signature = new byte[20];
        public static int blockSize = 28 + 50 * 2 + 20;

        public byte[] serialize() {
            byte[] buffer = new byte[ThreeBlobRecord.blockSize];
            writeInt(this.id, buffer, 4 * 0);
            writeInt(this.nameIdx, buffer, 4 * 1);
            writeInt(this.valueA, buffer, 4 * 2);
            writeInt(this.valueB, buffer, 4 * 3);
            writeInt(this.valueC, buffer, 4 * 4);
            writeInt(this.valueD, buffer, 4 * 5);
            writeInt(this.valueE, buffer, 4 * 6);
            copyInto(this.nameA, buffer, 28);
            copyInto(this.nameB, buffer, 28 + 50);
            copyInto(this.signature, buffer, 28 + 50 * 2);
            return buffer;
        }

        /**
         * Here the offsets come from the array lengths while serialize uses literals; the two
         * agree only at the declared sizes of 50, 50 and 20.
         */
        public void parse(byte[] buf, int startPosition, int copyLength) {
            this.id = readInt(buf, startPosition + 0 * 4);
            this.nameIdx = readInt(buf, startPosition + 1 * 4);
            this.valueA = readInt(buf, startPosition + 2 * 4);
            this.valueB = readInt(buf, startPosition + 3 * 4);
            this.valueC = readInt(buf, startPosition + 4 * 4);
            this.valueD = readInt(buf, startPosition + 5 * 4);
            this.valueE = readInt(buf, startPosition + 6 * 4);
            System.arraycopy(buf, startPosition + 28, this.nameA, 0, this.nameA.length);
            System.arraycopy(buf, startPosition + 28 + this.nameA.length, this.nameB, 0, this.nameB.length);
            System.arraycopy(buf, startPosition + 28 + this.nameA.length + this.nameB.length, this.signature, 0, this.signature.length);
        }
    }

    /**
     * 348-byte record: eleven ints at 0–43, szName 44–93, szReserve 94–143, szAdmin 144–155,
     * szTitle 156–205, szReason 206–255, a flag byte at 256, nExtraA 260, nExtraB 264, and twenty
     * params at 268–347.
     */
    static class RoomSettingRecord {
        public int nRet;
        public int nAdminIdx;
        public int nUserIdx;
        public int nType;
        public int nCash;
        public int nLevel;
        public int nCount;
        public int nStatus;
        public int nTime;
        public int nFlag;
        public int nSerial;
        public byte nFlagByte;
        public int nExtraA;
        public int nExtraB;
        public byte[] szName = new byte[50];
        public byte[] szReserve = new byte[50];
        public byte[] szAdmin = new byte[12];
        public byte[] szTitle = new byte[50];
        public byte[] szReason = new byte[50];
        public int[] params = new int[20];
        public static int blockSize = 348;

        public byte[] serialize() {
            byte[] buffer = new byte[RoomSettingRecord.blockSize];
            writeInt(this.nRet, buffer, 0);
            writeInt(this.nAdminIdx, buffer, 4);
            writeInt(this.nUserIdx, buffer, 8);
            writeInt(this.nType, buffer, 12);
            writeInt(this.nCash, buffer, 16);
            writeInt(this.nLevel, buffer, 20);
            writeInt(this.nCount, buffer, 24);
            writeInt(this.nStatus, buffer, 28);
            writeInt(this.nTime, buffer, 32);
            writeInt(this.nFlag, buffer, 36);
            writeInt(this.nSerial, buffer, 40);
            copyInto(this.szName, buffer, 44);
            copyInto(this.szReserve, buffer, 94);
            copyInto(this.szAdmin, buffer, 144);
            copyInto(this.szTitle, buffer, 156);
            copyInto(this.szReason, buffer, 206);
            // A single byte at 256; bytes 257–259 stay zero so nExtraA starts at the aligned
            // offset 260.
            buffer[256] = this.nFlagByte;
            writeInt(this.nExtraA, buffer, 260);
            writeInt(this.nExtraB, buffer, 264);
            for (int i = 0; i < this.params.length; i++) {
                writeInt(this.params[i], buffer, 268 + i * 4);
            }
            return buffer;
        }

        /**
         * Reads the same positions as sums; for example, szTitle is at 4+40+50×2+12 = 156 and the
         * params base at 4+40+50×4+12+4+4+4 = 268. Both match serialize's literals.
         */
        public void parse(byte[] buf, int startPosition, int copyLength) {
            this.nRet = readInt(buf, startPosition + 0);
            this.nAdminIdx = readInt(buf, startPosition + 4);
            this.nUserIdx = readInt(buf, startPosition + 8);
            this.nType = readInt(buf, startPosition + 12);
            this.nCash = readInt(buf, startPosition + 16);
            this.nLevel = readInt(buf, startPosition + 20);
            this.nCount = readInt(buf, startPosition + 24);
            this.nStatus = readInt(buf, startPosition + 28);
            this.nTime = readInt(buf, startPosition + 32);
            this.nFlag = readInt(buf, startPosition + 36);
            this.nSerial = readInt(buf, startPosition + 40);
            System.arraycopy(buf, startPosition + 4 + 40, this.szName, 0, this.szName.length);
            System.arraycopy(buf, startPosition + 4 + 40 + 50, this.szReserve, 0, this.szReserve.length);
            System.arraycopy(buf, startPosition + 4 + 40 + 50 * 2, this.szAdmin, 0, this.szAdmin.length);
            System.arraycopy(buf, startPosition + 4 + 40 + 50 * 2 + 12, this.szTitle, 0, this.szTitle.length);
            System.arraycopy(buf, startPosition + 4 + 40 + 50 * 3 + 12, this.szReason, 0, this.szReason.length);
            this.nFlagByte = buf[startPosition + 4 + 40 + 50 * 4 + 12];
            this.nExtraA = readInt(buf, startPosition + 4 + 40 + 50 * 4 + 12 + 4);
            this.nExtraB = readInt(buf, startPosition + 4 + 40 + 50 * 4 + 12 + 4 + 4);
            for (int i = 0; i < this.params.length; i++) {
                this.params[i] = readInt(buf, startPosition + 4 + 40 + 50 * 4 + 12 + 4 + 4 + 4 + i * 4);
            }
        }
    }


    /**
     * 五个4字节
     * [0,19]
     */
    static class FiveIntRecord2 {
        public int first;
        public int second;
        public int third;
        public int fourth;
        public int fifth;
        public static int blockSize = 4 * 5;

        /**
         * Same 20-byte layout as FiveIntRecord, written from index 0.
         */
        public byte[] serialize() {
            byte[] buffer = new byte[FiveIntRecord2.blockSize];
            writeInt(this.first, buffer, 4 * 0);
            writeInt(this.second, buffer, 4 * 1);
            writeInt(this.third, buffer, 4 * 2);
            writeInt(this.fourth, buffer, 4 * 3);
            writeInt(this.fifth, buffer, 4 * 4);
            return buffer;
        }

        public void parse(byte[] buf, int offset, int baseOffset) {
            this.first = readInt(buf, offset + 0);
            this.second = readInt(buf, offset + 4);
            this.third = readInt(buf, offset + 8);
            this.fourth = readInt(buf, offset + 12);
            this.fifth = readInt(buf, offset + 16);
        }
    }

    /**
     * One int, 4 bytes, at index 0 when serialized.
     */
    static class SingleIntRecord {
        public static int blockSize = 4;
        int param;

        public byte[] serialize() {
            byte[] buffer = new byte[SingleIntRecord.blockSize];
            writeInt(this.param, buffer, 0);
            return buffer;
        }

        public void parse(byte[] buf, int offset) {
            this.param = readInt(buf, offset);
        }
    }

    public static class PopupDialogInfo {
        public String content;
        public String url;
        public int type;
        public int cancel;
        public int onOk;
        public String btnText;

        /**
         * Parses a JSON string with opt getters, so missing keys give "" for strings and 0 for
         * ints rather than failing. Keys are case-sensitive, including "OnOK". Only text that is
         * not valid JSON reaches the catch, leaving every field null or 0.
         */
        public PopupDialogInfo(String json) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);
                this.content = obj.optString("szContent");
                this.url = obj.optString("szUrl");
                this.type = obj.optInt("nType");
                this.cancel = obj.optInt("cancel");
                this.onOk = obj.optInt("OnOK");
                this.btnText = obj.optString("btnText");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the whole of src into dst at offset; false when src is null.
     */
    static boolean copyInto(byte[] src, byte[] dst, int offset) {
        if (src == null) {
            return false;
        }
        if (src.length + offset < dst.length && dst.length - offset <= 0) {
            return false;
        }
        // Copies all src.length bytes starting at dst[offset]. System.arraycopy throws
        // IndexOutOfBoundsException when offset is negative or offset + src.length exceeds
        // dst.length, so dst must have room for the whole array.
        System.arraycopy(src, 0, dst, offset, src.length);
        return true;
    }

    /**
     * Reads a little-endian int at byte[A, A+3]; 0 when it does not fit.
     */
    static int readInt(byte[] buf, int A) {
        // The bound is checked on the last byte: with an 8-byte buffer, A = 4 reads bytes 4–7
        // while A = 5 returns 0. A negative A is not checked and throws
        // ArrayIndexOutOfBoundsException.
        if (A + 3 >= buf.length) {
            return 0;
        }
        // Bytes are assembled from the highest address down, each masked with 0xFF so a negative
        // byte does not sign-extend. Bytes 0x01 0x02 0x00 0x00 give 0x0201 = 513, and four 0xFF
        // bytes give -1.
        int a = buf[A + 3] & 0xFF;
        a <<= 8;
        a |= (buf[A + 2] & 0xFF);
        a <<= 8;
        a |= (buf[A + 1] & 0xFF);
        a <<= 8;
        a |= (buf[A + 0] & 0xFF);
        return a;
    }


    /**
     * Writes v little-endian into byte[A, A+3]; false when it does not fit.
     */
    static boolean writeInt(int v, byte[] buf, int A) {
        // Returns false and leaves buf untouched when the four bytes would pass the end. The
        // record serializers above do not check the result, so an undersized buffer simply lacks
        // that value.
        if (A + 3 >= buf.length) {
            return false;
        }
        // Stores the low byte first: 513 becomes 0x01 0x02 0x00 0x00 at A..A+3, the order readInt
        // expects.
        buf[3 + A] = (byte) ((v >> 24) & 0xFF);
        buf[2 + A] = (byte) ((v >> 16) & 0xFF);
        buf[1 + A] = (byte) ((v >> 8) & 0xFF);
        buf[0 + A] = (byte) ((v >> 0) & 0xFF);
        return true;
    }


    static long readLong(byte[] buf, int A) {
        // Same end check as readInt but over eight bytes: the result is 0 unless A + 7 lies inside
        // the buffer.
        if (A + 7 >= buf.length) {
            return 0;
        }
        // Starting from zero, the first shift has no effect. Each byte is masked to 0–255 before
        // widening to long, so no sign bits leak into the higher bytes.
        long a = 0;
        a <<= 8;
        a |= (buf[A + 7] & 0xFF);
        a <<= 8;
        a |= (buf[A + 6] & 0xFF);
        a <<= 8;
        a |= (buf[A + 5] & 0xFF);
        a <<= 8;
        a |= (buf[A + 4] & 0xFF);
        a <<= 8;
        a |= (buf[A + 3] & 0xFF);
        a <<= 8;
        a |= (buf[A + 2] & 0xFF);
        a <<= 8;
        a |= (buf[A + 1] & 0xFF);
        a <<= 8;
        a |= (buf[A + 0] & 0xFF);
        return a;
    }

    static boolean writeLong(long v, byte[] buf, int A) {
        // Returns false without writing when the eight bytes would pass the end.
        if (A + 7 >= buf.length) {
            return false;
        }
        // Low byte first, like writeInt, so readLong at the same position returns v unchanged,
        // negative values included.
        buf[7 + A] = (byte) ((v >> 56) & 0xFF);
        buf[6 + A] = (byte) ((v >> 48) & 0xFF);
        buf[5 + A] = (byte) ((v >> 40) & 0xFF);
        buf[4 + A] = (byte) ((v >> 32) & 0xFF);
        buf[3 + A] = (byte) ((v >> 24) & 0xFF);
        buf[2 + A] = (byte) ((v >> 16) & 0xFF);
        buf[1 + A] = (byte) ((v >> 8) & 0xFF);
        buf[0 + A] = (byte) (v & 0xFF);
        return true;
    }


}
