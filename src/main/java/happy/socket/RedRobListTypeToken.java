/*
 * Gson type token for ArrayList<RedRobListInfo>, so the list's element type is available at
 * runtime; it keeps a RoomBufferWorker reference.
 */
package happy.socket;

import com.google.gson.reflect.TypeToken;

import happy.entity.RedRobListInfo;

import java.util.ArrayList;

class RedRobListTypeToken extends TypeToken<ArrayList<RedRobListInfo>> {

    final RoomBufferWorker mInstance;

    RedRobListTypeToken(RoomBufferWorker roomBufferWorker) {
        mInstance = roomBufferWorker;
    }
}
