/*
 * Drives a logged-in viewer through a live room under Robolectric against local chat and API
 * servers, and checks each gift's effect by what the shared store records and what the room's
 * views show. Class setup seeds the store with gifts and their extra kinds and points the app at
 * the API server through a system property. Each test then adds fresh accounts, puts an anchor
 * live, logs in, runs the gift download and opens the anchor's room through openRoom. Results from
 * the servers are awaited with waitFor, which keeps the main looper running, and balances and bags
 * are read under the store's lock. Other users are played by RawClient, which speaks the socket's
 * framed protocol directly, and each test's clients and room are torn down in close.
 */
package happy.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.ui.live.RoomTestSupport.freshEventBus;
import static happy.ui.live.RoomTestSupport.closeMainSocket;
import static happy.ui.live.RoomTestSupport.runGiftDownload;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.opensource.svgaplayer.SVGADrawable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

import com.zalveren.live.R;

import happy.dialog.GiftDrawDialogFragment;
import happy.ui.AppLogin;
import happy.entity.ChatContentBean;
import happy.event.ValueEvent;
import happy.socket.GiftItem;
import happy.socket.RoomBufferWorker;
import happy.ui.WebViewActivity;
import happy.ui.main.MainActivity;
import happy.ui.voice.df.WebViewDF;
import happy.Waits;
import happy.view.CustomView;
import happy.view.GiftControlShowView;
import happy.view.effect.PrizeLayout;
import happy.view.floatView.bullet.WinBulletScreen;
import happy.view.giftpopup.GiftPopupWindow;
import standin.ApiServer;
import standin.ChatServer;
import standin.GiftExtras;
import standin.Store;

/**
 * Sending gifts and seeing their effects in a live room: counts chosen by clicking a gift again,
 * the banner that adds up a gift sent again, a big gift's Cocos and SVGA effects, a lucky gift's
 * win, lucky bags, the kiss gift's offer, an across gift's banner in other rooms, and a gift sent
 * from the backpack page. Setup as in RoomTest.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftEffectsTest {
    /**
     * Shared with both servers, which are built on it. Accounts, balances and bags in it are read
     * and written under the store's own lock.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    /**
     * Port returned by the API server's start; the app reaches the server through the live.server
     * property built from it.
     */
    private static int apiPort;

    /** What the socket layer posts on the EventBus. */
    public static class Recorder {
        /**
         * Copy-on-write, because a subscriber in EventBus's default mode runs on whichever thread
         * posts, while the test thread polls this list inside waitFor.
         */
        final List<Integer> roomLogins = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onValue(ValueEvent e) {
            // Only events with code 301 are kept, and only their subCode; openRoom waits for 1134
            // among them.
            if (e.code == 301) roomLogins.add(e.subCode);
        }
    }

    /**
     * Replaced and registered anew before each test and unregistered after it.
     */
    private static Recorder recorder;
    /**
     * Null until openRoom returns; close checks for that.
     */
    private ActivityController<RoomActivity> room;
    /**
     * Raw socket clients a test opened; close shuts each of them.
     */
    private final List<RawClient> others = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        // A gift with a Cocos effect, one with an SVGA effect, and a lucky gift.
        store.gifts.add(new Store.Gift(5, "火箭", 100, "支"));
        store.gifts.add(new Store.Gift(6, "摩天轮", 200, "座"));
        store.gifts.add(new Store.Gift(7, "幸运星", 2000, "颗"));
        // Effects are keyed by gift id. Gift 5 gets an effect with an empty file name and gift 6
        // one naming an SVGA file, which leads them down the Cocos and SVGA paths checked in
        // bigGiftsPlayTheirCocosAndSvgaEffects.
        store.giftExtras.effects.put(5, new GiftExtras.Effect(201, 1, ""));
        store.giftExtras.effects.put(6, new GiftExtras.Effect(203, 1, "gift6.svga"));
        store.giftExtras.lucky.add(7);
        // Gifts 8 to 11 each join one extra list (lucky bags, kiss, across and drawn), which the
        // tests of the same names rely on.
        store.gifts.add(new Store.Gift(8, "福袋", 300, "个"));
        store.giftExtras.luckyBags.add(8);
        store.gifts.add(new Store.Gift(9, "飞吻", 5, "个"));
        store.giftExtras.kiss.add(9);
        store.gifts.add(new Store.Gift(10, "星河", 50, "条"));
        store.giftExtras.across.add(10);
        store.gifts.add(new Store.Gift(11, "爱心", 20, "颗"));
        store.giftExtras.drawn.add(11);
        // Users from consumption level 5 on come in with an entry effect.
        store.settings.put("ItemInfo", "{\"ShowLevel\":5}");
        chat = new ChatServer(store);
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        apiPort = api.start(0);
        // Set before any activity starts, so every request the app makes goes to this API server
        // on the loopback address.
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
    }

    @AfterClass
    public static void stopServers() {
        // Servers stop only after the last test, so accounts and rooms from earlier tests stay in
        // the store; that is why each test registers its own phone numbers.
        api.stop();
        chat.stop();
    }

    @Before
    public void listen() throws Exception {
        // The bus is reset and the app's main socket closed before the recorder registers, so it
        // hears only this test's events.
        freshEventBus();
        closeMainSocket();
        // Real-time pause after the socket is closed, before anything in this test connects again.
        Thread.sleep(1500);
        recorder = new Recorder();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void close() throws Exception {
        // Unregistered first, so nothing posted during the teardown below is recorded.
        EventBus.getDefault().unregister(recorder);
        for (RawClient o : others) o.close();
        // The lifecycle is walked back only for a room that exists and is not already destroyed.
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        closeMainSocket();
        freshEventBus();
    }

    /** Runs the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Deadline on the wall clock, because the servers answer in real time while the looper's
        // clock moves only when idled.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the looper's clock by 50 ms and runs what is due, then sleeps 50
            // ms so socket and server threads can progress. With done fixed to false the call is
            // only a timed pump; for example, 300 ms is six passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last idle runs whatever was posted just before the deadline, and the condition is read
        // again after it, so a result that arrives in that idle still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private static ActivityController<MainActivity> login(Store.Account me) throws Exception {
        return AppLogin.typed(me);
    }

    private ActivityController<RoomActivity> openRoom(android.app.Activity from, int anchorId) throws Exception {
        // One-slot array so the anonymous subclass can hand the intent out.
        Intent[] opened = new Intent[1];
        // The helper's room lookup runs as in the app, but the intent it would start is only kept,
        // so the test can build the activity itself.
        RoomEnterHelper helper = new RoomEnterHelper(from) {
            @Override
            protected void startRoomActivity(Intent intent) {
                opened[0] = intent;
            }
        };
        helper.loadRoomInfo(anchorId);
        assertTrue("room not opened", waitFor(() -> opened[0] != null, 10000));
        // setup takes the activity through create, start and resume with the captured intent.
        ActivityController<RoomActivity> r = Robolectric.buildActivity(RoomActivity.class, opened[0]).setup();
        // Runs 1.1 s of posted work on the looper's clock right after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The room is returned only once the socket layer has posted the event with subCode 1134.
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
        return r;
    }

    /** The gift panel, opened from the room's gift button. */
    private View openPanel() throws Exception {
        room.get().findViewById(R.id.room_giftBtn).performClick();
        // Pumps 300 ms so the popup is showing before it is looked up.
        waitFor(() -> false, 300);
        // The application's latest popup is taken as the panel, so nothing else may open a popup
        // between the click and this line.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no gift panel", popup);
        assertTrue(popup.isShowing());
        View panel = popup.getContentView();
        RecyclerView gifts = panel.findViewById(R.id.gift_recyclerview);
        // The list counts as loaded only once its adapter holds at least two gifts.
        assertTrue("no gifts listed", waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() > 1, 10000));
        return panel;
    }

    /** Taps the panel's cell of the gift with that price. */
    private static View tap(View panel, long price) {
        RecyclerView gifts = panel.findViewById(R.id.gift_recyclerview);
        // Robolectric lays nothing out by itself, so the list is measured and laid out at 1080 by
        // 800 px to make it bind its visible cells. A gift outside that area has no child view and
        // cannot be found.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 1080, 800);
        for (int i = 0; i < gifts.getChildCount(); i++) {
            View c = gifts.getChildAt(i);
            TextView shown = c.findViewById(R.id.gift_price_txt1);
            // Cells are matched on the shown price text, for example "10". The first visible match
            // is clicked, and a price with no match ends the test with an AssertionError.
            if (c.getVisibility() == View.VISIBLE && String.valueOf(price).equals(shown.getText().toString())) {
                c.performClick();
                // Returned so the caller can read the cell's count label after the click.
                return c;
            }
        }
        throw new AssertionError("no gift priced " + price);
    }

    private List<String> chatLines() {
        // Reads the adapter's data rather than its views, so lines scrolled out of sight still
        // count.
        RoomChatAdapter adapter = (RoomChatAdapter) ((RecyclerView) room.get().findViewById(R.id.chatlist)).getAdapter();
        List<String> lines = new ArrayList<>();
        // String.valueOf turns a null content into the text "null" instead of throwing.
        for (ChatContentBean bean : adapter.getData()) lines.add(String.valueOf(bean.getContent()));
        return lines;
    }

    private static boolean cashIs(Store.Account a, long cash) {
        // Read under the store's lock, which the tests also take when they set balances.
        synchronized (store) {
            return a.cash == cash;
        }
    }

    /** The room's layer of effects (CocosGiftFragment). */
    private CocosGiftFragment effects() {
        // Searches the child fragments of each RoomLayerFragment for the effects layer. Returns
        // null when the room has not added one, so callers must run after the room is set up.
        for (Fragment f : room.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof RoomLayerFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof CocosGiftFragment) return (CocosGiftFragment) c;
                }
            }
        }
        return null;
    }

    /**
     * Clicking a gift again raises its count (1, then 18); the gift is paid for 18, shown in the
     * chat and in a banner, and the same gift sent again adds up in that banner.
     */
    @Test
    public void aGiftClickedAgainIsSentEighteenTimesAndSentAgainAddsUpInItsBanner() throws Exception {
        Store.Account me = store.addAccount("13700000001", "pw1", "giver");
        Store.Account anchor = store.addAccount("13700000002", "pw2", "star");
        synchronized (store) {
            // Enough for two sends of 18 at 10 each: 1000 − 180 = 820, then 820 − 180 = 640.
            me.cash = 1000;
        }
        store.goLive(anchor.id, "combo show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        View panel = openPanel();
        // Two taps on the same cell: the first selects it with a count of 1, and the second raises
        // the count to 18, which the cell's label shows.
        tap(panel, 10);
        View cell = tap(panel, 10);
        assertEquals("x18", ((TextView) cell.findViewById(R.id.gift_num)).getText().toString());
        panel.findViewById(R.id.sendBtn).performClick();
        assertTrue("18 not paid", waitFor(() -> cashIs(me, 820), 10000));
        assertTrue("gift not in the chat", waitFor(() -> chatLines().stream().anyMatch(l -> l.contains("18 棒棒糖")), 5000));
        GiftControlShowView banners = room.get().findViewById(R.id.gift_content_ll);
        // One banner for the first send.
        assertTrue("no banner", waitFor(() -> banners.getChildCount() == 1, 5000));

        // A fresh panel still has the same gift and count selected, so this send is another 18.
        openPanel().findViewById(R.id.sendBtn).performClick();
        assertTrue("second 18 not paid", waitFor(() -> cashIs(me, 640), 10000));
        // The banner's count comes from the GiftItem tagged on its view: 18 + 18 = 36, and there
        // is still only one banner.
        assertTrue("banner did not add up", waitFor(() -> banners.getChildCount() == 1
                && ((GiftItem) banners.getChildAt(0).getTag(R.id.tag_first)).sendNum == 36, 5000));
    }

    /** A gift with a Cocos effect shows its popup over the room; one with an SVGA file plays it. */
    @Test
    public void bigGiftsPlayTheirCocosAndSvgaEffects() throws Exception {
        Store.Account me = store.addAccount("13700000003", "pw3", "whale");
        Store.Account anchor = store.addAccount("13700000004", "pw4", "diva");
        synchronized (store) {
            me.cash = 1000;
        }
        store.goLive(anchor.id, "effect show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        View panel = openPanel();
        tap(panel, 100);
        panel.findViewById(R.id.sendBtn).performClick();
        // Rocket at 100: 1000 − 100 = 900.
        assertTrue("rocket not paid", waitFor(() -> cashIs(me, 900), 10000));
        // The effect popup takes over as the application's latest popup window.
        assertTrue("no effect popup", waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof GiftPopupWindow, 5000));
        TextView sender = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.giftsender);
        // The popup names the sender as the user name followed by the id in brackets.
        assertEquals("whale[" + me.id + "]", sender.getText().toString());

        panel = openPanel();
        tap(panel, 200);
        panel.findViewById(R.id.sendBtn).performClick();
        // Wheel at 200: 900 − 200 = 700.
        assertTrue("wheel not paid", waitFor(() -> cashIs(me, 700), 10000));
        assertTrue("SVGA not played", waitFor(() -> {
            // The SVGA fragment sits under the effects layer with tag SVG. It counts as played
            // once its image view holds an SVGADrawable.
            Fragment svga = effects().getChildFragmentManager().findFragmentByTag("SVG");
            return svga != null && svga.getView() != null
                    && ((ImageView) svga.requireView().findViewById(R.id.svg_iv)).getDrawable() instanceof SVGADrawable;
        }, 10000));
        // Checked once, without waiting, because the payment above has already been seen.
        assertTrue(chatLines().stream().anyMatch(l -> l.contains("1 摩天轮")));
    }

    /**
     * 66 lucky stars are 66 draws: the 10th to 60th win 10 times each, the 50th 50 times, 100 times
     * the price in all, put on the balance; the win is told in the chat and rains coins.
     */
    @Test
    public void aLuckyGiftsWinIsPaidAndShown() throws Exception {
        Store.Account me = store.addAccount("13700000005", "pw5", "gambler");
        Store.Account anchor = store.addAccount("13700000006", "pw6", "croupier");
        synchronized (store) {
            // Enough for 66 stars at 2000 each, which is 132000.
            me.cash = 200000;
        }
        store.goLive(anchor.id, "lucky show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        View panel = openPanel();
        tap(panel, 2000);
        tap(panel, 2000);
        // The third tap on the same cell moves the count from 18 to 66.
        View cell = tap(panel, 2000);
        assertEquals("x66", ((TextView) cell.findViewById(R.id.gift_num)).getText().toString());
        // The coins fall and are gone between two looks, so the layout's new children are counted.
        PrizeLayout prize = room.get().findViewById(R.id.prizeLayout);
        // The counter is held in an array so the listener can increment it.
        int[] coins = new int[1];
        prize.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                coins[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        panel.findViewById(R.id.sendBtn).performClick();
        // 200000 − 66 × 2000 + 100 × 2000 = 268000 on the server.
        assertTrue("win not paid", waitFor(() -> cashIs(me, 200000 - 66 * 2000 + 100 * 2000), 10000));
        assertTrue("no coins fell", waitFor(() -> coins[0] > 0, 5000));
        // The app's own copy of the balance in RoomBufferWorker must reach the same 268000.
        assertTrue("balance not raised", waitFor(() -> RoomBufferWorker.getInstance().userInfo.m_nUserCash == 268000, 5000));
        // The expected text wraps the multiple 100 in two resource strings, and the same line must
        // also contain the lucky_award_you string.
        String total = room.get().getString(R.string.lucky_award_total) + 100 + room.get().getString(R.string.lucky_award_x);
        assertTrue("win not in the chat", waitFor(() -> chatLines().stream().anyMatch(l -> l.contains(total)
                && l.contains(room.get().getString(R.string.lucky_award_you))), 5000));
    }

    /**
     * The backpack page lists what the user owns; its send hands the item to the app, which sends
     * it over the socket: the item leaves the bag, the gift is shown in the room and the page is
     * told the result.
     */
    @Test
    public void aGiftSentFromTheBackpackLeavesIt() throws Exception {
        Store.Account me = store.addAccount("13700000007", "pw7", "hoarder");
        Store.Account anchor = store.addAccount("13700000008", "pw8", "queen");
        // The bag item created here is the one the page lists as x2; its count is watched until it
        // drops from 2 to 1.
        GiftExtras.BagItem cars;
        synchronized (store) {
            cars = store.giftExtras.addToBag(me.id, 3, 2);
        }
        store.goLive(anchor.id, "bag show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        View panel = openPanel();
        panel.findViewById(R.id.gift_beibaobtn).performClick();
        WebView page = null;
        // The bag page is taken as the last WebView directly under the panel's root view.
        for (int i = 0; i < ((ViewGroup) panel).getChildCount(); i++) {
            if (((ViewGroup) panel).getChildAt(i) instanceof WebView) page = (WebView) ((ViewGroup) panel).getChildAt(i);
        }
        assertNotNull("no bag page", page);
        // Robolectric loads no pages, so the HTML is fetched from the same URL over HTTP below.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/bag/index.html"));
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The item's line carries its send payload in a single-quoted data-send attribute; group 1
        // is that JSON, passed to the bridge unchanged.
        Matcher item = Pattern.compile("data-send='([^']*)'>跑车 x2").matcher(html);
        assertTrue(html, item.find());

        // What the page's send button does: webgame.sendItem with the item's JSON.
        Object bridge = shadowOf(page).getJavascriptInterface("webgame");
        // Reflection reaches the bridge's sendItem whatever its visibility, and setAccessible
        // lifts the access check.
        Method send = bridge.getClass().getDeclaredMethod("sendItem", String.class);
        send.setAccessible(true);
        send.invoke(bridge, item.group(1));
        assertTrue("item not used", waitFor(() -> {
            synchronized (store) {
                // Drops from 2 to 1 once the server has used one item.
                return cars.count == 1;
            }
        }, 10000));
        assertTrue("gift not shown", waitFor(() -> chatLines().stream().anyMatch(l -> l.contains("1 跑车")), 5000));
        // Copied into an effectively final variable so the lambda below can use it.
        WebView bagPage = page;
        // The page learns the result through evaluated JavaScript that contains sendRet.
        // String.valueOf covers the case where nothing has been evaluated yet.
        assertTrue("page not told", waitFor(() -> String.valueOf(shadowOf(bagPage).getLastEvaluatedJavascript()).contains("sendRet"), 5000));
    }

    /**
     * A lucky bag's tip leads to its rules; five bags bought (1, then 5) are paid, their rewards go
     * to the backpack and the reward page opens; five more than the balance pays are refused.
     */
    @Test
    public void luckyBagsOpenedFillTheBackpack() throws Exception {
        Store.Account me = store.addAccount("13700000009", "pw9", "opener");
        Store.Account anchor = store.addAccount("13700000010", "pw10", "santa");
        synchronized (store) {
            // Pays for five bags at 300 (1500) once, leaving 500, which cannot pay for five more.
            me.cash = 2000;
        }
        store.goLive(anchor.id, "bag show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        View panel = openPanel();
        tap(panel, 300);
        TextView tip = panel.findViewById(R.id.tv_consume_tip);
        // Selecting a lucky bag turns the panel's tip into the link to its rules.
        assertEquals("福袋规则", tip.getText().toString());
        tip.performClick();
        // The tip starts WebViewActivity with the rules address in the weburl extra.
        Intent rules = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertTrue(rules.getStringExtra("weburl").contains("/LuckyBag/LuckyBagRule"));
        // A second tap on the bag moves its count from 1 to 5.
        View cell = tap(panel, 300);
        assertEquals("x5", ((TextView) cell.findViewById(R.id.gift_num)).getText().toString());
        panel.findViewById(R.id.sendBtn).performClick();
        assertTrue("bags not paid", waitFor(() -> cashIs(me, 500), 10000));
        // The reward page opens as a WebViewDF in the layer that holds the effects fragment. Its
        // url must name RewardInfo and end with the bag count, bnum=5.
        Fragment layer = effects().getParentFragment();
        assertTrue("no reward page", waitFor(() -> layer.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof WebViewDF && f.requireArguments().getString("url").contains("RewardInfo")
                        && f.requireArguments().getString("url").endsWith("&bnum=5")), 5000));
        // Checked at once: the app's balance already shows 2000 − 1500 = 500.
        assertEquals(500, RoomBufferWorker.getInstance().userInfo.m_nUserCash);
        synchronized (store) {
            List<Integer> got = new ArrayList<>();
            for (GiftExtras.BagItem item : store.giftExtras.bags.get(me.id)) got.add(item.giftId);
            // The rewards land in the bag in this order of gift ids.
            assertEquals(java.util.Arrays.asList(1, 2, 5, 6, 9), got);
        }

        // Same bag and count again: 5 × 300 = 1500 against a balance of 500, so the send must be
        // refused with a toast.
        openPanel().findViewById(R.id.sendBtn).performClick();
        assertTrue("no refusal", waitFor(() -> "余额不足".equals(Waits.latestToastText()), 10000));
        synchronized (store) {
            assertEquals(500, me.cash);
            // Neither the balance nor the bag changed: still 500 and five items.
            assertEquals(5, store.giftExtras.bags.get(me.id).size());
        }
    }

    /** Half a minute in the room, a viewer is offered the kiss gift; its send button sends one. */
    @Test
    public void theKissGiftIsOfferedAfterHalfAMinuteAndSent() throws Exception {
        Store.Account me = store.addAccount("13700000017", "pw17", "admirer");
        Store.Account anchor = store.addAccount("13700000018", "pw18", "darling");
        synchronized (store) {
            // Enough for one kiss at 5: 100 − 5 = 95.
            me.cash = 100;
        }
        store.goLive(anchor.id, "kiss show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        Fragment layer = effects().getParentFragment();
        // After a short pump no offer has appeared yet.
        waitFor(() -> false, 300);
        assertTrue(layer.getChildFragmentManager().getFragments().stream().noneMatch(f -> f instanceof RoomKissDialog));
        // Advances the looper's clock by half a minute in one step, so the delayed offer becomes
        // due without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue("no kiss offer", waitFor(() -> layer.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RoomKissDialog && f.getView() != null), 5000));
        RoomKissDialog offer = (RoomKissDialog) layer.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomKissDialog).findFirst().get();
        // The offer's own send button sends one kiss without going through the panel.
        offer.requireView().findViewById(R.id.send).performClick();
        assertTrue("kiss not paid", waitFor(() -> cashIs(me, 95), 10000));
        assertTrue("kiss not shown", waitFor(() -> chatLines().stream().anyMatch(l -> l.contains("1 飞吻")), 5000));
    }

    /** An across gift sent in another room raises the banner here; a tap on it goes to that room. */
    @Test
    public void anAcrossGiftElsewhereRaisesTheBannerThatLeadsThere() throws Exception {
        Store.Account me = store.addAccount("13700000019", "pw19", "roamer");
        Store.Account anchor = store.addAccount("13700000020", "pw20", "here");
        Store.Account giver = store.addAccount("13700000021", "pw21", "patron");
        Store.Account there = store.addAccount("13700000022", "pw22", "there");
        synchronized (store) {
            // Only the giver needs money, for one across gift at 50.
            giver.cash = 100;
        }
        store.goLive(anchor.id, "quiet show", "", "", 10);
        // The other room is kept so its viewer list can be read later.
        Store.Room other = store.goLive(there.id, "loud show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        View banner = room.get().findViewById(R.id.across_photo);
        // The banner is hidden before anything is sent.
        assertTrue(banner.getVisibility() != View.VISIBLE);
        // The giver enters the other room over a raw socket, not this one.
        RawClient patron = new RawClient(giver, there.id);
        others.add(patron);
        assertEquals(1, patron.gift(10, there.id, 1));
        assertTrue("no banner", waitFor(() -> banner.getVisibility() == View.VISIBLE, 10000));
        // Here the across gift only raises the banner; no chat line names it.
        assertTrue(chatLines().stream().noneMatch(l -> l.contains("星河")));
        banner.performClick();
        assertTrue("not taken there", waitFor(() -> {
            synchronized (store) {
                // Met once the app has entered the other room as a viewer.
                return other.viewers.contains(me.id);
            }
        }, 15000));
    }

    /**
     * Someone of a high consumption level comes into the room with his entry effect, an ordinary
     * user without; a win of 230 times in another room is told here as a floating bullet and in
     * the chat.
     */
    @Test
    public void aHighLevelEntryAndABigWinElsewhereAreShown() throws Exception {
        Store.Account me = store.addAccount("13700000011", "pw11", "watcher");
        Store.Account anchor = store.addAccount("13700000012", "pw12", "host");
        Store.Account plain = store.addAccount("13700000013", "pw13", "plain");
        Store.Account vip = store.addAccount("13700000014", "pw14", "bigshot");
        Store.Account player = store.addAccount("13700000015", "pw15", "lucky dog");
        Store.Account otherAnchor = store.addAccount("13700000016", "pw16", "dealer");
        synchronized (store) {
            // Level 8 is above the ShowLevel of 5 set in startServers, so bigshot should come in
            // with an entry effect. plain keeps its default level.
            vip.consumptionLevel = 8;
            // Exactly the cost of 100 lucky stars at 2000.
            player.cash = 200000;
        }
        store.goLive(anchor.id, "entry show", "", "", 10);
        store.goLive(otherAnchor.id, "casino", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        View entries = room.get().findViewById(R.id.lianghao_view);
        others.add(new RawClient(plain, anchor.id));
        assertTrue("no entry line", waitFor(() -> chatLines().stream().anyMatch(l -> l.contains("plain")), 10000));
        waitFor(() -> false, 500);
        // Another 500 ms later the entry view still holds no username view, so plain brought no
        // effect.
        assertEquals(null, entries.findViewById(R.id.tv_username));
        others.add(new RawClient(vip, anchor.id));
        assertTrue("no entry effect", waitFor(() -> entries.findViewById(R.id.tv_username) != null
                && "bigshot".equals(((TextView) entries.findViewById(R.id.tv_username)).getText().toString()), 10000));

        // The bullet crosses the screen and leaves its slot between two looks: the slots' new
        // children are kept.
        List<WinBulletScreen> bullets = new CopyOnWriteArrayList<>();
        ViewGroup slots = room.get().findViewById(R.id.room_float);
        // Every slot under room_float gets a listener, so a bullet is caught in whichever slot it
        // is added to.
        for (int i = 0; i < slots.getChildCount(); i++) {
            ((ViewGroup) slots.getChildAt(i)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof WinBulletScreen) bullets.add((WinBulletScreen) child);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        RawClient gambler = new RawClient(player, otherAnchor.id);
        others.add(gambler);
        // 100 stars are sent into the other room; the expected win of 230 times the price is
        // checked on the balance below.
        assertEquals(1, gambler.gift(7, otherAnchor.id, 100));
        // The expected bullet heading is built from the resource with the player's name, id and
        // the gift's name.
        String bullet = room.get().getString(R.string.winner_float_tip1, "lucky dog", String.valueOf(player.id), "幸运星");
        assertTrue("no bullet", waitFor(() -> bullets.stream().anyMatch(b ->
                bullet.equals(((TextView) b.findViewById(R.id.tv_floating_content_head)).getText().toString())), 10000));
        String line = room.get().getString(R.string.lucky_award_tip3, "lucky dog", "幸运星", 230);
        assertTrue("win not in the chat", waitFor(() -> chatLines().contains(line), 5000));
        synchronized (store) {
            // 200000 − 100 × 2000 + 230 × 2000 = 460000.
            assertEquals(200000 - 100 * 2000 + 230 * 2000, player.cash);
        }
    }

    /**
     * The drawing page of the panel opens a gift's canvas: with nothing drawn it cannot be sent;
     * the heart template (50 gifts) and a drawing of the user's own are paid for as many gifts as
     * they hold, and the room plays the drawing.
     */
    @Test
    public void aDrawnGiftIsSentFromATemplateAndFromOnesOwnDrawing() throws Exception {
        Store.Account me = store.addAccount("13700000023", "pw23", "painter");
        Store.Account anchor = store.addAccount("13700000024", "pw24", "muse");
        synchronized (store) {
            // Pays for the template's 50 hearts at 20 (1000) and leaves 4000 for the user's own
            // drawing.
            me.cash = 5000;
        }
        store.goLive(anchor.id, "drawing show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        runGiftDownload();
        room = openRoom(main.get(), anchor.id);

        Dialog canvas = openCanvas();
        View send = canvas.findViewById(R.id.tv_send);
        // The send button is judged after one drawn frame, as it would be on a device.
        frame(canvas.findViewById(R.id.custom_view));
        assertFalse("empty drawing can be sent", send.isEnabled());
        canvas.findViewById(R.id.iv_love).performClick();
        frame(canvas.findViewById(R.id.custom_view));
        assertTrue("template not ready", send.isEnabled());
        send.performClick();
        // 5000 − 50 × 20 = 4000.
        assertTrue("template not paid", waitFor(() -> cashIs(me, 5000 - 50 * 20), 10000));
        CustomView played = room.get().findViewById(R.id.custom_view);
        // The room's own CustomView counts as playing the drawing once it holds gifts.
        assertTrue("drawing not played", waitFor(() -> played.getGiftSize() > 0, 10000));

        canvas = openCanvas();
        CustomView pad = canvas.findViewById(R.id.custom_view);
        // The stroke's corners lie at 10% and 90% of the pad's width and height.
        float l = pad.getWidth() * 0.1f, r = pad.getWidth() * 0.9f, t = pad.getHeight() * 0.1f, b = pad.getHeight() * 0.9f;
        long at = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, l, t, 0));
        float[][] corners = {{r, t}, {r, b}, {l, b}, {l, t}};
        float x = l, y = t;
        for (float[] c : corners) {
            // Each edge takes 40 moves, each i/40 of the way from the last corner. For example, on
            // a 1000 px wide pad, x goes from 100 to 900 in steps of 20.
            for (int i = 1; i <= 40; i++) {
                pad.dispatchTouchEvent(MotionEvent.obtain(at, at + 1, MotionEvent.ACTION_MOVE, x + (c[0] - x) * i / 40, y + (c[1] - y) * i / 40, 0));
            }
            // The corner just reached becomes the start of the next edge.
            x = c[0];
            y = c[1];
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(at, at + 2, MotionEvent.ACTION_UP, x, y, 0));
        // The number of gifts the stroke placed, read before sending; the price is that many gifts
        // at 20 each.
        int drawn = pad.getGiftSize();
        frame(pad);
        View sendOwn = canvas.findViewById(R.id.tv_send);
        assertTrue("own drawing not ready", sendOwn.isEnabled());
        sendOwn.performClick();
        // 4000 − drawn × 20.
        assertTrue("own drawing not paid", waitFor(() -> cashIs(me, 5000 - 50 * 20 - drawn * 20), 10000));
        synchronized (store) {
            List<String> logged = new ArrayList<>();
            for (Store.GiftSent s : store.giftLog) if (s.from == me.id) logged.add(s.giftId + "x" + s.count + "=" + s.value);
            // Each send is logged as gift id, count and value: 11x50=1000 for the template, then
            // the drawing's own count times 20.
            assertEquals(java.util.Arrays.asList("11x50=1000", "11x" + drawn + "=" + drawn * 20), logged);
        }
    }

    /** Draws the view once, as the device's next frame would: Robolectric draws no frames. */
    private static void frame(View v) {
        // The bitmap takes the view's size, so the view must already be laid out with a nonzero
        // width and height.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The drawn gift's canvas, opened from the panel's drawing page. */
    private Dialog openCanvas() throws Exception {
        View panel = openPanel();
        // Switches the panel to its drawing page.
        panel.findViewById(R.id.gift_drawbtn).performClick();
        RecyclerView drawable = panel.findViewById(R.id.rv_draw_gift);
        // Laid out by hand as in tap, so the cell of the first drawable gift exists to be clicked.
        drawable.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        drawable.layout(0, 0, 1080, 800);
        drawable.getChildAt(0).performClick();
        DialogFragment[] shown = new DialogFragment[1];
        // The dialog fragment is looked up with its class's simple name as the tag and accepted
        // only once its dialog is showing; the lambda stores it for the return.
        assertTrue("no canvas", waitFor(() -> (shown[0] = (DialogFragment) room.get().getSupportFragmentManager()
                .findFragmentByTag(GiftDrawDialogFragment.class.getSimpleName())) != null && shown[0].getDialog() != null
                && shown[0].getDialog().isShowing(), 5000));
        // A further 500 ms pump before the dialog is handed back.
        waitFor(() -> false, 500);
        return shown[0].getDialog();
    }

    /** A plain socket client: comes into a room with id and password and sends gifts. */
    private static final class RawClient {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;

        RawClient(Store.Account who, int roomId) throws IOException {
            // Reads time out after 10 s, so a reply that never comes fails the test instead of
            // blocking it.
            socket = new Socket("127.0.0.1", store.socketPort);
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            // Fixed 304-byte body, zero-filled, with the id from byte 0, the password from byte 20
            // and the room id from byte 60, each as ASCII text.
            byte[] body = new byte[304];
            put(body, 0, String.valueOf(who.id));
            put(body, 20, who.password);
            put(body, 60, String.valueOf(roomId));
            // Frames are read and dropped until one arrives with command -2147483104. A closed
            // stream makes read throw EOFException rather than return.
            write(582, body);
            int[] command = new int[1];
            while (read(command) != null && command[0] != -2147483104) {
                // frames before the entry reply
            }
        }

        /** Sends 1057537 as RoomBufferWorker.buildVoicePacket lays it out; returns the result. */
        int gift(int giftId, int to, int count) throws IOException {
            // A 76-byte little-endian body, all zero except the gift id at byte 4, the receiver at
            // byte 24 and the count at byte 44.
            ByteBuffer r = ByteBuffer.allocate(76).order(ByteOrder.LITTLE_ENDIAN);
            r.putInt(4, giftId).putInt(24, to).putInt(44, count);
            write(1057537, r.array());
            int[] command = new int[1];
            byte[] reply;
            // Frames with other commands are skipped until the reply with the same command as the
            // request arrives.
            do {
                reply = read(command);
            } while (command[0] != 1057537);
            // The result is the int at byte 16 of the reply, so the reply must hold at least 20
            // bytes.
            return ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
        }

        private static void put(byte[] b, int at, String s) {
            // Each string's bytes must fit before the next field begins, or they would overwrite
            // it.
            byte[] v = s.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(v, 0, b, at, v.length);
        }

        private void write(int command, byte[] body) throws IOException {
            // Each frame is a 16-byte little-endian header (length of the whole frame, command,
            // seconds since the epoch and a zero) followed by the body.
            ByteBuffer f = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            f.putInt(16 + body.length).putInt(command).putInt((int) (System.currentTimeMillis() / 1000)).putInt(0).put(body);
            out.write(f.array());
            out.flush();
        }

        private byte[] read(int[] command) throws IOException {
            byte[] head = new byte[16];
            in.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            // The header's length includes the header itself, so the body is that length minus 16.
            byte[] body = new byte[h.getInt(0) - 16];
            command[0] = h.getInt(4);
            in.readFully(body);
            return body;
        }

        void close() throws IOException {
            // Closing the socket also closes both of its streams.
            socket.close();
        }
    }
}
