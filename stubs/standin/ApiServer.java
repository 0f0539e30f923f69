/*
 * Answers every path through one handler on a loopback JDK HttpServer. For each request it builds
 * a Call from the query string, a url-encoded or multipart body, the Host header and a "key" taken
 * from a header or a parameter. It then takes the Store's monitor, looks up the account for that
 * key and routes the request, so the lookup and every handler's reads and writes of the Store
 * happen as one step. The route picks a builder by lower-cased path and "act". A JSONObject, a
 * Page or a byte[] becomes the response body; null becomes a 404 and any exception a 500, both
 * with a JSON body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's HTTP servers (config host, API, upload, pay and page hosts) on this
 * machine: answers the requests of happy.util.ApiUrls, BaseConfigNew and BaseConfigLoader in the
 * shapes the app parses, computed from the shared {@link Store} and the request. Every root in the
 * base config points back here, at the address the request came to. Payments never succeed here:
 * orders stay unpaid unless a test marks one paid.
 */
public class ApiServer {
    private static final int PAGE_SIZE = 20;
    /** Language indexes the app reads gift names under (SupportLanguageUtil's eight). */
    private static final int LANGUAGES = 8;

    private final Store store;
    private HttpServer server;

    public ApiServer(Store store) {
        this.store = store;
    }

    /**
     * Runs both stand-ins on one new store until stopped: {@code [httpPort [socketPort]]}, by
     * default 8080 and 9003, the socket port the app dials before it has a base config. The app reaches them with {@code -Dlive.server=127.0.0.1:httpPort}.
     */
    public static void main(String[] args) throws Exception {
        Store store = new Store();
        int socketPort = new ChatServer(store).start(args.length > 1 ? Integer.parseInt(args[1]) : ChatServer.PORT);
        int httpPort = new ApiServer(store).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("HTTP stand-in on 127.0.0.1:" + httpPort + ", socket stand-in on 127.0.0.1:" + socketPort);
        Thread.currentThread().join();
    }

    /** Listens on loopback; port 0 takes any free port. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** One request as the handlers see it. */
    private final class Call {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final String base;
        final String host;
        final String key;
        /** The requester's own address. */
        final String from;
        /** The requester, found from the key under the store's lock. */
        Store.Account me;
        byte[] body = new byte[0];
        String contentType = "";

        Call(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            from = ex.getRemoteAddress().getAddress().getHostAddress();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            String h = ex.getRequestHeaders().getFirst("Host");
            if (h == null || h.isEmpty()) h = "127.0.0.1:" + server.getAddress().getPort();
            base = "http://" + h;
            host = h.startsWith("[") ? h.substring(0, h.indexOf(']') + 1) : h.split(":")[0];
            body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null) contentType = ct;
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            } else if (contentType.startsWith("multipart/form-data")) {
                for (Part p : multipart()) {
                    if (p.fileName == null) params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                }
            }
            String k = ex.getRequestHeaders().getFirst("key");
            if (k == null) k = params.get("key");
            key = k == null ? null : decode(k);
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The parts of a multipart/form-data body. */
        List<Part> multipart() {
            List<Part> parts = new ArrayList<>();
            int b = contentType.indexOf("boundary=");
            if (b < 0) return parts;
            String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2;
                byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                parts.add(new Part(attr(head, "name"), attr(head, "filename"), data));
                pos = next;
            }
            return parts;
        }
    }

    private static final class Part {
        final String name, fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Call call = new Call(ex);
            Object answer;
            synchronized (store) {
                call.me = store.accountByKey(call.key);
                answer = route(call);
            }
            if (answer == null) {
                status = 404;
                out = "{\"code\":0,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "application/octet-stream";
            } else if (answer instanceof Page) {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
                type = ((Page) answer).type;
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = ("{\"code\":0,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Text that is not JSON: an HTML page or an XML file. */
    private static final class Page {
        final String type, text;

        Page(String type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private Object route(Call c) throws JSONException, IOException {
        String path = c.path.toLowerCase(Locale.ROOT);
        String act = c.p("act");
        switch (path) {
            case "/tgurl/baseconfignew.xml":
            case "/tgurl/baseconfignewbp.xml":
                return new JSONObject().put("Config", config(c));
            case "/tgurl/baseconfig.xml":
                return configXml(c);
            case "/config/items.json":
                return giftList(c);
            case "/service/getipinfo.php":
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("ip", "myip".equals(c.p("ip")) ? c.from : c.p("ip")));
            case "/live/ad.aspx":
                return "StartPageAd".equalsIgnoreCase(act) ? startPageAd(c) : null;
            case "/live/loginphone.aspx":
                switch (act.toLowerCase(Locale.ROOT)) {
                    case "checkphone": return checkPhone(c);
                    case "register": return register(c);
                    case "changepwd": return changePassword(c);
                    case "login": return loginPhone(c);
                    default: return null;
                }
            case "/login.aspx":
            case "/live/login.aspx":
                return loginPage(c);
            case "/live/about.aspx":
                return "SendPhoneCode".equalsIgnoreCase(act) ? sendPhoneCode(c) : null;
            case "/live/user.aspx":
                switch (act.toLowerCase(Locale.ROOT)) {
                    case "userdetail": return userDetail(c);
                    case "putuserinfo": return putUserInfo(c);
                    case "followone": return followOne(c);
                    case "deletefollow": return deleteFollow(c);
                    case "getfollowlist": return followList(c);
                    case "getfanslist": return fansList(c);
                    case "search": return search(c);
                    default: return null;
                }
            case "/about/uploadfile":
                return upload(c);
            case "/live/verify.aspx":
                return teenMode(c, act.toLowerCase(Locale.ROOT));
            case "/live/live.aspx":
                switch (act.toLowerCase(Locale.ROOT)) {
                    case "gettabs": return tabs();
                    case "rqtuijiananchor": return anchorRecommend(c);
                    case "randomanchor": return randomAnchors(c);
                    case "createliveing": return createLive(c, false);
                    case "createvoicelive": return createLive(c, true);
                    default: return act.toLowerCase(Locale.ROOT).startsWith("listpage") ? liveList(c, act) : null;
                }
            case "/live/panels/itemredenvelopes/index.aspx":
                return RedPackets.params(store);
            case "/live/nearby.aspx":
                return nearby(c, act);
            case "/live/top_list2.aspx":
                return topList(c);
            case "/live/panels/lovelinessrank/index.aspx":
                return "toggle".equalsIgnoreCase(act) ? toggleLoveliness(c) : lovelinessRanks(c);
            case "/api/activity/issigntoday":
                return ok(new JSONObject().put("isSign", store.signedToday(c.i("idx")) ? 1 : 0));
            case "/live/payconfignew.aspx":
                return payConfig();
            case "/live/switch/index.aspx":
                if ("pay".equalsIgnoreCase(act)) return payWays(c);
                if ("wqd".equalsIgnoreCase(act)) return ok(new JSONObject());
                return null;
            case "/live/switch/appupgrade.aspx":
                return "upgrade".equalsIgnoreCase(act) ? upgrade(c) : null;
            case "/newpay/payback.ashx":
                return balance(c);
            case "/newpay/createmobilealipay.aspx":
                return aliPayOrder(c);
            case "/googlepay/getconfig":
                return googlePacks();
            case "/googlepay/checkgooglepay":
                return googleOrder(c);
            case "/live/panels/voiceroom/backgroudimagelist.aspx":
                return VoiceRoom.backgroundList(store, c.me, c.i("opt"), c.base);
            case "/live/panels/voiceroom/bgimguploadcallback.aspx":
                return VoiceRoom.backgroundUploaded(store, c.me, c.p("imgurl"));
            case "/live/panels/voiceroom/backgroundimageuse.aspx":
                return VoiceRoom.backgroundUse(store, c.me, c.i("imgid"), c.base);
            case "/live/statisticinfo.aspx":
                return statistic(c);
            case "/live/userlog.aspx":
                return "getuser".equals(act) ? new JSONObject().put("ids", new JSONArray(store.logUsers)) : null;
            case "/live/panels/pkliveinginfo/participantslist.aspx":
                return MicAndPk.page(store, c.me, act);
            case "/live/cy_userreport_api.aspx":
                return RoomManage.report(store, c.me, c.i("ByUserid"), c.i("userid"), c.p("UrContent"));
            case "/clientconfigx/item/quickchatconfig.json":
                return RoomManage.quickChats(store);
            case "/live/roomevent_api.aspx":
                return RoomFeatures.roomEvents(store);
            case "/live/roomactivityinfo.aspx":
                return "nowActivity".equalsIgnoreCase(c.p("opt")) ? RoomFeatures.nowActivity(store, c.i("lrUserIdx"), c.base) : null;
            case "/live/userext.aspx":
                return "AddLook".equalsIgnoreCase(act) ? RoomFeatures.addLook(store, c.me, c.i("idx")) : null;
            case "/guardapi/api/luckybag/rewardget":
                return store.giftExtras.luckyBag(store, c.me, c.i("id"), c.i("num"));
            case "/guardapi/api/usershlist":
                return RoomFeatures.guardList(store, c.i("acuid"), c.base);
            default:
        }
        if (path.equals("/live/panels/stickersinfo/list.aspx")) return RoomExtras.stickers(store, c.base);
        if (path.equals("/live/morebutton.aspx")) return RoomExtras.moreButtons(store, c.base, act);
        if (path.equals("/live/content.aspx") && "GetOperatingPositionList".equalsIgnoreCase(act)) return banners(c);
        if (path.equals("/live/content.aspx") && "GetEndLiveStat".equalsIgnoreCase(act)) return RoomExtras.endLiveStat(store, c.me, c.i("uid"));
        if (path.equals("/bag/index.html")) return new Page("text/html; charset=utf-8", store.giftExtras.bagPage(store, c.me));
        if (path.startsWith("/files/")) return store.file(c.path);
        if (path.startsWith("/img/") && path.endsWith(".png")) return picture(c.path);
        return isPage(path) ? page(c) : null;
    }

    // ---------------------------------------------------------------- config

    /** The "Config" member of baseconfignew.xml: BaseConfigNew.loadUrls and the keys read with getConfigString. */
    private JSONObject config(Call c) throws JSONException {
        String ip = resolve(c.host);
        JSONObject o = new JSONObject();
        o.put("MainUrl", c.base);
        o.put("LoginWeb", c.base);
        o.put("PayInfo", c.base);
        o.put("MainPage", c.base);
        o.put("HeadURL", c.base);
        o.put("MAdmin", c.base);
        o.put("PackageUrl", c.base + "/bag/index.html");
        o.put("SignUrl", c.base + "/h5");
        o.put("GuardUrl", c.base);
        o.put("ApiUrl", c.base);
        o.put("ItemConfigURL", c.base + "/config/items.json");
        o.put("ItemPicRootURL", c.base + "/img/item/");
        o.put("DaiLiRechargeURL", c.base + "/live/panels/dailirecharge/index.html");
        o.put("LoginDT", new JSONObject().put("Ip", c.host).put("Port", String.valueOf(store.socketPort)));
        o.put("DLInfo", new JSONObject().put("Trans", c.host).put("zdTrans", c.host)
                .put("HappyPort", String.valueOf(store.socketPort))
                .put("Iplist", new JSONArray().put(new JSONObject().put("ip", new JSONArray().put(ip)))));
        // getCarrierCode resolves HostYu and compares; the first carrier that matches wins.
        o.put("HostCheack", new JSONObject().put("HostYu", c.host).put("Dianxin", ip)
                .put("WangTong", "").put("YiDong", "").put("BGP", ""));
        // Chat colours: colour k is the k-th of the store's; each level offers every colour
        // unlocked at or below it.
        JSONArray colors = new JSONArray();
        JSONArray levels = new JSONArray();
        List<Integer> unlockLevels = new ArrayList<>(store.chatColors.keySet());
        Collections.sort(unlockLevels);
        for (int k = 0; k < unlockLevels.size(); k++) {
            colors.put(new JSONObject().put("index", k).put("color", store.chatColors.get(unlockLevels.get(k))));
            JSONArray unlocked = new JSONArray();
            for (int j = 0; j <= k; j++) unlocked.put(new JSONObject().put("index", j));
            levels.put(new JSONObject().put("level", unlockLevels.get(k)).put("colors", unlocked));
        }
        o.put("chatColor", new JSONObject().put("colors", colors).put("levels", levels));
        for (Map.Entry<String, Object> e : store.settings.entrySet()) o.put(e.getKey(), String.valueOf(e.getValue()));
        return o;
    }

    /** baseconfig.xml for BaseConfigLoader: the string values as attributes of one Config node. */
    private Page configXml(Call c) throws JSONException {
        JSONObject cfg = config(c);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Root><Config");
        for (java.util.Iterator<String> it = cfg.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = cfg.get(k);
            if (v instanceof String) b.append(' ').append(k).append("=\"").append(xml((String) v)).append('"');
        }
        return new Page("text/xml; charset=utf-8", b.append("/></Root>\n").toString());
    }

    /** ItemConfigURL: the gift catalogue as DownBaseConfigService.parseGiftListJson reads it. */
    private JSONObject giftList(Call c) throws JSONException {
        JSONArray items = new JSONArray();
        for (Store.Gift g : store.gifts) {
            JSONArray names = new JSONArray();
            for (int l = 0; l < LANGUAGES; l++) names.put(new JSONObject().put("id", l).put("name", g.name));
            items.put(store.giftExtras.describe(g.id, new JSONObject().put("index", String.valueOf(g.id)).put("itemname", g.name)
                    .put("itemvalue", String.valueOf(g.price)).put("unitname", g.unit).put("type", "1")
                    .put("sort", String.valueOf(g.id)).put("PhoneSortID", String.valueOf(g.id)).put("PhoneType", "1")
                    .put("Mark", "0").put("mobilepicname", "gift" + g.id + ".png").put("Level", "0")
                    // TypeDB picks the send path (GiftAnimationControl.sendGift): 1 = a plain gift
                    // (1057537); EffectId 0 = no full-screen effect, shown as a gift line instead.
                    .put("TypeDB", "1").put("EffectId", "0").put("EffNum", "1")
                    .put("NameAll", names.toString())));
        }
        JSONArray heads = new JSONArray();
        JSONArray headNames = new JSONArray();
        for (int l = 0; l < LANGUAGES; l++) headNames.put(new JSONObject().put("name", "礼物"));
        heads.put(new JSONObject().put("NameAll", headNames).put("sort", "1").put("type", "1"));
        return new JSONObject().put("item", items).put("gheadphone", heads);
    }

    // ---------------------------------------------------------------- account

    private JSONObject checkPhone(Call c) throws JSONException {
        return new JSONObject().put("code", store.findAccount(c.p("tel")) != null ? 1 : 0);
    }

    private JSONObject sendPhoneCode(Call c) throws JSONException {
        String tel = c.p("tel");
        if (!phoneOk(tel)) return fail(1027, "手机号码格式不正确");
        store.sendSmsCode(tel);
        return new JSONObject().put("code", 1).put("msg", "验证码已发送");
    }

    private JSONObject register(Call c) throws JSONException {
        String tel = c.p("tel");
        if (!phoneOk(tel)) return fail(1027, "手机号码格式不正确");
        if (store.findAccount(tel) != null) return fail(0, "该手机号已注册");
        if (c.p("pwd").isEmpty()) return fail(0, "请输入密码");
        if (!store.useSmsCode(tel, c.p("code"))) return fail(1029, "验证码错误");
        Store.Account a = store.addAccount(tel, c.p("pwd"), null);
        return ok(new JSONObject().put("userid", String.valueOf(a.id)).put("pwd", Store.md5(a.password)));
    }

    private JSONObject changePassword(Call c) throws JSONException {
        String tel = c.p("tel");
        if (!phoneOk(tel)) return fail(1027, "手机号码格式不正确");
        Store.Account a = store.findAccount(tel);
        if (a == null || !tel.equals(a.phone)) return fail(1028, "找不到对应的用户");
        if (!store.useSmsCode(tel, c.p("code"))) return fail(1029, "验证码错误");
        if (c.p("pwd").isEmpty()) return fail(0, "请输入密码");
        a.password = c.p("pwd");
        return new JSONObject().put("code", 1).put("msg", "密码已重置");
    }

    private JSONObject loginPhone(Call c) throws JSONException {
        String tel = c.p("tel");
        if (!phoneOk(tel)) return fail(1022, "手机号码格式不正确");
        Store.Account a = store.login(tel, c.p("pwd"));
        if (a == null) return fail(1021, "账号或密码错误");
        return ok(new JSONObject().put("userid", String.valueOf(a.id)).put("pwd", Store.md5(a.password))
                .put("showgetcoin", false));
    }

    /** getLoginPageUrl as happy.https.LoginRequester uses it: id or phone and password, a token back. */
    private JSONObject loginPage(Call c) throws JSONException {
        Store.Account a = store.login(c.p("userid"), c.p("pwd"));
        if (a == null) return fail(0, "账号或密码错误");
        return ok(new JSONObject().put("userid", String.valueOf(a.id)).put("token", store.issueToken(a.id)));
    }

    private static boolean phoneOk(String tel) {
        return tel.matches("\\d{5,15}");
    }

    private JSONObject putUserInfo(Call c) throws JSONException {
        Store.Account a = c.me;
        if (a == null) return fail(0, "请先登录");
        // Empty head and location keep the old ones (EditDataActivity sends them empty); so do an
        // empty nickname and sign (EditHeadImageActivity sends only the head).
        if (!c.p("headimg").isEmpty()) a.headImg = c.p("headimg");
        if (!c.p("nickname").isEmpty()) a.nickname = c.p("nickname");
        if (!c.p("userlocation").isEmpty()) a.location = c.p("userlocation");
        if (!c.p("usertruename").isEmpty()) a.sign = c.p("usertruename");
        if (c.i("usersex") > 0) a.sex = c.i("usersex");
        // NewLogin and LoginEditView read the profile from the top level, EditDataActivity only code.
        JSONObject o = userDetail(a, a, c);
        o.put("code", 1).put("msg", "资料修改成功").put("data", userDetail(a, a, c));
        return o;
    }

    private JSONObject upload(Call c) throws JSONException {
        for (Part p : c.multipart()) {
            if (p.fileName != null && p.data.length > 0) {
                int dot = p.fileName.lastIndexOf('.');
                String ext = dot >= 0 ? p.fileName.substring(dot).toLowerCase(Locale.ROOT) : "";
                String name = store.saveFile(ext.matches("\\.[a-z0-9]{1,5}") ? ext : "", p.data);
                // The head image upload reads "Code", the log upload (LogCollector) "code".
                return new JSONObject().put("Code", 1).put("code", 1).put("msg", "").put("Result", new JSONObject().put("FileName", name));
            }
        }
        return new JSONObject().put("Code", 0).put("msg", "没有收到文件");
    }

    /** AppCounter's usage report: kept as "type/idx" (idx is sent with the types that name the user). */
    private JSONObject statistic(Call c) throws JSONException {
        store.statistics.add(c.p("type") + "/" + c.p("idx"));
        return new JSONObject().put("code", 1);
    }

    /** AppUpdateChecker: the newest release when it is newer than the asking version, else no data. */
    private JSONObject upgrade(Call c) throws JSONException {
        if (store.appFile == null || store.appVersion <= c.i("version")) return new JSONObject().put("code", 1).put("msg", "");
        return ok(new JSONObject().put("DownloadAddress", c.base + store.appFile)
                .put("UpdateContent", store.appUpdateLog).put("mandatory", store.appUpdateMandatory));
    }

    /** Teen mode (SetPasswordActivity): set the password (its MD5), check it, switch the mode. */
    private JSONObject teenMode(Call c, String act) throws JSONException {
        Store.Account a = c.me;
        if (a == null) return fail(0, "请先登录");
        switch (act) {
            case "setpwd":
                if (c.p("pwd").isEmpty()) return fail(0, "请输入密码");
                a.teenPassword = c.p("pwd");
                return new JSONObject().put("code", 1).put("msg", "密码已设置");
            case "check":
                return !a.teenPassword.isEmpty() && a.teenPassword.equalsIgnoreCase(c.p("pwd"))
                        ? new JSONObject().put("code", 1).put("msg", "") : fail(0, "密码错误");
            case "adolescent":
                a.teenMode = c.i("isModel") == 1;
                return new JSONObject().put("code", 1).put("msg", "");
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- users and follows

    private JSONObject userDetail(Call c) throws JSONException {
        Store.Account a = store.accounts.get(c.i("uid"));
        if (a == null) return fail(0, "用户不存在");
        return RoomExtras.shop(ok(RoomManage.talkStatus(store, userDetail(a, c.me, c), a.id, c.i("roomid"))), a, c.base);
    }

    /** The profile as UserInformation.analysisJsonObject and the profile screens read it. */
    private JSONObject userDetail(Store.Account a, Store.Account viewer, Call c) throws JSONException {
        boolean self = viewer != null && viewer.id == a.id;
        Store.Room room = store.rooms.get(a.id);
        long received = 0, given = 0;
        for (Store.GiftSent s : store.giftLog) {
            if (s.to == a.id) received += s.value;
            if (s.from == a.id) given += s.value;
        }
        JSONObject o = new JSONObject();
        o.put("userid", a.id).put("isfirst", 0).put("nickName", a.nickname).put("headImg", head(a, c))
                .put("userSex", a.sex).put("userTrueName", a.sign).put("userLocation", a.location)
                .put("userborn", "").put("userbgimg", a.background).put("userState", 0)
                .put("userRegister", 1).put("BaseLevel", a.baseLevel).put("Baselevel", a.baseLevel)
                .put("consumptionLevel", a.consumptionLevel).put("userRole", a.official ? 1 : 0)
                .put("RoomId", room != null ? room.id : 0)
                .put("RoomName", room != null && !room.title.isEmpty() ? room.title : a.nickname)
                .put("Follow", store.following(a.id).size()).put("Fans", store.fans(a.id).size())
                .put("IsMyFriend", viewer != null && store.isFollowing(viewer.id, a.id) ? 1 : 0)
                .put("IsHeFriend", viewer != null && store.isFollowing(a.id, viewer.id) ? 1 : 0)
                .put("GetWafer", received).put("Wafer", received).put("GiveCrystal", given)
                .put("Crystal", self ? a.cash : 0).put("Recharge", 0).put("Duration", 0)
                .put("NumberLevel", 0).put("NumberColor", "").put("phone", self ? a.phone : "")
                .put("creditID", self ? a.idCode : "").put("realname", "").put("semblance", false).put("agreementID", self ? a.agreementId : 0)
                .put("sharedNum", 0).put("LoginType", self ? a.loginType : 0)
                .put("liveRoomInfo", room != null && room.live ? roomBean(room, c) : JSONObject.NULL);
        return o;
    }

    private JSONObject followOne(Call c) throws JSONException {
        if (c.me == null) return fail(0, "请先登录");
        int who = c.i("followwho");
        if (who == c.me.id || !store.accounts.containsKey(who)) return fail(0, "不能关注该用户");
        store.follow(c.me.id, who);
        return new JSONObject().put("code", 1).put("msg", "关注成功");
    }

    private JSONObject deleteFollow(Call c) throws JSONException {
        if (c.me == null) return fail(0, "请先登录");
        store.unfollow(c.me.id, c.i("fuserid"));
        return new JSONObject().put("code", 1).put("msg", "已取消关注");
    }

    private JSONObject followList(Call c) throws JSONException {
        int uid = c.i("uid");
        JSONArray list = new JSONArray();
        for (int id : page(store.following(uid), c.i("index"))) {
            Store.Account a = store.accounts.get(id);
            if (a != null) list.put(fanInfo(a, c).put("Fuserid", id).put("Fid", 1)
                    .put("Faddtime", time(store.follows.get(uid).get(id))));
        }
        return ok(list);
    }

    private JSONObject fansList(Call c) throws JSONException {
        int uid = c.i("uid");
        JSONArray list = new JSONArray();
        for (int id : page(store.fans(uid), c.i("index"))) {
            Store.Account a = store.accounts.get(id);
            // Fid tells whether the list owner follows this fan back.
            if (a != null) list.put(fanInfo(a, c).put("Fuserid", uid).put("Fid", store.isFollowing(uid, id) ? 1 : 0)
                    .put("Faddtime", time(store.follows.get(id).get(uid))));
        }
        return ok(list);
    }

    /** Users whose id is the keyword or whose nickname contains it. */
    private JSONObject search(Call c) throws JSONException {
        String k = c.p("k").trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        if (!k.isEmpty()) {
            for (Store.Account a : store.accounts.values()) {
                if (String.valueOf(a.id).equals(k) || a.nickname.toLowerCase(Locale.ROOT).contains(k)) {
                    list.put(fanInfo(a, c));
                }
            }
        }
        return ok(list);
    }

    /** One row as AttentionAndFansInfo reads it. */
    private JSONObject fanInfo(Store.Account a, Call c) throws JSONException {
        return new JSONObject().put("Userid", a.id).put("Nickname", a.nickname).put("Usersex", a.sex)
                .put("Baselevel", a.baseLevel).put("Usertruename", a.sign).put("Headimg", head(a, c))
                .put("ConsumptionLevel", a.consumptionLevel);
    }

    // ---------------------------------------------------------------- rooms and lists

    private JSONObject tabs() throws JSONException {
        JSONArray list = new JSONArray();
        for (Store.Tab t : store.tabs) {
            list.put(new JSONObject().put("tabId", t.id).put("tabTitle", t.title).put("tabCount", t.columns)
                    .put("tabAction", t.action));
        }
        return ok(list);
    }

    /**
     * Live rooms for a list act: follow = anchors the requester follows, official = official
     * anchors, audio = voice rooms, new = newest first; any other act (hot) = most viewers first.
     */
    private JSONObject liveList(Call c, String act) throws JSONException {
        String a = act.toLowerCase(Locale.ROOT);
        List<Store.Room> rooms = new ArrayList<>();
        for (Store.Room r : store.liveRooms()) {
            Store.Account anchor = store.accounts.get(r.id);
            if (anchor == null) continue;
            if (a.contains("follow") && (c.me == null || !store.isFollowing(c.me.id, r.id))) continue;
            if (a.contains("official") && !anchor.official) continue;
            if (a.contains("audio") && r.privateType != 100) continue;
            rooms.add(r);
        }
        if (a.contains("new") && !a.contains("hot")) {
            rooms.sort((x, y) -> Long.compare(y.startTime, x.startTime));
        } else {
            rooms.sort((x, y) -> x.viewers.size() != y.viewers.size()
                    ? Integer.compare(y.viewers.size(), x.viewers.size()) : Long.compare(y.startTime, x.startTime));
        }
        JSONArray list = new JSONArray();
        for (Store.Room r : page(rooms, c.i("index"))) list.put(roomBean(r, c));
        return ok(list);
    }

    /**
     * Nearby.aspx (HomeViewPagers.NearbyPage): act my = the requester's city (his location);
     * area = one area holding every city a live room is in; ListpageNearby = the live rooms in
     * city (a room's location, else its anchor's), newest first.
     */
    private JSONObject nearby(Call c, String act) throws JSONException {
        List<String> cities = new ArrayList<>();
        List<Store.Room> rooms = new ArrayList<>();
        for (Store.Room r : store.liveRooms()) {
            Store.Account anchor = store.accounts.get(r.id);
            if (anchor == null) continue;
            String city = r.location.isEmpty() ? anchor.location : r.location;
            if (!city.isEmpty() && !cities.contains(city)) cities.add(city);
            if (city.equals(c.p("city"))) rooms.add(r);
        }
        switch (act.toLowerCase(Locale.ROOT)) {
            case "my":
                if (c.me == null || c.me.location.isEmpty()) return fail(0, "未知位置");
                return ok(new JSONObject().put("city", c.me.location));
            case "area":
                JSONArray items = new JSONArray();
                for (int k = 0; k < cities.size(); k++) items.put(new JSONObject().put("id", k + 1).put("name", cities.get(k)));
                return ok(new JSONArray().put(new JSONObject().put("name", "城市").put("items", items)));
            case "listpagenearby":
                rooms.sort((x, y) -> Long.compare(y.startTime, x.startTime));
                JSONArray list = new JSONArray();
                for (Store.Room r : page(rooms, c.i("index"))) list.put(roomBean(r, c));
                return ok(list);
            default:
                return null;
        }
    }

    /** Up to three live video rooms with the most viewers (HotVideoController). */
    private JSONObject anchorRecommend(Call c) throws JSONException {
        List<Store.Room> rooms = new ArrayList<>();
        for (Store.Room r : store.liveRooms()) {
            if (r.privateType != 100 && store.accounts.containsKey(r.id)) rooms.add(r);
        }
        rooms.sort((x, y) -> Integer.compare(y.viewers.size(), x.viewers.size()));
        JSONArray list = new JSONArray();
        for (Store.Room r : rooms.subList(0, Math.min(3, rooms.size()))) list.put(roomBean(r, c));
        return ok(list);
    }

    /** Nine anchors the requester does not follow yet, in random order; live ones first. */
    private JSONObject randomAnchors(Call c) throws JSONException {
        List<Store.Room> live = new ArrayList<>();
        List<Store.Room> idle = new ArrayList<>();
        for (Store.Room r : store.rooms.values()) {
            if (!store.accounts.containsKey(r.id)) continue;
            if (c.me != null && (r.id == c.me.id || store.isFollowing(c.me.id, r.id))) continue;
            (r.live ? live : idle).add(r);
        }
        Collections.shuffle(live);
        Collections.shuffle(idle);
        live.addAll(idle);
        JSONArray list = new JSONArray();
        for (Store.Room r : live.subList(0, Math.min(9, live.size()))) list.put(roomBean(r, c));
        return ok(list);
    }

    private JSONObject createLive(Call c, boolean voice) throws JSONException {
        if (c.me == null) return fail(0, "请先登录");
        Store.Room r = store.goLive(c.me.id, c.p("title"), c.p("cover"), c.p("pwd"), voice ? 100 : 10);
        r.location = c.p("location");
        return ok(roomBean(r, c));
    }

    /** A room as LiveInfoBean reads it (both constructors). */
    private JSONObject roomBean(Store.Room r, Call c) throws JSONException {
        Store.Account a = store.accounts.get(r.id);
        long today = 0, sinceStart = 0;
        String day = Store.today();
        for (Store.GiftSent s : store.giftLog) {
            if (s.to != r.id) continue;
            if (new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(s.time)).equals(day)) today += s.value;
            if (r.live && s.time >= r.startTime) sinceStart += s.value;
        }
        String head = head(a, c);
        return new JSONObject().put("Userid", r.id).put("Nickname", a.nickname)
                .put("NicknameBase64", Base64.getEncoder().encodeToString(a.nickname.getBytes(StandardCharsets.UTF_8)))
                .put("Headimg", head).put("Lrtitle", r.title).put("Lrfronecover", r.cover.isEmpty() ? head : r.cover)
                .put("Lrlocation", r.location).put("Lrid", r.id).put("Roomid", r.id)
                .put("RoomName", r.title.isEmpty() ? a.nickname : r.title)
                .put("Lrcurrent", String.valueOf(r.viewers.size())).put("OnlineUserNum", r.viewers.size())
                .put("Lovenum", String.valueOf(today)).put("LiveingEarnings", sinceStart)
                .put("Lrstarttime", r.startTime > 0 ? time(r.startTime) : "")
                .put("RsIP", c.host).put("RsPort", store.socketPort).put("WtRsIP", c.host).put("WtRsPort", store.socketPort)
                .put("YdIp", c.host).put("BgpIp", c.host).put("PrivateType", r.privateType)
                .put("FlvUrl", c.base + "/stream/" + r.id + ".flv").put("PushFlowUrl", "rtmp://" + c.host + "/live/" + r.id)
                .put("IsEndLiveing", !r.live).put("Baselevel", a.baseLevel).put("ConsumptionLevel", a.consumptionLevel)
                .put("IsNew", System.currentTimeMillis() - a.registered < 7L * 24 * 3600 * 1000 ? 1 : 0)
                .put("RoomPwd", r.password.isEmpty() ? "" : Store.md5(r.password)).put("NumberLevel", 0).put("NumberColor", "");
    }

    // ---------------------------------------------------------------- ranks

    /**
     * top_list2.aspx: act 0 gives the week-star gifts (the gifts sent in the last seven days);
     * any other act is a gift id and ranks the receivers of that gift over the same week.
     */
    private JSONObject topList(Call c) throws JSONException {
        long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        int giftId = c.i("act");
        JSONArray list = new JSONArray();
        if (giftId == 0) {
            for (Store.Gift g : store.gifts) {
                boolean sent = false;
                for (Store.GiftSent s : store.giftLog) sent |= s.giftId == g.id && s.time >= weekAgo;
                if (sent) list.put(new JSONObject().put("id", g.id).put("name", g.name)
                        .put("photo", c.base + "/img/item/gift" + g.id + ".png"));
            }
        } else {
            Map<Integer, Long> counts = new LinkedHashMap<>();
            for (Store.GiftSent s : store.giftLog) {
                if (s.giftId == giftId && s.time >= weekAgo) counts.merge(s.to, (long) s.count, Long::sum);
            }
            int rank = 0;
            for (Map.Entry<Integer, Long> e : sorted(counts)) {
                list.put(rankInfo(store.accounts.get(e.getKey()), ++rank, e.getValue(), c));
            }
        }
        return ok(new JSONObject().put("DataList", list));
    }

    /** Senders to an anchor by gift value, today (isDay=1) or overall, less those who hide. */
    private JSONObject lovelinessRanks(Call c) throws JSONException {
        int anchor = c.i("anchoridx");
        int me = c.i("useridx");
        boolean day = c.i("isDay") == 1;
        String today = Store.today();
        Map<Integer, Long> sums = new LinkedHashMap<>();
        for (Store.GiftSent s : store.giftLog) {
            if (s.to != anchor) continue;
            if (day && !new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(s.time)).equals(today)) continue;
            if (store.isRankHidden(s.from, anchor, day)) continue;
            sums.merge(s.from, s.value, Long::sum);
        }
        JSONArray users = new JSONArray();
        int rank = 0, myRank = 0;
        for (Map.Entry<Integer, Long> e : sorted(sums)) {
            users.put(rankInfo(store.accounts.get(e.getKey()), ++rank, e.getValue(), c));
            if (e.getKey() == me) myRank = rank;
        }
        return ok(new JSONObject().put("ishidden", store.isRankHidden(me, anchor, day))
                .put("myrank", String.valueOf(myRank)).put("users", users));
    }

    private JSONObject toggleLoveliness(Call c) throws JSONException {
        boolean hidden = store.toggleRankHidden(c.i("useridx"), c.i("anchoridx"), c.i("isday") == 1);
        return new JSONObject().put("code", "1").put("data", new JSONObject().put("ishidden", hidden));
    }

    /** A row as HallRankInfo reads it. */
    private JSONObject rankInfo(Store.Account a, int rank, long amount, Call c) throws JSONException {
        return new JSONObject().put("useridx", a.id).put("nickname", a.nickname).put("headimg", head(a, c))
                .put("rank", rank).put("loveliness", amount).put("sex", String.valueOf(a.sex))
                .put("consumptionlevel", a.consumptionLevel).put("level", a.baseLevel).put("NumberLevel", 0);
    }

    private static List<Map.Entry<Integer, Long>> sorted(Map<Integer, Long> m) {
        List<Map.Entry<Integer, Long>> list = new ArrayList<>(m.entrySet());
        list.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        return list;
    }

    // ---------------------------------------------------------------- pay

    /**
     * payconfignew.aspx: one pay category holding every package, as AsyncPayTypeTask and
     * RechargeRoomDetailDf read them; urlparam carries the price the recharge screen reads.
     */
    private JSONObject payConfig() throws JSONException {
        JSONArray options = new JSONArray();
        for (Store.PayOption o : store.payOptions) {
            options.put(new JSONObject().put("id", o.id).put("type", String.valueOf(o.type))
                    .put("mode", String.valueOf(o.mode)).put("name", o.name).put("amount", "¥" + o.price)
                    .put("urlparam", "?piid=" + o.id + "&amount=" + o.price));
        }
        JSONObject category = new JSONObject().put("id", 1).put("name", "充值").put("iconurl", "").put("paytype", "4");
        return new JSONObject().put("payconfigs", new JSONArray()
                .put(new JSONObject().put("PayCategory", category).put("PayOptions", options)));
    }

    /** switch/index.aspx?act=pay: the ways to pay, as PayItemEntity reads them. */
    private JSONObject payWays(Call c) throws JSONException {
        JSONArray list = new JSONArray();
        for (Store.PayWay w : store.payWays) {
            list.put(new JSONObject().put("Name", w.name).put("Type", w.type).put("PayUrl", w.path.isEmpty() ? "" : c.base + w.path));
        }
        return ok(list);
    }

    /**
     * CreateMobileAliPay.aspx: makes an unpaid order for the package piid and hands back the
     * order string for the Alipay SDK (unsigned: no merchant key stands behind this stand-in).
     */
    private JSONObject aliPayOrder(Call c) throws JSONException {
        if (c.me == null) return fail(0, "请先登录");
        Store.Order order = store.createOrder(c.me.id, c.i("piid"), "alipay");
        if (order == null) return fail(0, "没有这个充值项");
        JSONObject biz = new JSONObject().put("out_trade_no", order.id).put("subject", order.option.name)
                .put("total_amount", order.option.price + ".00").put("product_code", "QUICK_MSECURITY_PAY");
        String sign = "app_id=&biz_content=" + java.net.URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + java.net.URLEncoder.encode(time(order.time), StandardCharsets.UTF_8) + "&version=1.0";
        return ok(new JSONObject().put("SignContent", sign).put("OrderId", order.id));
    }

    /** GooglePay/GetConfig: the coin packages as Play products (GooglePayBean). */
    private JSONObject googlePacks() throws JSONException {
        JSONArray list = new JSONArray();
        for (Store.PayOption o : store.payOptions) {
            if (o.mode == 0) list.put(new JSONObject().put("boundid", "coins_" + o.id).put("amount", String.valueOf(o.price))
                    .put("cash", o.coins).put("summary", "¥" + o.price));
        }
        return ok(list);
    }

    /** GooglePay/CheckGooglePay: an unpaid order (its bill number) for the coin package of that price. */
    private JSONObject googleOrder(Call c) throws JSONException {
        Store.Account a = store.accounts.get(c.i("userId"));
        if (a == null) return fail(0, "用户不存在");
        for (Store.PayOption o : store.payOptions) {
            if (o.mode == 0 && String.valueOf(o.price).equals(c.p("amount"))) {
                return ok(new JSONObject().put("billno", store.createOrder(a.id, o.id, "googlepay").id));
            }
        }
        return fail(0, "没有这个充值项");
    }

    /**
     * PayBack.ashx: the balance, for the account whose id and password are given, after crediting
     * the orders the payment service has marked paid.
     */
    private JSONObject balance(Call c) throws JSONException {
        Store.Account a = store.accounts.get(c.i("useridx"));
        if (a == null || store.login(String.valueOf(a.id), c.p("password")) == null) {
            return new JSONObject().put("Idx", JSONObject.NULL);
        }
        store.creditPaidOrders(a.id);
        return new JSONObject().put("Idx", String.valueOf(a.id)).put("Level", a.baseLevel).put("Cash", a.cash);
    }

    // ---------------------------------------------------------------- start-page ad

    /** The live room with the most viewers, as a room ad; code 0 while nobody is live. */
    private JSONObject startPageAd(Call c) throws JSONException {
        Store.Room best = null;
        for (Store.Room r : store.liveRooms()) {
            if (store.accounts.containsKey(r.id) && (best == null || r.viewers.size() > best.viewers.size())) best = r;
        }
        if (best == null) return fail(0, "暂无广告");
        String img = best.cover.isEmpty() ? head(store.accounts.get(best.id), c) : best.cover;
        return ok(new JSONObject().put("Spid", best.id).put("SpImg", img).put("SpType", 2).put("Roomid", best.id)
                .put("Anchorid", best.id).put("SpTimes", 3).put("SpLink", c.base + "/"));
    }

    /** Content.aspx?act=GetOperatingPositionList: the banners of the position type, as SlideShowView reads them. */
    private JSONObject banners(Call c) throws JSONException {
        JSONArray list = new JSONArray();
        for (Store.Banner b : store.banners) {
            if (b.position == c.i("type")) list.put(new JSONObject().put("Optitle", b.title)
                    .put("Opimageurl", c.base + b.image).put("Oplink", c.base + b.link));
        }
        return ok(list);
    }

    // ---------------------------------------------------------------- pages and pictures

    /** Paths the app only opens in a WebView. */
    private static boolean isPage(String path) {
        if (path.equals("/") || path.endsWith(".html") || path.endsWith(".htm")) return true;
        if (path.contains("/panels/")) return !path.contains("participantslist");
        for (String prefix : new String[]{"/h5", "/bag/", "/about/", "/manage1/", "/manage2/", "/live/xieyi/",
                "/client_phone.aspx"}) {
            if (path.startsWith(prefix)) return true;
        }
        return false;
    }

    private Page page(Call c) {
        String who = c.me != null ? c.me.nickname + " (ID " + c.me.id + ")" : "guest";
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            q.append("<li>").append(xml(e.getKey())).append(" = ").append(xml(e.getValue())).append("</li>");
        }
        return new Page("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + xml(c.path) + "</title></head><body>"
                + "<h3>" + xml(c.path) + "</h3><p>" + xml(who) + "</p><ul>" + q + "</ul></body></html>");
    }

    /** A plain square whose colour comes from the path, for heads and gift pictures. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65536f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private String head(Store.Account a, Call c) {
        return a.headImg.isEmpty() ? c.base + "/img/head/" + a.id + ".png" : a.headImg;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", "").put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** Page index is 1-based; below 1 counts as 1. */
    private static <T> List<T> page(List<T> all, int index) {
        int from = (Math.max(index, 1) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    private static String resolve(String host) {
        try {
            return InetAddress.getByName(host.replace("[", "").replace("]", "")).getHostAddress();
        } catch (UnknownHostException e) {
            return host;
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
