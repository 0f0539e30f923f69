/*
 * Drives the app's live room under Robolectric against a local API server and chat server that
 * share one Store, and checks chat input and user-card actions by reading the frames the other
 * room members receive. Each test seeds accounts in the Store. enter() then joins the anchor as a
 * raw socket client, logs the app user in, opens RoomActivity from the intent RoomEnterHelper
 * builds, waits for the room login on the EventBus and may add a second raw client. RawClient
 * speaks the little-endian frame format directly: a reader thread appends every frame it hears,
 * and next() walks that list forward while waitFor keeps the main looper running, so the app can
 * answer. The servers live for the whole class, while the EventBus, main socket, room activity and
 * raw clients are reset around each test.
 */
package happy.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.ui.live.RoomTestSupport.freshEventBus;
import static happy.ui.live.RoomTestSupport.closeMainSocket;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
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
import happy.dialog.ItemsDialog;
import happy.dialog.PersonalInfoDialog2;
import happy.entity.UserInformation;
import happy.event.ValueEvent;
import happy.service.DownBaseConfigService;
import happy.socket.RoomBufferWorker;
import happy.ui.OtherPersonInfoActivity;
import happy.ui.main.MainActivity;
import happy.util.BaseConfigNew;
import happy.view.ReportDialog;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * Chat and the user card in a live room: the viewer the app runs talks with the chat input (quick
 * phrases, colours of his level, horns, a whisper), taps a name in the chat to open that user's
 * card and acts from it (whisper, mute, kick, report, profile). The anchor and a second viewer
 * are plain socket clients in the same room. Setup as in RoomTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatCardTest {
    /**
     * Frame command codes as they appear in the header at offset 4; frames are built and matched
     * by these values only.
     */
    private static final int CHAT = 4665;
    private static final int HORN = 168198;
    private static final int KICK = -2147483019;
    private static final int MUTED = 536872485;

    /**
     * Shared by both servers and read by the tests; account, room and log fields the servers also
     * change are read and written here inside synchronized (store).
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

    /** What the socket layer posts on the EventBus. */
    public static class Recorder {
        /**
         * Thread-safe list, so the test thread can read it from waitFor while events are added by
         * whichever thread posts them.
         */
        final List<Integer> roomLogins = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onValue(ValueEvent e) {
            // Keeps only the subCode of code-301 events; enter() treats the room as joined once
            // the value 1134 appears here.
            if (e.code == 301) roomLogins.add(e.subCode);
        }
    }

    private static Recorder recorder;
    private ActivityController<RoomActivity> room;
    private final List<RawClient> others = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // One Store backs both servers, so what the app does through the API or the chat socket is
        // visible to the assertions here.
        store = new Store();
        chat = new ChatServer(store);
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        // start(0) returns the port the API server bound; it is published as host:port in the
        // live.server system property before any test builds an activity.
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
        // Clears what a previous test left in the EventBus and main socket before the recorder is
        // made, so roomLogins starts empty for each test.
        freshEventBus();
        closeMainSocket();
        Thread.sleep(1500);
        recorder = new Recorder();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void close() throws Exception {
        EventBus.getDefault().unregister(recorder);
        // Closing each raw socket ends its reader thread through the IOException that read() then
        // throws.
        for (RawClient o : others) o.close();
        // A test whose room was finished by a kick may already have a destroyed activity; driving
        // it through pause, stop and destroy again is skipped then.
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        closeMainSocket();
        freshEventBus();
    }

    /** Runs the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each round advances the main looper by 50 ms of its clock and sleeps 50 ms of real time,
        // so both posted app work and socket threads progress; a 10000 ms limit allows about 200
        // rounds.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last idle runs whatever the final round posted, and the condition is checked once
        // more, so a condition met right at the deadline still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private static ActivityController<MainActivity> login(Store.Account me) throws Exception {
        ActivityController<MainActivity> main = AppLogin.typed(me);
        // The Me tab loads the user's detail (id, nickname, level), which the room reads.
        main.get().findViewById(R.id.tab_personinfoBtn).performClick();
        // Polls until the app's UserInformation singleton carries this account's id, failing after
        // ten seconds.
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().getUserId() == me.id, 10000));
        return main;
    }

    /** Logs in, opens the anchor's room (live, with the anchor in it) and lets a second viewer in. */
    private RawClient enter(Store.Account me, Store.Account anchor, Store.Account second) throws Exception {
        // The anchor goes live in the Store and joins as a raw client first, so others.get(0) is
        // the anchor; host() depends on this order.
        store.goLive(anchor.id, "chat show", "", "", 10);
        others.add(new RawClient(anchor, anchor.id));
        ActivityController<MainActivity> main = login(me);
        Intent[] opened = new Intent[1];
        // The helper is subclassed to capture the room intent instead of starting an activity, so
        // Robolectric can build RoomActivity from that exact intent.
        RoomEnterHelper helper = new RoomEnterHelper(main.get()) {
            @Override
            protected void startRoomActivity(Intent intent) {
                opened[0] = intent;
            }
        };
        helper.loadRoomInfo(anchor.id);
        assertTrue("room not opened", waitFor(() -> opened[0] != null, 10000));
        room = Robolectric.buildActivity(RoomActivity.class, opened[0]).setup();
        // Advances the main looper's clock by 1.1 s so work the room posts with a delay up to that
        // runs before the login is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
        // With no second account the method returns null and only the anchor client is in others.
        if (second == null) return null;
        // The second viewer enters after the app, so the app is already in the room when his lines
        // arrive.
        RawClient other = new RawClient(second, anchor.id);
        others.add(other);
        return other;
    }

    private RawClient host() {
        return others.get(0);
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Scans every dialog shown so far and keeps the last one of the type that is still
        // showing, so a reopened dialog yields the newest instance; null when none matches.
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        }
        return found;
    }

    private static View laidOut(View v) {
        // An exact 1080 x 1600 measure and layout makes RecyclerView and other lists create their
        // child views; without it a search by text under them finds nothing.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1600);
        return v;
    }

    /** The TextView under root whose text holds the given text, or null. */
    private static TextView text(View root, String part) {
        // Depth-first search: the root is tested first, then its children in order, and the first
        // match wins, so text held by several views returns the earliest one.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the speaker's name on the chat line that holds the text; returns the user card it opens. */
    private PersonalInfoDialog2 tapNameInChat(String line, String name) throws Exception {
        // The chat list is laid out again on every poll, so lines arriving during the wait are
        // bound to views before text() searches them.
        RecyclerView list = room.get().findViewById(R.id.chatlist);
        TextView[] row = new TextView[1];
        assertTrue("line not in the chat", waitFor(() -> (row[0] = text(laidOut(list), line)) != null, 10000));
        Spanned shownText = (Spanned) row[0].getText();
        // The line must carry exactly one clickable span, the speaker's name, whose text starts
        // with the expected name; clicking that span is what opens the card.
        ClickableSpan[] names = shownText.getSpans(0, shownText.length(), ClickableSpan.class);
        assertEquals(1, names.length);
        assertTrue(shownText.subSequence(shownText.getSpanStart(names[0]), shownText.getSpanEnd(names[0])).toString().startsWith(name));
        names[0].onClick(row[0]);
        PersonalInfoDialog2 card = shown(PersonalInfoDialog2.class);
        assertNotNull("no user card", card);
        TextView nickname = card.findViewById(R.id.tv_username);
        // The card shows before its data loads; tv_username equal to the name proves the user's
        // details arrived.
        assertTrue("card not loaded", waitFor(() -> name.equals(nickname.getText().toString()), 10000));
        return card;
    }

    private LiveSendContentDialog openChatInput() {
        room.get().findViewById(R.id.room_talkBtn).performClick();
        LiveSendContentDialog input = shown(LiveSendContentDialog.class);
        assertNotNull("no chat input", input);
        return input;
    }

    private static void pickTab(LiveSendContentDialog input, int title) {
        View indicator = input.findViewById(R.id.indicatorView);
        // Tabs are found by their title text under the laid-out indicator, so a changed title
        // string makes the lookup fail with "no tab".
        TextView tab = text(laidOut(indicator), input.getContext().getString(title));
        assertNotNull("no tab", tab);
        tab.performClick();
    }

    @Test
    public void aNameTappedInTheChatOpensTheUserCardAndAWhisperFromItReachesOnlyTheOneSpokenTo() throws Exception {
        Store.Account me = store.addAccount("13700000001", "pw1", "talker");
        Store.Account anchor = store.addAccount("13700000002", "pw2", "host");
        Store.Account second = store.addAccount("13700000003", "pw3", "bob");
        // The level is set under the store lock because the servers read the same account object.
        synchronized (store) {
            me.baseLevel = 20;
        }
        RawClient bob = enter(me, anchor, second);
        // A public line (type 0) from bob gives the chat list a row with bob's name to tap.
        bob.chat(0, anchor.id, "hi from bob");
        PersonalInfoDialog2 card = tapNameInChat("hi from bob", "bob");

        // The whisper button opens a chat input; once the private tab is picked, its hint must
        // name bob.
        card.findViewById(R.id.bt_whisper).performClick();
        assertTrue("no whisper input", waitFor(() -> shown(LiveSendContentDialog.class) != null, 5000));
        LiveSendContentDialog input = shown(LiveSendContentDialog.class);
        pickTab(input, R.string.string_private_chat);
        assertEquals("@bob", ((EditText) input.findViewById(R.id.chat_txt_editTxt)).getHint().toString());
        ((EditText) input.findViewById(R.id.chat_txt_editTxt)).setText("psst bob");
        input.findViewById(R.id.btn_send).performClick();

        // Bob must receive a type-1 chat line whose Tx is the base64 text and whose CF is the
        // sender's id.
        JSONObject whisper = bob.nextChat(1);
        assertEquals("psst bob", decode(whisper.getString("Tx")));
        assertEquals(String.valueOf(me.id), whisper.getString("CF"));
        // chatsUntil makes the anchor say a marker and collects every line he heard before it came
        // back; the whisper's absence from that list shows it was not relayed to him.
        assertFalse("the anchor heard the whisper", host().chatsUntil("marker").contains("psst bob"));
        // The speaker's own chat list must still show the whisper.
        assertTrue("whisper not shown to its speaker", waitFor(() -> text(laidOut(room.get().findViewById(R.id.chatlist)), "psst bob") != null, 5000));
    }

    @Test
    public void aQuickPhraseIsSentInAColourOfTheSpeakersLevel() throws Exception {
        Store.Account me = store.addAccount("13700000011", "pw1", "quick");
        Store.Account anchor = store.addAccount("13700000012", "pw2", "host2");
        synchronized (store) {
            me.baseLevel = 10;
        }
        enter(me, anchor, null);
        // The config download the base config schedules (a JobIntentService), as the scheduler runs it.
        DownBaseConfigService service = Robolectric.buildService(DownBaseConfigService.class).create().get();
        // onHandleWork is a protected JobIntentService method, so it is reached by reflection and
        // run on the test thread with an empty intent.
        Method work = DownBaseConfigService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        // Done once the downloaded base config exposes its quick phrases.
        assertTrue("no quick phrases", waitFor(() -> BaseConfigNew.getQuickChats() != null, 10000));

        LiveSendContentDialog input = openChatInput();
        RecyclerView colours = input.findViewById(R.id.chat_color_rv);
        assertEquals(View.VISIBLE, input.findViewById(R.id.chat_color_ll).getVisibility());
        // Three colours: level 0, 10 and 20; a level-10 speaker is offered the first two.
        assertEquals(2, colours.getAdapter().getItemCount());
        laidOut(colours);
        // Picks the second colour, position 1; the line sent below must then carry TxColor 1.
        colours.findViewHolderForAdapterPosition(1).itemView.performClick();

        RecyclerView phrases = input.findViewById(R.id.quick_chat);
        // The phrase list must hold exactly the phrases the Store serves.
        assertEquals(store.roomManage.quickChats.size(), phrases.getAdapter().getItemCount());
        laidOut(phrases);
        View first = null;
        // Scans the bound rows for the Store's first phrase; if several rows hold it, the last one
        // found is used.
        for (int i = 0; i < phrases.getChildCount(); i++) {
            if (text(phrases.getChildAt(i), store.roomManage.quickChats.get(0)) != null) first = phrases.getChildAt(i);
        }
        assertNotNull("phrase not listed", first);
        // Tapping a phrase sends it at once, without the send button, and the input closes.
        first.performClick();

        // The anchor receives the phrase as a public line, type 0.
        JSONObject line = host().nextChat(0);
        assertEquals(store.roomManage.quickChats.get(0), decode(line.getString("Tx")));
        assertEquals(1, line.getInt("TxColor"));
        assertFalse("input still open", input.isShowing());
    }

    @Test
    public void aSmallHornIsPaidForAndReachesTheRoomAndALargeOneBeyondTheBalanceIsNotSent() throws Exception {
        Store.Account me = store.addAccount("13700000021", "pw1", "horner");
        Store.Account anchor = store.addAccount("13700000022", "pw2", "host3");
        synchronized (store) {
            // 150 coins covers the small horn, which the test expects to cost 100 (150 to 50), but
            // not the large one, whose refusal names 1000.
            me.cash = 150;
        }
        enter(me, anchor, null);
        // The room's RoomBufferWorker copy of the balance must read 150 before the horn is sent.
        assertTrue("balance not known in the room", waitFor(() -> RoomBufferWorker.getInstance().getUserInfo().m_nUserCash == 150, 5000));

        LiveSendContentDialog input = openChatInput();
        pickTab(input, R.string.string_small_trumpet);
        ((EditText) input.findViewById(R.id.chat_txt_editTxt)).setText("big news");
        input.findViewById(R.id.btn_send).performClick();
        // The horn reaches the anchor as a HORN frame laid out like a chat line: byte 0 is 1, the
        // JSON length is a little-endian int at offset 24 and the JSON starts at 28.
        byte[] horn = host().next(HORN);
        assertEquals(1, horn[0]);
        JSONObject json = new JSONObject(new String(horn, 28, ByteBuffer.wrap(horn).order(ByteOrder.LITTLE_ENDIAN).getInt(24), StandardCharsets.UTF_8));
        assertEquals("big news", decode(json.getString("Tx")));
        assertEquals(String.valueOf(me.id), json.getString("CF"));
        // The Store balance must drop from 150 to 50, and then the room's copy must follow.
        assertTrue("horn not paid", waitFor(() -> {
            synchronized (store) {
                return me.cash == 50;
            }
        }, 5000));
        assertTrue(waitFor(() -> RoomBufferWorker.getInstance().getUserInfo().m_nUserCash == 50, 5000));

        input = openChatInput();
        pickTab(input, R.string.string_large_trumpet);
        ((EditText) input.findViewById(R.id.chat_txt_editTxt)).setText("bigger news");
        input.findViewById(R.id.btn_send).performClick();
        // The refusal toast is laba_no_enough_money formatted with 1000; the input stays open and
        // the Store balance is still 50, so nothing was charged.
        String refused = room.get().getString(R.string.laba_no_enough_money, 1000);
        assertTrue(waitFor(() -> refused.equals(Waits.latestToastText()), 5000));
        assertTrue(input.isShowing());
        synchronized (store) {
            assertEquals(50, me.cash);
        }
    }

    @Test
    public void aManagerMutesAndThenKicksAViewerFromHisUserCard() throws Exception {
        Store.Account me = store.addAccount("13700000031", "pw1", "manager");
        Store.Account anchor = store.addAccount("13700000032", "pw2", "host4");
        Store.Account second = store.addAccount("13700000033", "pw3", "noisy");
        synchronized (store) {
            // At level 300 the card's authority menu must have two items: mute at index 0 and kick
            // at index 1.
            me.baseLevel = 300;
        }
        RawClient noisy = enter(me, anchor, second);
        noisy.chat(0, anchor.id, "spam spam");
        PersonalInfoDialog2 card = tapNameInChat("spam spam", "noisy");
        card.findViewById(R.id.bt_authority).performClick();
        ItemsDialog authority = shown(ItemsDialog.class);
        assertNotNull("no authority menu", authority);
        assertEquals(2, authority.itemViews.length);
        authority.itemViews[0].performClick();
        assertTrue("no mute confirmation", waitFor(() -> shown(happy.dialog.BaseMessageDialog.class) != null, 5000));
        shown(happy.dialog.BaseMessageDialog.class).findViewById(R.id.tv_sure).performClick();

        // The muted viewer gets a MUTED frame whose JSON, after the ArrayPayload header, has nRes
        // "1" and his id as toUseridx.
        JSONObject muted = noisy.nextPayload(MUTED);
        assertEquals("1", muted.getString("nRes"));
        assertEquals(String.valueOf(second.id), muted.getString("toUseridx"));
        String told = room.get().getString(R.string.authority_forbidden, "noisy", room.get().getString(R.string.authority_manager));
        // The room announces the mute with the authority_forbidden text, which names the viewer
        // and the manager role.
        assertTrue("mute not shown in the room", waitFor(() -> text(laidOut(room.get().findViewById(R.id.chatlist)), told) != null, 5000));
        noisy.chat(0, anchor.id, "still here");
        // Requires a type-10 chat frame to reach the muted viewer after his line, and moves his
        // read position past it.
        noisy.nextChat(10);
        // chatsUntil shows the muted line never reached the anchor.
        assertFalse("a muted line reached the room", host().chatsUntil("marker").contains("still here"));

        card = tapNameInChat("spam spam", "noisy");
        card.findViewById(R.id.bt_authority).performClick();
        // After the mute, the first menu item must read a different fixed label than the one
        // tapped before.
        assertEquals("取消禁言", shown(ItemsDialog.class).itemViews[0].getText().toString());
        shown(ItemsDialog.class).itemViews[1].performClick();
        assertTrue("no kick dialog", waitFor(() -> shown(happy.dialog.InputDialog.class) != null, 5000));
        ((EditText) shown(happy.dialog.InputDialog.class).findViewById(R.id.ed_input)).setText("cheat");
        shown(happy.dialog.InputDialog.class).findViewById(R.id.tv_sure).performClick();
        // Kick frame with zero-padded ASCII fields: byte 0 is 0, target id in bytes 1 to 20,
        // manager id in 61 to 80, base64 reason in 121 to 160; trim() removes the zero padding.
        byte[] kick = noisy.next(KICK);
        assertEquals(0, kick[0]);
        assertEquals(String.valueOf(second.id), new String(kick, 1, 20, StandardCharsets.US_ASCII).trim());
        assertEquals(String.valueOf(me.id), new String(kick, 61, 20, StandardCharsets.US_ASCII).trim());
        assertEquals("the typed reason", "cheat", decode(new String(kick, 121, 40, StandardCharsets.US_ASCII).trim()));
        synchronized (store) {
            // The server must have removed the kicked viewer from the room's viewers.
            assertFalse("still in the room", store.rooms.get(anchor.id).viewers.contains(second.id));
        }
    }

    @Test
    public void anAdminKicksAViewerOutOfTheHallAndBansHim() throws Exception {
        Store.Account me = store.addAccount("13700000071", "pw1", "patrol");
        Store.Account anchor = store.addAccount("13700000072", "pw2", "host8");
        Store.Account second = store.addAccount("13700000073", "pw3", "cheat");
        synchronized (store) {
            // At level 500 the menu must have four items; item 2 is used here, and its label is
            // kept for the room message.
            me.baseLevel = 500;
        }
        RawClient cheat = enter(me, anchor, second);
        cheat.chat(0, anchor.id, "free coins here");
        tapNameInChat("free coins here", "cheat").findViewById(R.id.bt_authority).performClick();
        ItemsDialog authority = shown(ItemsDialog.class);
        assertEquals(4, authority.itemViews.length);
        String title = authority.itemViews[2].getText().toString();
        authority.itemViews[2].performClick();
        assertTrue("no reason dialog", waitFor(() -> shown(happy.dialog.InputDialog.class) != null, 5000));
        ((EditText) shown(happy.dialog.InputDialog.class).findViewById(R.id.ed_input)).setText("cheats");
        shown(happy.dialog.InputDialog.class).findViewById(R.id.tv_sure).performClick();

        // Frame 4160 to the viewer: byte 0 is 0, the admin id is a little-endian int at 4, the
        // target id is at 8 and the base64 reason fills bytes 52 to 91.
        ByteBuffer ban = ByteBuffer.wrap(cheat.next(4160)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0, ban.get(0));
        assertEquals(me.id, ban.getInt(4));
        assertEquals(second.id, ban.getInt(8));
        assertEquals("cheats", decode(new String(ban.array(), 52, 40, StandardCharsets.US_ASCII).trim()));
        // The room message names the viewer, the manager role and the chosen menu label.
        String told = room.get().getString(R.string.be_kicked_msg1, "cheat", room.get().getString(R.string.authority_manager), title);
        assertTrue("kick not shown in the room", waitFor(() -> text(laidOut(room.get().findViewById(R.id.chatlist)), told) != null, 5000));
        synchronized (store) {
            assertFalse("still in the room", store.rooms.get(anchor.id).viewers.contains(second.id));
        }
        // A fresh connection as the same viewer must get result byte 100 in its entry reply.
        RawClient again = new RawClient(second, anchor.id);
        others.add(again);
        assertEquals("a banned user entered", 100, again.entered);
    }

    @Test
    public void aViewerKickedByTheAnchorLeavesTheRoom() throws Exception {
        Store.Account me = store.addAccount("13700000041", "pw1", "kicked");
        Store.Account anchor = store.addAccount("13700000042", "pw2", "host5");
        enter(me, anchor, null);
        // The anchor's raw client kicks the app user; the room activity must then finish and the
        // Store must drop him from viewers.
        host().kick(me.id);
        assertTrue("still in the room", waitFor(() -> room.get().isFinishing(), 10000));
        synchronized (store) {
            assertFalse(store.rooms.get(anchor.id).viewers.contains(me.id));
        }
    }

    @Test
    public void fromTheUserCardAViewerIsFollowedAndReportedAndHisProfileOpened() throws Exception {
        Store.Account me = store.addAccount("13700000051", "pw1", "reporter");
        Store.Account anchor = store.addAccount("13700000052", "pw2", "host6");
        Store.Account second = store.addAccount("13700000053", "pw3", "rude");
        RawClient rude = enter(me, anchor, second);
        rude.chat(0, anchor.id, "rude words");
        PersonalInfoDialog2 card = tapNameInChat("rude words", "rude");
        card.findViewById(R.id.bt_concern).performClick();
        // The follow is checked in the Store, after it arrives through the API.
        assertTrue("not followed", waitFor(() -> store.isFollowing(me.id, second.id), 10000));

        // Each action reopens the card by tapping the name in the chat again.
        card = tapNameInChat("rude words", "rude");
        card.findViewById(R.id.administration_ll).performClick();
        ReportDialog report = shown(ReportDialog.class);
        assertNotNull("no report dialog", report);
        ListView reasons = report.findViewById(R.id.report_lv);
        // Picks the reason at index 3; the Store must record the reporter id, the reported id and
        // that reason's text, in that order.
        reasons.performItemClick(reasons.getAdapter().getView(3, null, reasons), 3, 3);
        report.findViewById(R.id.report_btn).performClick();
        assertTrue("report not received", waitFor(() -> {
            synchronized (store) {
                return !store.roomManage.reports.isEmpty();
            }
        }, 10000));
        synchronized (store) {
            assertEquals(List.of(String.valueOf(me.id), String.valueOf(second.id), "广告营销"), List.of(store.roomManage.reports.get(0)));
        }
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("举报成功"), 5000));

        card = tapNameInChat("rude words", "rude");
        // Tapping the avatar must start OtherPersonInfoActivity with the viewer's id in the uid
        // extra.
        card.findViewById(R.id.iv_head_pic).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtherPersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(second.id, profile.getIntExtra("uid", 0));
    }

    @Test
    public void aGiftSentFromTheUserCardGoesToThatViewer() throws Exception {
        Store.Account me = store.addAccount("13700000061", "pw1", "giver");
        Store.Account anchor = store.addAccount("13700000062", "pw2", "host7");
        Store.Account second = store.addAccount("13700000063", "pw3", "lucky");
        Store.Gift gift;
        synchronized (store) {
            // Cash 100 and the second gift in the Store's list; the gift's cell is found by its
            // price.
            me.cash = 100;
            gift = store.gifts.get(1);
        }
        RawClient lucky = enter(me, anchor, second);
        // The gift list is downloaded before the panel opens, so its cells can be bound.
        RoomTestSupport.runGiftDownload();
        lucky.chat(0, anchor.id, "thanks all");
        tapNameInChat("thanks all", "lucky").findViewById(R.id.bt_sendgift).performClick();

        // The gift panel is the latest popup window; its receiver label is the name followed by
        // the id in parentheses.
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull("receiver not shown", text(panel, "lucky(" + second.id + ")"));
        RecyclerView gifts = panel.findViewById(R.id.gift_recyclerview);
        assertTrue("no gifts listed", waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() > 1, 10000));
        laidOut(gifts);
        View cell = null;
        for (int i = 0; i < gifts.getChildCount(); i++) {
            TextView price = gifts.getChildAt(i).findViewById(R.id.gift_price_txt1);
            // Only visible cells whose price text equals the gift's price match; if several do,
            // the last one found is tapped.
            if (gifts.getChildAt(i).getVisibility() == View.VISIBLE && String.valueOf(gift.price).equals(price.getText().toString())) cell = gifts.getChildAt(i);
        }
        assertNotNull("gift not listed", cell);
        cell.performClick();
        panel.findViewById(R.id.sendBtn).performClick();
        // Success is a giftLog entry from the app user to this viewer with this gift's id.
        assertTrue("gift not given to the viewer", waitFor(() -> {
            synchronized (store) {
                return store.giftLog.stream().anyMatch(g -> g.from == me.id && g.to == second.id && g.giftId == gift.id);
            }
        }, 10000));
    }

    private static String decode(String b64) {
        // Tx fields carry base64 of UTF-8 text; this reverses that.
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    /** A user in the room on a plain socket: enters with 582 as RoomBufferWorker builds it; a thread keeps what it hears. */
    private static final class RawClient {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;
        /** {command, body} of each frame heard, in order; seen of them are taken. */
        private final List<Object[]> heard = new CopyOnWriteArrayList<>();
        private int seen;
        /** The result byte of the entry reply. */
        final int entered;

        RawClient(Store.Account who, int roomId) throws Exception {
            // Connects to the chat socket port the Store reports.
            socket = new Socket("127.0.0.1", store.socketPort);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            // The daemon reader appends every frame until the socket closes; readFully then throws
            // and the loop ends.
            Thread reader = new Thread(() -> {
                try {
                    while (true) heard.add(read());
                } catch (IOException e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            // Entry body of 304 bytes: the account id as ASCII at 0, the password at 20 and the
            // room id at 60, with zeros elsewhere.
            byte[] body = new byte[304];
            put(body, 0, String.valueOf(who.id));
            put(body, 20, who.password);
            put(body, 60, String.valueOf(roomId));
            write(582, body);
            // The constructor blocks until the entry reply arrives and keeps its first byte, so a
            // client exists only after the server has answered.
            entered = next(-2147483104)[0];
        }

        /** 4665 as RoomBufferWorker.buildSendMessagePacket builds it (type 0 public, 1 private). */
        void chat(int type, int to, String text) throws Exception {
            // Chat body: byte 0 is the type, the target id is ASCII from byte 1, the JSON length
            // is a little-endian int at 24 and the JSON starts at 28. A 60-byte JSON gives an
            // 88-byte body, and write() adds a 16-byte header, 104 bytes in all.
            byte[] json = new JSONObject().put("Fr", "").put("Tx", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)))
                    .put("To", "").put("CT", String.valueOf(to)).put("TxColor", "0").toString().getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[28 + json.length];
            body[0] = (byte) type;
            put(body, 1, String.valueOf(to));
            ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).putInt(24, json.length);
            System.arraycopy(json, 0, body, 28, json.length);
            write(CHAT, body);
        }

        /** The anchor kicks a user out (-2147483019 as RoomBufferWorker.buildMicPacket builds it). */
        void kick(int userId) throws IOException {
            // 168-byte body: the target id as ASCII from byte 1 and the int 5 at offset 164.
            byte[] body = new byte[168];
            put(body, 1, String.valueOf(userId));
            ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).putInt(164, 5);
            write(KICK, body);
        }

        /** The JSON of the next chat line of that type. */
        JSONObject nextChat(int type) throws Exception {
            byte[] body;
            // Chat frames of other types are consumed and dropped, so a later nextChat never sees
            // them.
            do {
                body = next(CHAT);
            } while (body[0] != type);
            return new JSONObject(new String(body, 28, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(24), StandardCharsets.UTF_8));
        }

        /** The JSON behind an ArrayPayload of the next frame with that command. */
        JSONObject nextPayload(int command) throws Exception {
            byte[] body = next(command);
            // The ArrayPayload body keeps the JSON length at offset 16 and the JSON from byte 20.
            return new JSONObject(new String(body, 20, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(16), StandardCharsets.UTF_8));
        }

        /** Says the marker in public and returns the texts of the chat lines heard before it came back. */
        List<String> chatsUntil(String marker) throws Exception {
            // The marker is sent in public with target 0, and every chat frame read here is
            // consumed. The loop has no limit of its own; next() fails the test after ten seconds
            // if the marker never comes back.
            chat(0, 0, marker);
            List<String> texts = new ArrayList<>();
            while (true) {
                byte[] body = next(CHAT);
                int length = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
                String text = decode(new JSONObject(new String(body, 28, length, StandardCharsets.UTF_8)).optString("Tx"));
                if (marker.equals(text)) return texts;
                texts.add(text);
            }
        }

        /** The body of the next frame with that command, while the app runs. */
        byte[] next(int command) throws Exception {
            // Frames are consumed in order: a frame with another command passed on the way is
            // skipped for good, since seen moves past it, so a test awaiting two commands must
            // read them in the order they arrive.
            byte[][] got = new byte[1][];
            assertTrue("no frame " + command, waitFor(() -> {
                // Runs inside waitFor, so the app's looper keeps running while the frame is
                // awaited.
                while (got[0] == null && seen < heard.size()) {
                    Object[] f = heard.get(seen++);
                    if ((int) f[0] == command) got[0] = (byte[]) f[1];
                }
                return got[0] != null;
            }, 10000));
            return got[0];
        }

        private static void put(byte[] b, int at, String s) {
            // The ASCII bytes are copied in place with no terminator; the caller's zero-filled
            // array supplies the padding, and the string must fit before the next field.
            byte[] v = s.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(v, 0, b, at, v.length);
        }

        private void write(int command, byte[] body) throws IOException {
            // Header, all little-endian: total length including these 16 bytes, command, seconds
            // since the epoch, then 0.
            ByteBuffer f = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            f.putInt(16 + body.length).putInt(command).putInt((int) (System.currentTimeMillis() / 1000)).putInt(0).put(body);
            out.write(f.array());
            out.flush();
        }

        private Object[] read() throws IOException {
            byte[] head = new byte[16];
            // The length field counts the header, so the body is that value minus 16; readFully
            // blocks until the whole frame has arrived.
            in.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            byte[] body = new byte[h.getInt(0) - 16];
            in.readFully(body);
            return new Object[]{h.getInt(4), body};
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
