/*
 * Stands in for the room-side extras of the app's servers, kept in the shared Store
 * (store.roomFeatures): the room activity banners (/Live/RoomEvent_api.aspx, read by
 * RoomActivityView), the anchor's current activity (/Live/RoomActivityInfo.aspx?opt=nowActivity,
 * read by RoomTopToolsController.handleSuperAnchor), the watch history
 * (/Live/UserExt.aspx?act=AddLook), the guard list (/GuardApi/api/UserSHList, read by
 * GuardUserListDF) and, over the socket, buying a guard (34669313 with {fID, tID, guardid}, read
 * back by RoomBufferWorker.onGuardBought / handleGuardBuyResult) and opening a treasure box
 * (2228759, read back by RoomBufferWorker.handleOpenBox); on entering a family anchor's room, the
 * family's anchors now live (131096, read by RoomBufferWorker.handleAnchorList for the family strip).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoomFeatures {
    /** The socket command of a guard purchase and of its result (an error code in words[0]). */
    public static final int BUY_GUARD = 34669313;
    /** The socket command telling the room that a guard was bought. */
    public static final int GUARD_BOUGHT = 34669314;
    /** Coins a guard of each level costs (index = level); a purchase lasts GUARD_DAYS days. */
    public static final long[] GUARD_PRICES = {0, 100, 500, 2000};
    public static final int GUARD_DAYS = 30;
    /** The socket command opening one of the user's treasure boxes, and its reply. */
    public static final int OPEN_BOX = 2228759;
    public static final int BOX_OPENED = 2229015;
    /** Coins a treasure box holds. */
    public static final int BOX_COINS = 10;
    /** The socket command listing the anchors live in a room (a family's anchors here). */
    public static final int FAMILY_ANCHORS = 131096;
    private static final long DAY = 24L * 3600 * 1000;

    /** A room activity; roomId 0 runs in every room. */
    public static final class Activity {
        public final int id;
        public int roomId;
        public String title = "", image = "", link = "", color = "#FF8800";
        public long start, end;

        Activity(int id) {
            this.id = id;
        }
    }

    /** A viewer guarding an anchor at a level until a time. */
    public static final class Guard {
        public final int userId, anchorId;
        public int level;
        public long until;

        Guard(int userId, int anchorId) {
            this.userId = userId;
            this.anchorId = anchorId;
        }
    }

    /** What a socket command answers: a command and its body, to the sender or to the whole room. */
    public static final class Reply {
        public final int command;
        public final byte[] body;
        public final boolean toRoom;

        Reply(int command, byte[] body, boolean toRoom) {
            this.command = command;
            this.body = body;
            this.toRoom = toRoom;
        }
    }

    public final List<Activity> activities = new ArrayList<>();
    public final List<Guard> guards = new ArrayList<>();
    /** The family each anchor belongs to (anchor id to family id); anchors outside families are not listed. */
    public final Map<Integer, Integer> families = new LinkedHashMap<>();
    /** Treasure boxes each user holds. */
    public final Map<Integer, Integer> boxes = new LinkedHashMap<>();
    /** Viewer id to the anchors whose rooms he entered, latest last. */
    public final Map<Integer, List<Integer>> looks = new LinkedHashMap<>();

    /** Adds an activity running from start to end (ms) in one room, or in all rooms for roomId 0. */
    public Activity addActivity(int roomId, String title, String link, long start, long end) {
        Activity a = new Activity(activities.size() + 1);
        a.roomId = roomId;
        a.title = title;
        a.link = link;
        a.start = start;
        a.end = end;
        activities.add(a);
        return a;
    }

    /** The user guards the anchor at the level for days more days (a new guard, or a longer one). */
    public Guard addGuard(int userId, int anchorId, int level, int days) {
        Guard g = guard(userId, anchorId);
        if (g == null) {
            g = new Guard(userId, anchorId);
            g.until = System.currentTimeMillis();
            guards.add(g);
        }
        g.level = level;
        g.until = Math.max(g.until, System.currentTimeMillis()) + days * DAY;
        return g;
    }

    public Guard guard(int userId, int anchorId) {
        for (Guard g : guards) {
            if (g.userId == userId && g.anchorId == anchorId && g.until > System.currentTimeMillis()) return g;
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    /** RoomEvent_api.aspx: every activity as ActiveEntity reads it, Status 0. */
    static JSONObject roomEvents(Store store) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        JSONArray info = new JSONArray();
        for (Activity a : store.roomFeatures.activities) {
            info.put(new JSONObject().put("RERoomID", a.roomId).put("RETitle", a.title).put("REImageUrl", a.image)
                    .put("RELink", a.link).put("StartDate", format.format(new Date(a.start)))
                    .put("EndDate", format.format(new Date(a.end))).put("REOrder", a.id).put("REState", 1)
                    .put("DisplayTime", 5).put("IntervalTime", 5));
        }
        return new JSONObject().put("Status", 0).put("Info", info);
    }

    /**
     * RoomActivityInfo.aspx?opt=nowActivity&lrUserIdx=anchor: the first activity running now in the
     * anchor's room, with the anchor's place among the anchors by gift value received since it
     * began (myrank: place, value); id 0 when none runs.
     */
    static JSONObject nowActivity(Store store, int anchorId, String base) throws JSONException {
        long now = System.currentTimeMillis();
        for (Activity a : store.roomFeatures.activities) {
            if ((a.roomId != 0 && a.roomId != anchorId) || now <= a.start || now >= a.end) continue;
            Map<Integer, Long> received = new LinkedHashMap<>();
            for (Store.GiftSent s : store.giftLog) {
                if (s.time >= a.start && s.time < a.end) received.merge(s.to, s.value, Long::sum);
            }
            long mine = received.getOrDefault(anchorId, 0L);
            int place = 1;
            for (long v : received.values()) {
                if (v > mine) place++;
            }
            JSONArray rank = new JSONArray()
                    .put(new JSONObject().put("Text", "No." + place).put("TextColor", "#FFD700"))
                    .put(new JSONObject().put("Text", String.valueOf(mine)).put("TextColor", "#FFFFFF"));
            JSONObject data = new JSONObject().put("id", a.id).put("name", a.title)
                    .put("image", a.image.isEmpty() ? base + "/img/activity/" + a.id + ".png" : a.image)
                    .put("activityUrl", a.link).put("myrank", rank).put("backgroudColor", a.color).put("tims", 0);
            return new JSONObject().put("code", 1).put("msg", "").put("data", data);
        }
        return new JSONObject().put("code", 1).put("msg", "").put("data", new JSONObject().put("id", 0));
    }

    /** UserExt.aspx?act=AddLook&idx=anchor: the caller watched the anchor (latest last, once). */
    static JSONObject addLook(Store store, Store.Account me, int anchorId) throws JSONException {
        if (me == null) return new JSONObject().put("code", 0).put("msg", "not logged in");
        if (!store.accounts.containsKey(anchorId)) return new JSONObject().put("code", 0).put("msg", "no such user");
        List<Integer> seen = store.roomFeatures.looks.computeIfAbsent(me.id, k -> new ArrayList<>());
        seen.remove(Integer.valueOf(anchorId));
        seen.add(anchorId);
        return new JSONObject().put("code", 1).put("msg", "");
    }

    /** GuardApi/api/UserSHList?acuid=anchor: the anchor's guards, highest level first, as GuardUserInfo. */
    static JSONObject guardList(Store store, int anchorId, String base) throws JSONException {
        long now = System.currentTimeMillis();
        List<Guard> list = new ArrayList<>();
        for (Guard g : store.roomFeatures.guards) {
            if (g.anchorId == anchorId && g.until > now) list.add(g);
        }
        list.sort((x, y) -> x.level != y.level ? y.level - x.level : Long.compare(y.until, x.until));
        JSONArray out = new JSONArray();
        for (Guard g : list) {
            Store.Account u = store.accounts.get(g.userId);
            out.put(new JSONObject().put("uidx", g.userId).put("name", u.nickname)
                    .put("head", u.headImg.isEmpty() ? base + "/img/head/" + u.id + ".png" : u.headImg)
                    .put("shLevel", g.level).put("days", (int) ((g.until - now + DAY - 1) / DAY)));
        }
        return new JSONObject().put("Code", 1).put("Msg", "").put("Data", new JSONObject().put("list", out));
    }

    // ---------------------------------------------------------------- socket

    /** The socket commands served here (BUY_GUARD, OPEN_BOX) from the user logged in on a connection. */
    static Reply handle(Store store, int command, int userId, byte[] frame) throws JSONException {
        return command == BUY_GUARD ? buyGuard(store, userId, frame) : openBox(store, userId);
    }

    /**
     * 2228759: opens one of the user's boxes: its coins go to his balance. The reply 2229015 is a
     * ByteCodec.ThreeBlobRecord: result (1 opened, 0 no box), the user, the boxes left, the coins,
     * the award type (2 coins; type 1 would also play effect 201100) and his name.
     */
    static Reply openBox(Store store, int userId) {
        byte[] record = new byte[148];
        Store.Account a = store.accounts.get(userId);
        int left = store.roomFeatures.boxes.getOrDefault(userId, 0);
        putInt(record, 4, userId);
        if (a == null || left <= 0) return new Reply(BOX_OPENED, record, false);
        store.roomFeatures.boxes.put(userId, left - 1);
        a.cash += BOX_COINS;
        putInt(record, 0, 1);
        putInt(record, 8, left - 1);
        putInt(record, 12, BOX_COINS);
        putInt(record, 16, 2);
        byte[] name = a.nickname.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, record, 28, Math.min(name.length, 50));
        return new Reply(BOX_OPENED, record, false);
    }

    /**
     * 34669313 (16 + 20 + JSON {fID, tID, guardid}) from a logged-in user: pays the level's price
     * and guards the anchor for GUARD_DAYS more days. Success goes to the room as 34669314 with
     * GuardSuccessInfo; a failure back to the buyer as 34669313 with the code handleGuardBuyResult
     * reads (-1 no such level, -2 too few coins, -4 not above the current level).
     */
    static Reply buyGuard(Store store, int userId, byte[] frame) throws JSONException {
        int count = intAt(frame, 16 + 16);
        JSONObject request = new JSONObject(new String(frame, 16 + 20, Math.min(count, frame.length - 36), StandardCharsets.UTF_8));
        Store.Account buyer = store.accounts.get(userId);
        Store.Account anchor = store.accounts.get(request.optInt("tID"));
        int level = request.optInt("guardid");
        if (buyer == null || anchor == null || anchor.id == buyer.id || level <= 0 || level >= GUARD_PRICES.length) return failure(-1);
        Guard current = store.roomFeatures.guard(buyer.id, anchor.id);
        if (current != null && current.level > level) return failure(-4);
        if (buyer.cash < GUARD_PRICES[level]) return failure(-2);
        buyer.cash -= GUARD_PRICES[level];
        store.roomFeatures.addGuard(buyer.id, anchor.id, level, GUARD_DAYS);
        Store.Room room = store.rooms.get(anchor.id);
        String json = new JSONObject().put("nFidx", buyer.id).put("FName", buyer.nickname).put("FHead", buyer.headImg)
                .put("nTidx", anchor.id).put("TName", anchor.nickname).put("shLevel", level)
                .put("nRoomId", anchor.id).put("nRoomName", room != null && !room.title.isEmpty() ? room.title : anchor.nickname)
                .toString();
        return new Reply(GUARD_BOUGHT, payload(level, json), true);
    }

    private static Reply failure(int code) {
        return new Reply(BUY_GUARD, payload(code, ""), false);
    }

    /**
     * 131096 to one entering the room of a family anchor: {"data": [...]} with the live anchors of
     * his family, him first, as RoomUserSimpleInfo(json, true) reads them (name in Base64); null
     * for an anchor outside families.
     */
    static byte[] familyAnchors(Store store, int anchorId) throws JSONException {
        Integer family = store.roomFeatures.families.get(anchorId);
        if (family == null) return null;
        List<Integer> ids = new ArrayList<>();
        ids.add(anchorId);
        for (Map.Entry<Integer, Integer> e : store.roomFeatures.families.entrySet()) {
            Store.Room r = store.rooms.get(e.getKey());
            if (e.getValue().equals(family) && e.getKey() != anchorId && r != null && r.live) ids.add(e.getKey());
        }
        JSONArray data = new JSONArray();
        for (int id : ids) {
            Store.Account a = store.accounts.get(id);
            data.put(new JSONObject().put("useridx", String.valueOf(id))
                    .put("nameutf8", java.util.Base64.getEncoder().encodeToString(a.nickname.getBytes(StandardCharsets.UTF_8)))
                    .put("Head", a.headImg)
                    .put("nLevel", String.valueOf(a.consumptionLevel)).put("nleader", String.valueOf(a.baseLevel))
                    .put("nLineType", 0).put("nLineIdx", "").put("nLineHead", "").put("nsdk", 0));
        }
        return payload(0, new JSONObject().put("data", data).toString());
    }

    /** ByteCodec.ArrayPayload: four words, the text length, then the text. */
    private static byte[] payload(int word0, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[20 + t.length];
        putInt(body, 0, word0);
        putInt(body, 16, t.length);
        System.arraycopy(t, 0, body, 20, t.length);
        return body;
    }

    private static int intAt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
