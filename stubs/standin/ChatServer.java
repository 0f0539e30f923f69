package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's main socket server (login, in-app messages and video rooms, all on one
 * TCP connection) on this machine. It speaks the framing of happy.socket.SocketClient: every frame
 * starts with the 16-byte little-endian header {messageLength, commandId, time, serialNumber};
 * the 0xF00000..0xFFFFFF login/IM commands carry JSON after the 56-byte header (16 + ten ints).
 * Replies are computed from the request and the shared {@link Store}; each request is answered
 * under the store's lock and written after it. One thread per connection, at most
 * {@value #MAX_CONNECTIONS} connections, frames up to {@value #MAX_FRAME} bytes.
 *
 * <p>Commands served (request → reply):
 * <pre>
 * 66116 verify (16 + 48-byte digest block + JSON)    → 66117 connected (header only)
 * 0x11111111 heartbeat (header only)                 → 0x5555 (header only)
 * 66118 password login (16 + 20 + RSA body)          → 66119 (16 + 20 + RSA body; see passwordLogin)
 * 15728641 token login (56 + JSON {Idx, Token})      → 15728642 (56 + JSON {ret})
 * 15728644 logout (56)                               → none; leaves the room
 * 582 enter room / 536871494 enter again (16 + 304)  → -2147483104 / 536871495 (16 + 144 result);
 *                                                      on success 641 user list and 34669329 open
 *                                                      red packets to the user, 576 user entered to
 *                                                      the others, the running PK to the user
 *                                                      (MicAndPk), and 131096 the family's live
 *                                                      anchors (RoomFeatures)
 * 549 leave room (header only)                       → 581 user left, to the others
 * 8467 end live (16 + anchor id), from the anchor     → 131095 anchor down (16 + anchor id) to the
 *                                                      others in the room; the room is no longer live;
 *                                                      his PK ends (MicAndPk)
 * 34669330 sticker (16 + 20 + JSON), from the anchor → the same to the others in the room; kept,
 *                                                      and sent to each one who comes in later
 * 4665 chat (16 + 28 + JSON)                         → 4665 to the room (type 0) or to the two
 *                                                      talkers (type 1, private)
 * 1057537 gift (16 + 76)                             → 1057537 result (16 + 76) to the sender; on
 *                                                      success 2228244 gift shown (16 + 20 + JSON)
 *                                                      to the room, 17928772 cash (16 + 112) to
 *                                                      the sender; in a PK the new score to both
 *                                                      rooms (MicAndPk)
 * 34669206 drawn gift (16 + 80 + zlib JSON)         → as 1057537, and on success 34669207 the
 *                                                      drawing (16 + 448 + zlib JSON) to the room
 * 34669313 buy a guard (16 + 20 + JSON)              → 34669314 guard bought to the room, or 34669313
 *                                                      with the error code to the buyer (RoomFeatures)
 * 2228759 open a treasure box (16 + 148)             → 2229015 (16 + 148) to the user (RoomFeatures)
 * 34669320/328/331, 34669200/204 red packets, rain → see RedPackets
 * 168198 horn, 1573/1574 mute, -2147483019 kick,
 * 4160 kick out and ban                              → see RoomManage; 269492569 the user's
 *                                                      balance on entering a room
 * -1861119406 send from the bag; lucky draws after 1057537 → see GiftExtras
 * sendMessage(...)                                   → 15728643 IM message (56 + JSON) to the user
 * 34669185-34669187 mic link, 35754617 / 35754633 / 35754756 PK → see MicAndPk
 * 983041-983077 voice room: entry, seats and leaving → see VoiceRoom
 * </pre>
 */
public class ChatServer {
    private static final int MAX_CONNECTIONS = 64;
    private static final int MAX_FRAME = 1 << 20;
    private static final int HEADER = 16;
    private static final int HEADER_NEW = 56;
    /** ByteCodec.ArrayPayload: four ints, then the byte count of what follows. */
    private static final int ARRAY_PAYLOAD = 20;

    private static final int VERIFY = 66116;
    private static final int CONNECTED = 66117;
    private static final int LOGIN = 66118;
    private static final int LOGIN_REPLY = 66119;
    private static final int TOKEN_LOGIN = 15728641;
    private static final int TOKEN_LOGIN_REPLY = 15728642;
    private static final int IM_MESSAGE = 15728643;
    private static final int LOGOUT = 15728644;
    private static final int HEARTBEAT = 0x11111111;
    private static final int HEARTBEAT_REPLY = 0x5555;
    private static final int ENTER_ROOM = 582;
    private static final int ENTER_ROOM_REPLY = -2147483104;
    private static final int ENTER_AGAIN = 536871494;
    private static final int ENTER_AGAIN_REPLY = 536871495;
    private static final int LEAVE_ROOM = 549;
    private static final int END_LIVE = 8467;
    private static final int ANCHOR_DOWN = 131095;
    private static final int VIDEO_STICKER = 34669330;
    private static final int USER_ENTERED = 576;
    private static final int USER_LEFT = 581;
    private static final int USER_LIST = 641;
    private static final int CHAT = 4665;
    private static final int GIFT = 1057537;
    private static final int GIFT_SHOWN = 2228244;
    private static final int CASH = 17928772;
    private static final int DRAWN_GIFT = 34669206;
    private static final int DRAWN_GIFT_SHOWN = 34669207;

    /** Room entry results as RoomBufferWorker.handleEnterRoomResponse reads them. */
    private static final int ENTER_OK = 1;
    private static final int ENTER_WRONG_ROOM_PASSWORD = 2;
    private static final int ENTER_ROOM_CLOSED = 9;
    private static final int ENTER_WRONG_ACCOUNT = 100;

    private final Store store;
    /** Mic links and PKs (see MicAndPk). */
    final MicAndPk micAndPk;
    final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final AtomicInteger serial = new AtomicInteger();
    private ServerSocket server;
    private Thread acceptor;

    public ChatServer(Store store) {
        this.store = store;
        this.micAndPk = new MicAndPk(this, store);
    }

    /** The port the app dials when its base config names no socket server (MainSocketCenter's default). */
    public static final int PORT = 9003;

    /** Listens on loopback; port 0 takes any free port. Returns the bound port and hands it out as store.socketPort. */
    public int start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final ServerSocket listening = server;
        acceptor = new Thread(() -> accept(listening), "standin-chat-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        synchronized (store) {
            store.socketPort = server.getLocalPort();
        }
        return server.getLocalPort();
    }

    public void stop() {
        if (server == null) return;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        join(acceptor);
        for (Connection c : connections) c.close();
        for (Connection c : connections) join(c.thread);
        connections.clear();
        synchronized (store) {
            store.socketPort = 0;
        }
        server = null;
        acceptor = null;
    }

    /**
     * Keeps an in-app message from one user to another in the store and writes it (15728643) to
     * every connection the receiver is logged in on. Returns how many connections it went to.
     */
    public int sendMessage(int toUserId, int fromUserId, String text) {
        return sendMessage(toUserId, fromUserId, text, "");
    }

    /** The same with a link on the text (a = a web address or Recharge, BindID, BindPhone). */
    public int sendMessage(int toUserId, int fromUserId, String text, String link) {
        List<Out> out = new ArrayList<>();
        synchronized (store) {
            Store.Message m = new Store.Message(fromUserId, toUserId, text);
            store.messages.add(m);
            Store.Account from = store.accounts.get(fromUserId);
            try {
                // MessageInfo: n = Base64 nickname, id, p = head, p2 = badge image, ti = seconds,
                // c = content parts (t 1 = text, v = Base64 text, a = link).
                JSONObject json = new JSONObject()
                        .put("n", b64(from != null ? from.nickname : ""))
                        .put("id", fromUserId)
                        .put("p", from != null ? from.headImg : "")
                        .put("p2", "")
                        .put("ti", m.time / 1000)
                        .put("c", new JSONArray().put(new JSONObject().put("t", 1).put("v", b64(text))
                                .put("c", "").put("nl", 0).put("a", link)));
                byte[] frame = frameNew(IM_MESSAGE, serial.getAndIncrement(), json.toString());
                for (Connection c : connections) {
                    if (c.userId == toUserId) out.add(new Out(c, frame));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        send(out);
        return out.size();
    }

    /**
     * Ends the anchor's live from the server side, as when his stream stops without his 8467, and
     * writes 131095 to everyone in his room. Returns how many connections it went to.
     */
    public int endLive(int anchorId) {
        List<Out> out;
        synchronized (store) {
            out = anchorDown(anchorId, null);
        }
        send(out);
        return out.size();
    }

    // ---------------------------------------------------------------- connections

    private void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            Socket socket;
            try {
                socket = listening.accept();
            } catch (IOException e) {
                return;
            }
            if (connections.size() >= MAX_CONNECTIONS) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                continue;
            }
            try {
                Connection c = new Connection(socket);
                connections.add(c);
                c.thread.start();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** One client. userId and roomId are guarded by the store's lock; 0 = none. */
    final class Connection implements Runnable, VoiceRoom.Peer {
        final Socket socket;
        final OutputStream out;
        final Thread thread;
        int userId;
        int roomId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.thread = new Thread(this, "standin-chat-" + socket.getPort());
            this.thread.setDaemon(true);
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                byte[] head = new byte[HEADER];
                while (true) {
                    in.readFully(head);
                    int length = intAt(head, 0);
                    if (length < HEADER || length > MAX_FRAME) break;
                    byte[] frame = Arrays.copyOf(head, length);
                    in.readFully(frame, HEADER, length - HEADER);
                    List<Out> out;
                    synchronized (store) {
                        out = handle(this, frame);
                    }
                    send(out);
                }
            } catch (IOException e) {
                // closed by the client or by stop()
            } finally {
                List<Out> out;
                synchronized (store) {
                    out = leaveRoom(this);
                    userId = 0;
                }
                connections.remove(this);
                close();
                send(out);
            }
        }

        public int userId() { return userId; }

        public int roomId() { return roomId; }

        public void enter(int userId, int roomId) { this.userId = userId; this.roomId = roomId; }

        void write(byte[] frame) {
            synchronized (out) {
                try {
                    out.write(frame);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A frame for one connection, written after the store's lock is released. */
    static final class Out {
        final Connection to;
        final byte[] frame;

        Out(Connection to, byte[] frame) {
            this.to = to;
            this.frame = frame;
        }
    }

    private static void send(List<Out> out) {
        for (Out o : out) o.to.write(o.frame);
    }

    // ---------------------------------------------------------------- commands

    private List<Out> handle(Connection c, byte[] f) {
        int command = intAt(f, 4);
        int serialNumber = intAt(f, 12);
        try {
            switch (command) {
                case HEARTBEAT:
                    return one(c, frame(HEARTBEAT_REPLY, serialNumber, new byte[0]));
                case VERIFY:
                    // The 48-byte block holds a digest of the address and a salt the app keeps to
                    // itself; the stand-in takes any well-formed verify.
                    return f.length >= HEADER + 48 ? one(c, frame(CONNECTED, serialNumber, new byte[0])) : none();
                case LOGIN:
                    return passwordLogin(c, f, serialNumber);
                case TOKEN_LOGIN:
                    return tokenLogin(c, f, serialNumber);
                case LOGOUT: {
                    List<Out> out = leaveRoom(c);
                    c.userId = 0;
                    return out;
                }
                case ENTER_ROOM:
                    return enterRoom(c, f, serialNumber, ENTER_ROOM_REPLY);
                case ENTER_AGAIN:
                    return enterRoom(c, f, serialNumber, ENTER_AGAIN_REPLY);
                case LEAVE_ROOM:
                    return leaveRoom(c);
                case END_LIVE:
                    if (c.userId == 0 || c.roomId != c.userId) return none();
                    List<Out> ended = anchorDown(c.userId, c);
                    ended.addAll(micAndPk.liveEnded(c));
                    return ended;
                case VIDEO_STICKER:
                    return sticker(c, f);
                case CHAT:
                    return chat(c, f);
                case GIFT:
                    return gift(c, f, serialNumber);
                case DRAWN_GIFT:
                    return drawnGift(c, f, serialNumber);
                case MicAndPk.MIC_APPLY: case MicAndPk.MIC_REPLY: case MicAndPk.MIC_END:
                case MicAndPk.PK_INVITE: case MicAndPk.PK_ANSWER: case MicAndPk.PK_END:
                    return micAndPk.handle(c, command, f);
                case RoomFeatures.BUY_GUARD:
                case RoomFeatures.OPEN_BOX: {
                    RoomFeatures.Reply r = RoomFeatures.handle(store, command, c.userId, f);
                    List<Out> out = new ArrayList<>();
                    for (Connection o : r.toRoom ? inRoom(c.roomId) : Collections.singletonList(c)) out.add(new Out(o, frame(r.command, serialNumber, r.body)));
                    return out;
                }
                case RoomManage.HORN: case RoomManage.MUTE: case RoomManage.UNMUTE: case RoomManage.KICK: case RoomManage.BAN: {
                    List<Out> out = deliver(RoomManage.handle(store, command, c.userId, c.roomId, f));
                    Set<Integer> kicked = RoomManage.kickedOut(store, c.roomId);
                    for (Connection o : inRoom(c.roomId)) if (kicked.contains(o.userId)) out.addAll(leaveRoom(o));
                    return out;
                }
                case GiftExtras.BAG_SEND:
                    return deliver(store.giftExtras.sendFromBag(store, c.userId, c.roomId, f));
                case RedPackets.SEND: case RedPackets.GRAB: case RedPackets.DETAIL:
                case RedPackets.RAIN_SEND: case RedPackets.RAIN_GRAB:
                    return deliver(RedPackets.handle(store, command, c.userId, c.roomId, f));
                default:
                    return VoiceRoom.handles(command) ? voice(VoiceRoom.handle(store, c, connections, f)) : none();
            }
        } catch (JSONException e) {
            return none();
        }
    }

    /**
     * The private half of the RSA key pair whose public half the app ships as its asset "sun"
     * (PKCS#8, Base64). The pair was made for this project; the stand-in decrypts the login with it
     * and encrypts the reply, which the app decrypts with the public key.
     */
    private static final String LOGIN_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC7PS0YGVaQ2MfLHKpa7cm4Lje7h23vUBKzMx/rDwJlvlMtCsl8aLUWvqKF0FR2dOxh123DBy59X17so3L92BL3yakESAxr1gQPYy1lWHAcrWEErQ3iC7yXgb8xdfzbpD6s9xPy/ACQdBQeADHmVFc5CtzmYjlfncaWyA86tBe8ZzjyhEuwU0+XZ2I2qqpwTahjZ6gr/FHiHZmOa3OpeWX9RuFAAmp+BUjdcnXWQwgIXEsjcDQPU3pOVkX2OqCQ1sJ4VgTmjnPjzY8Z/FQDaEMaF5B5ZmnhWtBn3EFd8bR7MrEGxXPjZfs9Cp21b7yoHyxIgmjJB3U/hWS2T+yePQmbAgMBAAECggEAW44odLY/HAjEeU8FBf1sO8FtwycP3Is8+Z8wJlJqi7GrHkU+DLVuhzakZeZexqWZyKX8p/blBq0Rz4iE/Bch/0P+f3dzi29VAOkwE3RRLdShshWkyjmO+E6bXOYixIvlkdInURNkez4ncBwMSmJHXD8xkP3KrDSMHMKqn7vcN2UyXvHUHjI2W92CqyCX+/zkjn1Rul0ylxfquU6pl6Y4VuFQqdxHSXbe8PSWnXJu8S3Z13iNGYBKZmh22bPbmnDlVzCbSmVM6wzik0yUWOg+SC5bZtfJZClOTWoIGOU2g5UaDuNMXWl0YloZbea7c8h1fF+EJfEqgAGXEwVQE9DUYQKBgQD2MRGh4wj/Lp459NCGWKPv0RCSa/D6yCdn/h2dLwyUHd0hbIIzWwPN6wanOWyOJ5rJeBekP36TpozmSj4fDc1qjcmYxAPXJ6M7FtFjVUKskRXGYtXdwXfaup3qhcvsVgIS3kRBo+1dTduH2T0ZShouqM2Syohp5Q3C7WCL3NssKQKBgQDCstfiocxUrLBvv9Y/63anbudzoj1faDqoGn6LambQArWIM2MxIaV/S0oE4ueZsPpsrlCFUIP6Zb8ja80LLv5J/+DXWUo/CvtLdpObyEvoTWAnMVUoqv42eUysrngReTdY1X4/GpDOyyr3DnG8ky0Ax9lCZxJI/9hIzc4SstYAIwKBgQCFSBtboSYFwJ84kSkzElnuQyjNnFJh8mojCpfNuOL+bQyCQ9RZKTTuDgcUESqL6zUJTVK/QQCtvsUZB6iJ91b2ELzLT5Mkr/jWzIufU1E9S26WcHuICm1wpQdJKBY2ZHnK7TnWr4CZusTWzu0c+9kg2ZIxniQr8C17EjfqgC7HwQKBgDqX7gaDYOXerp6C4iyMZUIQS1Fucv/iczyh9JFqbRSOrCkYJfLkSFUdyGHeE4saStMoRo1IZN+XfUVgrO1/sAF/IyBL+98rI+NbBSMtzUJU/unsm89IXobwTFXvj6zaiQCQB5VgHlJNrFl7nFj/Bd0lR8oHEOatMF8AqNLRxTt3AoGAcY58jMbvTOKsmpCOCNWzBipdwX3aFYRqPJYk+EHQ6JcHDeEfI8i70FnsxREtg2ZwY8lU82bJCFlZPR1Zw9fc4qA8g/05oqpMBPB+RJ1DRem9NWLothyi5Qwukyez0RnSfO599/udXHvcV2ME9a3UaOtJ4qXHoM9Q08MbpgimS/s=";
    /** The largest block PKCS#1 v1.5 takes with a 2048-bit key, as CryptoUtil cuts it. */
    private static final int RSA_BLOCK = 245;

    /**
     * 66118 → 66119, both bodies RSA-encrypted as happy.util.CryptoUtil does it: one raw 256-byte
     * block, or 245-byte blocks each encrypted, Base64-encoded and followed by "*". The reply is the
     * JSON SocketMessageHandler.handleLoginResponse takes (ret &gt;= 0 success with Idx and AllData
     * {AcctT, id, pwd, Token}; -1 no such account, -2 wrong password, -4 unreadable request).
     * AccountType 100 (phone) sends PassWord = md5(password + "crystal"); 0 (id or phone) sends the
     * password as typed or its MD5. Any other AccountType is a third-party sign-in: UserName is the
     * platform's user id, PassWord its token; the first sign-in makes the account. The account
     * keeps how it logged in (Store.Account.loginType), which its user detail hands out.
     */
    private List<Out> passwordLogin(Connection c, byte[] f, int serialNumber) throws JSONException {
        if (f.length < HEADER + ARRAY_PAYLOAD) return none();
        int count = intAt(f, HEADER + 16);
        JSONObject request = count > 0 && count <= f.length - HEADER - ARRAY_PAYLOAD
                ? json(decrypt(Arrays.copyOfRange(f, HEADER + ARRAY_PAYLOAD, HEADER + ARRAY_PAYLOAD + count))) : null;
        JSONObject reply = new JSONObject();
        if (request == null) {
            reply.put("ret", -4);
        } else {
            int type = request.optInt("AccountType");
            String name = request.optString("UserName");
            String password = request.optString("PassWord");
            boolean thirdParty = type != 0 && type != 100;
            Store.Account a = !thirdParty ? store.findAccount(name)
                    : password.isEmpty() ? null : store.thirdPartyAccount(type, name,
                            new String(Base64.getMimeDecoder().decode(request.optString("NickName")), StandardCharsets.UTF_8));
            if (a == null) {
                reply.put("ret", -1);
            } else if (!thirdParty && (type == 100 ? !password.equalsIgnoreCase(Store.md5(a.password + "crystal"))
                    : store.login(name, password) == null)) {
                reply.put("ret", -2);
            } else {
                c.userId = a.id;
                a.loginType = type != 0 ? type : name.equals(String.valueOf(a.id)) ? 4 : 100;
                // With AcctT other than 0 the app keeps id and MD5(pwd) for its next login, which
                // then comes as AccountType 0 with that MD5.
                reply.put("ret", 0).put("Idx", String.valueOf(a.id))
                        .put("AllData", new JSONObject().put("AcctT", type).put("id", name)
                                .put("pwd", a.password).put("Token", store.issueToken(a.id)));
            }
        }
        byte[] body = encrypt(reply.toString().getBytes(StandardCharsets.UTF_8));
        byte[] payload = new byte[ARRAY_PAYLOAD + body.length];
        putInt(payload, 16, body.length);
        System.arraycopy(body, 0, payload, ARRAY_PAYLOAD, body.length);
        return one(c, frame(LOGIN_REPLY, serialNumber, payload));
    }

    /**
     * 15728641 → 15728642 {ret: 1} when Token is a token the store issued to user Idx, else
     * {ret: -1}. The app sends its token in the clear when its own encryption of it fails, as it
     * does without the project's key.
     */
    private List<Out> tokenLogin(Connection c, byte[] f, int serialNumber) throws JSONException {
        JSONObject request = f.length > HEADER_NEW
                ? json(new String(f, HEADER_NEW, f.length - HEADER_NEW, StandardCharsets.UTF_8)) : null;
        Store.Account a = request == null ? null : store.accountByToken(request.optString("Token"));
        boolean ok = a != null && a.id == request.optInt("Idx");
        if (ok) c.userId = a.id;
        return one(c, frameNew(TOKEN_LOGIN_REPLY, serialNumber, new JSONObject().put("ret", ok ? 1 : -1).toString()));
    }

    /**
     * 582 / 536871494 with ByteCodec.BigStateRecord: szName (user id) at 0, szInfo (password) at
     * 20, szUser (room id) at 60, szReserve (room password) at 80. The user is the one logged in on
     * this connection, or the one the id and password name. The reply is ByteCodec.MixedRecord
     * with the result in its first byte.
     */
    private List<Out> enterRoom(Connection c, byte[] f, int serialNumber, int replyCommand) throws JSONException {
        if (f.length < HEADER + 304) return none();
        String userText = text(f, HEADER, 20);
        Store.Account a = store.accounts.get(c.userId);
        if (a == null || !String.valueOf(a.id).equals(userText)) {
            a = store.login(userText, text(f, HEADER + 20, 40));
        }
        Store.Room room = store.rooms.get(number(text(f, HEADER + 60, 20)));
        int result;
        if (a == null || store.roomManage.banned.contains(a.id)) {
            result = ENTER_WRONG_ACCOUNT;
        } else if (room == null || !room.live) {
            result = ENTER_ROOM_CLOSED;
        } else if (!room.password.isEmpty() && room.id != a.id && !room.password.equals(text(f, HEADER + 80, 20))) {
            result = ENTER_WRONG_ROOM_PASSWORD;
        } else {
            result = ENTER_OK;
        }
        List<Out> out = new ArrayList<>();
        if (result == ENTER_OK && c.roomId != room.id) out.addAll(leaveRoom(c));
        byte[] record = new byte[144];
        record[0] = (byte) result;
        // Room switches as ASCII digits: auto phone, block system info, closed, virtual camera,
        // enter/leave notices, private phone; all off.
        Arrays.fill(record, 1, 7, (byte) '0');
        out.add(new Out(c, frame(replyCommand, serialNumber, record)));
        if (result != ENTER_OK) return out;

        boolean entering = c.roomId != room.id;
        c.userId = a.id;
        c.roomId = room.id;
        if (room.id != a.id) room.viewers.add(a.id);
        if (room.id != a.id) room.audience.add(a.id);
        out.add(new Out(c, userList(room)));
        out.add(new Out(c, frame(RoomManage.ASSETS, serial.getAndIncrement(), RoomManage.assets(a))));
        if (!room.sticker.isEmpty()) out.add(new Out(c, stickerFrame(room.sticker)));
        out.addAll(micAndPk.entered(c, room.id));
        byte[] family = RoomFeatures.familyAnchors(store, room.id);
        if (family != null) out.add(new Out(c, frame(RoomFeatures.FAMILY_ANCHORS, serial.getAndIncrement(), family)));
        out.addAll(deliver(RedPackets.entered(store, a.id, room.id)));
        if (entering) {
            byte[] entered = xmlFrame(USER_ENTERED, "<UI " + userAttributes(a, room) + "/>");
            for (Connection o : inRoom(room.id)) {
                if (o != c) out.add(new Out(o, entered));
            }
        }
        return out;
    }

    /** Ends the anchor's live and gives 131095 with his id to those in his room but the one ending it. */
    private List<Out> anchorDown(int anchorId, Connection from) {
        store.endLive(anchorId);
        byte[] body = new byte[4];
        putInt(body, 0, anchorId);
        byte[] down = frame(ANCHOR_DOWN, serial.getAndIncrement(), body);
        List<Out> out = new ArrayList<>();
        for (Connection o : inRoom(anchorId)) {
            if (o != from) out.add(new Out(o, down));
        }
        return out;
    }

    /**
     * 34669330 from the anchor in his own room (16 + ArrayPayload + JSON {fromid, operation_id,
     * pasterArray}): kept as the room's sticker and passed on as it came to the others there.
     */
    private List<Out> sticker(Connection c, byte[] f) {
        if (c.userId == 0 || c.roomId != c.userId || f.length < HEADER + ARRAY_PAYLOAD) return none();
        int length = Math.min(intAt(f, HEADER + 16), f.length - HEADER - ARRAY_PAYLOAD);
        Store.Room room = store.rooms.get(c.roomId);
        if (room != null) room.sticker = new String(f, HEADER + ARRAY_PAYLOAD, Math.max(length, 0), StandardCharsets.UTF_8);
        List<Out> out = new ArrayList<>();
        for (Connection o : inRoom(c.roomId)) {
            if (o != c) out.add(new Out(o, f));
        }
        return out;
    }

    /** 34669330 with the room's sticker JSON behind an ArrayPayload, for one who comes in. */
    private byte[] stickerFrame(String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[ARRAY_PAYLOAD + text.length];
        putInt(body, 16, text.length);
        System.arraycopy(text, 0, body, ARRAY_PAYLOAD, text.length);
        return frame(VIDEO_STICKER, serial.getAndIncrement(), body);
    }

    /** 549 (and logout, disconnect): 581 with the user id in a 20-byte field, to the others in the room. */
    private List<Out> leaveRoom(Connection c) {
        if (c.roomId == 0) return none();
        int roomId = c.roomId;
        c.roomId = 0;
        Store.Room room = store.rooms.get(roomId);
        boolean stillThere = false;
        for (Connection o : inRoom(roomId)) stillThere |= o.userId == c.userId;
        if (room != null && !stillThere) room.viewers.remove(c.userId);
        byte[] body = new byte[40];
        byte[] id = String.valueOf(c.userId).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, body, 0, Math.min(id.length, 20));
        byte[] left = frame(USER_LEFT, serial.getAndIncrement(), body);
        List<Out> out = new ArrayList<>();
        for (Connection o : inRoom(roomId)) out.add(new Out(o, left));
        try {
            out.addAll(voice(VoiceRoom.left(store, c.userId, roomId, connections)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The frames VoiceRoom answers a voice-room packet with. */
    private static List<Out> voice(List<java.util.Map.Entry<Connection, byte[]>> frames) {
        List<Out> out = new ArrayList<>();
        for (java.util.Map.Entry<Connection, byte[]> e : frames) out.add(new Out(e.getKey(), e.getValue()));
        return out;
    }

    /**
     * 4665 with ByteCodec.ByteBlobRecord (type 0 public / 1 private, name, value = JSON length)
     * and the chat JSON. Sent on with the speaker's name, id, levels and city from the store;
     * public chat to everyone in the room, private chat to the speaker and the one spoken to (CT).
     */
    private List<Out> chat(Connection c, byte[] f) throws JSONException {
        Store.Account a = store.accounts.get(c.userId);
        if (a == null || c.roomId == 0 || f.length < HEADER + 28) return none();
        if (store.roomManage.isMuted(c.roomId, a.id)) return one(c, frame(CHAT, serial.getAndIncrement(), RoomManage.mutedChat(a.id)));
        int type = f[HEADER];
        int length = intAt(f, HEADER + 24);
        if (length <= 0 || length > f.length - HEADER - 28) return none();
        JSONObject request = json(new String(f, HEADER + 28, length, StandardCharsets.UTF_8));
        if (request == null) return none();
        int to = number(request.optString("CT"));
        JSONObject message = new JSONObject()
                .put("Fr", b64(a.nickname)).put("Fa", request.optString("Fa"))
                .put("CF", String.valueOf(a.id)).put("CT", String.valueOf(to))
                .put("To", request.optString("To")).put("Tx", request.optString("Tx"))
                .put("TxColor", request.optInt("TxColor"))
                .put("myLevel", String.valueOf(a.baseLevel)).put("myuselevel", String.valueOf(a.consumptionLevel))
                .put("mycity", b64(a.location)).put("nHide", request.optString("nHide", "0"))
                .put("HaveIdent", request.optString("HaveIdent", "0"));
        Store.Account target = store.accounts.get(to);
        if (target != null) {
            message.put("toLevel", String.valueOf(target.baseLevel))
                    .put("touselevel", String.valueOf(target.consumptionLevel)).put("tocity", b64(target.location));
        }
        byte[] json = message.toString().getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[28 + json.length];
        body[0] = (byte) (type == 1 ? 1 : 0);
        byte[] name = (to > 0 ? String.valueOf(to) : "").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, body, 1, Math.min(name.length, 20));
        putInt(body, 24, json.length);
        System.arraycopy(json, 0, body, 28, json.length);
        byte[] frame = frame(CHAT, serial.getAndIncrement(), body);
        List<Out> out = new ArrayList<>();
        for (Connection o : inRoom(c.roomId)) {
            if (type != 1 || o.userId == a.id || o.userId == to) out.add(new Out(o, frame));
        }
        return out;
    }

    /**
     * 1057537 with ByteCodec.ConfigRecord: gift id at 4, receiver at 24, count at 44. The result
     * goes back in the same record at 16 (1 sent, -4 not logged in, -7 no such gift, -3 receiver
     * not in the room, -2 bad count, -6 balance too low) with the sender at 20. A sent gift is
     * debited by store.sendGift and shown to the room (2228244, the JSON of
     * RoomBufferWorker.handleGiftItemNew), and the sender's new balance follows (17928772).
     */
    private List<Out> gift(Connection c, byte[] f, int serialNumber) throws JSONException {
        if (f.length < HEADER + 76) return none();
        int giftId = intAt(f, HEADER + 4);
        int to = intAt(f, HEADER + 24);
        int count = intAt(f, HEADER + 44);
        Store.Account a = store.accounts.get(c.userId);
        Store.Room room = store.rooms.get(c.roomId);
        Store.GiftSent sent = null;
        int result;
        if (a == null) {
            result = -4;
        } else if (store.gift(giftId) == null) {
            result = -7;
        } else if (room == null || !room.live || (to != room.id && !room.viewers.contains(to))) {
            result = -3;
        } else if (count <= 0) {
            result = -2;
        } else {
            sent = store.sendGift(a.id, to, room.id, giftId, count);
            result = sent != null ? 1 : -1;
        }
        byte[] record = new byte[76];
        putInt(record, 16, result);
        putInt(record, 20, a != null ? a.id : 0);
        List<Out> out = new ArrayList<>();
        out.add(new Out(c, frame(GIFT, serialNumber, record)));
        if (sent == null) return out;

        Store.Account receiver = store.accounts.get(to);
        byte[] json = new JSONObject()
                .put("nItemIndex", giftId).put("nFromID", a.id).put("szFromName", b64(a.nickname))
                .put("szFHead", a.headImg).put("nFromLevel", a.baseLevel).put("Fmoblevel", a.consumptionLevel)
                .put("nToID", to).put("szToName", b64(receiver != null ? receiver.nickname : ""))
                .put("nToLevel", receiver != null ? receiver.baseLevel : 0)
                .put("nSendNum", count).put("nCountNum", count).put("nShowType", 0).put("zbidx", room.id)
                .toString().getBytes(StandardCharsets.UTF_8);
        byte[] shown = new byte[ARRAY_PAYLOAD + json.length];
        putInt(shown, 16, json.length);
        System.arraycopy(json, 0, shown, ARRAY_PAYLOAD, json.length);
        byte[] shownFrame = frame(GIFT_SHOWN, serial.getAndIncrement(), shown);
        for (Connection o : inRoom(room.id)) out.add(new Out(o, shownFrame));
        out.addAll(micAndPk.gifted(room.id));

        // ByteCodec.LongArrayRecord: flag 1 = the cash in the second long is the new balance.
        byte[] cash = new byte[112];
        putLong(cash, 0, 1);
        putLong(cash, 8, a.cash);
        byte[] cashFrame = frame(CASH, serial.getAndIncrement(), cash);
        for (Connection o : connections) {
            if (o.userId == a.id) out.add(new Out(o, cashFrame));
        }
        out.addAll(deliver(store.giftExtras.afterGift(store, a, to, room.id, giftId, count)));
        return out;
    }

    /**
     * 34669206 as RoomBufferWorker.buildCompressedPacket writes it (ByteCodec.PrefixedPayload, whose
     * first 76 bytes are the record of 1057537: gift id at 4, receiver at 24, count at 44; the plain
     * length at 76), then the drawing (the GiftArrayIndex JSON) zlib-compressed. Paid, refused and
     * shown as 1057537; a sent drawing goes to the room as 34669207 (ByteCodec.ExtendedConfigRecord
     * with the gift at 0, the sender at 4, the receiver at 216 and the plain length at 444, then the
     * drawing compressed), which RoomBufferWorker.onGiftReceived reads.
     */
    private List<Out> drawnGift(Connection c, byte[] f, int serialNumber) throws JSONException {
        byte[] drawing = f.length < HEADER + 80 ? null : inflate(Arrays.copyOfRange(f, HEADER + 80, f.length));
        if (drawing == null || drawing.length != intAt(f, HEADER + 76)
                || json(new String(drawing, StandardCharsets.UTF_8)) == null) return none();
        int logged = store.giftLog.size();
        List<Out> out = gift(c, f, serialNumber);
        if (store.giftLog.size() == logged) return out;
        byte[] packed = deflate(drawing);
        byte[] body = new byte[448 + packed.length];
        putInt(body, 0, intAt(f, HEADER + 4));
        putInt(body, 4, c.userId);
        putInt(body, 216, intAt(f, HEADER + 24));
        putInt(body, 444, drawing.length);
        System.arraycopy(packed, 0, body, 448, packed.length);
        byte[] shown = frame(DRAWN_GIFT_SHOWN, serial.getAndIncrement(), body);
        for (Connection o : inRoom(c.roomId)) out.add(new Out(o, shown));
        return out;
    }

    /** Frames the replies of a stand-in area: to every connection of one user, or to everyone in a room. */
    private List<Out> deliver(List<RedPackets.Reply> replies) {
        List<Out> out = new ArrayList<>();
        for (RedPackets.Reply r : replies) {
            byte[] frame = frame(r.command, serial.getAndIncrement(), r.body);
            for (Connection o : r.toUser != 0 ? connections : inRoom(r.roomId)) {
                if (r.toUser == 0 || o.userId == r.toUser) out.add(new Out(o, frame));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- room users

    private List<Connection> inRoom(int roomId) {
        List<Connection> list = new ArrayList<>();
        for (Connection o : connections) {
            if (o.roomId == roomId) list.add(o);
        }
        return list;
    }

    /**
     * 641: the anchor and the viewers as the //RU/UI list RoomBufferWorker.handleUserList reads,
     * zlib-compressed behind the length of the plain XML.
     */
    private byte[] userList(Store.Room room) {
        Set<Integer> ids = new LinkedHashSet<>(Collections.singleton(room.id));
        ids.addAll(room.viewers);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RU>");
        for (int id : ids) {
            Store.Account u = store.accounts.get(id);
            if (u != null) xml.append("<UI ").append(userAttributes(u, room)).append("/>");
        }
        byte[] plain = xml.append("</RU>").toString().getBytes(StandardCharsets.UTF_8);
        byte[] packed = deflate(plain);
        byte[] body = new byte[4 + packed.length];
        putInt(body, 0, plain.length);
        System.arraycopy(packed, 0, body, 4, packed.length);
        return frame(USER_LIST, serial.getAndIncrement(), body);
    }

    /** 576: the XML behind its length (ByteCodec.IntHolder). */
    private byte[] xmlFrame(int command, String xml) {
        byte[] plain = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[4 + plain.length];
        putInt(body, 0, plain.length);
        System.arraycopy(plain, 0, body, 4, plain.length);
        return frame(command, serial.getAndIncrement(), body);
    }

    /**
     * The attributes happy.util.CommonUtil.parseUserInfo reads: names in Base64, INFO as
     * '#'-separated fields (1 level, 9 online, 22 the anchor whose room the user is in).
     */
    private static String userAttributes(Store.Account u, Store.Room room) {
        String[] info = new String[23];
        Arrays.fill(info, "0");
        info[1] = String.valueOf(u.baseLevel);
        info[9] = "1";
        info[22] = String.valueOf(room.id);
        return "ID=\"" + u.id + "\" PW=\"" + xml(u.headImg) + "\" UN=\"" + b64(u.nickname)
                + "\" UNUTF8=\"" + b64(u.nickname) + "\" RN=\"\" PRO=\"" + xml(u.location) + "\" CITY=\"" + xml(u.location)
                + "\" ML=\"" + u.consumptionLevel + "\" SX=\"" + u.sex + "\" LVS=\"\" LVSM=\"\" INFO=\""
                + String.join("#", info) + "\"";
    }

    // ---------------------------------------------------------------- framing

    private static List<Out> none() {
        return Collections.emptyList();
    }

    private static List<Out> one(Connection c, byte[] frame) {
        List<Out> out = new ArrayList<>();
        out.add(new Out(c, frame));
        return out;
    }

    /** The 16-byte header, then the body. */
    private static byte[] frame(int command, int serialNumber, byte[] body) {
        byte[] f = new byte[HEADER + body.length];
        putInt(f, 0, f.length);
        putInt(f, 4, command);
        putInt(f, 8, (int) (System.currentTimeMillis() / 1000));
        putInt(f, 12, serialNumber);
        System.arraycopy(body, 0, f, HEADER, body.length);
        return f;
    }

    /** The 56-byte header (ten zero params), then the JSON. */
    private static byte[] frameNew(int command, int serialNumber, String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[HEADER_NEW - HEADER + text.length];
        System.arraycopy(text, 0, body, HEADER_NEW - HEADER, text.length);
        return frame(command, serialNumber, body);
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

    /** A zero-padded text field. */
    private static String text(byte[] b, int at, int size) {
        int end = at;
        while (end < at + size && end < b.length && b[end] != 0) end++;
        return new String(b, at, Math.max(0, end - at), StandardCharsets.UTF_8).trim();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Cipher loginCipher(int mode) throws GeneralSecurityException {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(LOGIN_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher;
    }

    /** The login JSON, or "" when it is not encrypted with the app's key. */
    private static String decrypt(byte[] body) {
        try {
            Cipher cipher = loginCipher(Cipher.DECRYPT_MODE);
            if (body.length == 256) return new String(cipher.doFinal(body), StandardCharsets.UTF_8);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (String block : new String(body, StandardCharsets.US_ASCII).split("\\*")) {
                plain.write(cipher.doFinal(Base64.getDecoder().decode(block)));
            }
            return plain.toString("UTF-8");
        } catch (GeneralSecurityException | IllegalArgumentException | IOException e) {
            return "";
        }
    }

    private static byte[] encrypt(byte[] plain) {
        try {
            Cipher cipher = loginCipher(Cipher.ENCRYPT_MODE);
            if (plain.length <= RSA_BLOCK) return cipher.doFinal(plain);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int at = 0; at < plain.length; at += RSA_BLOCK) {
                byte[] block = cipher.doFinal(plain, at, Math.min(RSA_BLOCK, plain.length - at));
                out.write(Base64.getEncoder().encode(block));
                out.write('*');
            }
            return out.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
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
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        Deflater deflater = new Deflater(9);
        try (DeflaterOutputStream z = new DeflaterOutputStream(bytes, deflater)) {
            z.write(plain);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            deflater.end();
        }
        return bytes.toByteArray();
    }

    /** The zlib data unpacked, or null when it is not whole zlib data or unpacks past MAX_FRAME. */
    private static byte[] inflate(byte[] packed) {
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null;
                plain.write(buffer, 0, n);
                if (plain.size() > MAX_FRAME) return null;
            }
            return plain.toByteArray();
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void join(Thread t) {
        if (t == null || t == Thread.currentThread()) return;
        try {
            t.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
