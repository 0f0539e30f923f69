/*
 * Stands in for the room-management and horn parts of the app's servers, kept in the shared Store
 * (store.roomManage): over the socket, horns (168198: a small horn to the room, a large horn to
 * every room; the price and level of Store.settings smallHornPrice/largeHornPrice and
 * smallHornLevel/largeHornLevel, read back by RoomBufferWorker.handleHornMessage), muting and
 * unmuting a user (1573/1574 as RoomBufferWorker.buildMicOpPacket builds them, answered with
 * 536872485/536872486 read by handleForbiddenResult; a muted user's chat is refused with a 4665
 * of type 10), kicking a user out of the room (-2147483019 as buildMicPacket builds it, passed on
 * to the room as receiveKickUser reads it; the kicked user is taken out of the room), kicking
 * out of the hall and banning (4160 as buildPrivateMessagePacket builds it and handleKickUser
 * reads it; a banned user enters no room) and the
 * user's own balance on entering a room (269492569, read by handleUserAssets); over HTTP, reports
 * (/Live/Cy_UserReport_api.aspx, sent by ReportDialog), the quick phrases of the chat input
 * (QuickChatConfig.json, read by BaseConfigNew.getQuickChats) and a user's talk status in a room
 * (talkStatus in the room user detail, read by PersonalInfoDialog2).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoomManage {
    public static final int HORN = 168198;
    public static final int MUTE = 1573;
    public static final int UNMUTE = 1574;
    public static final int KICK = -2147483019;
    /** Kick out of the hall and ban (ByteCodec.KickAllUserInfo), for users of BAN_LEVEL. */
    public static final int BAN = 4160;
    /** The user's own balances in the room (ByteCodec.LongArrayBlobRecord: cash, score, box). */
    public static final int ASSETS = 269492569;
    private static final int MUTED_REPLY = 536872485;
    private static final int UNMUTED_REPLY = 536872486;
    private static final int CHAT = 4665;
    private static final int CASH = 17928772;
    private static final int HEADER = 16;
    /** ByteCodec.ByteBlobRecord: type, a 20-byte name, the byte count of the JSON at 24. */
    private static final int BLOB = 28;
    /** ByteCodec.MultiKickRoomUserInfo. */
    private static final int KICK_RECORD = 168;
    /** Muting, and kicking a viewer, is for the room's anchor and users of this level or more. */
    private static final int MANAGER_LEVEL = 200;
    private static final int BAN_LEVEL = 500;
    /** The chat refusal RoomBufferWorker.handleChatContent reads as "muted by a manager". */
    private static final int CHAT_MUTED = 10;
    /** Horn refusals RoomBufferWorker.showTrumpetTip reads: no coins, not allowed. */
    private static final int HORN_NO_COINS = 3;
    private static final int HORN_NOT_ALLOWED = 4;

    /** The quick phrases the chat input offers. */
    public final List<String> quickChats = new ArrayList<>(Arrays.asList("主播好", "来了来了", "支持主播", "晚上好"));
    /** "room/user" of muted users. */
    private final Set<String> muted = new HashSet<>();
    /** Users kicked out who are still to be taken out of their room: {room, user}. */
    private final List<int[]> kicked = new ArrayList<>();
    /** Users banned: no room lets them in. */
    public final Set<Integer> banned = new HashSet<>();
    /** Reports received: {reporter, reported, reason}. */
    public final List<String[]> reports = new ArrayList<>();

    public boolean isMuted(int roomId, int userId) {
        return muted.contains(roomId + "/" + userId);
    }

    /** Called under the store's lock: the frames for a management or horn command from userId in roomId. */
    static List<RedPackets.Reply> handle(Store store, int command, int userId, int roomId, byte[] f) throws JSONException {
        List<RedPackets.Reply> out = new ArrayList<>();
        Store.Account a = store.accounts.get(userId);
        if (a == null || roomId == 0) return out;
        switch (command) {
            case HORN:
                return horn(store, a, roomId, f);
            case MUTE:
            case UNMUTE:
                return mute(store, a, roomId, f, command == MUTE);
            case KICK:
                return kick(store, a, roomId, f);
            case BAN:
                return ban(store, a, roomId, f);
            default:
                return out;
        }
    }

    /**
     * 168198 with a ByteBlobRecord and the horn JSON (LH 1 small, 0 large). The sender must have
     * the horn's level and price; the price is debited and the new balance sent (17928772), and the
     * horn goes as type 1 with the sender's name, id and head: a small horn to his room, a large
     * horn to every room. A refusal goes to the sender with his id as the name.
     */
    private static List<RedPackets.Reply> horn(Store store, Store.Account a, int roomId, byte[] f) throws JSONException {
        List<RedPackets.Reply> out = new ArrayList<>();
        if (f.length < HEADER + BLOB) return out;
        int length = intAt(f, HEADER + 24);
        if (length <= 0 || length > f.length - HEADER - BLOB) return out;
        JSONObject horn = new JSONObject(new String(f, HEADER + BLOB, length, StandardCharsets.UTF_8));
        boolean small = horn.optInt("LH") == 1;
        long price = setting(store, small ? "smallHornPrice" : "largeHornPrice");
        long level = setting(store, small ? "smallHornLevel" : "largeHornLevel");
        if (a.baseLevel < level || a.cash < price) {
            out.add(new RedPackets.Reply(a.id, 0, HORN, blob(a.baseLevel < level ? HORN_NOT_ALLOWED : HORN_NO_COINS,
                    String.valueOf(a.id), new byte[0])));
            return out;
        }
        a.cash -= price;
        horn.put("Fr", b64(a.nickname)).put("CF", String.valueOf(a.id)).put("PW", a.headImg).put("Mo", "1");
        byte[] json = horn.toString().getBytes(StandardCharsets.UTF_8);
        byte[] body = blob(1, String.valueOf(a.id), json);
        if (small) {
            out.add(new RedPackets.Reply(0, roomId, HORN, body));
        } else {
            Set<Integer> rooms = new LinkedHashSet<>();
            for (Store.Room r : store.rooms.values()) if (r.live) rooms.add(r.id);
            for (int r : rooms) out.add(new RedPackets.Reply(0, r, HORN, body));
        }
        // ByteCodec.LongArrayRecord: flag 1 = the cash in the second long is the new balance.
        byte[] cash = new byte[112];
        putLong(cash, 0, 1);
        putLong(cash, 8, a.cash);
        out.add(new RedPackets.Reply(a.id, 0, CASH, cash));
        return out;
    }

    /**
     * 1573/1574 with ByteCodec.ThreeIntBlobRecord, the user to mute at 4. Allowed to the room's
     * anchor, and to users of MANAGER_LEVEL on anyone but the anchor, for a user in the room. The
     * answer (ArrayPayload + JSON {nRes, toName, myName, toUseridx, myUseridx}) goes to the room;
     * a refusal (nRes 0) to the sender only.
     */
    private static List<RedPackets.Reply> mute(Store store, Store.Account a, int roomId, byte[] f, boolean on) throws JSONException {
        List<RedPackets.Reply> out = new ArrayList<>();
        if (f.length < HEADER + 8) return out;
        int to = intAt(f, HEADER + 4);
        Store.Account target = store.accounts.get(to);
        Store.Room room = store.rooms.get(roomId);
        boolean allowed = target != null && room != null && room.viewers.contains(to) && manages(a, roomId, to);
        int reply = on ? MUTED_REPLY : UNMUTED_REPLY;
        JSONObject json = new JSONObject().put("nRes", allowed ? "1" : "0")
                .put("toName", b64(target != null ? target.nickname : "")).put("myName", b64(a.nickname))
                .put("toUseridx", String.valueOf(to)).put("myUseridx", String.valueOf(a.id));
        if (!allowed) {
            out.add(new RedPackets.Reply(a.id, 0, reply, payload(json)));
            return out;
        }
        if (on) store.roomManage.muted.add(roomId + "/" + to);
        else store.roomManage.muted.remove(roomId + "/" + to);
        out.add(new RedPackets.Reply(0, roomId, reply, payload(json)));
        return out;
    }

    /**
     * -2147483019 with ByteCodec.MultiKickRoomUserInfo: the user id as text at 1, the reason at
     * 121, minutes at 164. Allowed as muting is; the record goes back to the room with the names
     * and the reason in Base64 and the sender as the admin, and the user is then taken out of the
     * room (see kickedOut). A refusal (type 1) goes to the sender.
     */
    private static List<RedPackets.Reply> kick(Store store, Store.Account a, int roomId, byte[] f) {
        List<RedPackets.Reply> out = new ArrayList<>();
        if (f.length < HEADER + KICK_RECORD) return out;
        int to = number(text(f, HEADER + 1, 20));
        Store.Account target = store.accounts.get(to);
        Store.Room room = store.rooms.get(roomId);
        byte[] record = new byte[KICK_RECORD];
        put(record, 1, String.valueOf(to), 20);
        boolean allowed = target != null && room != null && room.viewers.contains(to) && manages(a, roomId, to);
        if (!allowed) {
            record[0] = 1;
            out.add(new RedPackets.Reply(a.id, 0, KICK, record));
            return out;
        }
        int reasonLength = 0;
        while (reasonLength < 30 && f[HEADER + 121 + reasonLength] != 0) reasonLength++;
        put(record, 21, b64(target.nickname), 40);
        put(record, 61, String.valueOf(a.id), 20);
        put(record, 81, b64(a.nickname), 40);
        put(record, 121, Base64.getEncoder().encodeToString(Arrays.copyOfRange(f, HEADER + 121, HEADER + 121 + reasonLength)), 40);
        System.arraycopy(f, HEADER + 164, record, 164, 4);
        out.add(new RedPackets.Reply(0, roomId, KICK, record));
        store.roomManage.kicked.add(new int[]{roomId, to});
        return out;
    }

    /**
     * 4160 with ByteCodec.KickAllUserInfo: the user at 8, his name and the reason in Base64 at 12
     * and 52. From a user of BAN_LEVEL on a user in the room: the record goes back to the room
     * with the sender as the admin, the user is taken out of the room and banned. A refusal (type
     * 1) goes to the sender.
     */
    private static List<RedPackets.Reply> ban(Store store, Store.Account a, int roomId, byte[] f) {
        List<RedPackets.Reply> out = new ArrayList<>();
        if (f.length < HEADER + 96) return out;
        byte[] record = Arrays.copyOfRange(f, HEADER, HEADER + 96);
        int to = intAt(record, 8);
        Store.Room room = store.rooms.get(roomId);
        boolean allowed = a.baseLevel >= BAN_LEVEL && a.id != to && room != null && room.viewers.contains(to);
        record[0] = (byte) (allowed ? 0 : 1);
        putInt(record, 4, a.id);
        if (!allowed) {
            out.add(new RedPackets.Reply(a.id, 0, BAN, record));
            return out;
        }
        out.add(new RedPackets.Reply(0, roomId, BAN, record));
        store.roomManage.kicked.add(new int[]{roomId, to});
        store.roomManage.banned.add(to);
        return out;
    }

    /** The users kicked out of roomId since the last call, to be taken out of it. */
    static Set<Integer> kickedOut(Store store, int roomId) {
        Set<Integer> users = new HashSet<>();
        store.roomManage.kicked.removeIf(k -> k[0] == roomId && users.add(k[1]));
        return users;
    }

    /** 4665 of type 10 to a muted speaker: his line is not passed on. */
    static byte[] mutedChat(int userId) {
        return blob(CHAT_MUTED, String.valueOf(userId), "{}".getBytes(StandardCharsets.UTF_8));
    }

    /** 269492569: the user's cash first, as handleUserAssets reads it. */
    static byte[] assets(Store.Account a) {
        byte[] body = new byte[184];
        putLong(body, 0, a.cash);
        return body;
    }

    /**
     * /Live/Cy_UserReport_api.aspx?ByUserid=reported&amp;userid=reporter&amp;UrContent=reason, from the
     * reporter (his key): kept in reports.
     */
    static JSONObject report(Store store, Store.Account me, int reported, int reporter, String reason) throws JSONException {
        if (me == null || me.id != reporter) return new JSONObject().put("code", "0").put("msg", "请先登录");
        if (!store.accounts.containsKey(reported) || reason.isEmpty()) return new JSONObject().put("code", "0").put("msg", "举报失败");
        store.roomManage.reports.add(new String[]{String.valueOf(reporter), String.valueOf(reported), reason});
        return new JSONObject().put("code", "1").put("msg", "举报成功");
    }

    /** QuickChatConfig.json: {data: [phrases]}. */
    static JSONObject quickChats(Store store) throws JSONException {
        return new JSONObject().put("data", new JSONArray(store.roomManage.quickChats));
    }

    /** Adds talkStatus 1 to a user detail asked for in a room where the user is muted. */
    static JSONObject talkStatus(Store store, JSONObject detail, int userId, int roomId) throws JSONException {
        return detail.put("talkStatus", store.roomManage.isMuted(roomId, userId) ? 1 : 0);
    }

    private static boolean manages(Store.Account a, int roomId, int to) {
        return a.id != to && (a.id == roomId || (a.baseLevel >= MANAGER_LEVEL && to != roomId));
    }

    private static long setting(Store store, String name) {
        Object v = store.settings.get(name);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static byte[] blob(int type, String name, byte[] json) {
        byte[] body = new byte[BLOB + json.length];
        body[0] = (byte) type;
        put(body, 1, name, 20);
        putInt(body, 24, json.length);
        System.arraycopy(json, 0, body, BLOB, json.length);
        return body;
    }

    /** ByteCodec.ArrayPayload (the byte count at 16) and the JSON. */
    private static byte[] payload(JSONObject json) {
        byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[20 + text.length];
        putInt(body, 16, text.length);
        System.arraycopy(text, 0, body, 20, text.length);
        return body;
    }

    private static void put(byte[] b, int at, String s, int size) {
        byte[] v = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(v, 0, b, at, Math.min(v.length, size));
    }

    private static String text(byte[] b, int at, int size) {
        int end = at;
        while (end < at + size && b[end] != 0) end++;
        return new String(b, at, end - at, StandardCharsets.UTF_8).trim();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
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

    private static void putLong(byte[] b, int at, long v) {
        for (int i = 0; i < 8; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
