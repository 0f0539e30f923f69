/*
 * Gson type token for ArrayList<RedPacketInfo>, so the list's element type is available at
 * runtime; it keeps a RoomBufferWorker reference.
 */
package happy.socket;

import com.google.gson.reflect.TypeToken;

import happy.entity.RedPacketInfo;

import java.util.ArrayList;

class RedPacketTypeToken extends TypeToken<ArrayList<RedPacketInfo>> {
    final RoomBufferWorker mInstance;

    RedPacketTypeToken(RoomBufferWorker roomBufferWorker) {
        mInstance = roomBufferWorker;
    }
}
