package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the data behind the app's servers (the HTTP API served by {@link ApiServer} and
 * the main/room socket): accounts and profiles, follows, rooms and who is live, gifts and
 * balances, messages, red packets and SMS codes, all in memory. Every server stand-in shares one
 * instance and locks on it ({@code synchronized (store)}) around each request it answers.
 */
public class Store {

    public static final class Account {
        public final int id;
        public String phone;
        /** The ID card number bound to the account (real-name check); empty when none is. */
        public String idCode = "";
        /** The anchor contract signed (its id); 0 when none is. */
        public int agreementId;
        public String password;
        public String nickname;
        public String headImg = "";
        public String sign = "";
        public int sex;
        public String location = "";
        public boolean official;
        public long cash;
        public int baseLevel = 1;
        public int consumptionLevel;
        public final long registered = System.currentTimeMillis();
        /** Voice-room backgrounds this user uploaded or used, newest first; background is the one in use. */
        public final List<String> backgrounds = new ArrayList<>();
        public String background = "";
        /** Teen mode: the password's MD5 as the app sends it, and whether the mode is on. */
        public String teenPassword = "";
        public boolean teenMode;
        /** The anchor's shop page (a path on the stand-in); empty when he has none. */
        public String shopUrl = "";
        /** How the account's session logged in: 4 by its crystal number, 100 by phone, else the platform's AccountType. */
        public int loginType;

        Account(int id) {
            this.id = id;
        }
    }

    /** One room per anchor; its id is the anchor's user id. */
    public static final class Room {
        public final int id;
        public String title = "";
        public String cover = "";
        public String location = "";
        public String password = "";
        /** 10 video, 100 voice. */
        public int privateType = 10;
        public boolean live;
        public long startTime;
        public final Set<Integer> viewers = new LinkedHashSet<>();
        /** Everyone who came into this live (the end-of-live count); endTime is when it ended. */
        public final Set<Integer> audience = new LinkedHashSet<>();
        public long endTime;
        /** The sticker state the anchor last sent (34669330 JSON); empty when none. */
        public String sticker = "";
        /** A voice room's seats (VoiceRoom). */
        public final VoiceRoom.Seats seats = new VoiceRoom.Seats();

        Room(int id) {
            this.id = id;
        }
    }

    public static final class Gift {
        public final int id;
        public final String name;
        public final long price;
        public final String unit;

        public Gift(int id, String name, long price, String unit) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.unit = unit;
        }
    }

    public static final class GiftSent {
        public final int from, to, roomId, giftId, count;
        public final long value;
        public final long time = System.currentTimeMillis();

        GiftSent(int from, int to, int roomId, int giftId, int count, long value) {
            this.from = from;
            this.to = to;
            this.roomId = roomId;
            this.giftId = giftId;
            this.count = count;
            this.value = value;
        }
    }

    public static final class Message {
        public final int from, to;
        public final String text;
        public final long time = System.currentTimeMillis();

        public Message(int from, int to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    public static final class RedPacket {
        public final int id, senderId, roomId, count;
        public final long total;
        public final String password;
        public final long time = System.currentTimeMillis();
        /** 1 timed (grabbed from opensAt on), 2 password (grabbed by saying the password), 3 rain. */
        public int type = 1;
        public long opensAt;
        /** Grabber id to amount, in grab order. */
        public final Map<Integer, Long> grabbed = new LinkedHashMap<>();

        public RedPacket(int id, int senderId, int roomId, long total, int count, String password) {
            this.id = id;
            this.senderId = senderId;
            this.roomId = roomId;
            this.total = total;
            this.count = count;
            this.password = password;
        }
    }

    /** A home tab: action is the list act of getLiveListUrl, columns the grid width. */
    public static final class Tab {
        public final int id;
        public final String title;
        public final int columns;
        public final String action;

        public Tab(int id, String title, int columns, String action) {
            this.id = id;
            this.title = title;
            this.columns = columns;
            this.action = action;
        }
    }

    /** A banner of an operating position (1: the home list's strip): its picture and the page it opens, paths here. */
    public static final class Banner {
        public final int position;
        public final String title, image, link;

        public Banner(int position, String title, String image, String link) {
            this.position = position;
            this.title = title;
            this.image = image;
            this.link = link;
        }
    }

    /** A recharge package of the pay config: mode 0 buys coins, 1 VIP; type 1 marks an offer; price in yuan. */
    public static final class PayOption {
        public final int id, mode, type, price;
        public final String name;
        public final long coins;

        public PayOption(int id, int mode, int type, String name, int price, long coins) {
            this.id = id;
            this.mode = mode;
            this.type = type;
            this.name = name;
            this.price = price;
            this.coins = coins;
        }
    }

    /** A way to pay the pay switch offers: type is the name the app routes on; path, if any, its pay page. */
    public static final class PayWay {
        public final String type, name, path;

        public PayWay(String type, String name, String path) {
            this.type = type;
            this.name = name;
            this.path = path;
        }
    }

    /**
     * An order made for a package. No payment service stands behind these stand-ins, so it stays
     * unpaid; paid is set only from outside (a test acting as the payment service's notice).
     */
    public static final class Order {
        public final String id;
        public final int userId;
        public final PayOption option;
        public final String way;
        public final long time = System.currentTimeMillis();
        public boolean paid;
        /** Set once the coins of a paid order have gone to the account. */
        public boolean credited;

        Order(String id, int userId, PayOption option, String way) {
            this.id = id;
            this.userId = userId;
            this.option = option;
            this.way = way;
        }
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** Follower id to (followed id to time followed), in follow order. */
    public final Map<Integer, LinkedHashMap<Integer, Long>> follows = new HashMap<>();
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    public final List<Gift> gifts = new ArrayList<>();
    public final List<GiftSent> giftLog = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** Finished PKs, oldest first (see MicAndPk). */
    public final List<MicAndPk.PkResult> pkResults = new ArrayList<>();
    public final List<RedPacket> redPackets = new ArrayList<>();
    public final List<Tab> tabs = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<PayOption> payOptions = new ArrayList<>();
    public final List<PayWay> payWays = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    /** Ended lives: {anchor id, start, end} in milliseconds. */
    public final List<long[]> liveLog = new ArrayList<>();
    /** The room's bottom entry (getroombottom) and the extra more-menu entries (getlist). */
    public final List<RoomExtras.Entry> roomBottomEntries = new ArrayList<>();
    public final List<RoomExtras.Entry> moreMenuEntries = new ArrayList<>();
    public final List<RoomExtras.Sticker> stickers = new ArrayList<>();
    public final RoomFeatures roomFeatures = new RoomFeatures();
    public final RoomManage roomManage = new RoomManage();
    /** Gift effects, lucky gifts and backpacks (GiftExtras). */
    public final GiftExtras giftExtras = new GiftExtras();
    /** Plain settings the base config hands out (horn prices and levels, gift display switches). */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    /** Chat colours ("#RRGGBB") by the user level that unlocks them. */
    public final Map<Integer, String> chatColors = new LinkedHashMap<>();
    /** Voice-room background pictures: the recommended ones, then the uploaded ones; a picture's id is its index + 1. */
    public final List<String> voiceBackgrounds = new ArrayList<>(VoiceRoom.RECOMMENDED);
    /** Port of the socket stand-in, handed out as the login and room server; 0 until it starts. */
    public int socketPort;

    private final Map<String, String> smsCodes = new HashMap<>();
    /** "loginType/platform user id" of third-party sign-ins to the account each one made. */
    private final Map<String, Integer> thirdPartyIds = new HashMap<>();
    /** Login tokens handed out by the HTTP login, for the socket's token login. */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** "uid/anchorId/isDay" of users who hide themselves on an anchor's charm ranking. */
    private final Set<String> rankHidden = new HashSet<>();
    /** "uid/date" of daily sign-ins. */
    public final Set<String> signIns = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    /** Users whose app logs the server asks for (UserLog.aspx). */
    public final Set<Integer> logUsers = new LinkedHashSet<>();
    /** The app's usage reports (statisticinfo.aspx), "type/idx" each. */
    public final List<String> statistics = new ArrayList<>();

    public Store() {
        tabs.add(new Tab(1, "热门", 2, "ListpageHotNew"));
        tabs.add(new Tab(2, "最新", 3, "ListpageNew_V2"));
        tabs.add(new Tab(3, "客服", 2, "ListpageOfficial"));
        banners.add(new Banner(1, "活动", "/img/banner/1.png", "/h5/event.html"));
        banners.add(new Banner(1, "新人", "/img/banner/2.png", "/h5/newcomer.html"));
        gifts.add(new Gift(1, "玫瑰", 1, "朵"));
        gifts.add(new Gift(2, "棒棒糖", 10, "个"));
        gifts.add(new Gift(3, "跑车", 1000, "辆"));
        gifts.add(new Gift(4, "城堡", 5000, "座"));
        gifts.add(new Gift(701, "红包", 0, "个"));
        chatColors.put(0, "#FFFFFF");
        chatColors.put(10, "#FFD700");
        chatColors.put(20, "#FF6EB4");
        payOptions.add(new PayOption(1, 0, 0, "60 金币", 6, 60));
        payOptions.add(new PayOption(2, 0, 0, "300 金币", 30, 300));
        payOptions.add(new PayOption(3, 0, 1, "1280 金币", 98, 1280));
        payOptions.add(new PayOption(11, 1, 0, "VIP 一个月", 30, 0));
        payOptions.add(new PayOption(12, 1, 0, "VIP 三个月", 88, 0));
        payWays.add(new PayWay("alipay", "支付宝", ""));
        payWays.add(new PayWay("wxpay", "微信支付", ""));
        payWays.add(new PayWay("bankpay", "银行卡", "/pay/bank.html"));
        settings.put("smallHornPrice", 100);
        settings.put("largeHornPrice", 1000);
        settings.put("smallHornLevel", 1);
        settings.put("largeHornLevel", 1);
        RoomExtras.seed(this);
    }

    public synchronized Account addAccount(String phone, String password, String nickname) {
        Account a = new Account(nextUserId++);
        a.phone = phone;
        a.password = password;
        a.nickname = nickname != null ? nickname : "user" + a.id;
        accounts.put(a.id, a);
        return a;
    }

    /** The account a third-party sign-in made the first time, made now if this is the first. */
    public synchronized Account thirdPartyAccount(int loginType, String platformUserId, String nickname) {
        Integer id = thirdPartyIds.get(loginType + "/" + platformUserId);
        if (id != null) return accounts.get(id);
        Account a = addAccount(null, Long.toHexString(random.nextLong()), nickname.isEmpty() ? null : nickname);
        thirdPartyIds.put(loginType + "/" + platformUserId, a.id);
        return a;
    }

    /** By user id or phone number. */
    public synchronized Account findAccount(String login) {
        if (login == null || login.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (login.equals(String.valueOf(a.id)) || login.equals(a.phone)) return a;
        }
        return null;
    }

    /** The password may be given as typed or as its lowercase hex MD5. */
    public synchronized Account login(String login, String password) {
        Account a = findAccount(login);
        if (a == null || password == null) return null;
        return password.equals(a.password) || password.equalsIgnoreCase(md5(a.password)) ? a : null;
    }

    /**
     * The requester behind the app's "key" header. The app builds the key as
     * "loginName_userIdTime_nick_digest" (happy.util.LiveSettings), so its first field names the
     * account.
     */
    public synchronized Account accountByKey(String key) {
        if (key == null) return null;
        int cut = key.indexOf('_');
        return cut > 0 ? findAccount(key.substring(0, cut)) : null;
    }

    public synchronized String issueToken(int uid) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, uid);
        return token;
    }

    public synchronized Account accountByToken(String token) {
        Integer uid = token == null ? null : tokens.get(token);
        return uid == null ? null : accounts.get(uid);
    }

    /** Makes, keeps and returns a new six-digit code for the phone. */
    public synchronized String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True once when the code matches the last one sent to the phone. */
    public synchronized boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    public synchronized void follow(int follower, int followed) {
        follows.computeIfAbsent(follower, k -> new LinkedHashMap<>()).putIfAbsent(followed, System.currentTimeMillis());
    }

    public synchronized void unfollow(int follower, int followed) {
        Map<Integer, Long> m = follows.get(follower);
        if (m != null) m.remove(followed);
    }

    public synchronized boolean isFollowing(int follower, int followed) {
        Map<Integer, Long> m = follows.get(follower);
        return m != null && m.containsKey(followed);
    }

    /** Newest first. */
    public synchronized List<Integer> following(int follower) {
        List<Integer> list = new ArrayList<>(follows.getOrDefault(follower, new LinkedHashMap<>()).keySet());
        java.util.Collections.reverse(list);
        return list;
    }

    /** Newest first. */
    public synchronized List<Integer> fans(int followed) {
        List<long[]> found = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashMap<Integer, Long>> e : follows.entrySet()) {
            Long at = e.getValue().get(followed);
            if (at != null) found.add(new long[]{e.getKey(), at});
        }
        found.sort((x, y) -> x[1] != y[1] ? Long.compare(y[1], x[1]) : Long.compare(y[0], x[0]));
        List<Integer> list = new ArrayList<>();
        for (long[] f : found) list.add((int) f[0]);
        return list;
    }

    public synchronized Room goLive(int anchorId, String title, String cover, String password, int privateType) {
        Room r = rooms.computeIfAbsent(anchorId, Room::new);
        r.title = title != null ? title : "";
        r.cover = cover != null ? cover : "";
        r.password = password != null ? password : "";
        r.privateType = privateType;
        r.live = true;
        r.startTime = System.currentTimeMillis();
        r.viewers.clear();
        r.audience.clear();
        r.sticker = "";
        r.seats.clear();
        return r;
    }

    public synchronized void endLive(int anchorId) {
        Room r = rooms.get(anchorId);
        if (r != null) {
            r.live = false;
            r.endTime = System.currentTimeMillis();
            liveLog.add(new long[]{anchorId, r.startTime, r.endTime});
            r.viewers.clear();
        }
    }

    public synchronized List<Room> liveRooms() {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) if (r.live) list.add(r);
        return list;
    }

    public synchronized Gift gift(int id) {
        for (Gift g : gifts) if (g.id == id) return g;
        return null;
    }

    /** Debits the sender; null when the gift is unknown or the balance is short. */
    public synchronized GiftSent sendGift(int from, int to, int roomId, int giftId, int count) {
        Account sender = accounts.get(from);
        Gift g = gift(giftId);
        if (sender == null || g == null || count <= 0 || sender.cash < g.price * count) return null;
        sender.cash -= g.price * count;
        GiftSent s = new GiftSent(from, to, roomId, giftId, count, g.price * count);
        giftLog.add(s);
        return s;
    }

    public synchronized PayOption payOption(int id) {
        for (PayOption o : payOptions) if (o.id == id) return o;
        return null;
    }

    /** A new unpaid order of the user for the package; null when the package is unknown. */
    public synchronized Order createOrder(int userId, int optionId, String way) {
        PayOption o = payOption(optionId);
        if (o == null) return null;
        Order order = new Order(String.format("%d%06d", System.currentTimeMillis(), orders.size() + 1), userId, o, way);
        orders.add(order);
        return order;
    }

    /** Puts the coins of the user's paid, not yet credited orders on the account. */
    public synchronized void creditPaidOrders(int userId) {
        Account a = accounts.get(userId);
        for (Order order : orders) {
            if (a != null && order.userId == userId && order.paid && !order.credited) {
                order.credited = true;
                a.cash += order.option.coins;
            }
        }
    }

    /** Flips and returns whether uid hides itself on the anchor's day (or overall) ranking. */
    public synchronized boolean toggleRankHidden(int uid, int anchorId, boolean day) {
        String k = uid + "/" + anchorId + "/" + day;
        if (!rankHidden.remove(k)) {
            rankHidden.add(k);
            return true;
        }
        return false;
    }

    public synchronized boolean isRankHidden(int uid, int anchorId, boolean day) {
        return rankHidden.contains(uid + "/" + anchorId + "/" + day);
    }

    public synchronized boolean signedToday(int uid) {
        return signIns.contains(uid + "/" + today());
    }

    /** Keeps the bytes and returns the name they are served under. */
    /** The newest app release: its version code, what changed, whether it must be taken, its file (saveFile). */
    public int appVersion;
    public String appUpdateLog = "";
    public boolean appUpdateMandatory;
    public String appFile;

    public synchronized String saveFile(String extension, byte[] data) {
        String name = "/files/" + (files.size() + 1) + extension;
        files.put(name, data);
        return name;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public static String today() {
        return LocalDate.now(ZoneId.systemDefault()).toString();
    }

    public static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
