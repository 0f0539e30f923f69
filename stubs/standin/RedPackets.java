package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the red-packet part of the app's room server (the socket commands of
 * happy.socket.RoomBufferWorker) and for its red-packet limits page (ApiUrls.getRedEnvelopeUrl).
 * Packets, who grabbed what and the balances live in the {@link Store}: a sent packet's amount
 * leaves the sender's balance, each grab takes a random share of what is left (the last grab takes
 * the rest) and adds it to the grabber's balance. Every reply body is ByteCodec.ArrayPayload (four
 * ints, then the byte count) and the JSON RoomBufferWorker reads.
 *
 * <pre>
 * 34669320 send {nType, nCash, nNum, nTip, nTime}  → 34669320 {nRet 1, zbidx, the packet} to the room,
 *                                                   17928772 cash to the sender; or 34669321
 *                                                   {nRet, error} to the sender (-1 balance too low)
 * 34669328 grab {nIndex, nType, nTip}              → 34669328 {nRet, error, nIndex, nCash, sender} to
 *                                                   the grabber (1 got, -3 all taken), 17928772 cash
 * 34669331 detail {nIndex}                         → 34669331 {nRet, nRedMax, data [{nFromIdx, nCash}]}
 * (room entry)                                     → 34669329 {nRet 1, data [the room's open packets]} to the user
 * 34669200 rain (RedBagInfo: cash, index = count)   → 34669200 {ret, sender} to the sender; 34669203
 *                                                   rain (RedBagInfoLite: sender, cash, index) to the room
 * 34669204 rain grab (RedBagInfoLite: index,        → 34669204 {ret, anchor} to the grabber (1 got, -3 all
 *          grabCash = what the rain paid out)         taken); 34669205 the grabbers so far (JSON) to the room
 * </pre>
 * A rain grab gets what the user's rain paid out, at most what is left of the packet.
 */
final class RedPackets {
    static final int SEND = 34669320;
    static final int SEND_FAILED = 34669321;
    static final int GRAB = 34669328;
    static final int DETAIL = 34669331;
    private static final int OPEN_PACKETS = 34669329;
    static final int RAIN_SEND = 34669200;
    static final int RAIN = 34669203;
    static final int RAIN_GRAB = 34669204;
    static final int RAIN_RESULTS = 34669205;
    /** ByteCodec.RedBagInfo and RedBagInfoLite, one layout. */
    private static final int RECORD = 336;
    private static final int RAIN_TYPE = 3;
    private static final int CASH = 17928772;
    private static final int ARRAY_PAYLOAD = 20;
    private static final int TIMED = 1;

    private static final SecureRandom RANDOM = new SecureRandom();

    private RedPackets() {
    }

    /** A reply body for every connection of one user (toUser != 0) or for everyone in a room. */
    static final class Reply {
        final int toUser, roomId, command;
        final byte[] body;

        Reply(int toUser, int roomId, int command, byte[] body) {
            this.toUser = toUser;
            this.roomId = roomId;
            this.command = command;
            this.body = body;
        }
    }

    /** A limit the server sets; Store.settings may override it under the same name. */
    private static long limit(Store store, String name, long value) {
        Object v = store.settings.get(name);
        return v instanceof Number ? ((Number) v).longValue() : value;
    }

    /** The limits page RedPackSendDF.loadRedParams reads: code 1, data [RedParamInfo]. */
    static JSONObject params(Store store) throws JSONException {
        synchronized (store) {
            return new JSONObject().put("code", 1).put("data", new JSONArray().put(new JSONObject()
                    .put("minCoin", limit(store, "minCoin", 100)).put("maxCoin", limit(store, "maxCoin", 1000000))
                    .put("minNum", limit(store, "minNum", 2)).put("maxNum", limit(store, "maxNum", 100))
                    .put("minTime", limit(store, "minTime", 1)).put("maxTime", limit(store, "maxTime", 180))
                    .put("flyMoney", limit(store, "flyMoney", 100000))));
        }
    }

    /** Answers one red-packet command from the user on a connection in a room; called under the store's lock. */
    static List<Reply> handle(Store store, int command, int userId, int roomId, byte[] frame) throws JSONException {
        List<Reply> out = new ArrayList<>();
        Store.Account a = store.accounts.get(userId);
        if (a == null) return out;
        if (command == RAIN_SEND || command == RAIN_GRAB) {
            if (frame.length < 16 + RECORD) return out;
            if (command == RAIN_SEND) rain(store, a, store.rooms.get(roomId), frame, out);
            else rainGrab(store, a, roomId, frame, out);
            return out;
        }
        JSONObject request = request(frame);
        if (request == null) return out;
        switch (command) {
            case SEND:
                send(store, a, store.rooms.get(roomId), request, out);
                break;
            case GRAB:
                grab(store, a, roomId, request, out);
                break;
            case DETAIL:
                out.add(new Reply(a.id, roomId, DETAIL, body(detail(store, number(request.optString("nIndex"))))));
                break;
            default:
        }
        return out;
    }

    /** The room's packets not yet all grabbed, as RedPacketInfo, for a user who enters it. */
    static List<Reply> entered(Store store, int userId, int roomId) {
        List<Reply> out = new ArrayList<>();
        JSONArray open = new JSONArray();
        try {
            for (Store.RedPacket p : store.redPackets) {
                if (p.roomId != roomId || p.type == RAIN_TYPE || p.grabbed.size() >= p.count) continue;
                Store.Account sender = store.accounts.get(p.senderId);
                Long got = p.grabbed.get(userId);
                open.put(new JSONObject().put("index", p.id).put("nType", p.type)
                        .put("nTime", Math.max(0, (p.opensAt - System.currentTimeMillis() + 999) / 1000))
                        .put("nTip", p.password).put("sUserIdx", p.senderId)
                        .put("sUserName", sender != null ? sender.nickname : "").put("sUeadurl", sender != null ? sender.headImg : "")
                        .put("nGet", got != null ? 1 : 0).put("nGetCash", got != null ? got : 0));
            }
            if (open.length() > 0) {
                out.add(new Reply(userId, roomId, OPEN_PACKETS, body(new JSONObject().put("nRet", 1).put("data", open))));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void send(Store store, Store.Account a, Store.Room room, JSONObject request, List<Reply> out)
            throws JSONException {
        int type = number(request.optString("nType"));
        long cash = number(request.optString("nCash"));
        int count = number(request.optString("nNum"));
        long seconds = type == TIMED ? number(request.optString("nTime")) : 0;
        String tip = decode(request.optString("nTip"));
        JSONObject failed = null;
        if (room == null || !room.live) {
            failed = new JSONObject().put("nRet", 0).put("error", "房间不在直播");
        } else if (cash < limit(store, "minCoin", 100) || cash > limit(store, "maxCoin", 1000000)
                || count < limit(store, "minNum", 2) || count > limit(store, "maxNum", 100) || cash < count
                || (type == TIMED && (seconds < limit(store, "minTime", 1) || seconds > limit(store, "maxTime", 180)))) {
            failed = new JSONObject().put("nRet", 0).put("error", "红包金额、个数或时间不对");
        } else if (a.cash < cash) {
            failed = new JSONObject().put("nRet", -1);
        }
        if (failed != null) {
            out.add(new Reply(a.id, 0, SEND_FAILED, body(failed)));
            return;
        }
        a.cash -= cash;
        Store.RedPacket p = new Store.RedPacket(store.redPackets.size() + 1, a.id, room.id, cash, count, tip);
        p.type = type;
        p.opensAt = p.time + seconds * 1000;
        store.redPackets.add(p);
        // RedPacketInfo; names and tip in plain text, as RedDetailDF shows them.
        JSONObject shown = new JSONObject().put("nRet", 1).put("zbidx", room.id).put("index", p.id)
                .put("nType", type).put("nTime", seconds).put("nTip", tip).put("sUserIdx", a.id)
                .put("sUserName", a.nickname).put("sUeadurl", a.headImg);
        out.add(new Reply(0, room.id, SEND, body(shown)));
        out.add(new Reply(a.id, 0, CASH, cash(a)));
    }

    private static void grab(Store store, Store.Account a, int roomId, JSONObject request, List<Reply> out)
            throws JSONException {
        Store.RedPacket p = packet(store, number(request.optString("nIndex")));
        JSONObject reply = new JSONObject();
        if (p == null || p.roomId != roomId) {
            out.add(new Reply(a.id, 0, GRAB, body(reply.put("nRet", 0).put("error", "红包不存在"))));
            return;
        }
        Store.Account sender = store.accounts.get(p.senderId);
        reply.put("nIndex", p.id).put("nRedbagType", p.type).put("nFromidx", p.senderId)
                .put("FromName", sender != null ? sender.nickname : "").put("FromHead", sender != null ? sender.headImg : "");
        if (p.grabbed.containsKey(a.id)) {
            reply.put("nRet", -2).put("error", "你已经抢过这个红包了");
        } else if (p.grabbed.size() >= p.count) {
            reply.put("nRet", -3);
        } else if (p.type == TIMED && System.currentTimeMillis() < p.opensAt) {
            reply.put("nRet", -4).put("error", "红包还没到开抢时间");
        } else if (p.type != TIMED && !p.password.equals(decode(request.optString("nTip")))) {
            reply.put("nRet", -5).put("error", "口令不对");
        } else {
            long left = p.total;
            for (long got : p.grabbed.values()) left -= got;
            int grabsLeft = p.count - p.grabbed.size();
            // Each share is at least 1 and at most twice the mean of what is left; the last takes the rest.
            long share = grabsLeft == 1 ? left : 1 + (long) (RANDOM.nextDouble() * (2 * left / grabsLeft - 1));
            share = Math.min(share, left - (grabsLeft - 1));
            p.grabbed.put(a.id, share);
            a.cash += share;
            reply.put("nRet", 1).put("nCash", share);
            out.add(new Reply(a.id, 0, GRAB, body(reply)));
            out.add(new Reply(a.id, 0, CASH, cash(a)));
            return;
        }
        out.add(new Reply(a.id, 0, GRAB, body(reply)));
    }

    private static void rain(Store store, Store.Account a, Store.Room room, byte[] f, List<Reply> out) {
        int cash = intAt(f, 16 + 216);
        int count = intAt(f, 16 + 224);
        int ret = room == null || !room.live || cash < 1 || count < 1 ? -2 : a.cash < cash ? -3 : 1;
        byte[] result = new byte[RECORD];
        putInt(result, 0, ret);
        putInt(result, 4, a.id);
        out.add(new Reply(a.id, 0, RAIN_SEND, result));
        if (ret != 1) return;
        a.cash -= cash;
        Store.RedPacket p = new Store.RedPacket(store.redPackets.size() + 1, a.id, room.id, cash, count, "");
        p.type = RAIN_TYPE;
        store.redPackets.add(p);
        byte[] shown = new byte[RECORD];
        putInt(shown, 4, a.id);
        putText(shown, 8, b64(a.nickname));
        putText(shown, 108, b64(a.headImg));
        putInt(shown, 208, room.id);
        putInt(shown, 212, 1);
        putInt(shown, 216, cash);
        putInt(shown, 224, p.id);
        out.add(new Reply(0, room.id, RAIN, shown));
        out.add(new Reply(a.id, 0, CASH, cash(a)));
    }

    private static void rainGrab(Store store, Store.Account a, int roomId, byte[] f, List<Reply> out) throws JSONException {
        Store.RedPacket p = packet(store, intAt(f, 16 + 224));
        int claimed = intAt(f, 16 + 220);
        int ret;
        if (p == null || p.type != RAIN_TYPE || p.roomId != roomId) {
            ret = -1;
        } else if (p.grabbed.containsKey(a.id)) {
            ret = -2;
        } else if (p.grabbed.size() >= p.count) {
            ret = -3;
        } else {
            long left = p.total;
            for (long got : p.grabbed.values()) left -= got;
            long share = Math.max(0, Math.min(claimed, left));
            p.grabbed.put(a.id, share);
            a.cash += share;
            ret = 1;
        }
        byte[] result = new byte[RECORD];
        putInt(result, 0, ret);
        putInt(result, 4, a.id);
        putInt(result, 208, roomId);
        out.add(new Reply(a.id, 0, RAIN_GRAB, result));
        if (ret != 1) return;
        Store.Account sender = store.accounts.get(p.senderId);
        JSONArray data = new JSONArray();
        for (Map.Entry<Integer, Long> e : p.grabbed.entrySet()) {
            Store.Account u = store.accounts.get(e.getKey());
            data.put(new JSONObject().put("idx", String.valueOf(u.id)).put("szHead", u.headImg).put("szName", b64(u.nickname))
                    .put("nCash", e.getValue()).put("nLevel", u.baseLevel).put("nMoblevel", u.consumptionLevel).put("nHide", 0));
        }
        JSONObject results = new JSONObject().put("Redindex", String.valueOf(p.id)).put("nHide", 0)
                .put("SendHead", sender != null ? sender.headImg : "").put("SendName", b64(sender != null ? sender.nickname : ""))
                .put("data", data);
        out.add(new Reply(0, roomId, RAIN_RESULTS, body(results)));
        out.add(new Reply(a.id, 0, CASH, cash(a)));
    }

    /** Who grabbed how much, in grab order, and the largest share (RedRobListDF marks it best). */
    private static JSONObject detail(Store store, int index) throws JSONException {
        Store.RedPacket p = packet(store, index);
        if (p == null) return new JSONObject().put("nRet", 0).put("error", "红包不存在");
        JSONArray data = new JSONArray();
        long max = 0;
        for (Map.Entry<Integer, Long> e : p.grabbed.entrySet()) {
            data.put(new JSONObject().put("nFromIdx", e.getKey()).put("nCash", e.getValue()));
            max = Math.max(max, e.getValue());
        }
        return new JSONObject().put("nRet", 1).put("nRedMax", max).put("data", data);
    }

    private static Store.RedPacket packet(Store store, int index) {
        for (Store.RedPacket p : store.redPackets) {
            if (p.id == index) return p;
        }
        return null;
    }

    /** The JSON after the 16-byte header and the ArrayPayload, as RoomBufferWorker.buildTextPacket writes it. */
    private static JSONObject request(byte[] f) {
        int at = 16 + ARRAY_PAYLOAD;
        if (f.length < at) return null;
        int count = intAt(f, 16 + 16);
        if (count <= 0 || count > f.length - at) return null;
        try {
            return new JSONObject(new String(f, at, count, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    private static byte[] body(JSONObject json) {
        byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[ARRAY_PAYLOAD + text.length];
        putInt(body, 16, text.length);
        System.arraycopy(text, 0, body, ARRAY_PAYLOAD, text.length);
        return body;
    }

    /** ByteCodec.LongArrayRecord: flag 1 = the cash in the second long is the new balance. */
    private static byte[] cash(Store.Account a) {
        byte[] body = new byte[112];
        putInt(body, 0, 1);
        for (int i = 0; i < 8; i++) body[8 + i] = (byte) (a.cash >> (8 * i));
        return body;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** A zero-padded text field of 100 bytes. */
    private static void putText(byte[] b, int at, String s) {
        byte[] v = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(v, 0, b, at, Math.min(v.length, 99));
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intAt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
