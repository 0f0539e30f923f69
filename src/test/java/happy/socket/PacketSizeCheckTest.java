package happy.socket;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import happy.entity.UserInformation;

/** The room worker takes a fixed-size packet only at its exact size, as SocketClient hands it over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PacketSizeCheckTest {
    private static final int CASH_REFRESH = 17928772;

    /** A received packet: SocketClient sizes the buffer to the header's messageLength. */
    private static PacketBuffer received(int command, int recordSize, long flag, long cash) {
        ByteBuffer b = ByteBuffer.allocate(ByteCodec.Header2.blockSize + recordSize).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(b.capacity()).putInt(command).putInt(0).putInt(1);
        b.putLong(flag).putLong(cash);
        PacketBuffer p = new PacketBuffer(b.capacity());
        System.arraycopy(b.array(), 0, p.data, 0, b.capacity());
        p.setRange(0, b.capacity());
        return p;
    }

    private static void deliver(PacketBuffer p) {
        ByteCodec.Header2 header = new ByteCodec.Header2();
        header.parse(p.data);
        RoomBufferWorker.getInstance().dispatchEvent(header, p);
    }

    @Test
    public void cashRefreshTakesAnExactPacketAndDropsAShortOne() {
        deliver(received(CASH_REFRESH, ByteCodec.LongArrayRecord.blockSize, 1, 750));
        assertEquals(750, UserInformation.getInstance().getCrystal());

        // One long short of the 112-byte record: the same flag and a new balance are ignored.
        deliver(received(CASH_REFRESH, ByteCodec.LongArrayRecord.blockSize - 8, 1, 900));
        assertEquals(750, UserInformation.getInstance().getCrystal());
    }
}
