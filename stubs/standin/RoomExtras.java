package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the live room's extra server answers, computed from the {@link Store}: the room's
 * bottom entry and the more menu's server entries (/Live/morebutton.aspx, act getroombottom and
 * getlist, as AppResponeParser and MorePopupWindow read them: code 1 and a data list of name, img,
 * link), and the end-of-live figures (/live/Content.aspx act GetEndLiveStat, as EndLiveFragment
 * reads them), and the sticker list (/Live/Panels/StickersInfo/list.aspx, as DynamicStickerDialog
 * reads it: data holds paster_img and paster_text), and an anchor's shop in his user detail.
 * ApiServer hands the requests here.
 */
public final class RoomExtras {
    private RoomExtras() {
    }

    /** A server entry: its name, its picture and the page it opens; paths starting "/" are on the stand-in. */
    public static final class Entry {
        public final String name, img, link;

        public Entry(String name, String img, String link) {
            this.name = name;
            this.img = img;
            this.link = link;
        }
    }

    /** A sticker an anchor can put on his video: type 1 a picture, 2 a picture with his text on it. */
    public static final class Sticker {
        public final int id, type, width, height;
        public final String img;

        public Sticker(int id, int type, int width, int height, String img) {
            this.id = id;
            this.type = type;
            this.width = width;
            this.height = height;
            this.img = img;
        }
    }

    /** The entries and stickers a new store starts with. */
    static void seed(Store store) {
        store.roomBottomEntries.add(new Entry("每日任务", "/img/bottom/task.png", "/h5/task.html"));
        store.moreMenuEntries.add(new Entry("活动中心", "/img/more/event.png", "/h5/event.html"));
        store.stickers.add(new Sticker(1, 1, 240, 160, "/img/sticker/1.png"));
        store.stickers.add(new Sticker(2, 2, 300, 200, "/img/sticker/2.png"));
    }

    /** StickersInfo/list.aspx: the pictures and the text stickers, each with its size and picture. */
    static JSONObject stickers(Store store, String base) throws JSONException {
        JSONArray pictures = new JSONArray();
        JSONArray texts = new JSONArray();
        for (Sticker k : store.stickers) {
            JSONObject o = new JSONObject().put("id", k.id).put("type", k.type).put("width", k.width)
                    .put("height", k.height).put("img_url", absolute(base, k.img)).put("padding_left", 0)
                    .put("padding_top", 0).put("padding_right", 0).put("padding_bottom", 0);
            (k.type == 2 ? texts : pictures).put(o);
        }
        return new JSONObject().put("code", 1).put("msg", "")
                .put("data", new JSONObject().put("paster_img", pictures).put("paster_text", texts));
    }

    /** morebutton.aspx: getroombottom gives the bottom entries, getlist the more-menu entries. */
    static JSONObject moreButtons(Store store, String base, String act) throws JSONException {
        List<Entry> entries;
        if ("getroombottom".equalsIgnoreCase(act)) {
            entries = store.roomBottomEntries;
        } else if ("getlist".equalsIgnoreCase(act)) {
            entries = store.moreMenuEntries;
        } else {
            return null;
        }
        JSONArray data = new JSONArray();
        for (Entry e : entries) {
            data.put(new JSONObject().put("name", e.name).put("img", absolute(base, e.img))
                    .put("link", absolute(base, e.link)));
        }
        return new JSONObject().put("code", 1).put("msg", "").put("data", data);
    }

    /**
     * GetEndLiveStat for anchor uid (the live running or the last one ended): its length and
     * today's live time in seconds, the people who came in, the gifts (count and coins) and the new
     * fans since it started, and whether the asker follows the anchor.
     */
    static JSONObject endLiveStat(Store store, Store.Account me, int uid) throws JSONException {
        Store.Room r = store.rooms.get(uid);
        if (r == null || r.startTime == 0) return new JSONObject().put("code", 0).put("msg", "没有直播记录");
        long end = r.live ? System.currentTimeMillis() : r.endTime;
        long gifts = 0, coins = 0;
        for (Store.GiftSent s : store.giftLog) {
            if (s.to == uid && s.time >= r.startTime && s.time <= end) {
                gifts += s.count;
                coins += s.value;
            }
        }
        int newFans = 0;
        for (Map<Integer, Long> followed : store.follows.values()) {
            Long at = followed.get(uid);
            if (at != null && at >= r.startTime && at <= end) newFans++;
        }
        long today = 0;
        LocalDate day = LocalDate.now(ZoneId.systemDefault());
        for (long[] live : store.liveLog) {
            if (live[0] == uid && Instant.ofEpochMilli(live[1]).atZone(ZoneId.systemDefault()).toLocalDate().equals(day)) {
                today += live[2] - live[1];
            }
        }
        if (r.live) today += end - r.startTime;
        JSONObject data = new JSONObject().put("times", (end - r.startTime) / 1000).put("todaytimes", today / 1000)
                .put("usernum", r.audience.size()).put("dollnum", gifts).put("coin", coins).put("fansnum", newFans)
                .put("isfollow", me != null && store.isFollowing(me.id, uid) ? 1 : 0);
        return new JSONObject().put("code", 1).put("msg", "").put("data", data);
    }

    /** A user detail answer with the anchor's shop at its top level (haveShop, shopUrl), as RoomTopToolsController reads it. */
    static JSONObject shop(JSONObject detail, Store.Account a, String base) throws JSONException {
        return a.shopUrl.isEmpty() ? detail.put("haveShop", 0) : detail.put("haveShop", 1).put("shopUrl", absolute(base, a.shopUrl));
    }

    private static String absolute(String base, String path) {
        return path.startsWith("/") ? base + path : path;
    }
}
