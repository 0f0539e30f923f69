package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the part of the app's room server that links a viewer's mic with the anchor and
 * pairs two live anchors for a PK, as {@link ChatServer} hands those commands on (under the
 * store's lock). The mic queues, who is on each anchor's mic, open PK invites and running PKs are
 * this server's own state; who is live, in which room and under which name comes from the
 * {@link Store}. No media passes here: the PK's push and play addresses are empty, so each side
 * keeps its own stream, and the engine type handed out is 0 (the Agora adapter).
 *
 * <pre>
 * 34669185 mic request, from a viewer (16 + ByteCodec.SevenIntBlobRecord: B anchor, C viewer)
 *          → 34669185 to the anchor (B anchor, C viewer, E level, F wealth level, textA Base64
 *            nickname, textB head image); → 34669186 with A -1 to the viewer when the anchor is away
 * 34669186 mic answer, from the anchor (A 0 accept / 1 refuse, B anchor, C viewer)
 *          → 34669186 to the room (A 0 with textB the viewer's head and params[2] the engine type,
 *            or A 1); to the anchor alone A -1 (no such request) or -2 (someone is on the mic)
 * 34669187 mic end, from the anchor or the linked viewer (B anchor)
 *          → 34669187 to the room (A 0, B anchor, C the viewer who was linked)
 * 35754617 PK invite, from an anchor in his room (16 + ByteCodec.LargeRecordExt: kind inviter,
 *          mode invitee) → 35754617 to the invitee's own connection (id 0, kind, mode, nameA Base64
 *          nickname, nameB head, code2 and sub2 the two rooms); to the inviter id -1 when the
 *          invitee is not live in his room or either side is in a PK, -6 when he invites himself
 * 35754633 PK answer, from the invitee (the same record, id 1 accept / 0 refuse)
 *          → 35754777 PK reply JSON (happy.entity.PkReply): nRet 1 to both rooms and the PK runs,
 *            nRet 0 to the inviter, nRet -1 to the invitee when the inviter is gone
 * entering a room whose anchor is in a PK → 35754784 PK init JSON to the one entering (see entered)
 * a gift in the room of an anchor in a PK → 35754753 the score to both rooms (see gifted)
 * 35754756 PK end, from an anchor in the PK, or his 8467 end of live (which also drops his mic queue
 *          and link)
 *          → 35754756 to both rooms (16 + ByteCodec.FiveIntRecord: inviter, his room, invitee);
 *            the result (gift value each received in his room meanwhile) goes to store.pkResults
 * ParticipantsList.aspx (see {@link #page}): getPKList the live anchors the user follows
 * (happy.entity.PKList), myRecord his PKs (PKRecord), rank the win streaks (PKRankList), fisrtwin
 * his PKs today and whether he won one, with the three anchors who won most today (MyPKInfo)
 * </pre>
 */
public class MicAndPk {
    public static final int MIC_APPLY = 34669185;
    public static final int MIC_REPLY = 34669186;
    public static final int MIC_END = 34669187;
    public static final int PK_INVITE = 35754617;
    public static final int PK_ANSWER = 35754633;
    public static final int PK_END = 35754756;
    private static final int PK_REPLY = 35754777;
    private static final int PK_INIT = 35754784;
    private static final int PK_SCORE = 35754753;

    private static final int HEADER = 16;
    /** ByteCodec.SevenIntBlobRecord: seven ints, two 100-byte texts, ten ints. */
    private static final int MIC_RECORD = 268;
    /** ByteCodec.LargeRecordExt. */
    private static final int PK_RECORD = 964;
    private static final int PK_MODE = 456;
    private static final int ENGINE_AGORA = 0;

    private final ChatServer server;
    private final Store store;
    private final AtomicInteger serial = new AtomicInteger();
    /** Anchor (room) id to the viewers waiting for his mic, in request order. */
    private final Map<Integer, Set<Integer>> micQueues = new HashMap<>();
    /** Anchor id to the viewer on his mic. */
    private final Map<Integer, Integer> onMic = new HashMap<>();
    /** Invitee to inviter of an open PK invite. */
    private final Map<Integer, Integer> invites = new HashMap<>();
    /** Each anchor in a running PK to that PK. */
    private final Map<Integer, Pk> pks = new HashMap<>();

    private static final class Pk {
        final int from, to;
        final long start = System.currentTimeMillis();

        Pk(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }

    /** A finished PK with the gift value each anchor received in his room while it ran. */
    public static final class PkResult {
        public final int from, to;
        public final long fromScore, toScore;
        public final long end = System.currentTimeMillis();

        PkResult(int from, int to, long fromScore, long toScore) {
            this.from = from;
            this.to = to;
            this.fromScore = fromScore;
            this.toScore = toScore;
        }

        /** For one side: 1 won, 2 lost, 0 drawn. */
        public int result(int anchor) {
            long mine = anchor == from ? fromScore : toScore;
            long theirs = anchor == from ? toScore : fromScore;
            return mine > theirs ? 1 : mine < theirs ? 2 : 0;
        }

        public int opponent(int anchor) {
            return anchor == from ? to : from;
        }
    }

    MicAndPk(ChatServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** One of the commands above from connection c; what to write, by connection. */
    List<ChatServer.Out> handle(ChatServer.Connection c, int command, byte[] f) throws JSONException {
        switch (command) {
            case MIC_APPLY:
                return f.length >= HEADER + MIC_RECORD ? micApply(c, f) : none();
            case MIC_REPLY:
                return f.length >= HEADER + MIC_RECORD ? micReply(c, f) : none();
            case MIC_END:
                return f.length >= HEADER + MIC_RECORD ? micEnd(c, f) : none();
            case PK_INVITE:
                return f.length >= HEADER + PK_RECORD ? pkInvite(c, f) : none();
            case PK_ANSWER:
                return f.length >= HEADER + PK_RECORD ? pkAnswer(c, f) : none();
            case PK_END:
                return c.userId == c.roomId ? endPk(c.userId) : none();
            default:
                return none();
        }
    }

    // ---------------------------------------------------------------- mic

    private List<ChatServer.Out> micApply(ChatServer.Connection c, byte[] f) {
        Store.Account viewer = store.accounts.get(c.userId);
        Store.Room room = store.rooms.get(c.roomId);
        int anchor = intAt(f, HEADER + 4);
        if (viewer == null || room == null || !room.live || anchor != room.id || viewer.id == anchor) return none();
        List<ChatServer.Connection> anchors = anchorIn(anchor);
        if (anchors.isEmpty()) return toOne(c, micRecord(MIC_REPLY, -1, anchor, viewer.id, null));
        micQueues.computeIfAbsent(anchor, k -> new LinkedHashSet<>()).add(viewer.id);
        byte[] request = new byte[MIC_RECORD];
        putInt(request, 4, anchor);
        putInt(request, 8, viewer.id);
        putInt(request, 16, viewer.baseLevel);
        putInt(request, 20, viewer.consumptionLevel);
        putText(request, 28, 100, b64(viewer.nickname));
        putText(request, 128, 100, viewer.headImg);
        byte[] frame = frame(MIC_APPLY, request);
        List<ChatServer.Out> out = new ArrayList<>();
        for (ChatServer.Connection o : anchors) out.add(new ChatServer.Out(o, frame));
        return out;
    }

    private List<ChatServer.Out> micReply(ChatServer.Connection c, byte[] f) {
        int type = intAt(f, HEADER);
        int anchor = intAt(f, HEADER + 4);
        int viewerId = intAt(f, HEADER + 8);
        Store.Room room = store.rooms.get(anchor);
        if (c.userId != anchor || c.roomId != anchor || room == null || !room.live) return none();
        Set<Integer> queue = micQueues.getOrDefault(anchor, Collections.emptySet());
        if (!queue.remove(viewerId)) return toOne(c, micRecord(MIC_REPLY, -1, anchor, viewerId, null));
        if (type != 0) return toRoom(anchor, micRecord(MIC_REPLY, 1, anchor, viewerId, null));
        if (onMic.containsKey(anchor)) return toOne(c, micRecord(MIC_REPLY, -2, anchor, viewerId, null));
        Store.Account viewer = store.accounts.get(viewerId);
        if (viewer == null || inRoom(anchor).stream().noneMatch(o -> o.userId == viewerId)) {
            return toOne(c, micRecord(MIC_REPLY, -1, anchor, viewerId, null));
        }
        onMic.put(anchor, viewerId);
        return toRoom(anchor, micRecord(MIC_REPLY, 0, anchor, viewerId, viewer.headImg));
    }

    private List<ChatServer.Out> micEnd(ChatServer.Connection c, byte[] f) {
        int anchor = intAt(f, HEADER + 4);
        Integer linked = onMic.get(anchor);
        if (linked == null || c.roomId != anchor || (c.userId != anchor && c.userId != linked)) return none();
        onMic.remove(anchor);
        return toRoom(anchor, micRecord(MIC_END, 0, anchor, linked, null));
    }

    /** A SevenIntBlobRecord frame: A result, B anchor, C viewer, textB head, params[2] engine type. */
    private byte[] micRecord(int command, int result, int anchor, int viewer, String head) {
        byte[] r = new byte[MIC_RECORD];
        putInt(r, 0, result);
        putInt(r, 4, anchor);
        putInt(r, 8, viewer);
        putInt(r, 12, 2);
        if (head != null) putText(r, 128, 100, head);
        putInt(r, 228 + 8, ENGINE_AGORA);
        return frame(command, r);
    }

    // ---------------------------------------------------------------- PK

    private List<ChatServer.Out> pkInvite(ChatServer.Connection c, byte[] f) {
        int from = intAt(f, HEADER + 4);
        int to = intAt(f, HEADER + PK_MODE);
        Store.Room fromRoom = store.rooms.get(from);
        if (c.userId != from || c.roomId != from || fromRoom == null || !fromRoom.live) return none();
        Store.Account inviter = store.accounts.get(from);
        Store.Room toRoom = store.rooms.get(to);
        List<ChatServer.Connection> invitee = anchorIn(to);
        int result;
        if (to == from) {
            result = -6;
        } else if (toRoom == null || !toRoom.live || invitee.isEmpty() || pks.containsKey(from) || pks.containsKey(to)) {
            result = -1;
        } else {
            result = 0;
        }
        byte[] r = new byte[PK_RECORD];
        putInt(r, 0, result);
        putInt(r, 4, from);
        putInt(r, PK_MODE, to);
        if (result != 0) return toOne(c, frame(PK_INVITE, r));
        invites.put(to, from);
        putText(r, 8, 40, b64(inviter.nickname));
        putText(r, 48, 100, inviter.headImg);
        putInt(r, 152, from);
        putInt(r, 604, to);
        byte[] frame = frame(PK_INVITE, r);
        List<ChatServer.Out> out = new ArrayList<>();
        for (ChatServer.Connection o : invitee) out.add(new ChatServer.Out(o, frame));
        return out;
    }

    private List<ChatServer.Out> pkAnswer(ChatServer.Connection c, byte[] f) throws JSONException {
        int accepted = intAt(f, HEADER);
        int from = intAt(f, HEADER + 4);
        int to = intAt(f, HEADER + PK_MODE);
        Integer invited = invites.get(to);
        if (c.userId != to || c.roomId != to || invited == null || invited != from) return none();
        invites.remove(to);
        Store.Account inviter = store.accounts.get(from);
        Store.Account invitee = store.accounts.get(to);
        JSONObject reply = new JSONObject().put("dwFUseridx", from).put("dwTUseridx", to);
        if (accepted != 1) return toList(anchorIn(from), jsonFrame(PK_REPLY, reply.put("nRet", 0)));
        Store.Room fromRoom = store.rooms.get(from);
        if (fromRoom == null || !fromRoom.live || anchorIn(from).isEmpty() || pks.containsKey(from) || pks.containsKey(to)) {
            return toOne(c, jsonFrame(PK_REPLY, reply.put("nRet", -1)));
        }
        Pk pk = new Pk(from, to);
        pks.put(from, pk);
        pks.put(to, pk);
        reply.put("nRet", 1).put("szPKIdx", "pk" + from + "_" + to)
                .put("szFUserName", inviter.nickname).put("szTUserName", invitee.nickname)
                .put("szFHead", inviter.headImg).put("szTHead", invitee.headImg)
                .put("nsdk", ENGINE_AGORA).put("szPushURL", "").put("flv", "");
        byte[] frame = jsonFrame(PK_REPLY, reply);
        List<ChatServer.Out> out = toRoom(from, frame);
        out.addAll(toRoom(to, frame));
        return out;
    }

    /** Ends the anchor's running PK, if any, and keeps its result. */
    List<ChatServer.Out> endPk(int anchor) {
        Pk pk = pks.get(anchor);
        if (pk == null) return none();
        pks.remove(pk.from);
        pks.remove(pk.to);
        store.pkResults.add(new PkResult(pk.from, pk.to, received(pk.from, pk.start), received(pk.to, pk.start)));
        byte[] r = new byte[20];
        putInt(r, 0, pk.from);
        putInt(r, 4, pk.from);
        putInt(r, 8, pk.to);
        byte[] frame = frame(PK_END, r);
        List<ChatServer.Out> out = toRoom(pk.from, frame);
        out.addAll(toRoom(pk.to, frame));
        return out;
    }

    private long received(int anchor, long since) {
        long sum = 0;
        for (Store.GiftSent g : store.giftLog) {
            if (g.to == anchor && g.roomId == anchor && g.time >= since) sum += g.value;
        }
        return sum;
    }

    /**
     * A user entered the room: while its anchor is in a PK, 35754784 PK init JSON
     * (happy.entity.PkInitInfo) tells him the two sides, their gift value so far, the phase (1 PK for
     * the first seven minutes, then 2 punishment) and the seconds run.
     */
    List<ChatServer.Out> entered(ChatServer.Connection c, int roomId) {
        Pk pk = pks.get(roomId);
        if (pk == null) return none();
        Store.Account from = store.accounts.get(pk.from);
        Store.Account to = store.accounts.get(pk.to);
        long seconds = (System.currentTimeMillis() - pk.start) / 1000;
        try {
            JSONObject init = new JSONObject().put("szPKIdx", "pk" + pk.from + "_" + pk.to)
                    .put("dwFUseridx", pk.from).put("dwTUseridx", pk.to)
                    .put("szFUserName", from.nickname).put("szTUserName", to.nickname)
                    .put("szFHead", from.headImg).put("szTHead", to.headImg)
                    .put("dwFCash", received(pk.from, pk.start)).put("dwTCash", received(pk.to, pk.start))
                    .put("dwStats", seconds < 420 ? 1 : 2).put("nTime", seconds)
                    .put("nsdk", ENGINE_AGORA).put("szPushURL", "").put("flv", "");
            return toOne(c, jsonFrame(PK_INIT, init));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A gift was sent in the room: while its anchor is in a PK, 35754753 gives both rooms the new score. */
    List<ChatServer.Out> gifted(int roomId) {
        Pk pk = pks.get(roomId);
        if (pk == null) return none();
        // ByteCodec.IntLongIntLongRecord: inviter at 0, his value at 8, invitee at 16, his value at 24.
        byte[] r = new byte[32];
        putInt(r, 0, pk.from);
        putLong(r, 8, received(pk.from, pk.start));
        putInt(r, 16, pk.to);
        putLong(r, 24, received(pk.to, pk.start));
        byte[] frame = frame(PK_SCORE, r);
        List<ChatServer.Out> out = toRoom(pk.from, frame);
        out.addAll(toRoom(pk.to, frame));
        return out;
    }

    /** The anchor ended his live (8467): his mic queue and link go, and his PK ends. */
    List<ChatServer.Out> liveEnded(ChatServer.Connection c) {
        if (c.userId == 0 || c.userId != c.roomId) return none();
        micQueues.remove(c.userId);
        onMic.remove(c.userId);
        return endPk(c.userId);
    }

    // ---------------------------------------------------------------- pages

    /** Live/Panels/PKLiveingInfo/ParticipantsList.aspx by act; null for another act. */
    static JSONObject page(Store store, Store.Account me, String act) throws JSONException {
        if (me == null) return new JSONObject().put("code", "0");
        switch (act.toLowerCase(java.util.Locale.ROOT)) {
            case "getpklist": return pkList(store, me);
            case "myrecord": return myRecord(store, me);
            case "rank": return rank(store, me);
            case "fisrtwin": return firstWin(store, me);
            default: return null;
        }
    }

    private static JSONObject myRecord(Store store, Store.Account me) throws JSONException {
        JSONArray list = new JSONArray();
        int won = 0;
        for (int i = store.pkResults.size() - 1; i >= 0; i--) {
            PkResult r = store.pkResults.get(i);
            if (r.from != me.id && r.to != me.id) continue;
            Store.Account other = store.accounts.get(r.opponent(me.id));
            if (r.result(me.id) == 1) won++;
            list.put(new JSONObject().put("headimg", me.headImg).put("toname", other != null ? other.nickname : "")
                    .put("toheadimg", other != null ? other.headImg : "").put("res", r.result(me.id)));
        }
        String rate = list.length() == 0 ? "0%" : (won * 100 / list.length()) + "%";
        return new JSONObject().put("code", "1").put("data", new JSONObject().put("TPkNum", list.length())
                .put("WRate", rate).put("TReward", 0).put("hisList", list));
    }

    /** The wins in a row up to the anchor's last PK. */
    private static int streak(Store store, int anchor) {
        int n = 0;
        for (int i = store.pkResults.size() - 1; i >= 0; i--) {
            PkResult r = store.pkResults.get(i);
            if (r.from != anchor && r.to != anchor) continue;
            if (r.result(anchor) != 1) break;
            n++;
        }
        return n;
    }

    private static JSONObject rank(Store store, Store.Account me) throws JSONException {
        List<Integer> anchors = new ArrayList<>();
        for (PkResult r : store.pkResults) {
            for (int id : new int[]{r.from, r.to}) {
                if (!anchors.contains(id) && streak(store, id) > 0) anchors.add(id);
            }
        }
        anchors.sort((a, b) -> streak(store, b) - streak(store, a));
        JSONArray all = new JSONArray();
        for (int i = 0; i < anchors.size(); i++) {
            Store.Account a = store.accounts.get(anchors.get(i));
            all.put(new JSONObject().put("userid", String.valueOf(a.id)).put("name", a.nickname).put("headimg", a.headImg)
                    .put("rankNum", String.valueOf(i + 1)).put("wnum", String.valueOf(streak(store, a.id))));
        }
        JSONObject mine = new JSONObject().put("rankNum", String.valueOf(anchors.indexOf(me.id) + 1))
                .put("wnum", String.valueOf(streak(store, me.id)));
        return new JSONObject().put("code", "1").put("data", new JSONObject().put("allrank", all).put("myrank", mine));
    }

    private static JSONObject firstWin(Store store, Store.Account me) throws JSONException {
        java.time.LocalDate today = java.time.LocalDate.now();
        Map<Integer, Integer> wins = new HashMap<>();
        int played = 0;
        boolean won = false;
        for (PkResult r : store.pkResults) {
            if (!java.time.Instant.ofEpochMilli(r.end).atZone(java.time.ZoneId.systemDefault()).toLocalDate().equals(today)) continue;
            for (int id : new int[]{r.from, r.to}) {
                if (r.result(id) == 1) wins.merge(id, 1, Integer::sum);
            }
            if (r.from == me.id || r.to == me.id) {
                played++;
                won |= r.result(me.id) == 1;
            }
        }
        List<Integer> top = new ArrayList<>(wins.keySet());
        top.sort((a, b) -> wins.get(b) - wins.get(a));
        JSONArray top3 = new JSONArray();
        for (int id : top.subList(0, Math.min(3, top.size()))) {
            top3.put(new JSONObject().put("headimg", store.accounts.get(id).headImg));
        }
        return new JSONObject().put("code", "1").put("data", new JSONObject().put("statu", won ? 1 : 0)
                .put("tpknum", played).put("top3h", top3));
    }

    /** getPKList: the live anchors the user follows, each with his room (one busy in a PK refuses the invite). */
    private static JSONObject pkList(Store store, Store.Account me) throws JSONException {
        JSONArray data = new JSONArray();
        for (int id : store.follows.getOrDefault(me.id, new java.util.LinkedHashMap<>()).keySet()) {
            Store.Room room = store.rooms.get(id);
            Store.Account a = store.accounts.get(id);
            if (a == null || room == null || !room.live || id == me.id) continue;
            data.put(new JSONObject().put("fuidx", String.valueOf(id)).put("roomid", String.valueOf(room.id))
                    .put("name", a.nickname).put("headimg", a.headImg));
        }
        return new JSONObject().put("code", "1").put("data", data);
    }

    // ---------------------------------------------------------------- connections

    private List<ChatServer.Connection> inRoom(int roomId) {
        List<ChatServer.Connection> list = new ArrayList<>();
        for (ChatServer.Connection o : server.connections) {
            if (o.roomId == roomId) list.add(o);
        }
        return list;
    }

    /** The anchor's connections in his own room. */
    private List<ChatServer.Connection> anchorIn(int anchor) {
        List<ChatServer.Connection> list = new ArrayList<>();
        for (ChatServer.Connection o : inRoom(anchor)) {
            if (o.userId == anchor) list.add(o);
        }
        return list;
    }

    private List<ChatServer.Out> toRoom(int roomId, byte[] frame) {
        return toList(inRoom(roomId), frame);
    }

    private static List<ChatServer.Out> toList(List<ChatServer.Connection> to, byte[] frame) {
        List<ChatServer.Out> out = new ArrayList<>();
        for (ChatServer.Connection o : to) out.add(new ChatServer.Out(o, frame));
        return out;
    }

    private static List<ChatServer.Out> toOne(ChatServer.Connection c, byte[] frame) {
        return toList(Collections.singletonList(c), frame);
    }

    private static List<ChatServer.Out> none() {
        return Collections.emptyList();
    }

    // ---------------------------------------------------------------- framing

    /** The 16-byte header {length, command, time, serial}, then the body. */
    private byte[] frame(int command, byte[] body) {
        byte[] f = new byte[HEADER + body.length];
        putInt(f, 0, f.length);
        putInt(f, 4, command);
        putInt(f, 8, (int) (System.currentTimeMillis() / 1000));
        putInt(f, 12, serial.getAndIncrement());
        System.arraycopy(body, 0, f, HEADER, body.length);
        return f;
    }

    /** ByteCodec.ArrayPayload (four ints, then the byte count) and the JSON. */
    private byte[] jsonFrame(int command, JSONObject json) {
        byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[20 + text.length];
        putInt(body, 16, text.length);
        System.arraycopy(text, 0, body, 20, text.length);
        return frame(command, body);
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

    /** Text into a zero-padded field of size bytes, cut so that a zero ends it. */
    private static void putText(byte[] b, int at, int size, String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, at, Math.min(t.length, size - 1));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
