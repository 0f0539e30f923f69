package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the gift server's extras behind the room socket and the gift catalogue: gifts with
 * a full-screen effect, lucky gifts whose draws pay out, and each user's backpack (the bag page and
 * sending from it). Kept in the {@link Store} and used under its lock.
 *
 * <pre>
 * catalogue (items.json)           → EffectId / EffNum / SvgaUrl of a gift with an effect
 * 1057537 gift of a lucky gift     → 1057367 lucky-draw result (16 + 20 + JSON) to the room when a
 *                                    draw wins; the win is put on the sender's balance; a win of
 *                                    100 times or more is told to every live room (269492568, 16 +
 *                                    20 + JSON, words[0] 2 a floating bullet, 3 from 500 times the
 *                                    full-screen effect)
 * -1861119406 send from the bag    → the same record (16 + 116) back with nRet (1 sent, 0 refused)
 *   (16 + IntArray20Record)          to the sender; a sent item leaves the bag and is shown to the
 *                                    room (2228244)
 * /bag/index.html                  → the requester's bag, one entry per item with what the page
 *                                    hands to webgame.sendItem
 * catalogue of a lucky bag         → TypeDB 180 and the tip that leads to its rules
 * catalogue of the kiss gift       → kiss 1 (the gift a viewer is offered after half a minute)
 * catalogue of a drawn gift        → draw 1 (listed on the gift panel's drawing page; sent as
 *                                    34669206, see ChatServer)
 * 1057537 gift of an across gift   → 536880129 (16 + 20 + JSON, the gift as 2228244 shows it) to every
 *                                    other live room, where it raises the cross-room banner
 * LuckyBag/RewardGet?id&amp;num       → {Data: {num, cnum}} the bags opened and the balance left, or
 *                                    {Msg} refused; each bag opened puts a gift into the backpack
 * </pre>
 */
public final class GiftExtras {
    public static final int BAG_SEND = -1861119406;
    static final int LUCKY_RESULT = 1057367;
    private static final int ACROSS_SHOWN = 536880129;
    private static final int WIN_ANNOUNCED = 269492568;
    private static final int GIFT_SHOWN = 2228244;
    private static final int HEADER = 16;
    private static final int ARRAY_PAYLOAD = 20;
    /** Odds tiers of a lucky draw, highest first: the n-th draw of a user wins the first tier dividing n. */
    private static final int[] ODDS = {500, 100, 50, 10};

    /** A gift's full-screen effect: its id, the count from which it plays, and its SVGA file (empty: a Cocos effect). */
    public static final class Effect {
        public final int id, from;
        public final String svga;

        public Effect(int id, int from, String svga) {
            this.id = id;
            this.from = from;
            this.svga = svga;
        }
    }

    /** Items of one gift in a user's bag. */
    public static final class BagItem {
        public final int id, giftId;
        public int count;

        BagItem(int id, int giftId, int count) {
            this.id = id;
            this.giftId = giftId;
            this.count = count;
        }
    }

    public final Map<Integer, Effect> effects = new HashMap<>();
    /** Gifts each one of which is a lucky draw. */
    public final Set<Integer> lucky = new HashSet<>();
    /** Lucky bags (TypeDB 180): what each costs is paid, and each opened gives a gift for the backpack. */
    public final Set<Integer> luckyBags = new HashSet<>();
    /** Across gifts: shown in every live room. */
    public final Set<Integer> across = new HashSet<>();
    /** Kiss gifts: offered to a viewer in a room of their own dialog. */
    public final Set<Integer> kiss = new HashSet<>();
    /** Drawn gifts: offered on the panel's drawing page. */
    public final Set<Integer> drawn = new HashSet<>();
    /** Lucky draws each user has made. */
    private final Map<Integer, Integer> draws = new HashMap<>();
    /** Lucky bags each user has opened. */
    private final Map<Integer, Integer> bagsOpened = new HashMap<>();
    public final Map<Integer, List<BagItem>> bags = new HashMap<>();
    private int nextBagId = 1;

    public BagItem addToBag(int userId, int giftId, int count) {
        BagItem item = new BagItem(nextBagId++, giftId, count);
        bags.computeIfAbsent(userId, k -> new ArrayList<>()).add(item);
        return item;
    }

    /** The catalogue entry of a gift with its effect, if it has one. */
    JSONObject describe(int giftId, JSONObject item) throws JSONException {
        Effect e = effects.get(giftId);
        if (e != null) {
            item.put("EffectId", String.valueOf(e.id)).put("EffNum", String.valueOf(e.from)).put("SvgaUrl", e.svga);
        }
        if (luckyBags.contains(giftId)) item.put("TypeDB", "180").put("tip", "福袋规则");
        if (kiss.contains(giftId)) item.put("kiss", "1");
        if (across.contains(giftId)) item.put("across", "1");
        if (drawn.contains(giftId)) item.put("draw", "1");
        return item;
    }

    /**
     * After a gift is paid: each lucky gift sent is a draw. The wins of this send are paid to the
     * sender and told to the room in the JSON GiftAnimationControl reads (nOdds10..500 the wins per
     * tier, nCash the coins won).
     */
    List<RedPackets.Reply> afterGift(Store store, Store.Account from, int to, int roomId, int giftId, int count) throws JSONException {
        List<RedPackets.Reply> out = new ArrayList<>();
        Store.Gift gift = store.gift(giftId);
        if (across.contains(giftId)) {
            byte[] shown = payload(shown(store, from, to, roomId, giftId, count));
            for (Store.Room r : store.liveRooms()) {
                if (r.id != roomId) out.add(new RedPackets.Reply(0, r.id, ACROSS_SHOWN, shown));
            }
        }
        if (!lucky.contains(giftId) || gift == null) return out;
        int made = draws.getOrDefault(from.id, 0);
        draws.put(from.id, made + count);
        Map<Integer, Integer> wins = new HashMap<>();
        long multiple = 0;
        for (int n = made + 1; n <= made + count; n++) {
            for (int odds : ODDS) {
                if (n % odds == 0) {
                    wins.merge(odds, 1, Integer::sum);
                    multiple += odds;
                    break;
                }
            }
        }
        if (multiple == 0) return out;
        long cash = multiple * gift.price;
        from.cash += cash;
        JSONObject result = new JSONObject().put("nFromUseridx", from.id).put("username", b64(from.nickname))
                .put("nLevel", from.baseLevel).put("nMobLevel", from.consumptionLevel).put("nReserve4", "0")
                .put("nItemindex", giftId).put("nCash", cash);
        for (int odds : ODDS) result.put("nOdds" + odds, wins.getOrDefault(odds, 0));
        out.add(new RedPackets.Reply(0, roomId, LUCKY_RESULT, payload(result)));
        if (multiple < 100) return out;
        Store.Account receiver = store.accounts.get(to);
        JSONObject win = new JSONObject().put("itemidx", giftId).put("nHide", 0)
                .put("FUserName", b64(from.nickname)).put("nFIdx", from.id).put("szFHead", from.headImg)
                .put("nFUserLevel", from.baseLevel).put("nFLevel", from.consumptionLevel)
                .put("TUserName", b64(receiver != null ? receiver.nickname : "")).put("nTIdx", to)
                .put("szTHead", receiver != null ? receiver.headImg : "");
        for (int odds : ODDS) win.put("nOdds" + odds, wins.getOrDefault(odds, 0));
        byte[] body = payload(win);
        putInt(body, 0, multiple >= 500 ? 3 : 2);
        for (Store.Room r : store.liveRooms()) out.add(new RedPackets.Reply(0, r.id, WIN_ANNOUNCED, body));
        return out;
    }

    /**
     * -1861119406 as RoomBufferWorker.buildGiftPacket writes it (IntArray20Record): the gift at
     * params[0], the bag item at nType, the receiver at nIndex, the count at nLevel, the sender at
     * nCode. The item must be the sender's, hold the count, and the receiver be in the room.
     */
    List<RedPackets.Reply> sendFromBag(Store store, int userId, int roomId, byte[] f) throws JSONException {
        List<RedPackets.Reply> out = new ArrayList<>();
        int size = 4 * (9 + 20);
        if (f.length < HEADER + size) return out;
        byte[] record = java.util.Arrays.copyOfRange(f, HEADER, HEADER + size);
        int bagId = intAt(record, 4), to = intAt(record, 12), count = intAt(record, 20), giftId = intAt(record, 36);
        Store.Account a = store.accounts.get(userId);
        Store.Room room = store.rooms.get(roomId);
        BagItem item = null;
        for (BagItem b : bags.getOrDefault(userId, new ArrayList<>())) {
            if (b.id == bagId && b.giftId == giftId) item = b;
        }
        boolean ok = a != null && room != null && room.live && item != null && count > 0 && item.count >= count
                && (to == room.id || room.viewers.contains(to));
        putInt(record, 0, ok ? 1 : 0);
        putInt(record, 8, userId);
        out.add(new RedPackets.Reply(userId, 0, BAG_SEND, record));
        if (!ok) return out;
        item.count -= count;
        if (item.count == 0) bags.get(userId).remove(item);
        Store.Gift gift = store.gift(giftId);
        store.giftLog.add(new Store.GiftSent(a.id, to, room.id, giftId, count, gift != null ? gift.price * count : 0));
        out.add(new RedPackets.Reply(0, room.id, GIFT_SHOWN, payload(shown(store, a, to, room.id, giftId, count))));
        return out;
    }

    /**
     * Opens num lucky bags for the user: each costs the bag's price, and the n-th bag a user opens
     * holds the n-th of the gifts priced from 1 up to the bag's price (in catalogue order, round
     * and round), which goes into the backpack.
     */
    JSONObject luckyBag(Store store, Store.Account me, int bagGift, int num) throws JSONException {
        Store.Gift bag = store.gift(bagGift);
        if (me == null || bag == null || !luckyBags.contains(bagGift) || num <= 0) return new JSONObject().put("Msg", "福袋不存在");
        if (me.cash < bag.price * num) return new JSONObject().put("Msg", "余额不足");
        List<Store.Gift> prizes = new ArrayList<>();
        for (Store.Gift g : store.gifts) {
            if (g.price > 0 && g.price <= bag.price && !luckyBags.contains(g.id)) prizes.add(g);
        }
        if (prizes.isEmpty()) return new JSONObject().put("Msg", "福袋是空的");
        me.cash -= bag.price * num;
        int opened = bagsOpened.getOrDefault(me.id, 0);
        for (int n = opened; n < opened + num; n++) addToBag(me.id, prizes.get(n % prizes.size()).id, 1);
        bagsOpened.put(me.id, opened + num);
        return new JSONObject().put("Data", new JSONObject().put("num", num).put("cnum", me.cash));
    }

    /** A sent gift as RoomBufferWorker.handleGiftItemNew (2228244) and handleGiftBigItemUtf read it. */
    private static JSONObject shown(Store store, Store.Account a, int to, int roomId, int giftId, int count) throws JSONException {
        Store.Account receiver = store.accounts.get(to);
        return new JSONObject()
                .put("nItemIndex", giftId).put("nFromID", a.id).put("szFromName", b64(a.nickname))
                .put("szFHead", a.headImg).put("nFromLevel", a.baseLevel).put("Fmoblevel", a.consumptionLevel)
                .put("nToID", to).put("szToName", b64(receiver != null ? receiver.nickname : ""))
                .put("nToLevel", receiver != null ? receiver.baseLevel : 0)
                .put("nSendNum", count).put("nCountNum", count).put("nShowType", 0).put("zbidx", roomId);
    }

    /** The bag page: each item with the JSON its send button hands to webgame.sendItem. */
    String bagPage(Store store, Store.Account me) throws JSONException {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>背包</title></head><body><ul>");
        for (BagItem item : me == null ? new ArrayList<BagItem>() : bags.getOrDefault(me.id, new ArrayList<>())) {
            Store.Gift gift = store.gift(item.giftId);
            String send = new JSONObject().put("index", String.valueOf(item.giftId)).put("bagid", String.valueOf(item.id))
                    .put("num", 1).toString();
            b.append("<li data-send='").append(send).append("'>").append(gift != null ? gift.name : "").append(" x")
                    .append(item.count).append(" <button onclick=\"webgame.sendItem(this.parentNode.dataset.send)\">送出</button></li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    /** ByteCodec.ArrayPayload (the length at 16) and the JSON. */
    private static byte[] payload(JSONObject json) {
        byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[ARRAY_PAYLOAD + text.length];
        putInt(body, 16, text.length);
        System.arraycopy(text, 0, body, ARRAY_PAYLOAD, text.length);
        return body;
    }

    private static int intAt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
