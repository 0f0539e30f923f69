/*
 * Drives the live room's extras end to end under Robolectric, against in-process chat and HTTP
 * servers that share one Store, which each test seeds through accounts, lives and server-side
 * entries before the app reads them. A typical test logs in through AppLogin, opens an anchor's
 * room through openRoom and enter, then taps views and polls with waitFor until the Store, a
 * started Intent, a fragment or a toast shows the expected state. The servers live for the whole
 * class, while the EventBus, the main socket and the Recorder are replaced around each test. The
 * room field holds the room each test opened so that close can tear it down.
 */
package happy.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.ui.live.RoomTestSupport.freshEventBus;
import static happy.ui.live.RoomTestSupport.latestPopup;
import static happy.ui.live.RoomTestSupport.tapMenuItem;
import static happy.ui.live.RoomTestSupport.closeMainSocket;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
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

import com.zalveren.live.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import happy.ui.AppLogin;
import happy.dialog.BaseDialog;
import happy.dialog.CommonDF;
import happy.dialog.InputDialog;
import happy.dialog.PasswordDialog;
import happy.dialog.beauty.BeautyDialogFragment;
import happy.view.SharePopup;
import happy.entity.AVConfig;
import happy.entity.MoreItemEntity;
import happy.entity.UserInformation;
import happy.event.ValueEvent;
import happy.ui.OldWebViewActivity;
import happy.ui.WebViewBannerActivity;
import happy.ui.main.MainActivity;
import happy.ui.voice.df.WebViewDF;
import happy.util.ApiUrls;
import sensetime.senseme.com.effects.display.CameraDisplay;
import sensetime.senseme.com.effects.utils.Constants;
import standin.ApiServer;
import standin.ChatServer;
import standin.RoomExtras;
import standin.Store;

/**
 * The live room's extras against the socket and HTTP stand-ins (setup as in RoomTest): the more
 * menu with sharing, shop, help and the server's entries, a private room's password, the anchor's
 * sticker on a viewer's screen, the end-of-live screen for a viewer, and an anchor's beauty, share
 * first, camera and stickers from the start page through the live to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveExtrasTest {
    /**
     * Shared by all tests in the class and guarded by its own monitor, which is why the tests
     * change its fields inside synchronized blocks while the server threads read them.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

    /** What the socket layer posts on the EventBus. */
    public static class Recorder {
        /**
         * A copy-on-write list, because socket threads post the events while the test thread reads
         * them in waitFor.
         */
        final List<Integer> roomLogins = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onValue(ValueEvent e) {
            // Keeps only the subCode of events whose code is 301; enter waits for 1134 among
            // these.
            if (e.code == 301) roomLogins.add(e.subCode);
        }
    }

    /**
     * Static, but replaced in listen before each test, so a subCode recorded in an earlier test
     * can never satisfy enter's wait in a later one.
     */
    private static Recorder recorder;
    /**
     * An instance field, and JUnit builds a new instance per test, so it stays null unless the
     * test reached enter; close relies on that.
     */
    private ActivityController<RoomActivity> room;

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        // The chat server listens on its fixed port, while the API server below is started on port
        // 0.
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        // Port 0 lets the API server take a free port, and the port it returns is what every base
        // URL in the tests is built from.
        apiPort = api.start(0);
        // Published before any activity starts, so the app's request addresses point at this local
        // server.
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        chat.stop();
    }

    @Before
    public void listen() throws Exception {
        // The EventBus and the main socket are reset before the new Recorder registers, and the
        // 1.5 s pause comes between closing the socket and listening.
        freshEventBus();
        closeMainSocket();
        Thread.sleep(1500);
        recorder = new Recorder();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void close() throws Exception {
        EventBus.getDefault().unregister(recorder);
        // Some tests leave the room finishing but not destroyed, so it is destroyed here unless a
        // test already did so.
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        // The teardown repeats listen's resets in reverse order, unregistering first so the old
        // bus no longer feeds this test's Recorder.
        closeMainSocket();
        freshEventBus();
    }

    /** Runs the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // The deadline is wall-clock time, because server replies arrive on real threads and not
        // on the paused looper's clock.
        long end = System.currentTimeMillis() + millis;
        // Each pass advances the main looper's clock by 50 ms and also sleeps 50 ms of real time,
        // so with a 10000 ms limit it makes at most about 100 passes before giving up.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // One last idle runs whatever the final pass queued, and the condition is checked once
        // more, so a result that arrives just at the deadline still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Logs in from the launcher (AppLogin) and leaves the main screen running. */
    private static ActivityController<MainActivity> login(Store.Account me) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return AppLogin.typed(me);
    }

    /** The next activity the given one started, waited for. */
    private static Intent started(android.app.Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent from Robolectric's queue, so it is kept in the
        // array; otherwise waitFor's final re-check would find the queue empty and report that
        // nothing was started.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null, 15000);
        assertNotNull("nothing started", next[0]);
        return next[0];
    }

    /** Opens the anchor's room as a room list does (RoomEnterHelper), password dialog included. */
    private ActivityController<RoomActivity> openRoom(android.app.Activity from, int anchorId, String password) throws Exception {
        Intent[] opened = new Intent[1];
        // The anonymous subclass captures the Intent instead of starting the activity, so the test
        // can build the RoomActivity itself in enter.
        RoomEnterHelper helper = new RoomEnterHelper(from) {
            @Override
            protected void startRoomActivity(Intent intent) {
                opened[0] = intent;
            }
        };
        // Loading the room info is asynchronous, and the password dialog or the captured Intent
        // only appears while waitFor runs the looper.
        helper.loadRoomInfo(anchorId);
        // A null password means the room is public and no PasswordDialog is expected; with a
        // password, the dialog must appear within 10 s or the test fails.
        if (password != null) {
            assertTrue("no password asked", waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog, 10000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editText1)).setText(password);
            dialog.findViewById(R.id.right_button).performClick();
        }
        assertTrue("room not opened", waitFor(() -> opened[0] != null, 10000));
        return enter(opened[0]);
    }

    private ActivityController<RoomActivity> enter(Intent intent) throws Exception {
        // Stored in the field before any assertion, so that close still destroys the room if the
        // wait below fails.
        room = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        // RoomActivity sends 582 one second after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Passes only once a 301 event with subCode 1134 reaches the Recorder; the 1100 ms idle
        // above comes first so that the delayed send has run.
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
        return room;
    }

    /**
     * Returns the first fragment of the type whose view exists, or null, which is why the tests
     * can use it directly as a waitFor condition.
     */
    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity in, Class<T> type) {
        for (Fragment f : in.getSupportFragmentManager().getFragments()) {
            // Fragments that are added but have no view yet are skipped, so a panel counts only
            // once it has been created.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** Whether the room shows a web page panel (WebViewDF) for the address (the app may add parameters). */
    private static boolean webPageShown(RoomActivity in, String url) {
        for (Fragment f : in.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewDF && f.getView() != null && f.getArguments().getString("url").startsWith(url)) return true;
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The camera display (SenseTime stand-in) behind a push fragment's streamer. */
    private static CameraDisplay display(LivePushFragment push) throws Exception {
        // Reads the private streamer field and then that object's display field by reflection;
        // renaming either field makes this throw NoSuchFieldException.
        Field streamer = LivePushFragment.class.getDeclaredField("streamer");
        streamer.setAccessible(true);
        Object liveStreamer = streamer.get(push);
        // The field is looked up on the streamer's runtime class, so it must be declared on that
        // class itself, not on a superclass.
        Field display = liveStreamer.getClass().getDeclaredField("display");
        display.setAccessible(true);
        return (CameraDisplay) display.get(liveStreamer);
    }

    @Test
    public void theMoreMenusShareHandsTheRoomLinkToTheSharePlatform() throws Exception {
        Store.Account me = store.addAccount("13800000001", "pw1", "sharer");
        Store.Account anchor = store.addAccount("13800000002", "pw2", "shared star");
        // The anchor is put live in the Store before login, so the room info the viewer loads
        // already reports a running live.
        store.goLive(anchor.id, "share show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        openRoom(main.get(), anchor.id, null);

        room.get().findViewById(R.id.room_moreBtn).performClick();
        // The first tap opens the share popup from the more menu, and latestPopup then returns
        // that newer popup.
        assertTrue(tapMenuItem(latestPopup(), 1, null));
        PopupWindow share = latestPopup();
        assertTrue(share instanceof SharePopup && share.isShowing());
        share.getContentView().findViewById(R.id.share_wechat).performClick();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        assertTrue("nothing shared", waitFor(() -> wechat.getLastShare() != null, 5000));
        // The shared link is the anchor's share address and its title is the app name, not the
        // live's title.
        assertEquals(ApiUrls.getShareUrl(anchor.id), wechat.getLastShare().getUrl());
        assertEquals(room.get().getString(R.string.app_name), wechat.getLastShare().getTitle());
        // The stand-in platform has no app to share with and answers "cancelled", as the app then says.
        assertTrue(waitFor(() -> room.get().getString(R.string.share_canceled).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void theRoomsBottomEntryAndTheMoreMenusExtraEntriesComeFromTheServer() throws Exception {
        Store.Account me = store.addAccount("13800000003", "pw3", "looker");
        Store.Account anchor = store.addAccount("13800000004", "pw4", "menu star");
        store.goLive(anchor.id, "menu show", "", "", 10);
        synchronized (store) {
            // Each list is cleared before one entry is added, so entries left by earlier tests in
            // this shared Store cannot change which entry the room shows.
            store.roomBottomEntries.clear();
            store.roomBottomEntries.add(new RoomExtras.Entry("周星榜", "/img/bottom/week.png", "/h5/week.html"));
            store.moreMenuEntries.clear();
            store.moreMenuEntries.add(new RoomExtras.Entry("家族", "/img/more/family.png", "/h5/family.html"));
            // A relative path; the app is expected to prefix the server base, which is why the
            // assertions compare against base plus the path.
            anchor.shopUrl = "/h5/shop.html";
            // A base level of 500 is what makes the search entry used at the end of this test
            // available.
            me.baseLevel = 500;
        }
        String base = "http://127.0.0.1:" + apiPort;
        ActivityController<MainActivity> main = login(me);
        // The Me tab loads the user's level, which the menu's search entry needs.
        main.get().findViewById(R.id.tab_personinfoBtn).performClick();
        // The level only reaches UserInformation after the Me tab loads the user's detail, so the
        // room must not open before this.
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().getBaseLevel() == 500, 10000));
        openRoom(main.get(), anchor.id, null);

        View entry = room.get().findViewById(R.id.room_dymic);
        // The entry turns visible before its tag may be set, so the test waits for both before
        // reading T_Name from the tag.
        assertTrue("no bottom entry", waitFor(() -> entry.getVisibility() == View.VISIBLE && entry.getTag() != null, 10000));
        assertEquals("周星榜", ((MoreItemEntity) entry.getTag()).T_Name);
        entry.performClick();
        assertTrue("its page did not open", waitFor(() -> webPageShown(room.get(), base + "/h5/week.html"), 5000));
        // The panel is dismissed so that the next webPageShown check cannot match this page
        // instead of the shop.
        fragment(room.get(), WebViewDF.class).dismissAllowingStateLoss();

        // The anchor's shop, from his detail, is in the menu once known.
        assertTrue("no shop", waitFor(() -> (base + "/h5/shop.html").equals(AVConfig.Shop_Url), 10000));
        room.get().findViewById(R.id.room_moreBtn).performClick();
        assertTrue(tapMenuItem(latestPopup(), 12, null));
        assertTrue("the shop did not open", waitFor(() -> webPageShown(room.get(), base + "/h5/shop.html"), 5000));

        room.get().findViewById(R.id.room_moreBtn).performClick();
        PopupWindow more = latestPopup();
        // The server entries load asynchronously, so tapping by label is retried until it succeeds
        // or 10 s pass.
        assertTrue("no server entry in the menu", waitFor(() -> tapMenuItem(more, -1, "家族"), 10000));
        Intent page = started(room.get());
        assertEquals(WebViewBannerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/h5/family.html", page.getStringExtra("weburl"));

        // The settings sub-menu's help opens the help page.
        room.get().findViewById(R.id.room_moreBtn).performClick();
        assertTrue(tapMenuItem(latestPopup(), 0, null));
        assertTrue(tapMenuItem(latestPopup(), 3, null));
        // Unlike the shop and the bottom entry, which open as WebViewDF panels inside the room,
        // the help and family pages start their own activities.
        Intent help = started(room.get());
        assertEquals(OldWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(ApiUrls.getHelpUrl(), help.getStringExtra("weburl"));

        // Its user search (level 500 only): an id too long for a number is not in the room.
        room.get().findViewById(R.id.room_moreBtn).performClick();
        assertTrue(tapMenuItem(latestPopup(), 0, null));
        assertTrue(tapMenuItem(latestPopup(), 10, null));
        InputDialog search = (InputDialog) ShadowDialog.getLatestDialog();
        // 12345678901 is larger than Java's int maximum of 2147483647, which is what the inline
        // note means by too long for a number.
        search.vInput.setText("12345678901");
        search.findViewById(R.id.tv_sure).performClick();
        assertTrue("no not-in-room answer", waitFor(() -> room.get().getString(R.string.user_not_in).equals(happy.Waits.latestToastText()), 5000));
    }

    @Test
    public void aViewerSeesTheStickerTheAnchorPutOnHisVideo() throws Exception {
        Store.Account me = store.addAccount("13800000011", "pw11", "sticker fan");
        Store.Account anchor = store.addAccount("13800000012", "pw12", "sticker star");
        Store.Room live = store.goLive(anchor.id, "sticker show", "", "", 10);
        // The sticker text is sent Base64-encoded, and the view at the end of the test must show
        // it decoded as plain "hello".
        String hello = java.util.Base64.getEncoder().encodeToString("hello".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The sticker is stored on the room before the viewer enters, so the viewer gets it as
        // part of joining and not as a live update.
        synchronized (store) {
            // What the anchor's VideoStickerController last sent: a text sticker at 20 % / 40 % of the screen.
            live.sticker = "{\"fromid\":" + anchor.id + ",\"operation_id\":2,\"pasterArray\":[{\"id\":2,\"type\":2,"
                    + "\"width\":300,\"height\":200,\"img_url\":\"http://127.0.0.1:" + apiPort + "/img/sticker/2.png\","
                    + "\"padding_left\":0,\"padding_top\":0,\"padding_right\":0,\"padding_bottom\":0,"
                    + "\"origin_x\":0.2,\"origin_y\":0.4,\"text\":\"" + hello + "\"}]}";
        }
        ActivityController<MainActivity> main = login(me);
        openRoom(main.get(), anchor.id, null);

        // The sticker view is added to the layout later, so findViewById returns null until then
        // and the wait polls for it.
        assertTrue("no sticker", waitFor(() -> room.get().findViewById(R.id.video_sticker_image) != null, 10000));
        View image = room.get().findViewById(R.id.video_sticker_image);
        // The parent, not the image itself, is checked, because the container's visibility is what
        // decides whether the sticker is seen.
        assertEquals(View.VISIBLE, ((View) image.getParent()).getVisibility());
        assertEquals("hello", ((TextView) room.get().findViewById(R.id.video_sticker_edit)).getText().toString());
    }

    @Test
    public void aViewerSeesTheEndOfTheLiveWithItsFiguresFollowsAndCloses() throws Exception {
        Store.Account me = store.addAccount("13800000007", "pw7", "last viewer");
        Store.Account anchor = store.addAccount("13800000008", "pw8", "ending star");
        Store.Room live = store.goLive(anchor.id, "last show", "", "", 10);
        ActivityController<MainActivity> main = login(me);
        openRoom(main.get(), anchor.id, null);

        synchronized (store) {
            // The start is moved back 3725 s, which is 1 h 2 min 5 s, after the viewer is already
            // in the room.
            live.startTime = System.currentTimeMillis() - 3725_000L;
        }
        // The test expects the server to report exactly 1 here, with a single viewer in the room.
        assertEquals(1, chat.endLive(anchor.id));
        assertTrue("no end-of-live screen", waitFor(() -> fragment(room.get(), EndLiveFragment.class) != null, 10000));
        View end = fragment(room.get(), EndLiveFragment.class).getView();
        // The figures arrive after the screen itself, so the wait is on the viewer count text
        // rather than on the fragment.
        assertTrue("no figures", waitFor(() -> "1".equals(text(end, R.id.person_numbernew)), 10000));
        // Since 3725 s is 01:02:05 and a few seconds pass before the text is read, only the
        // "01:02:0" prefix is checked; the text itself serves as the failure message.
        assertTrue(text(end, R.id.lrtimenew), text(end, R.id.lrtimenew).startsWith("01:02:0"));
        // The crystal figures are hidden on a viewer's end screen; in the anchor's test below they
        // are shown.
        assertEquals(View.GONE, end.findViewById(R.id.ll_crystal).getVisibility());

        View follow = end.findViewById(R.id.follownew);
        // A viewer sees the follow button; for the anchor it is GONE.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        assertTrue("not followed", waitFor(() -> store.isFollowing(me.id, anchor.id), 10000));
        // The screen takes one tap a second.
        waitFor(() -> false, 1100);
        // The 1100 ms wait above lets this second tap pass the one-tap-a-second rule after the
        // follow tap.
        end.findViewById(R.id.back).performClick();
        assertTrue(room.get().isFinishing());
    }

    @Test
    public void withThePhonePermissionOffAShareFromTheStartPageShowsANoticeThatARotationKeeps() throws Exception {
        Store.Account me = store.addAccount("13800000030", "pw30", "shy anchor");
        synchronized (store) {
            me.idCode = "110101199001011234";
        }
        ActivityController<MainActivity> main = login(me);
        main.get().findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().isVerifyPhoneAndID(), 10000));
        main.get().findViewById(R.id.tab_toliveBtn).performClick();
        // Started the same way as the anchor's real flow, through the Me tab's detail and the
        // centre button.
        ActivityController<StartingShowActivity> starting = Robolectric.buildActivity(StartingShowActivity.class, started(main.get())).setup();
        // The phone state permission is denied after the start page is set up and just before the
        // tapped start with sharing, so the notice comes from that tap.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ((CompoundButton) starting.get().findViewById(R.id.sharewx)).setChecked(true);
        starting.get().findViewById(R.id.ShowStartingBtn).performClick();
        assertTrue("no notice", waitFor(() -> fragment(starting.get(), CommonDF.class) != null, 5000));
        // Recreating the activity checks that the notice is restored by the fragment manager, and
        // the text below is read from the recreated fragment.
        starting.recreate();
        assertTrue("notice lost", waitFor(() -> fragment(starting.get(), CommonDF.class) != null, 5000));
        assertEquals(starting.get().getString(R.string.permission_forbidden_phone_state),
                text(fragment(starting.get(), CommonDF.class).getView(), R.id.tv_content));
        starting.pause().stop().destroy();
    }

    @Test
    public void anAnchorsBeautyCameraFlashAndStickersReachThePusherAndTheEndShowsHisFigures() throws Exception {
        Store.Account me = store.addAccount("13800000009", "pw9", "beauty anchor");
        Store.Account fan = store.addAccount("13800000010", "pw10", "generous fan");
        synchronized (store) {
            me.idCode = "110101199001011234";
            // The fan gets cash before the live so that the gift sent during the live can be paid
            // for.
            fan.cash = 100;
        }
        ActivityController<MainActivity> main = login(me);
        main.get().findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().isVerifyPhoneAndID(), 10000));
        main.get().findViewById(R.id.tab_toliveBtn).performClick();
        Intent toStart = started(main.get());
        ActivityController<StartingShowActivity> starting = Robolectric.buildActivity(StartingShowActivity.class, toStart).setup();

        // 1. The start page's preview: a beauty level chosen there reaches the camera display at once.
        assertTrue("no preview", waitFor(() -> fragment(starting.get(), LivePushFragment.class) != null, 5000));
        // The preview's display is taken from the start page's own push fragment; the room's
        // pusher later is a different object.
        CameraDisplay preview = display(fragment(starting.get(), LivePushFragment.class));
        starting.get().findViewById(R.id.iv_skin).performClick();
        assertTrue("no beauty panel", waitFor(() -> fragment(starting.get(), BeautyDialogFragment.class) != null, 5000));
        BeautyDialogFragment beauty = fragment(starting.get(), BeautyDialogFragment.class);
        ((SeekBar) beauty.getView().findViewById(R.id.beauty_skin).findViewById(R.id.beauty_seek)).setProgress(30);
        // Progress 30 on the skin seek bar maps to 0.3 on the display's second beauty type,
        // compared within 0.001.
        assertEquals(0.3f, preview.getBeautyParam(Constants.beautyTypes[1]), 0.001f);
        beauty.dismiss();
        ((EditText) starting.get().findViewById(R.id.startingshow_title)).setText("pretty show");
        // Share first: the live starts once the share to WeChat is over.
        ((CompoundButton) starting.get().findViewById(R.id.sharewx)).setChecked(true);
        starting.get().findViewById(R.id.ShowStartingBtn).performClick();
        Intent toRoom = started(starting.get());
        // By the time the room Intent is started, the WeChat share has already carried the
        // anchor's own share address.
        assertEquals(ApiUrls.getShareUrl(me.id), ShareSDK.getPlatform(Wechat.NAME).getLastShare().getUrl());
        starting.pause().stop().destroy();
        // enter sets the room field, so close destroys the anchor's room even if a later step
        // fails.
        enter(toRoom);

        // 2. Live: the room's pusher starts with the chosen level; the settings menu switches the camera.
        assertTrue("no pusher", waitFor(() -> fragment(room.get(), LivePushFragment.class) != null, 5000));
        CameraDisplay pusher = display(fragment(room.get(), LivePushFragment.class));
        // The room's pusher must pick up the 0.3 level chosen on the start page, and it is polled
        // because it may be applied after the fragment appears.
        assertTrue("beauty not applied", waitFor(() -> Float.valueOf(0.3f).equals(pusher.getBeautyParam(Constants.beautyTypes[1])), 5000));
        assertTrue(pusher.isFrontCamera());
        room.get().findViewById(R.id.room_moreBtn).performClick();
        assertTrue(tapMenuItem(latestPopup(), 0, null));
        assertTrue(tapMenuItem(latestPopup(), 4, null));
        // With the front camera active, the flash toggle shows a failure toast and the flash stays
        // off.
        assertTrue(waitFor(() -> room.get().getString(R.string.camera_open_flash_fail).equals(happy.Waits.latestToastText()), 5000));
        assertFalse("the front camera has no flash", pusher.isFlashOn());
        room.get().findViewById(R.id.room_moreBtn).performClick();
        assertTrue(tapMenuItem(latestPopup(), 0, null));
        assertTrue(tapMenuItem(latestPopup(), 5, null));
        // The camera switch must happen before the flash toggle is tried again, which then
        // succeeds on the back camera.
        assertFalse(pusher.isFrontCamera());
        room.get().findViewById(R.id.room_moreBtn).performClick();
        assertTrue(tapMenuItem(latestPopup(), 0, null));
        assertTrue(tapMenuItem(latestPopup(), 4, null));
        assertTrue(pusher.isFlashOn());
        room.get().findViewById(R.id.room_moreBtn).performClick();
        assertTrue(tapMenuItem(latestPopup(), 0, null));
        assertTrue(tapMenuItem(latestPopup(), 2, null));
        assertTrue("no beauty panel while live", waitFor(() -> fragment(room.get(), BeautyDialogFragment.class) != null, 5000));
        fragment(room.get(), BeautyDialogFragment.class).dismiss();

        // Stickers: the server's list; the one tapped shows on the video and goes to the room.
        room.get().findViewById(R.id.room_moreBtn).performClick();
        assertTrue(tapMenuItem(latestPopup(), 0, null));
        assertTrue(tapMenuItem(latestPopup(), 14, null));
        assertTrue("no sticker panel", waitFor(() -> fragment(room.get(), DynamicStickerDialog.class) != null, 5000));
        // The stickers come from the server, and the list is polled until its adapter reports
        // exactly one item.
        RecyclerView list = fragment(room.get(), DynamicStickerDialog.class).getView().findViewById(R.id.contents);
        assertTrue("no stickers listed", waitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
        // A RecyclerView creates its item views only when it is laid out, so without this measure
        // and layout getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        list.getChildAt(0).findViewById(R.id.image).performClick();
        View sticker = room.get().findViewById(R.id.video_sticker_image);
        assertEquals(View.VISIBLE, ((View) sticker.getParent()).getVisibility());
        // Tapping shows the sticker locally at once, while reaching the room's stored sticker goes
        // through the server, hence the wait.
        assertTrue("sticker not sent", waitFor(() -> {
            synchronized (store) {
                return store.rooms.get(me.id).sticker.contains("\"operation_id\":1");
            }
        }, 5000));

        // 3. A fan's gift and follow during the live; ending it shows the anchor his figures.
        store.sendGift(fan.id, me.id, me.id, 2, 1);
        // The gift and the follow are written straight to the Store during the live, so the end
        // screen's figures must come from the server.
        store.follow(fan.id, me.id);
        room.get().findViewById(R.id.room_close).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof BaseDialog && confirm.isShowing());
        confirm.findViewById(R.id.tv_ok).performClick();
        assertTrue("no end-of-live screen", waitFor(() -> fragment(room.get(), EndLiveFragment.class) != null, 10000));
        View end = fragment(room.get(), EndLiveFragment.class).getView();
        // The figures are polled on the crystal count, after which the fan and gift counts of 1
        // are read directly.
        assertTrue("no figures", waitFor(() -> "10".equals(text(end, R.id.crystal_number)), 10000));
        assertEquals("1", text(end, R.id.fans_number));
        assertEquals("1", text(end, R.id.wawa_number));
        // The anchor cannot follow himself, so his end screen hides the follow button.
        assertEquals(View.GONE, end.findViewById(R.id.follownew).getVisibility());
        waitFor(() -> false, 1100);
        // Watching another anchor leaves the ended room for the list.
        end.findViewById(R.id.tv_watch_other).performClick();
        // The 1100 ms wait above lets this tap pass the once-a-second rule, and leaving the room
        // is checked before the server-side end.
        assertTrue(room.get().isFinishing());
        // The live's end on the server is confirmed last and polled, because the confirm tap above
        // triggers it asynchronously.
        assertTrue("live not ended", waitFor(() -> {
            synchronized (store) {
                return !store.rooms.get(me.id).live;
            }
        }, 10000));
    }
}
