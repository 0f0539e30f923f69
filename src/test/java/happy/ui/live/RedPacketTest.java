/*
 * Exercises red packets in a live room under Robolectric, with servers built on one class-wide
 * Store. The app plays a viewer who opens the gift panel and picks the gift priced 0 to reach
 * RedPackSendDF. From there the viewer sends packets and grabs them from the room's red_rv strip.
 * RawClient connects other users on the chat socket, where they enter with id and password, send
 * packets, rain and grab using hand-built frames. The tests check results in the UI and in the
 * Store, reading Store fields while holding its monitor.
 */
package happy.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.ui.live.RoomTestSupport.freshEventBus;
import static happy.ui.live.RoomTestSupport.closeMainSocket;
import static happy.ui.live.RoomTestSupport.runGiftDownload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.zalveren.live.R;

import happy.ui.AppLogin;
import happy.Waits;
import happy.dialog.RedDetailDF;
import happy.dialog.RedPackSendDF;
import happy.dialog.RedRobDetailDF;
import happy.dialog.RedRobListDF;
import happy.event.ValueEvent;
import happy.ui.main.MainActivity;
import happy.view.RedInputItem;
import happy.view.redPackRain.RedPacketRainDialog;
import happy.view.redPackRain.RedPacketResultDialog;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * Red packets in a live room: a viewer sends one from the gift panel, grabs it from the room's
 * packet strip, and a second user (a plain socket client in the same room) grabs the rest; the
 * stand-in splits the amount and keeps who grabbed what. Setup as in RoomTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    /**
     * Shared by every test: accounts, packets and balances live in this Store, which both servers
     * use.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

    /** What the socket layer posts on the EventBus. */
    public static class Recorder {
        /**
         * Sub-codes of ValueEvents with code 301. openRoom waits for 1134 here as the sign that
         * the room login was reported.
         */
        final List<Integer> roomLogins = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onValue(ValueEvent e) {
            if (e.code == 301) roomLogins.add(e.subCode);
        }
    }

    private static Recorder recorder;
    private ActivityController<RoomActivity> room;
    /**
     * The current test's RawClient, or null. close() shuts it before the room is destroyed.
     */
    private RawClient other;

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        apiPort = api.start(0);
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        chat.stop();
    }

    @Before
    public void listen() throws Exception {
        freshEventBus();
        closeMainSocket();
        // A fixed 1.5 s wall-clock pause separates closing the previous main socket from this
        // test's login.
        Thread.sleep(1500);
        recorder = new Recorder();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void close() throws Exception {
        EventBus.getDefault().unregister(recorder);
        if (other != null) other.close();
        // JUnit makes a new instance per test, so room is null unless this test opened one.
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        closeMainSocket();
        freshEventBus();
    }

    /** Runs the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each pass advances the looper 50 ms and sleeps 50 ms of wall time; a final idle and
        // check follow the loop.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private static ActivityController<MainActivity> login(Store.Account me) throws Exception {
        // Returns the controller of the logged-in MainActivity, which is left running so openRoom
        // can start from it.
        return AppLogin.typed(me);
    }

    private ActivityController<RoomActivity> openRoom(android.app.Activity from, int anchorId) throws Exception {
        Intent[] opened = new Intent[1];
        // The override keeps the room intent instead of starting it, so the test builds
        // RoomActivity itself.
        RoomEnterHelper helper = new RoomEnterHelper(from) {
            @Override
            protected void startRoomActivity(Intent intent) {
                opened[0] = intent;
            }
        };
        helper.loadRoomInfo(anchorId);
        assertTrue("room not opened", waitFor(() -> opened[0] != null, 10000));
        ActivityController<RoomActivity> r = Robolectric.buildActivity(RoomActivity.class, opened[0]).setup();
        // Runs 1.1 s of looper time before waiting for the room login to be reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
        return r;
    }

    /** The dialog fragment of that type the room shows, or null. */
    private <T extends Fragment> T shown(Class<T> type) {
        // Searches only the room activity's top-level fragments and only those still added, so a
        // dismissed dialog fragment gives null.
        for (Fragment f : room.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    private static View laidOut(RecyclerView list, int position) {
        // Exact 1080x800 specs make the layout manager create the rows that fit.
        // findViewByPosition returns null for a position laid out off that area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Opens the send dialog as a viewer does: the red-packet gift (701) in the gift panel, then send. */
    private RedPackSendDF openSendDialog() throws Exception {
        room.get().findViewById(R.id.room_giftBtn).performClick();
        // The condition is never true, so this simply runs the looper for about 300 ms of wall
        // time before the popup is looked up.
        waitFor(() -> false, 300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View panel = popup.getContentView();
        RecyclerView gifts = panel.findViewById(R.id.gift_recyclerview);
        // The gift list must hold more than one item before the cells are searched.
        assertTrue("no gifts listed", waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() > 1, 10000));
        laidOut(gifts, 0);
        View cell = null;
        for (int i = 0; i < gifts.getChildCount(); i++) {
            View c = gifts.getChildAt(i);
            TextView price = c.findViewById(R.id.gift_price_txt1);
            // The red-packet gift is taken to be a visible cell whose price reads 0. If several
            // match, the last one wins.
            if (c.getVisibility() == View.VISIBLE && "0".equals(price.getText().toString())) cell = c;
        }
        assertNotNull("red packet gift not listed", cell);
        cell.performClick();
        panel.findViewById(R.id.sendBtn).performClick();
        assertTrue("no send dialog", waitFor(() -> shown(RedPackSendDF.class) != null, 5000));
        RedPackSendDF send = shown(RedPackSendDF.class);
        // The limits come from the server's red-packet page (minNum 2 there, 20 by default).
        RedInputItem num = send.requireView().findViewById(R.id.red_send_num);
        // Waiting for num's minimum to become 2 shows that the limits from the server have been
        // applied.
        assertTrue("limits not loaded", waitFor(() -> num.getMin() == 2, 10000));
        return send;
    }

    private static void type(RedPackSendDF send, int field, String text) {
        ((RedInputItem) send.requireView().findViewById(field)).getEditext().setText(text);
    }

    private static long sum(Store.RedPacket p) {
        long s = 0;
        // The packet's handed-out total is the sum of the amounts in grabbed.
        for (long v : p.grabbed.values()) s += v;
        return s;
    }

    @Test
    public void aRedPacketGrabbedByTwoUsersSplitsItsAmount() throws Exception {
        Store.Account me = store.addAccount("13600000001", "pw1", "sender");
        Store.Account second = store.addAccount("13600000002", "pw2", "grabber");
        Store.Account anchor = store.addAccount("13600000003", "pw3", "host");
        synchronized (store) {
            me.cash = 1000;
        }
        store.goLive(anchor.id, "red show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        // Gifts are downloaded before the room opens because this test uses the gift panel; the
        // third test never opens it and skips the download.
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);
        // The second user enters after the app, so he is in the room when the packet is sent.
        other = new RawClient(second, anchor.id);

        RedPackSendDF send = openSendDialog();
        // Total 300 split into 2 shares, with 2 in the time field.
        type(send, R.id.red_send_total, "300");
        type(send, R.id.red_send_num, "2");
        type(send, R.id.red_send_time, "2");
        send.requireView().findViewById(R.id.red_send).performClick();
        // Sending 300 out of 1000 leaves 700, and the wait ends once the Store shows it.
        assertTrue("packet not sent", waitFor(() -> {
            synchronized (store) {
                return me.cash == 700;
            }
        }, 10000));
        Store.RedPacket packet;
        synchronized (store) {
            // The sender's packet in the Store supplies its id and opensAt; get() throws if the
            // packet is missing.
            packet = store.redPackets.stream().filter(p -> p.senderId == me.id).findFirst().get();
        }

        RecyclerView strip = room.get().findViewById(R.id.red_rv);
        assertTrue("packet not shown", waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1, 5000));

        View item = laidOut(strip, 0);
        item.performClick();
        assertTrue("no packet detail", waitFor(() -> shown(RedDetailDF.class) != null, 5000));
        View open = shown(RedDetailDF.class).requireView().findViewById(R.id.red_sq_btn);
        // Opened once the dialog's countdown and the strip's (the seconds left by the packet) end,
        // and the server's clock (the looper's runs apart from it) has passed the time too.
        TextView left = item.findViewById(R.id.red_time);
        assertTrue("countdown did not end", waitFor(() -> open.isEnabled() && left.getText().length() == 0
                && System.currentTimeMillis() >= packet.opensAt, 10000));
        open.performClick();
        assertTrue("no grab result " + Waits.latestToastText(), waitFor(() -> shown(RedRobDetailDF.class) != null, 10000));
        long mine;
        synchronized (store) {
            // The viewer's share, as the Store recorded it, is compared with the coin text in
            // RedRobDetailDF.
            mine = packet.grabbed.get(me.id);
        }
        assertEquals(room.get().getString(R.string.red_coin, (int) mine),
                ((TextView) shown(RedRobDetailDF.class).requireView().findViewById(R.id.red_rob_coin)).getText().toString());

        // The second user grabs the rest with an empty tip.
        JSONObject got = other.grab(packet.id, "");
        assertEquals(1, got.getInt("nRet"));
        synchronized (store) {
            // The two shares add up to the whole 300. For example, if the viewer got 120, the
            // second user got 180.
            assertEquals(300, sum(packet));
            assertEquals(got.getLong("nCash"), (long) packet.grabbed.get(second.id));
            // The viewer's balance is the 700 left after sending plus his own share.
            assertEquals(700 + mine, me.cash);
            assertEquals(got.getLong("nCash"), second.cash);
        }

        // The rob list: my share on top, the other grabber in the list.
        shown(RedRobDetailDF.class).requireView().findViewById(R.id.red_rob_list).performClick();
        // The rob list holds only the other grabber; the viewer's own share is shown above it in
        // red_rob_list_coin.
        assertTrue("no rob list", waitFor(() -> shown(RedRobListDF.class) != null
                && shown(RedRobListDF.class).getAdapter().getItemCount() == 1, 10000));
        RedRobListDF list = shown(RedRobListDF.class);
        assertEquals(second.id, list.getAdapter().getData().get(0).nFromIdx);
        assertEquals(got.getLong("nCash"), list.getAdapter().getData().get(0).nCash);
        assertEquals(room.get().getString(R.string.red_coin, mine),
                ((TextView) list.requireView().findViewById(R.id.red_rob_list_coin)).getText().toString());
    }

    private static LiveSendContentDialog shownChatInput() {
        // ShadowDialog keeps dismissed dialogs too, so only a LiveSendContentDialog still showing
        // is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LiveSendContentDialog && d.isShowing()) return (LiveSendContentDialog) d;
        }
        return null;
    }

    /** Taps the packet in the strip, then its password button, and says the text in the chat input that opens. */
    private void say(View item, String text) throws Exception {
        item.performClick();
        assertTrue("no packet detail", waitFor(() -> shown(RedDetailDF.class) != null, 5000));
        RedDetailDF detail = shown(RedDetailDF.class);
        TextView button = detail.requireView().findViewById(R.id.red_kl_btn);
        // The password button shows the packet's tip through red_new_tip.
        assertEquals(room.get().getString(R.string.red_new_tip, "芝麻开门"), button.getText().toString());
        button.performClick();
        // The chat input must be up and the detail dismissed before the text is typed.
        assertTrue("no chat input", waitFor(() -> shownChatInput() != null && shown(RedDetailDF.class) == null, 5000));
        LiveSendContentDialog input = shownChatInput();
        ((EditText) input.findViewById(R.id.chat_txt_editTxt)).setText(text);
        input.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aSendBeyondTheBalanceAndAWrongPasswordAreRefused() throws Exception {
        Store.Account me = store.addAccount("13600000004", "pw4", "asker");
        Store.Account anchor = store.addAccount("13600000005", "pw5", "star");
        synchronized (store) {
            me.cash = 150;
        }
        store.goLive(anchor.id, "password show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        RedPackSendDF send = openSendDialog();
        TabLayout tabs = send.requireView().findViewById(R.id.red_tab);
        // Tab 1 is the kind whose red_send_tip field carries the password that later grabs are
        // compared against.
        tabs.getTabAt(1).select();
        // A total of 200 exceeds the 150 balance.
        type(send, R.id.red_send_total, "200");
        type(send, R.id.red_send_num, "2");
        type(send, R.id.red_send_tip, "芝麻开门");
        send.requireView().findViewById(R.id.red_send).performClick();
        assertTrue("no balance refusal", waitFor(() -> "币值不足".equals(Waits.latestToastText()), 10000));
        synchronized (store) {
            // The refusal leaves no packet from this sender and the balance at 150.
            assertEquals(0, store.redPackets.stream().filter(p -> p.senderId == me.id).count());
            assertEquals(150, me.cash);
        }

        // The send dialog is reached again through the gift panel for the second attempt.
        send = openSendDialog();
        ((TabLayout) send.requireView().findViewById(R.id.red_tab)).getTabAt(1).select();
        // A total of 120 fits in the 150 balance and leaves 30.
        type(send, R.id.red_send_total, "120");
        type(send, R.id.red_send_num, "2");
        type(send, R.id.red_send_tip, "芝麻开门");
        send.requireView().findViewById(R.id.red_send).performClick();
        RecyclerView strip = room.get().findViewById(R.id.red_rv);
        assertTrue("packet not shown", waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1, 10000));
        Store.RedPacket packet;
        synchronized (store) {
            packet = store.redPackets.stream().filter(p -> p.senderId == me.id).findFirst().get();
            assertEquals(30, me.cash);
        }
        View item = laidOut(strip, 0);

        // A wrong password brings the refusal toast, no RedRobDetailDF and no entry in grabbed.
        say(item, "open sesame");
        assertTrue("wrong password not refused", waitFor(() -> "口令不对".equals(Waits.latestToastText()), 10000));
        assertEquals(null, shown(RedRobDetailDF.class));
        synchronized (store) {
            assertTrue(packet.grabbed.isEmpty());
        }

        say(item, "芝麻开门");
        assertTrue("no grab result", waitFor(() -> shown(RedRobDetailDF.class) != null, 10000));
        synchronized (store) {
            // The right password credits the share on top of the 30 left.
            assertEquals(30 + packet.grabbed.get(me.id), me.cash);
        }
    }

    @Test
    public void aPacketSentBeforeAViewerEntersIsShownWhenTheViewerEnters() throws Exception {
        Store.Account me = store.addAccount("13600000009", "pw9", "latecomer");
        Store.Account sender = store.addAccount("13600000010", "pw10", "early bird");
        Store.Account anchor = store.addAccount("13600000011", "pw11", "idol");
        synchronized (store) {
            sender.cash = 500;
        }
        store.goLive(anchor.id, "early show", "", "", 10);
        // The sender enters and sends before the viewer logs in, so the viewer can see the packet
        // only from what the room sends on entry.
        other = new RawClient(sender, anchor.id);
        // The tip is sent Base64-encoded in UTF-8, and nTime is 0.
        other.send(new JSONObject().put("nType", "2").put("nCash", "200").put("nNum", "3")
                .put("nTip", java.util.Base64.getEncoder().encodeToString("恭喜发财".getBytes(StandardCharsets.UTF_8))).put("nTime", 0));

        ActivityController<MainActivity> main = login(me);
        room = openRoom(main.get(), anchor.id);
        RecyclerView strip = room.get().findViewById(R.id.red_rv);
        assertTrue("packet not shown", waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1, 10000));
        laidOut(strip, 0).performClick();
        assertTrue("no packet detail", waitFor(() -> shown(RedDetailDF.class) != null, 5000));
        View detail = shown(RedDetailDF.class).requireView();
        // The detail names the sender through red_new_info and shows the decoded tip through
        // red_new_tip.
        assertEquals(room.get().getString(R.string.red_new_info, "early bird"),
                ((TextView) detail.findViewById(R.id.red_detail_info)).getText().toString());
        assertEquals(room.get().getString(R.string.red_new_tip, "恭喜发财"),
                ((TextView) detail.findViewById(R.id.red_kl_btn)).getText().toString());
    }

    @Test
    public void aRedPacketRainEndsWithItsGrabbersListedInTheChat() throws Exception {
        Store.Account me = store.addAccount("13600000006", "pw6", "catcher");
        Store.Account sender = store.addAccount("13600000007", "pw7", "rainmaker");
        Store.Account anchor = store.addAccount("13600000008", "pw8", "diva");
        synchronized (store) {
            sender.cash = 500;
        }
        store.goLive(anchor.id, "rain show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        room = openRoom(main.get(), anchor.id);
        other = new RawClient(sender, anchor.id);

        // The sender's rain reaches the room and the sender catches 30 of it. The viewer's rain
        // (countdown, then 30 falling packets) reports what it caught when the last has fallen;
        // the looper's clock runs ahead of the test here, so the fall is over before a tap.
        int index = other.rain(100, 5);
        // A reported catch of 30 must come back with result 1.
        assertEquals(1, other.rainGrab(index, 30));
        // index is one above the packet's position in store.redPackets. The wait lasts up to 30 s,
        // because the viewer's rain must finish falling before it reports.
        assertTrue("rain not reported", waitFor(() -> {
            synchronized (store) {
                return store.redPackets.get(index - 1).grabbed.containsKey(me.id);
            }
        }, 30000));
        synchronized (store) {
            // The sender paid 100 out of 500 and caught 30 back, which gives 430.
            assertEquals(400 + 30, sender.cash);
            // The viewer's balance must equal the static totalCoin that RedPacketRainDialog
            // reached.
            assertEquals((long) RedPacketRainDialog.totalCoin, me.cash);
        }

        // The grabbers are posted to the room's chat; tapping the line lists them.
        RecyclerView chatList = room.get().findViewById(R.id.chatlist);
        RoomChatAdapter chatAdapter = (RoomChatAdapter) chatList.getAdapter();
        // One line per grab; the last lists both grabbers.
        assertTrue("no rain lines", waitFor(() -> chatAdapter.getData().stream().filter(b -> b.getType() == 5).count() == 2, 10000));
        // Scans back from the last chat line to the last type-5 line, which lists both grabbers.
        int line = chatAdapter.getData().size() - 1;
        while (chatAdapter.getData().get(line).getType() != 5) line--;
        laidOut(chatList, line).findViewById(R.id.item_red_info).performClick();
        assertTrue("no result", waitFor(() -> shown(RedPacketResultDialog.class) != null, 5000));
        RecyclerView grabbers = shown(RedPacketResultDialog.class).requireView().findViewById(R.id.rv_result);
        // The result dialog lists the two grabbers: the sender and the viewer.
        assertEquals(2, grabbers.getAdapter().getItemCount());
    }

    /** A plain socket client in the room: enters with id and password and grabs packets. */
    private static final class RawClient {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;

        RawClient(Store.Account who, int roomId) throws IOException {
            socket = new Socket("127.0.0.1", store.socketPort);
            // Reads time out after 10 s, so a frame that never comes fails the test instead of
            // hanging it.
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            byte[] body = new byte[304];
            // Unlike Peer, this client enters with the password at 20, between the id at 0 and the
            // room at 60.
            put(body, 0, String.valueOf(who.id));
            put(body, 20, who.password);
            put(body, 60, String.valueOf(roomId));
            write(582, body);
            int[] command = new int[1];
            // Frames are read and dropped until the entry reply -2147483104. read never returns
            // null, so only that command or an exception ends the loop.
            while (read(command) != null && command[0] != -2147483104) {
                // frames before the entry reply
            }
        }

        /** Sends a red packet (34669320, as RoomBufferWorker.buildRedBagPacket does) and waits for it in the room. */
        void send(JSONObject packet) throws IOException {
            byte[] text = packet.toString().getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[20 + text.length];
            // The body holds the JSON length at offset 16 and the JSON from 20; the first 16 bytes
            // stay zero.
            ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).putInt(16, text.length);
            System.arraycopy(text, 0, body, 20, text.length);
            write(34669320, body);
            int[] command = new int[1];
            // Frames are read until the room echoes 34669320, so the packet is in the room when
            // send returns.
            do {
                read(command);
            } while (command[0] != 34669320);
        }

        /** Sends a rain (34669200, as RoomBufferWorker.buildRedEnvelopePacket builds it); returns the packet index the room got. */
        int rain(int cash, int count) throws IOException {
            ByteBuffer r = ByteBuffer.allocate(336).order(ByteOrder.LITTLE_ENDIAN);
            // Ints at 212 and 216 and a long at 224 in a zero-filled 336-byte body; here they hold
            // 1, the cash and the count.
            r.putInt(212, 1).putInt(216, cash).putLong(224, count);
            write(34669200, r.array());
            int[] command = new int[1];
            byte[] body;
            do {
                body = read(command);
            } while (command[0] != 34669203);
            return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(224);
        }

        /** Reports a rain catch (34669204, as buildGrabRedEnvelopePacket does); returns the result. */
        int rainGrab(int index, int caught) throws IOException {
            ByteBuffer r = ByteBuffer.allocate(336).order(ByteOrder.LITTLE_ENDIAN);
            // Same layout as rain: 2 at 212, the catch at 220 and the index as a long at 224.
            r.putInt(212, 2).putInt(220, caught).putLong(224, index);
            write(34669204, r.array());
            int[] command = new int[1];
            byte[] body;
            do {
                body = read(command);
            } while (command[0] != 34669204);
            // The result is the first int of the 34669204 reply body.
            return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
        }

        /** Sends 34669328 as RoomBufferWorker.buildGrabRedBagPacket does and returns the reply's JSON. */
        JSONObject grab(int index, String tip) throws Exception {
            // All values are strings, and the tip is Base64 of its UTF-8 bytes, so an empty tip
            // gives an empty string.
            String json = new JSONObject().put("nIndex", String.valueOf(index)).put("nType", "1")
                    .put("nTip", java.util.Base64.getEncoder().encodeToString(tip.getBytes(StandardCharsets.UTF_8))).toString();
            byte[] text = json.getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[20 + text.length];
            ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).putInt(16, text.length);
            System.arraycopy(text, 0, body, 20, text.length);
            write(34669328, body);
            int[] command = new int[1];
            byte[] reply;
            do {
                reply = read(command);
            } while (command[0] != 34669328);
            // The reply's JSON length is at body offset 16, and the text starts at 20.
            int count = ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
            return new JSONObject(new String(reply, 20, count, StandardCharsets.UTF_8));
        }

        private static void put(byte[] b, int at, String s) {
            byte[] v = s.getBytes(StandardCharsets.US_ASCII);
            // No terminator is written; the field ends where the zero-filled body resumes.
            System.arraycopy(v, 0, b, at, v.length);
        }

        private void write(int command, byte[] body) throws IOException {
            ByteBuffer f = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            // Unlike Peer's zero, the third header int is the current time in whole seconds.
            f.putInt(16 + body.length).putInt(command).putInt((int) (System.currentTimeMillis() / 1000)).putInt(0).put(body);
            out.write(f.array());
            out.flush();
        }

        /** The body of the next frame; its command goes to command[0]. */
        private byte[] read(int[] command) throws IOException {
            byte[] head = new byte[16];
            in.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            // The length in the header counts the 16 header bytes, so the body is 16 shorter.
            byte[] body = new byte[h.getInt(0) - 16];
            command[0] = h.getInt(4);
            in.readFully(body);
            return body;
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
