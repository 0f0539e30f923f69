/*
 * Drives the live room screen end to end in Robolectric, against an in-memory Store that one
 * ChatServer and one ApiServer serve for the whole class. Each test adds its own accounts and live
 * rooms to the Store, logs a viewer in through AppLogin and opens a room from the main screen's
 * hot list. It then acts through views, touch events or a page's JavaScript bridge, and checks
 * both the screen and the Store. A Recorder registered on a fresh default EventBus per test
 * collects the socket-layer events the assertions wait on. waitFor advances the main looper while
 * real time passes, because server replies arrive on other threads; Store fields are read and
 * changed inside synchronized(store) because both servers share that object.
 */
package happy.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.ui.live.RoomTestSupport.freshEventBus;
import static happy.ui.live.RoomTestSupport.closeMainSocket;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import com.zalveren.live.R;
import happy.ui.AppLogin;
import happy.entity.AVConfig;
import happy.dialog.GuardUserListDF;
import happy.entity.UserInformation;
import happy.event.DataEvent;
import happy.event.ExtendedEvent;
import happy.event.ValueEvent;
import happy.freshView.PullToRefreshRecyclerView;
import happy.ui.Start;
import happy.ui.WebViewBannerActivity;
import happy.ui.voice.df.WebViewDF;
import happy.ui.main.MainActivity;
import standin.ApiServer;
import standin.ChatServer;
import standin.RoomFeatures;
import standin.Store;

/**
 * Watching a live room: the stream, paging to the next anchor, clearing the screen,
 * coming back after a network loss, and the room's extras. A logged-in viewer (token login over
 * the socket, as Start does it) opens rooms against the socket and HTTP stand-ins (setup as in
 * RoomTest).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomWatchTest {
    /**
     * Created once per class and never reset, so each test uses phone numbers and names no other
     * test uses.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    /**
     * The port api.start(0) returned; it goes into the live.server property and into the page URLs
     * the activity test expects.
     */
    private static int apiPort;

    /** What the socket layer posts on the EventBus. */
    public static class Recorder {
        /**
         * Subcodes of ValueEvent code 301, in arrival order; every test waits for 1134 here after
         * opening a room, and the network test counts it.
         */
        final List<Integer> roomLogins = new CopyOnWriteArrayList<>();
        /**
         * Subcodes of ExtendedEvent code 100, in arrival order; the paging test compares positions
         * in it and the network test waits for one value.
         */
        final List<Integer> sent = new CopyOnWriteArrayList<>();

        /**
         * EventBus's default thread mode calls this on the posting thread, which may be a socket
         * thread while the test thread reads, hence the copy-on-write lists.
         */
        @Subscribe
        public void onEvent(ExtendedEvent e) {
            if (e.code == 100) sent.add(e.subCode);
        }

        @Subscribe
        public void onValue(ValueEvent e) {
            if (e.code == 301) roomLogins.add(e.subCode);
        }

        /**
         * First object argument of each DataEvent with subcode 4; the guard test looks here for a
         * FloatBean carrying the anchor's caption.
         */
        final List<Object> floats = new CopyOnWriteArrayList<>();

        /** Whom a page asked the gift panel to open for (DataEvent 11). */
        final List<Object> giftPanelFor = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onData(DataEvent e) {
            // Only the subcode is checked here, not the event code, unlike the two handlers above.
            if (e.subCode == 4) floats.add(e.objArgs[0]);
            if (e.subCode == 11) giftPanelFor.add(e.objArgs[0]);
        }
    }

    /**
     * Replaced in each listen() and unregistered in close(), so one test's events never reach the
     * next test's lists.
     */
    private static Recorder recorder;
    /**
     * Kept so close() can tear the room down; JUnit makes a new test instance per test, so it
     * starts null.
     */
    private ActivityController<RoomActivity> room;

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        // The chat server takes its fixed port; only the HTTP server gets whatever port is free.
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        apiPort = api.start(0);
        // Set before any activity is built, so whatever reads live.server during these tests gets
        // this server's address.
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        chat.stop();
    }

    @Before
    public void listen() throws Exception {
        // Order matters: the old bus is dropped and the socket closed before the new Recorder
        // registers, so nothing posted during that teardown lands in this test's lists.
        freshEventBus();
        closeMainSocket();
        Thread.sleep(1500);
        recorder = new Recorder();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void close() throws Exception {
        EventBus.getDefault().unregister(recorder);
        // Skipped when the activity is already destroyed, so the controller never drives a dead
        // activity through its lifecycle again.
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        // Closing the socket and replacing the bus again leaves nothing running for the next test.
        closeMainSocket();
        freshEventBus();
    }

    /** Runs the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each pass advances the paused main looper's clock by 50 ms and also sleeps 50 ms of real
        // time, so a 10000 ms limit allows about 200 passes.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last idle runs whatever the final pass queued; the condition is checked once more, so
        // a result that lands just at the limit still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private static ActivityController<MainActivity> login(Store.Account me) throws Exception {
        // Returns the still-running main screen, which openFromHotList needs in order to read the
        // activity it started.
        return AppLogin.typed(me);
    }

    /** Opens the anchor's room from the main screen's hot list, as a tap on its cover does. */
    private static ActivityController<RoomActivity> openFromHotList(MainActivity main, String nickname) throws Exception {
        ViewPager pager = main.findViewById(R.id.home_vp);
        // The hot list lives in the pager's first child, which exists only after the pager has
        // built its pages.
        assertTrue("no pages", waitFor(() -> pager.getChildCount() > 0, 10000));
        RecyclerView hot = ((PullToRefreshRecyclerView) pager.getChildAt(0).findViewById(R.id.home_pager_recyclerview)).getRefreshableView();
        View[] row = new View[1];
        // A one-element array lets the lambda hand the matching row out, since a captured local
        // must be effectively final.
        assertTrue("not in the hot list", waitFor(() -> (row[0] = row(hot, nickname)) != null, 10000));
        row[0].findViewById(R.id.cover).performClick();
        // The cover tap only records the intent in Robolectric, so the room activity is built here
        // from that intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, opened).setup();
        // Advances the main looper's clock by 1100 ms, so callbacks the room posted with delays up
        // to that run before the caller continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return room;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View row(RecyclerView list, String text) {
        // Rows are made by creating and binding a holder per position rather than reading laid-out
        // children, so a row is found even when the list was never laid out.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            // Needs an exact match with one TextView's full text; returns the first such row, or
            // null when there is no adapter or no match.
            if (texts(h.itemView, new ArrayList<>()).contains(text)) return h.itemView;
        }
        return null;
    }

    private static List<String> texts(View v, List<String> out) {
        // Depth-first, so texts come out in view-tree order; any TextView subclass, such as a
        // Button, counts too.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** A finger drags across the view from (x0, y0) to (x1, y1) in small steps and lifts. */
    private static void swipe(View view, float x0, float y0, float x1, float y1) throws InterruptedException {
        // Events share one down time t; the moves follow at 16 ms steps and the up at t + 336.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 20; i++) {
            // Linear steps: for x0 = 0 and x1 = 100 the moves land at x = 5, 10, … 100, with y
            // interpolated the same way.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 21 * 16, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static boolean watching(Store.Room live, Store.Account me) {
        // Same lock the servers' shared Store is used under, so the viewer set is not read while
        // being changed.
        synchronized (store) {
            return live.viewers.contains(me.id);
        }
    }

    @Test
    public void theStreamPlaysSwipingUpEntersTheNextAnchorsRoomAndSidewaysClearsTheScreen() throws Exception {
        Store.Account me = store.addAccount("13800000001", "pw1", "watcher");
        Store.Account first = store.addAccount("13800000002", "pw2", "first star");
        Store.Account second = store.addAccount("13800000003", "pw3", "second star");
        Store.Room firstRoom = store.goLive(first.id, "one", "", "", 10);
        store.goLive(second.id, "two", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        room = openFromHotList(main.get(), "first star");
        // 1134 in roomLogins is the signal that the room's socket login has finished; later steps
        // rely on it.
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
        assertTrue(watching(firstRoom, me));

        // The stream: the player fragment plays the room's address (the LiteAV stand-in reports it began).
        Fragment player = room.get().getSupportFragmentManager().findFragmentById(R.id.LiveShow_Video);
        assertTrue(player instanceof LivePlayerFragment);
        assertTrue(((LivePlayerFragment) player).getPlayUrl().contains("/stream/" + first.id + ".flv"));

        // Up to the next anchor in the list the room was opened from.
        int next = AVConfig.showList.get((AVConfig.showList.indexOf(AVConfig.bean) + 1) % AVConfig.showList.size()).userID;
        Store.Room nextRoom;
        synchronized (store) {
            nextRoom = store.rooms.get(next);
        }
        // The finger starts mid-screen, on the video: a list under the finger that can still
        // scroll (the chat, once it fills) keeps the swipe for itself.
        View pages = room.get().findViewById(R.id.view_root);
        // Upward drag at mid width, from 55% to 2% of the height.
        swipe(pages, pages.getWidth() / 2f, pages.getHeight() * 0.55f, pages.getWidth() / 2f, pages.getHeight() * 0.02f);
        // The message carries the expected id, current peer, viewers, list size and sent subcodes
        // so a timeout shows how far paging got.
        assertTrue("next room not entered " + next + " " + AVConfig.peerid + " " + nextRoom.viewers + " " + AVConfig.showList.size() + " " + recorder.sent, waitFor(() -> AVConfig.peerid == next && watching(nextRoom, me), 20000));
        assertTrue(!watching(firstRoom, me));
        // The first 549 in sent must come before the last 582.
        assertTrue(recorder.sent.indexOf(549) < recorder.sent.lastIndexOf(582));
        synchronized (store) {
            // The Store records each room the viewer looked at in order: the first anchor, then
            // the one paged to.
            assertEquals(java.util.Arrays.asList(first.id, next), store.roomFeatures.looks.get(me.id));
        }
        // The player fragment is looked up again on each poll because paging may replace it.
        assertTrue("next stream not played", waitFor(() -> room.get().getSupportFragmentManager().findFragmentById(R.id.LiveShow_Video) instanceof LivePlayerFragment
                && ((LivePlayerFragment) room.get().getSupportFragmentManager().findFragmentById(R.id.LiveShow_Video)).getPlayUrl().contains("/stream/" + next + ".flv"), 5000));

        // Sideways: the room's widgets move off screen, the stream stays.
        RoomSlideHorizontalView side = room.get().findViewById(R.id.liveshow_main);
        // The screen must start uncleared, or the sideways check below would prove nothing.
        assertTrue(!room.get().isClearShow());
        // Left-to-right drag from 5% to 95% of the width, along the middle.
        swipe(side, side.getWidth() * 0.05f, side.getHeight() / 2f, side.getWidth() * 0.95f, side.getHeight() / 2f);
        assertTrue("screen not cleared", waitFor(() -> room.get().isClearShow(), 5000));
    }

    @Test
    public void aLostNetworkReEntersTheRoomWhenItComesBackAndTheBackKeyLeavesIt() throws Exception {
        Store.Account me = store.addAccount("13800000011", "pw1", "roamer");
        Store.Account anchor = store.addAccount("13800000012", "pw2", "steady star");
        Store.Room live = store.goLive(anchor.id, "steady", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        room = openFromHotList(main.get(), "steady star");
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // A disconnected NetworkInfo of the same type as the live one, set as both the active
        // network and that type's entry.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, up.getType(), 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(down);
        shadowOf(cm).setNetworkInfo(up.getType(), down);
        // Receivers learn of the change only through this broadcast; changing the shadow alone
        // notifies nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("still in the room without a network", waitFor(() -> !watching(live, me), 10000));

        // The original connected info is put back, then announced by the same broadcast.
        shadowOf(cm).setActiveNetworkInfo(up);
        shadowOf(cm).setNetworkInfo(up.getType(), up);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Re-entry counts only once subcode 536871494 was sent and the Store lists the viewer
        // again.
        assertTrue("room not entered again", waitFor(() -> recorder.sent.contains(536871494) && watching(live, me), 20000));
        // Exactly two room logins: the first entry and the one after the network came back.
        assertEquals(2, java.util.Collections.frequency(recorder.roomLogins, 1134));

        // Calls onKeyDown directly rather than dispatching a key event, so only the activity's own
        // handling is exercised.
        room.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(room.get().isFinishing());
        // Leaving must also reach the server: the Store drops the viewer.
        assertTrue("still in the room", waitFor(() -> !watching(live, me), 10000));
    }

    private static <T extends Fragment> T shown(RoomActivity room, Class<T> type) {
        // Looks only at the activity's own fragment manager, not child managers; returns the first
        // added fragment of that type, or null.
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    private static WebView webViewIn(View v) {
        // Depth-first; returns the first WebView met, or null when the tree has none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The guard sheet's header: the count and the first guard's name. */
    private static String guardHeader(GuardUserListDF sheet) {
        View v = sheet.getView();
        // "" while the sheet has no view or the list is empty, so callers' startsWith and equals
        // simply fail until data arrives.
        if (v == null) return "";
        RecyclerView list = v.findViewById(R.id.rv);
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return "";
        // Creates the holder for position 0's view type, then reads its count and first-name
        // TextViews as "count / name".
        View head = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0)).itemView;
        return ((TextView) head.findViewById(R.id.guard_num)).getText() + " / " + ((TextView) head.findViewById(R.id.guard_user_first_name)).getText();
    }

    @Test
    public void aGuardBoughtInTheRoomCostsItsPriceAndLeadsTheGuardList() throws Exception {
        Store.Account me = store.addAccount("13800000021", "pw1", "loyal fan");
        Store.Account other = store.addAccount("13800000022", "pw2", "older fan");
        Store.Account anchor = store.addAccount("13800000023", "pw3", "guarded star");
        store.goLive(anchor.id, "guarded", "", "", 10);
        synchronized (store) {
            // A balance of 1000 lies between the level-2 and level-3 prices the bridge calls use
            // below, as the purchase steps expect.
            me.cash = 1000;
            store.roomFeatures.addGuard(other.id, anchor.id, 1, 10);
        }
        ActivityController<MainActivity> main = login(me);
        // The Me tab loads who the user is and his balance, which the guard page's purchase reads.
        main.get().findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().getUserId() == me.id, 10000));
        room = openFromHotList(main.get(), "guarded star");
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));

        room.get().findViewById(R.id.guard_go).performClick();
        GuardUserListDF[] sheet = new GuardUserListDF[1];
        // One guard at first, the earlier fan, before this viewer buys.
        assertTrue("no guard list", waitFor(() -> (sheet[0] = shown(room.get(), GuardUserListDF.class)) != null
                && guardHeader(sheet[0]).startsWith(room.get().getString(R.string.guard_nums, 1)), 10000));
        assertTrue(guardHeader(sheet[0]).endsWith("older fan"));

        sheet[0].getView().findViewById(R.id.go_buy_guard).performClick();
        WebViewDF[] page = new WebViewDF[1];
        assertTrue("no guard page", waitFor(() -> (page[0] = shown(room.get(), WebViewDF.class)) != null && page[0].isShowing(), 5000));
        // What the page's script calls when a level is chosen: level 3 costs more than the
        // balance, so the page asks to recharge first; level 2 is confirmed.
        WebViewDF.JsBridge bridge = (WebViewDF.JsBridge) shadowOf(webViewIn(page[0].getDialog().getWindow().getDecorView())).getJavascriptInterface("android");
        bridge.buyGuard("3", RoomFeatures.GUARD_PRICES[3]);
        // A condition that is never true, so this just pumps the looper for 200 ms so the dialog
        // can appear.
        waitFor(() -> false, 200);
        android.app.Dialog recharge = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("余额不足，请先充值", ((TextView) recharge.findViewById(R.id.tv_content)).getText().toString());
        recharge.findViewById(R.id.tv_ok).performClick();
        // The dialog's OK starts the recharge screen from the room.
        assertEquals(happy.ui.NewReChargeDetailActivity.class.getName(), shadowOf(room.get()).getNextStartedActivity().getComponent().getClassName());
        bridge.buyGuard("2", RoomFeatures.GUARD_PRICES[2]);
        waitFor(() -> false, 200);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_ok).performClick();

        assertTrue("guard not paid", waitFor(() -> {
            synchronized (store) {
                // Only the level-2 price is taken; the refused level-3 attempt must cost nothing.
                return me.cash == 1000 - RoomFeatures.GUARD_PRICES[2];
            }
        }, 10000));
        // Success means both the toast and the page's removal from the activity.
        assertTrue("page not closed", waitFor(() -> "购买成功".equals(happy.Waits.latestToastText()) && !page[0].isAdded(), 5000));
        assertTrue("no guard banner in the room", waitFor(() -> recorder.floats.stream().anyMatch(f -> f instanceof happy.entity.FloatBean
                && ((happy.entity.FloatBean<?>) f).data instanceof happy.socket.SessionState
                && "guarded star".equals(((happy.socket.SessionState) ((happy.entity.FloatBean<?>) f).data).caption)), 3000));

        room.get().findViewById(R.id.guard_go).performClick();
        // After the purchase the count is 2 and the new buyer heads the list.
        assertTrue("guard not listed", waitFor(() -> (sheet[0] = shown(room.get(), GuardUserListDF.class)) != null
                && guardHeader(sheet[0]).equals(room.get().getString(R.string.guard_nums, 2) + " / loyal fan"), 10000));

        // The page's gift link closes it and opens the gift panel for the anchor.
        sheet[0].getView().findViewById(R.id.go_buy_guard).performClick();
        assertTrue("no guard page", waitFor(() -> (page[0] = shown(room.get(), WebViewDF.class)) != null && page[0].isShowing(), 5000));
        ((WebViewDF.JsBridge) shadowOf(webViewIn(page[0].getDialog().getWindow().getDecorView())).getJavascriptInterface("android")).sendGift();
        // Checked without waiting, so the event must already be posted when sendGift returns.
        assertEquals(List.of("guarded star"), recorder.giftPanelFor);
        assertTrue("page not closed", waitFor(() -> !page[0].isAdded(), 3000));
    }

    @Test
    public void aRunningActivityShowsItsBannerAndTheAnchorsPlaceWhichOpensItsPage() throws Exception {
        Store.Account me = store.addAccount("13800000031", "pw1", "banner fan");
        Store.Account anchor = store.addAccount("13800000032", "pw2", "cup star");
        Store.Account rival = store.addAccount("13800000033", "pw3", "cup rival");
        Store.Account patron = store.addAccount("13800000034", "pw4", "cup patron");
        store.goLive(anchor.id, "cup", "", "", 10);
        long now = System.currentTimeMillis();
        synchronized (store) {
            // One activity running from an hour ago to an hour ahead, one that ended an hour ago;
            // only the running one's page may open.
            store.roomFeatures.addActivity(0, "summer cup", "http://127.0.0.1:" + apiPort + "/h5/cup.html", now - 3600_000, now + 3600_000);
            store.roomFeatures.addActivity(0, "last year", "http://127.0.0.1:" + apiPort + "/h5/old.html", now - 7200_000, now - 3600_000);
            patron.cash = 1000;
            // The patron's gift gives the rival a score, while the anchor has none; the room's
            // ranking line is checked against that below.
            store.sendGift(patron.id, rival.id, rival.id, store.gifts.get(0).id, 3);
        }
        ActivityController<MainActivity> main = login(me);
        room = openFromHotList(main.get(), "cup star");
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));

        View banners = room.get().findViewById(R.id.view_activity);
        assertTrue("no activity banner", waitFor(() -> banners.getVisibility() == View.VISIBLE, 10000));
        View superAnchor = room.get().findViewById(R.id.lySuperAnchor);
        assertTrue("no anchor activity", waitFor(() -> superAnchor.getVisibility() == View.VISIBLE, 10000));
        // Exact text, trailing space included.
        assertEquals("No.2 0 ", ((TextView) room.get().findViewById(R.id.activityContent)).getText().toString());
        superAnchor.performClick();
        Intent opened = shadowOf(room.get()).getNextStartedActivity();
        assertEquals(WebViewBannerActivity.class.getName(), opened.getComponent().getClassName());
        // The weburl extra must be the running activity's page, not the ended one's.
        assertEquals("http://127.0.0.1:" + apiPort + "/h5/cup.html", opened.getStringExtra("weburl"));
    }

    private static String pageShown(RoomActivity room) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            // A WebViewDF counts only while it is added and has a dialog; the URL is the last one
            // its WebView loaded, or null.
            if (f instanceof WebViewDF && f.isAdded() && ((WebViewDF) f).getDialog() != null) {
                WebView web = webViewIn(((WebViewDF) f).getDialog().getWindow().getDecorView());
                if (web != null && shadowOf(web).getLastLoadedUrl() != null) return shadowOf(web).getLastLoadedUrl();
            }
        }
        return null;
    }

    @Test
    public void treasureBoxesOpenForCoinsUntilNoneAreLeftAndTheTaskAndHeadlinePagesOpen() throws Exception {
        Store.Account me = store.addAccount("13800000041", "pw1", "box fan");
        Store.Account anchor = store.addAccount("13800000042", "pw2", "box star");
        store.goLive(anchor.id, "boxes", "", "", 10);
        synchronized (store) {
            // Two unopened boxes for this viewer.
            store.roomFeatures.boxes.put(me.id, 2);
        }
        ActivityController<MainActivity> main = login(me);
        room = openFromHotList(main.get(), "box star");
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
        long before;
        synchronized (store) {
            // Balance after login and room entry, so only the box openings change it from here.
            before = me.cash;
        }

        TextView boxes = room.get().findViewById(R.id.tv_box);
        room.get().findViewById(R.id.iv_box).performClick();
        // The counter drops to x1 after the first opening and x0 after the second.
        assertTrue("box not opened", waitFor(() -> "x1".equals(boxes.getText().toString()), 10000));
        room.get().findViewById(R.id.iv_box).performClick();
        assertTrue("box not opened", waitFor(() -> "x0".equals(boxes.getText().toString()), 10000));
        synchronized (store) {
            // Each opening pays BOX_COINS: two openings add 2 × BOX_COINS.
            assertEquals(before + 2 * RoomFeatures.BOX_COINS, me.cash);
        }
        room.get().findViewById(R.id.iv_box).performClick();
        // A third tap with no box left must only show the failure toast.
        assertTrue("no box left not told", waitFor(() -> room.get().getString(R.string.box_open_fail_tip1).equals(happy.Waits.latestToastText()), 10000));

        room.get().findViewById(R.id.lyTasks).performClick();
        // String.valueOf turns a missing page into "null", so contains fails instead of throwing.
        assertTrue("no task page", waitFor(() -> String.valueOf(pageShown(room.get())).contains("/h5sx/#/scoretask?acuid=" + anchor.id), 5000));
        // Every WebViewDF is dismissed so the next pageShown returns the headline page, not the
        // task page.
        for (Fragment f : room.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewDF) ((WebViewDF) f).dismissAllowingStateLoss();
        }
        // Result ignored: the wait only gives the dismissal time to finish.
        waitFor(() -> pageShown(room.get()) == null, 3000);
        room.get().findViewById(R.id.toutiao_bg).performClick();
        assertTrue("no headline page", waitFor(() -> String.valueOf(pageShown(room.get())).contains("/h5sx/#/GrabTheHeadlines?"), 5000));
        // The headline page's URL must carry distype=2.
        assertTrue(pageShown(room.get()).contains("&distype=2"));
    }

    @Test
    public void tappingAnAnchorOfTheFamilyStripEntersHisRoom() throws Exception {
        Store.Account me = store.addAccount("13800000051", "pw1", "family fan");
        Store.Account elder = store.addAccount("13800000052", "pw2", "elder sister");
        Store.Account younger = store.addAccount("13800000053", "pw3", "younger sister");
        store.goLive(elder.id, "sisters", "", "", 10);
        Store.Room youngerRoom = store.goLive(younger.id, "little", "", "", 10);
        synchronized (store) {
            // Both anchors share family 7, so the strip lists them both.
            store.roomFeatures.families.put(elder.id, 7);
            store.roomFeatures.families.put(younger.id, 7);
        }
        ActivityController<MainActivity> main = login(me);
        room = openFromHotList(main.get(), "elder sister");
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));

        RecyclerView strip = room.get().findViewById(R.id.rv_family_anchor);
        assertTrue("no family strip", waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2, 10000));
        // The strip must be measured and laid out to have child views; unlaid, getChildCount is 0.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 600);
        View sister = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The last child whose texts include the younger sister's name is kept.
            if (texts(strip.getChildAt(i), new ArrayList<>()).contains("younger sister")) sister = strip.getChildAt(i);
        }
        assertNotNull("sister not in the strip", sister);
        sister.performClick();
        // Tapping her entry must switch the room to her and add the viewer to her room.
        assertTrue("her room not entered", waitFor(() -> AVConfig.peerid == younger.id && watching(youngerRoom, me), 10000));
    }
}
