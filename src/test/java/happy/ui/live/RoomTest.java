/*
 * Drives a logged-in viewer through a live room under Robolectric, against an in-process chat
 * socket server and HTTP API server that share one Store and are started once for the class. Each
 * test adds its own accounts to that shared store, puts an anchor live, logs the viewer in through
 * AppLogin, and opens the room through RoomEnterHelper with the activity launch captured. waitFor
 * pumps the main looper against the wall clock so network replies and screen timers both land,
 * while the Recorder on a fresh EventBus shows when the room login arrives. Assertions then read
 * server-side state from the store under its lock.
 */
package happy.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.ui.live.RoomTestSupport.freshEventBus;
import static happy.ui.live.RoomTestSupport.closeMainSocket;
import static happy.ui.live.RoomTestSupport.runGiftDownload;

import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowToast;

import happy.ui.AppLogin;
import happy.entity.AVConfig;
import happy.entity.ChatContentBean;
import com.zalveren.live.R;
import happy.socket.MainSocketCenter;
import happy.event.ValueEvent;
import happy.ui.Start;
import happy.ui.main.MainActivity;
import happy.ui.recharge.PayTypeDF;
import happy.ui.recharge.RechargeRoomDetailDf;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * Watching a live room: a logged-in viewer (token login over the socket, as Start does it) opens an
 * anchor's room the way RoomEnterHelper does and uses it against the socket and HTTP stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    /**
     * Shared by both servers and every test for the whole class; the tests read and change its
     * accounts, rooms and orders inside synchronized (store) blocks.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

    /** What the socket layer posts on the EventBus. */
    public static class Recorder {
        /**
         * Filled on whichever thread posts the event and read by waitFor on the test thread, so a
         * copy-on-write list is used.
         */
        final List<Integer> roomLogins = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onValue(ValueEvent e) {
            // Only subCodes of events with code 301 are kept; the tests wait for 1134 to appear
            // here before using the room, and every other event is ignored.
            if (e.code == 301) roomLogins.add(e.subCode);
        }
    }

    /**
     * Replaced in listen before each test and unregistered in close, so each test sees only its
     * own events.
     */
    private static Recorder recorder;
    /**
     * Set by each test that opens a room; it is not cleared between tests, so close may meet an
     * earlier test's activity, which the isDestroyed check then skips.
     */
    private ActivityController<RoomActivity> room;

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        // The chat server takes the fixed ChatServer.PORT, while the API server below gets
        // whatever port start(0) returns.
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
        // The recorder is registered only after the new bus, the closed socket and the wait, so an
        // earlier test's connection cannot put codes in its list.
        freshEventBus();
        closeMainSocket();
        // A reconnect an earlier test left scheduled (1 s) runs out unheard on the fresh bus.
        Thread.sleep(1500);
        recorder = new Recorder();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void close() throws Exception {
        EventBus.getDefault().unregister(recorder);
        // Pauses, stops and destroys the room in lifecycle order, skipping a room already
        // destroyed.
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        // The main screen is left running: its onDestroy ends MainSocketCenter's connection for
        // the whole process, as on a real exit; the fresh bus below no longer reaches it.
        closeMainSocket();
        freshEventBus();
    }

    /** Runs the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each pass advances the main looper 50 ms and sleeps 50 ms, so a 10000 ms limit gives
        // about 200 passes; tests also pass () -> false just to let a fixed span run.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The main looper's clock runs with the wall clock, so the screens' timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last idle drains what is due, and the condition is read once more, so one met during
        // that final step still counts as true.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Logs in from the launcher (AppLogin) and leaves the main screen running. */
    private static ActivityController<MainActivity> login(Store.Account me) throws Exception {
        // Tests never destroy the returned main screen, since its onDestroy would end the shared
        // socket connection mid-class.
        return AppLogin.typed(me);
    }

    /** Opens the anchor's room as a room list does: RoomEnterHelper loads the room and fills AVConfig. */
    private static ActivityController<RoomActivity> openRoom(android.app.Activity from, int anchorId) throws Exception {
        // A one-element array lets the anonymous subclass record the Intent it is handed instead
        // of starting the activity.
        Intent[] opened = new Intent[1];
        RoomEnterHelper helper = new RoomEnterHelper(from) {
            @Override
            protected void startRoomActivity(Intent intent) {
                opened[0] = intent;
            }
        };
        // The room is looked up over the network, so the looper is pumped for up to 10 s until
        // startRoomActivity has been called.
        helper.loadRoomInfo(anchorId);
        assertTrue("room not opened", waitFor(() -> opened[0] != null, 10000));
        // setup() runs create, start and resume on the room built from the captured Intent.
        ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, opened[0]).setup();
        // RoomActivity sends 582 one second after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return room;
    }

    @Test
    public void enterAndLeaveARoom() throws Exception {
        // Each test uses its own account numbers, since accounts added by earlier tests stay in
        // the shared store.
        Store.Account me = store.addAccount("13500000001", "pw1", "viewer");
        Store.Account anchor = store.addAccount("13500000002", "pw2", "anchor");
        Store.Room live = store.goLive(anchor.id, "night show", "", "", 10);
        ActivityController<MainActivity> main = login(me);

        room = openRoom(main.get(), anchor.id);
        // AVConfig.m_nRoomID is static state the helper fills; it must match the room id the store
        // gave goLive.
        assertEquals(live.id, AVConfig.m_nRoomID);
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
        // Server-side viewers are read under the store lock, like every other read of store state
        // in these tests.
        synchronized (store) {
            assertTrue(live.viewers.contains(me.id));
        }

        // Clicking close finishes the activity at once, but the server drops the viewer only
        // later, hence the wait afterwards.
        room.get().findViewById(com.zalveren.live.R.id.room_close).performClick();
        assertTrue(room.get().isFinishing());
        assertTrue("still in the room", waitFor(() -> {
            synchronized (store) {
                return !live.viewers.contains(me.id);
            }
        }, 10000));
    }

    private static List<String> chatLines(RoomActivity room) {
        // Reads the chat adapter's data rather than its child views, so lines count even when the
        // list has not been laid out.
        RoomChatAdapter adapter = (RoomChatAdapter) ((RecyclerView) room.findViewById(R.id.chatlist)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (ChatContentBean bean : adapter.getData()) lines.add(String.valueOf(bean.getContent()));
        return lines;
    }

    private static LiveSendContentDialog shownChatInput() {
        // Returns the first shown chat input dialog that is still showing, or null when none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LiveSendContentDialog && d.isShowing()) return (LiveSendContentDialog) d;
        }
        return null;
    }

    @Test
    public void aLineTypedInTheRoomIsShownInItsChatAndAnEmptyLineIsNotSent() throws Exception {
        Store.Account me = store.addAccount("13500000003", "pw3", "talker");
        Store.Account anchor = store.addAccount("13500000004", "pw4", "host");
        store.goLive(anchor.id, "chat show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        room = openRoom(main.get(), anchor.id);
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));

        room.get().findViewById(R.id.room_talkBtn).performClick();
        // Clicking the talk button must show a LiveSendContentDialog; null fails the test.
        LiveSendContentDialog input = shownChatInput();
        assertNotNull("no chat input", input);
        // The lines the room shows on entering (notices, the room's state) come in first.
        waitFor(() -> false, 1500);
        // Counted after the entry lines settle, so the later size check sees only what a send
        // adds.
        int before = chatLines(room.get()).size();
        // An empty send must raise a toast whose toast_txt reads speak_is_empty; the 500 ms wait
        // gives a wrongly sent line time to appear before the count is compared.
        input.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 3000));
        assertEquals(room.get().getString(R.string.speak_is_empty),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString());
        waitFor(() -> false, 500);
        assertEquals(before, chatLines(room.get()).size());

        ((EditText) input.findViewById(R.id.chat_txt_editTxt)).setText("hello room");
        input.findViewById(R.id.btn_send).performClick();
        assertTrue("line not shown", waitFor(() -> chatLines(room.get()).stream().anyMatch(l -> l.contains("hello room")), 10000));
    }

    @Test
    public void aGiftSentInTheRoomIsPaidForAndShown() throws Exception {
        Store.Account me = store.addAccount("13500000005", "pw5", "giver");
        Store.Account anchor = store.addAccount("13500000006", "pw6", "star");
        Store.Gift gift;
        synchronized (store) {
            // With cash 100 and the second gift in the store's list, every later check expects
            // exactly 100 minus that gift's price.
            me.cash = 100;
            gift = store.gifts.get(1);
        }
        store.goLive(anchor.id, "gift show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));

        room.get().findViewById(R.id.room_giftBtn).performClick();
        waitFor(() -> false, 300);
        // The gift panel is a PopupWindow; the latest one the application shows is taken as the
        // panel.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no gift panel", popup);
        View panel = popup.getContentView();
        RecyclerView gifts = panel.findViewById(R.id.gift_recyclerview);
        assertTrue("no gifts listed", waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() > 1, 10000));
        // The list is measured and laid out by hand at 1080 by 800 so it creates child cells to
        // search and click.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 1080, 800);
        View cell = null;
        // The cell whose price text equals gift.price is chosen; if several match the last one
        // wins, and none leaves cell null, failing the test.
        for (int i = 0; i < gifts.getChildCount(); i++) {
            View c = gifts.getChildAt(i);
            TextView price = c.findViewById(R.id.gift_price_txt1);
            if (c.getVisibility() == View.VISIBLE && String.valueOf(gift.price).equals(price.getText().toString())) cell = c;
        }
        assertNotNull("gift not listed", cell);
        cell.performClick();
        panel.findViewById(R.id.sendBtn).performClick();

        // Payment is checked first in the server account, then in the panel's gif_txt balance,
        // then as a chat line holding the gift name.
        assertTrue("gift not paid", waitFor(() -> {
            synchronized (store) {
                return me.cash == 100 - gift.price;
            }
        }, 10000));
        assertTrue("balance shown did not drop", waitFor(() ->
                String.valueOf(100 - gift.price).equals(((TextView) panel.findViewById(R.id.gif_txt)).getText().toString()), 5000));
        assertTrue("gift not shown in the room", waitFor(() -> chatLines(room.get()).stream().anyMatch(l -> l.contains(gift.name)), 5000));
    }

    @Test
    public void theViewerFollowsTheAnchorFromTheRoomHeader() throws Exception {
        Store.Account me = store.addAccount("13500000007", "pw7", "fan");
        Store.Account anchor = store.addAccount("13500000008", "pw8", "idol");
        store.goLive(anchor.id, "follow show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        room = openRoom(main.get(), anchor.id);
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));

        View follow = room.get().findViewById(R.id.livesignfollow);
        // Waits for the follow button to show before clicking, then for the store to record the
        // follow and the button to become GONE.
        assertTrue("no follow button", waitFor(() -> follow.getVisibility() == View.VISIBLE, 5000));
        follow.performClick();
        assertTrue("not followed", waitFor(() -> store.isFollowing(me.id, anchor.id), 10000));
        assertTrue("follow button still shown", waitFor(() -> follow.getVisibility() == View.GONE, 5000));
    }
    /**
     * A viewer short of coins: a gift he cannot pay brings the low-balance popup, whose recharge
     * entry opens the recharge screen; the gift panel's shortcut recharges in the room, where a
     * package and Alipay chosen make the order, unpaid.
     */
    @Test
    public void aViewerShortOfCoinsIsOfferedRechargeAndAnUnpaidOrderLeavesTheBalance() throws Exception {
        Store.Account me = store.addAccount("13500000009", "pw9", "buyer");
        Store.Account anchor = store.addAccount("13500000010", "pw10", "seller");
        synchronized (store) {
            // A zero balance is set before login so the gift send below leads to the low-balance
            // popup.
            me.cash = 0;
        }
        store.goLive(anchor.id, "shop show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));

        room.get().findViewById(R.id.room_giftBtn).performClick();
        waitFor(() -> false, 300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no gift panel", popup);
        View panel = popup.getContentView();
        RecyclerView gifts = panel.findViewById(R.id.gift_recyclerview);
        assertTrue("no gifts listed", waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() > 1, 10000));
        gifts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 1080, 800);
        // The first cell is clicked, whatever its price.
        gifts.getChildAt(0).performClick();
        panel.findViewById(R.id.sendBtn).performClick();
        // A latest PopupWindow other than the gift panel marks the low-balance popup; its second
        // child is taken as the choice list, which must hold two entries.
        assertTrue("no low-balance popup", waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup, 10000));
        ListView choices = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(1);
        assertEquals(2, choices.getAdapter().getCount());
        // The second choice must start NewReChargeDetailActivity, read back through the
        // application's next started Intent.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Intent recharge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(happy.ui.NewReChargeDetailActivity.class.getName(), recharge.getComponent().getClassName());
        synchronized (store) {
            // Set to 40 now so the end of the test can show that the unpaid order leaves the
            // balance unchanged.
            me.cash = 40;
        }

        // gif_txt3 on the gift panel opens the in-room recharge.
        popup.getContentView().findViewById(R.id.gif_txt3).performClick();
        // The gift panel shows its dialogs in the room layer's own fragment manager.
        FragmentManager fm = room.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomLayerFragment).findFirst().get().getChildFragmentManager();
        assertTrue("no recharge dialog", waitFor(() -> fm.findFragmentByTag("RechargeRoomDetailDf") != null, 5000));
        RechargeRoomDetailDf detail = (RechargeRoomDetailDf) fm.findFragmentByTag("RechargeRoomDetailDf");
        // Waits for the package pages: the first with three options, then the second with two.
        assertTrue("no packages", waitFor(() -> !detail.getMViews().isEmpty() && detail.getMViews().get(0).getMData().size() == 3, 10000));
        assertEquals(2, detail.getMViews().get(1).getMData().size());

        detail.requireView().findViewById(R.id.recharge_buy).performClick();
        assertTrue("no ways to pay", waitFor(() -> fm.findFragmentByTag("PayTypeDF") != null
                && ((PayTypeDF) fm.findFragmentByTag("PayTypeDF")).getView() != null, 10000));
        PayTypeDF payType = (PayTypeDF) fm.findFragmentByTag("PayTypeDF");
        RecyclerView ways = payType.requireView().findViewById(R.id.pay_rl);
        // Three payment ways must be listed; the first is clicked.
        assertTrue("no ways listed", waitFor(() -> ways.getAdapter() != null && ways.getAdapter().getItemCount() == 3, 10000));
        ways.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ways.layout(0, 0, 1080, 800);
        ways.getChildAt(0).performClick();

        // The first package, in this room, for this anchor; the Alipay SDK answers unpaid (see RechargeTest).
        assertTrue("no order", waitFor(() -> {
            synchronized (store) {
                return store.orders.stream().anyMatch(o -> o.userId == me.id);
            }
        }, 10000));
        // The recharge_fail toast marks the unpaid answer, read through
        // happy.Waits.latestToastText.
        assertTrue(waitFor(() -> room.get().getString(R.string.recharge_fail).equals(happy.Waits.latestToastText()), 10000));
        synchronized (store) {
            // The viewer's first order must be for option id 1, the first package, and cash must
            // still read 40.
            Store.Order order = store.orders.stream().filter(o -> o.userId == me.id).findFirst().get();
            assertEquals(1, order.option.id);
            assertEquals(40, me.cash);
        }
    }
}
