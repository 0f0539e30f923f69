package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the servers' voice-room part: the background pictures (HTTP, called by
 * {@link ApiServer}) and the nine seats of a voice room on the main socket (called by
 * {@link ChatServer}). Voice-room packets carry the 56-byte header (16 + ten ints) and JSON, as
 * happy.socket.RoomPacketHandler builds and reads them. All state lives in the {@link Store}
 * (Store.voiceBackgrounds, Account.backgrounds/background, Room.seats); callers hold its lock.
 *
 * <pre>
 * 983041 / 983065 enter (params user, room, anchor; JSON userid, pwd) → 983042 result in params[0]
 *     (1 ok, -4 no such user, -8 the anchor is not live); on success 983047 users (zlib JSON) and
 *     983059 seats to the user, 983045 user entered to the others
 * 983057 ask for a seat (userid, zbidx, seat)   → 983057 the applicant to the anchor
 * 983060 anchor's answer (userid, seat, agree)  → agree 1: 983059 seats to the room;
 *                                                 agree 0: 983060 (params[0] 0) to the applicant
 * 983058 leave a seat (userid, ntid, pos)       → 983059 seats to the room (one's own seat, or
 *                                                 any seat from the anchor)
 * 983077 mute (userid, ntidx, type 1 off/0 on)  → 983077 and 983059 seats to the room
 * 983078 anchor: manager (userid, ntidx, type)  → type 1: 983078 the invitation to the seated user;
 *                                                 type 0: 983078 to the room, no longer a manager
 * 983079 the invited user's answer (ntidx, opt) → opt 1: 983079 with nLeader 100 to the room;
 *                                                 opt 0: 983079 to the anchor
 * 983049 leave the room (idx)                   → 983056 {idx} to the others there; the anchor's
 *                                                 ends his voice live (off the hot list, seats freed),
 *                                                 which those left read as the live's end; a
 *                                                 viewer's frees his seat (983059 to the room)
 * </pre>
 */
public final class VoiceRoom {
    private VoiceRoom() {
    }

    /** The recommended backgrounds every store starts with (paths the ApiServer draws). */
    public static final List<String> RECOMMENDED = Collections.unmodifiableList(Arrays.asList(
            "/img/voicebg/1.png", "/img/voicebg/2.png", "/img/voicebg/3.png"));

    /** A voice room's seats 0-8 (0 is the anchor's), who is muted, who waits for which seat, who is (invited to be) a manager. */
    public static final class Seats {
        final Map<Integer, Integer> users = new LinkedHashMap<>();
        final List<Integer> muted = new ArrayList<>();
        final Map<Integer, Integer> applicants = new LinkedHashMap<>();
        final List<Integer> managers = new ArrayList<>();
        final List<Integer> invited = new ArrayList<>();

        void clear() {
            users.clear();
            muted.clear();
            applicants.clear();
            managers.clear();
            invited.clear();
        }

        public boolean isManager(int userId) {
            return managers.contains(userId);
        }

        /** The seat a user sits on, or -1. */
        public int seatOf(int userId) {
            for (Map.Entry<Integer, Integer> e : users.entrySet()) {
                if (e.getValue() == userId) return e.getKey();
            }
            return -1;
        }

        public boolean isMuted(int userId) {
            return muted.contains(userId);
        }
    }

    /** A socket connection as ChatServer keeps it. */
    public interface Peer {
        int userId();

        int roomId();

        void enter(int userId, int roomId);
    }

    // ---------------------------------------------------------------- backgrounds (HTTP)

    /** BackgroudImageList.aspx: opt 1 the recommended backgrounds, opt 2 the user's recent ones, newest first. */
    static JSONObject backgroundList(Store store, Store.Account me, int opt, String base) throws JSONException {
        JSONArray list = new JSONArray();
        List<String> urls = opt == 1 ? store.voiceBackgrounds.subList(0, RECOMMENDED.size())
                : me != null ? me.backgrounds : Collections.emptyList();
        for (String url : urls) {
            // Status is the review: 1 passed (the stand-in takes every picture), 0 waiting, 2 refused.
            list.put(new JSONObject().put("id", store.voiceBackgrounds.indexOf(url) + 1)
                    .put("url", url.startsWith("/") ? base + url : url).put("status", 1).put("type", opt));
        }
        return new JSONObject().put("code", 1).put("msg", "").put("data", list);
    }

    /** BgImgUploadCallBack.aspx: an uploaded picture becomes the user's background. */
    static JSONObject backgroundUploaded(Store store, Store.Account me, String url) throws JSONException {
        if (me == null) return new JSONObject().put("code", 0).put("msg", "请先登录");
        if (url.isEmpty()) return new JSONObject().put("code", 0).put("msg", "没有图片地址");
        if (!store.voiceBackgrounds.contains(url)) store.voiceBackgrounds.add(url);
        use(me, url, "");
        return new JSONObject().put("code", 1).put("msg", "");
    }

    /** BackgroundImageUse.aspx: the background imgid (recommended or the user's own) becomes the one in use. */
    static JSONObject backgroundUse(Store store, Store.Account me, int id, String base) throws JSONException {
        if (me == null) return new JSONObject().put("code", 0).put("msg", "请先登录");
        if (id < 1 || id > store.voiceBackgrounds.size()) return new JSONObject().put("code", 0).put("msg", "没有这个背景");
        String url = store.voiceBackgrounds.get(id - 1);
        if (id > RECOMMENDED.size() && !me.backgrounds.contains(url)) {
            return new JSONObject().put("code", 0).put("msg", "没有这个背景");
        }
        use(me, url, base);
        return new JSONObject().put("code", 1).put("msg", "");
    }

    /** The picture goes first among the recent ones; the one in use is kept as a full URL for the voice room. */
    private static void use(Store.Account me, String url, String base) {
        me.backgrounds.remove(url);
        me.backgrounds.add(0, url);
        me.background = url.startsWith("/") ? base + url : url;
    }

    // ---------------------------------------------------------------- seats (socket)

    private static final int ENTER = 983041;
    private static final int ENTER_AGAIN = 983065;
    private static final int ENTER_RESULT = 983042;
    private static final int LEAVE = 983049;
    private static final int USER_LEFT = 983056;
    private static final int USER_ENTERED = 983045;
    private static final int USER_LIST = 983047;
    private static final int ASK_SEAT = 983057;
    private static final int LEAVE_SEAT = 983058;
    private static final int SEATS = 983059;
    private static final int ANSWER = 983060;
    private static final int MUTE = 983077;
    private static final int MANAGER = 983078;
    private static final int MANAGER_ANSWER = 983079;
    /** The leader level of a room manager (happy.entity.UserInfo.GetLeader). */
    private static final int LEADER = 100;
    private static final int HEADER = 56;
    private static final AtomicInteger serial = new AtomicInteger();

    /** Whether ChatServer should hand this command here. */
    static boolean handles(int command) {
        return command == ENTER || command == ENTER_AGAIN || command == LEAVE || command == ASK_SEAT || command == LEAVE_SEAT
                || command == ANSWER || command == MUTE || command == MANAGER || command == MANAGER_ANSWER;
    }

    /** One voice-room packet from c; returns the frames to write, each with its connection. */
    static <P extends Peer> List<Map.Entry<P, byte[]>> handle(Store store, P c, List<P> all, byte[] f) throws JSONException {
        int command = intAt(f, 4);
        JSONObject json = f.length > HEADER ? json(new String(f, HEADER, f.length - HEADER, StandardCharsets.UTF_8)) : null;
        List<Map.Entry<P, byte[]>> out = new ArrayList<>();
        if (json == null) return out;
        if (command == ENTER || command == ENTER_AGAIN) return enter(store, c, all, f, json);
        Store.Room room = store.rooms.get(c.roomId());
        if (room == null || !room.live || c.userId() == 0) return out;
        Seats seats = room.seats;
        int me = c.userId();
        switch (command) {
            case LEAVE: {
                c.enter(me, 0);
                if (me == room.id) {
                    store.endLive(room.id);
                    seats.clear();
                } else {
                    room.viewers.remove(me);
                    out.addAll(left(store, me, room.id, all));
                }
                out.addAll(toRoom(all, room.id, frame(USER_LEFT, 0, new JSONObject().put("idx", me).toString())));
                return out;
            }
            case ASK_SEAT: {
                int seat = number(json.optString("seat"));
                if (seat < 1 || seat > 8 || seats.users.containsKey(seat) || seats.seatOf(me) >= 0) return out;
                seats.applicants.put(me, seat);
                JSONObject applicant = user(store.accounts.get(me), seats).put("seat", seat);
                byte[] frame = frame(ASK_SEAT, 0, new JSONObject().put("data", new JSONArray().put(applicant)).toString());
                for (P o : all) if (o.roomId() == room.id && o.userId() == room.id) out.add(entry(o, frame));
                return out;
            }
            case ANSWER: {
                int user = number(json.optString("userid"));
                int seat = number(json.optString("seat"));
                if (me != room.id || seats.applicants.remove(user) == null) return out;
                if (!"1".equals(json.optString("agree"))) {
                    byte[] frame = frame(ANSWER, 0, new JSONObject().put("userid", String.valueOf(user)).toString());
                    for (P o : all) if (o.roomId() == room.id && o.userId() == user) out.add(entry(o, frame));
                    return out;
                }
                if (seat < 1 || seat > 8 || seats.users.containsKey(seat) || seats.seatOf(user) >= 0
                        || !room.viewers.contains(user)) return out;
                seats.users.put(seat, user);
                return toRoom(all, room.id, seats(store, room));
            }
            case LEAVE_SEAT: {
                int user = number(json.optString("ntid"));
                int seat = number(json.optString("pos"));
                if ((me != user && me != room.id) || seat == 0 || seats.users.get(seat) == null || seats.users.get(seat) != user) return out;
                seats.users.remove(seat);
                seats.muted.remove((Integer) user);
                seats.managers.remove((Integer) user);
                return toRoom(all, room.id, seats(store, room));
            }
            case MUTE: {
                int user = number(json.optString("ntidx"));
                if ((me != user && me != room.id) || seats.seatOf(user) < 0) return out;
                seats.muted.remove((Integer) user);
                if ("1".equals(json.optString("type"))) seats.muted.add(user);
                out.addAll(toRoom(all, room.id, frame(MUTE, 0, new JSONObject().put("userid", String.valueOf(me))
                        .put("ntidx", String.valueOf(user)).put("type", json.optString("type")).toString())));
                out.addAll(toRoom(all, room.id, seats(store, room)));
                return out;
            }
            case MANAGER: {
                int user = number(json.optString("ntidx"));
                boolean make = "1".equals(json.optString("type"));
                if (me != room.id || seats.seatOf(user) <= 0) return out;
                byte[] frame = frame(MANAGER, 0, new JSONObject().put("userid", String.valueOf(me))
                        .put("ntidx", String.valueOf(user)).put("type", make ? "1" : "0").toString());
                if (make) {
                    if (!seats.invited.contains(user)) seats.invited.add(user);
                    for (P o : all) if (o.roomId() == room.id && o.userId() == user) out.add(entry(o, frame));
                    return out;
                }
                seats.managers.remove((Integer) user);
                return toRoom(all, room.id, frame);
            }
            case MANAGER_ANSWER: {
                if (number(json.optString("ntidx")) != me || !seats.invited.remove((Integer) me)) return out;
                boolean agreed = "1".equals(json.optString("opt"));
                if (agreed && seats.seatOf(me) > 0 && !seats.managers.contains(me)) seats.managers.add(me);
                byte[] frame = frame(MANAGER_ANSWER, 0, new JSONObject().put("userid", String.valueOf(room.id))
                        .put("ntidx", String.valueOf(me)).put("opt", agreed ? 1 : 0).put("nLeader", agreed ? LEADER : 0).toString());
                if (agreed) return toRoom(all, room.id, frame);
                for (P o : all) if (o.roomId() == room.id && o.userId() == room.id) out.add(entry(o, frame));
                return out;
            }
            default:
                return out;
        }
    }

    /** A user left the room (549, logout, disconnect): the seat and the place in the queue are given up. */
    static <P extends Peer> List<Map.Entry<P, byte[]>> left(Store store, int userId, int roomId, List<P> all) throws JSONException {
        Store.Room room = store.rooms.get(roomId);
        if (room == null || room.privateType != 100) return new ArrayList<>();
        room.seats.applicants.remove(userId);
        int seat = room.seats.seatOf(userId);
        if (seat <= 0) return new ArrayList<>();
        room.seats.users.remove(seat);
        room.seats.muted.remove((Integer) userId);
        room.seats.managers.remove((Integer) userId);
        return toRoom(all, roomId, seats(store, room));
    }

    private static <P extends Peer> List<Map.Entry<P, byte[]>> enter(Store store, P c, List<P> all, byte[] f, JSONObject json)
            throws JSONException {
        List<Map.Entry<P, byte[]>> out = new ArrayList<>();
        Store.Account a = store.accounts.get(c.userId());
        if (a == null || !String.valueOf(a.id).equals(json.optString("userid"))) {
            a = store.login(json.optString("userid"), json.optString("pwd"));
        }
        Store.Room room = store.rooms.get(intAt(f, 24));
        int result = a == null ? -4 : room == null || !room.live ? -8 : 1;
        out.add(entry(c, frame(ENTER_RESULT, result, "")));
        if (result != 1) return out;

        boolean entering = c.roomId() != room.id;
        c.enter(a.id, room.id);
        if (room.id != a.id) room.viewers.add(a.id);
        JSONArray users = new JSONArray();
        Store.Account anchor = store.accounts.get(room.id);
        if (anchor != null) users.put(user(anchor, room.seats));
        for (int id : room.viewers) if (store.accounts.containsKey(id)) users.put(user(store.accounts.get(id), room.seats));
        byte[] list = new JSONObject().put("nCash", a.cash).put("onlinenum", room.viewers.size() + 1).put("data", users)
                .toString().getBytes(StandardCharsets.UTF_8);
        out.add(entry(c, frame(USER_LIST, 0, deflate(list))));
        out.add(entry(c, seats(store, room)));
        if (entering) {
            byte[] entered = frame(USER_ENTERED, 0, new JSONObject().put("data", new JSONArray().put(user(a, room.seats))).toString());
            for (P o : all) if (o != c && o.roomId() == room.id) out.add(entry(o, entered));
        }
        return out;
    }

    /** 983059: the anchor on seat 0 while he is in his room, the seated users, the channel and the background. */
    private static byte[] seats(Store store, Store.Room room) throws JSONException {
        JSONArray data = new JSONArray();
        Store.Account anchor = store.accounts.get(room.id);
        if (anchor != null) data.put(user(anchor, room.seats).put("nPos", 0));
        for (Map.Entry<Integer, Integer> e : room.seats.users.entrySet()) {
            Store.Account u = store.accounts.get(e.getValue());
            if (u != null) data.put(user(u, room.seats).put("nPos", e.getKey()));
        }
        return frame(SEATS, 0, new JSONObject().put("PlayNum", "voice" + room.id)
                .put("background", anchor != null ? anchor.background : "").put("nsdk", 0).put("data", data).toString());
    }

    /** A user as happy.entity.UserInfo(JSONObject) reads it; voice 1 = muted on his seat, nLeader 100 = manager. */
    private static JSONObject user(Store.Account u, Seats seats) throws JSONException {
        return new JSONObject().put("idx", String.valueOf(u.id)).put("nNameut8", b64(u.nickname))
                .put("nCityutf8", b64(u.location)).put("nLevel", u.baseLevel).put("nMobLevel", u.consumptionLevel)
                .put("szHead", u.headImg).put("voice", seats.isMuted(u.id) ? 1 : 0).put("nLeader", seats.isManager(u.id) ? LEADER : 0).put("hide", 0);
    }

    private static <P extends Peer> List<Map.Entry<P, byte[]>> toRoom(List<P> all, int roomId, byte[] frame) {
        List<Map.Entry<P, byte[]>> out = new ArrayList<>();
        for (P o : all) if (o.roomId() == roomId) out.add(entry(o, frame));
        return out;
    }

    private static <P> Map.Entry<P, byte[]> entry(P to, byte[] frame) {
        return new AbstractMap.SimpleImmutableEntry<>(to, frame);
    }

    // ---------------------------------------------------------------- framing

    private static byte[] frame(int command, int param0, String json) {
        return frame(command, param0, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The 56-byte header (params[0] set, the rest zero), then the body. */
    private static byte[] frame(int command, int param0, byte[] body) {
        byte[] f = new byte[HEADER + body.length];
        putInt(f, 0, f.length);
        putInt(f, 4, command);
        putInt(f, 8, (int) (System.currentTimeMillis() / 1000));
        putInt(f, 12, serial.getAndIncrement());
        putInt(f, 16, param0);
        System.arraycopy(body, 0, f, HEADER, body.length);
        return f;
    }

    private static int intAt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject json(String s) {
        try {
            return new JSONObject(s.trim());
        } catch (JSONException e) {
            return null;
        }
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] deflate(byte[] plain) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(bytes)) {
            z.write(plain);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
