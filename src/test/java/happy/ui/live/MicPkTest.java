/*
 * Drives link-mic and PK flows end to end under Robolectric. The app under test plays one user,
 * either a viewer entering an anchor's room or an anchor going live. Every other user is a Peer: a
 * raw TCP client that logs in with a token and enters a room on the chat socket. Each test seeds
 * accounts and live shows in the class-wide Store, connects its peers and enters the room through
 * enter(). It then alternates between tapping views in the activity and sending or awaiting
 * numbered binary frames on the peers. waitFor pumps the main looper against the wall clock, so
 * replies that socket threads deliver can be seen from the UI side.
 */
package happy.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.ui.live.RoomTestSupport.freshEventBus;
import static happy.ui.live.RoomTestSupport.closeMainSocket;
import static happy.ui.live.RoomTestSupport.latestPopup;
import static happy.ui.live.RoomTestSupport.tapMenuItem;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalveren.live.R;

import happy.ui.AppLogin;
import happy.Waits;
import happy.dialog.BaseDialog;
import happy.entity.PKRankList;
import happy.entity.PKRecord;
import happy.entity.UserInformation;
import happy.event.ValueEvent;
import happy.freshView.PullToRefreshRecyclerView;
import happy.socket.RoomBufferWorker;
import happy.ui.main.MainActivity;
import happy.ui.pk.BottomListDialogFragment;
import happy.ui.pk.PKEntranceDialog;
import happy.ui.pk.PKRuleDialog;
import happy.ui.pk.SelectPKFriendFragment;
import happy.util.ApiUrls;
import happy.video.BeautyVideoRenderer;
import sensetime.senseme.com.effects.display.CameraDisplay;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * Link mic and PK. One side runs in the app (a viewer entering as in RoomTest, an anchor going
 * live as in GoLiveTest); the other users are plain socket clients of the stand-in ({@link Peer}).
 */
@RunWith(RobolectricTestRunner.class)
public class MicPkTest {
    /**
     * One Store backs both servers for the whole class, so the accounts, lives, follows and tokens
     * a test adds are visible to the app over HTTP and over the socket.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    /**
     * The port the ApiServer chose when started with 0; it is published under the live.server
     * system property.
     */
    private static int apiPort;

    /** What the socket layer posts on the EventBus (see RoomTest). */
    public static class Recorder {
        /**
         * Sub-codes of the ValueEvents with code 301. It is a CopyOnWriteArrayList so the test
         * thread can poll it in waitFor while events are being added.
         */
        final List<Integer> roomLogins = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onValue(ValueEvent e) {
            // Only code 301 is kept; enter() treats sub-code 1134 in this list as the sign that
            // the room login was reported.
            if (e.code == 301) roomLogins.add(e.subCode);
        }
    }

    /**
     * A new Recorder is made for each test in listen(), so logins reported during an earlier test
     * cannot satisfy this test's wait in enter().
     */
    private static Recorder recorder;
    private ActivityController<RoomActivity> room;
    /**
     * Every Peer that peer() opened in the current test. close() shuts their sockets, which makes
     * each reader thread's readFully throw and end.
     */
    private final List<Peer> peers = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        // The chat server listens on its fixed port, while the API server below is given port 0
        // and reports the free port it took.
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
        // A fixed 1.5 s wall-clock pause separates closing the previous test's main socket from
        // this test's login.
        Thread.sleep(1500);
        recorder = new Recorder();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void close() throws Exception {
        EventBus.getDefault().unregister(recorder);
        // JUnit builds a new instance for each test method, so room is null unless this test
        // entered a room. It is torn down only if the test has not already destroyed it.
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        for (Peer p : peers) p.socket.close();
        closeMainSocket();
        freshEventBus();
    }

    /** Runs the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the looper's clock by 50 ms and then sleeps 50 ms of wall time,
            // giving both posted delays and replies from socket threads a chance to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A final idle() runs whatever is due, even after a timeout, and the condition is checked
        // once more so a change during that idle still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Logs in from the launcher (AppLogin) and leaves the main screen running (see RoomTest). */
    private static MainActivity login(Store.Account me) throws Exception {
        // Microphone and camera are granted on the application before any activity starts; both
        // the anchor's push and the mic views come later in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return AppLogin.typed(me).get();
    }

    private static Intent started(android.app.Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The first non-null getNextStartedActivity result is kept in next[0] and the ||
        // short-circuits from then on. Each call takes the intent off the shadow's queue, so
        // polling again would lose it.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null, 15000);
        assertNotNull("nothing started", next[0]);
        return next[0];
    }

    /** Opens and enters the room: as a viewer through RoomEnterHelper, as the anchor by going live (see GoLiveTest). */
    private ActivityController<RoomActivity> enter(MainActivity main, int anchorId) throws Exception {
        Intent toRoom;
        // An anchorId of 0 selects the anchor path, where the logged-in user goes live himself;
        // any other value enters that anchor's room as a viewer.
        if (anchorId == 0) {
            main.findViewById(R.id.tab_personinfoBtn).performClick();
            // Tapping the personal tab loads the user detail, and the go-live tab is tapped only
            // once that detail reports phone and ID verified.
            assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().isVerifyPhoneAndID(), 10000));
            main.findViewById(R.id.tab_toliveBtn).performClick();
            // Robolectric does not launch started activities by itself, so StartingShowActivity is
            // built from the intent that MainActivity started.
            ActivityController<StartingShowActivity> starting = Robolectric.buildActivity(StartingShowActivity.class, started(main)).setup();
            ((EditText) starting.get().findViewById(R.id.startingshow_title)).setText("pk show");
            starting.get().findViewById(R.id.ShowStartingBtn).performClick();
            toRoom = started(starting.get());
            // Once the room intent has been captured the starting screen is torn down, leaving
            // only the room activity alive.
            starting.pause().stop().destroy();
        } else {
            Intent[] opened = new Intent[1];
            // The anonymous subclass keeps the room intent instead of starting the activity, so
            // the test can build RoomActivity itself.
            new RoomEnterHelper(main) {
                @Override
                protected void startRoomActivity(Intent intent) {
                    opened[0] = intent;
                }
            }.loadRoomInfo(anchorId);
            assertTrue("room not opened", waitFor(() -> opened[0] != null, 10000));
            toRoom = opened[0];
        }
        ActivityController<RoomActivity> entered = Robolectric.buildActivity(RoomActivity.class, toRoom).setup();
        // Runs 1.1 s of looper time so that work delayed during setup has run before the test
        // waits for the room login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
        return entered;
    }

    /** The fragment playing in the room's video frame. */
    private static Fragment video(RoomActivity room) {
        // Tests tell the room's mode by the class of the fragment in LiveShow_Video:
        // LivePlayerFragment, LivePushFragment, MicAnchorFragment or PkVideoFragment.
        return room.getSupportFragmentManager().findFragmentById(R.id.LiveShow_Video);
    }

    /** Whether the fragment's RTC engine reported the channel joined. */
    private static boolean joined(Fragment f) {
        try {
            // Reads the private boolean field joined by reflection. A fragment class without that
            // field yields false, so waitFor keeps polling instead of failing here.
            Field joined = f.getClass().getDeclaredField("joined");
            joined.setAccessible(true);
            return joined.getBoolean(f);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static BaseDialog shownBaseDialog() {
        // ShadowDialog keeps every dialog that was ever shown, including dismissed ones, so
        // isShowing picks out the BaseDialog that is still up. Returns null if there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BaseDialog && d.isShowing()) return (BaseDialog) d;
        }
        return null;
    }

    @Test
    public void aViewerLinksMicWithTheAnchorAndThenWatchesHisPk() throws Exception {
        // Each test uses its own phone numbers because the Store is shared by every test in the
        // class.
        Store.Account me = store.addAccount("13600000001", "pw1", "mic fan");
        Store.Account anchor = store.addAccount("13600000002", "pw2", "singer");
        Store.Account rival = store.addAccount("13600000003", "pw3", "rival");
        store.goLive(anchor.id, "songs", "", "", 10);
        store.goLive(rival.id, "dance", "", "", 10);
        // Both anchors connect as Peers in their own rooms before the app enters, so the anchor's
        // peer is there to receive the viewer's request.
        Peer host = peer(anchor, anchor.id);
        Peer other = peer(rival, rival.id);
        room = enter(login(me), anchor.id);
        RoomActivity screen = room.get();

        // 1. The viewer asks for the mic; the request reaches the anchor with his name.
        screen.findViewById(R.id.tv_mic).performClick();
        // Frames keep their 16-byte header, so body fields are read at 16 plus their offset; the
        // viewer's id is at body offset 8.
        ByteBuffer request = host.next(34669185);
        assertEquals(me.id, request.getInt(16 + 8));
        // The name is a NUL-terminated field of up to 100 bytes at body offset 28. It is
        // Base64-decoded to UTF-8 text.
        assertEquals("mic fan", new String(Base64.decode(text(request, 16 + 28, 100), Base64.NO_WRAP), StandardCharsets.UTF_8));

        // 2. The anchor accepts: the viewer's mic view joins the channel "anchor&viewer".
        host.send(34669186, micRecord(0, anchor.id, me.id));
        // After the anchor's frame 34669186, the viewer's video fragment has to be a
        // MicAnchorFragment and must also report joined.
        assertTrue("mic view not started", waitFor(() -> video(screen) instanceof MicAnchorFragment && joined(video(screen)), 10000));
        // The channel is the anchor id and the viewer id joined by "&". For example, ids 5 and 7
        // give "5&7".
        assertEquals(anchor.id + "&" + me.id, video(screen).getArguments().getString("channel"));
        assertEquals(screen.getString(R.string.mic_micing_title), ((TextView) screen.findViewById(R.id.tv_mic)).getText().toString());

        // 3. The anchor hangs up: the viewer watches the plain stream again.
        host.send(34669187, micRecord(0, anchor.id, me.id));
        // After frame 34669187 the viewer's video goes back to LivePlayerFragment and the mic
        // button shows the apply title again.
        assertTrue("mic not ended", waitFor(() -> video(screen) instanceof LivePlayerFragment, 10000));
        assertEquals(screen.getString(R.string.mic_apply_title), ((TextView) screen.findViewById(R.id.tv_mic)).getText().toString());

        // 4. The anchor invites another anchor to a PK, who accepts: the viewer's room turns to PK.
        host.send(35754617, pkRecord(0, anchor.id, rival.id));
        // The rival's peer has to receive the invite before he replies; next() also removes it
        // from his frame list.
        other.next(35754617);
        other.send(35754633, pkRecord(1, anchor.id, rival.id));
        // When the rival accepts with pkRecord id 1, the host's peer receives a 35754777 frame
        // whose JSON carries nRet 1.
        assertEquals(1, host.json(35754777).getInt("nRet"));
        TextView opponent = screen.findViewById(R.id.tv_pker_userinfo);
        // The opponent label reads the rival's nickname, then " ID:" and his id.
        assertTrue("PK not shown", waitFor(() -> opponent.getText().toString().equals(rival.nickname + " ID:" + rival.id), 10000));
    }

    @Test
    public void aViewerEnteringDuringAPkSeesBothSidesTheScoreAsItGrowsAndTheTimeLeft() throws Exception {
        Store.Account me = store.addAccount("13600000021", "pw1", "late fan");
        Store.Account anchor = store.addAccount("13600000022", "pw2", "blue");
        Store.Account rival = store.addAccount("13600000023", "pw3", "red");
        Store.Account giver = store.addAccount("13600000024", "pw4", "giver");
        // As elsewhere in these tests, Store fields are changed and read only while holding the
        // Store's monitor.
        synchronized (store) {
            giver.cash = 100;
        }
        store.goLive(anchor.id, "blue show", "", "", 10);
        store.goLive(rival.id, "red show", "", "", 10);
        Peer host = peer(anchor, anchor.id);
        Peer other = peer(rival, rival.id);
        Peer fan = peer(giver, anchor.id);
        // The whole PK, including a gift, is set up between peers before the app enters, so the
        // viewer can learn of it only from what the room sends on entry.
        host.send(35754617, pkRecord(0, anchor.id, rival.id));
        other.next(35754617);
        other.send(35754633, pkRecord(1, anchor.id, rival.id));
        host.next(35754777);
        // A 76-byte gift frame from the fan carrying the anchor id at offset 24. The ints at 4 and
        // 44 differ from the later frame, and the resulting left scores are 20 and then 25.
        fan.send(1057537, ByteBuffer.allocate(76).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 2).putInt(24, anchor.id).putInt(44, 2).array());
        // The reply's int at body offset 16 must be 1 before the app enters.
        assertEquals(1, fan.next(1057537).getInt(16 + 16));

        room = enter(login(me), anchor.id);
        RoomActivity screen = room.get();
        TextView opponent = screen.findViewById(R.id.tv_pker_userinfo);
        assertTrue("PK not shown", waitFor(() -> opponent.getText().toString().equals(rival.nickname + " ID:" + rival.id), 10000));
        View progress = screen.findViewById(R.id.progress);
        // The progress view's private leftScore field is read by reflection, because the score is
        // not checked through any text.
        Field left = progress.getClass().getDeclaredField("leftScore");
        left.setAccessible(true);
        assertEquals(20L, left.getLong(progress));
        fan.send(1057537, ByteBuffer.allocate(76).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 1).putInt(24, anchor.id).putInt(44, 5).array());
        // A BooleanSupplier cannot throw the checked IllegalAccessException, so the lambda
        // rethrows it unchecked.
        assertTrue("score not updated", waitFor(() -> {
            try {
                return left.getLong(progress) == 25L;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
        TextView timeLeft = screen.findViewById(R.id.tv_countdown_time);
        // The countdown is checked only for its leading "06:" so that seconds ticking during the
        // wait do not matter.
        assertTrue("no countdown", waitFor(() -> timeLeft.getText().toString().startsWith("06:"), 5000));
    }

    @Test
    public void anAnchorAcceptsAMicRequestAndPksAFriend() throws Exception {
        Store.Account me = store.addAccount("13600000011", "pw1", "host");
        Store.Account fan = store.addAccount("13600000012", "pw2", "fan");
        Store.Account friend = store.addAccount("13600000013", "pw3", "friend");
        synchronized (store) {
            // The anchor account gets an ID code before enter() takes the go-live path, which
            // waits on isVerifyPhoneAndID.
            me.idCode = "110101199001011234";
            fan.cash = 100;
        }
        store.goLive(friend.id, "friend show", "", "", 10);
        // The follow makes the friend the one row that step 4 expects in the PK friend list.
        store.follow(me.id, friend.id);
        Peer buddy = peer(friend, friend.id);
        // Passing 0 makes enter() take the anchor path: this user goes live and enters his own
        // room.
        room = enter(login(me), 0);
        RoomActivity screen = room.get();
        // The viewer's peer enters room me.id only after the anchor's room exists.
        Peer viewer = peer(fan, me.id);

        // 1. A viewer's request shows in the anchor's mic list; the anchor accepts it.
        viewer.send(34669185, micRecord(0, me.id, fan.id));
        // The request is counted in micUserList of the RoomBufferWorker singleton before the mic
        // list is opened.
        assertTrue("no request", waitFor(() -> RoomBufferWorker.getInstance().micUserList.size() == 1, 10000));
        screen.findViewById(R.id.tv_mic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MicListDialog list = (MicListDialog) screen.getSupportFragmentManager().findFragmentByTag("mic");
        assertNotNull("no mic list", list);
        RecyclerView rows = list.getView().findViewById(R.id.rcv_mic);
        // Robolectric does not lay out views by itself. measure and layout give the RecyclerView
        // children, so findViewHolderForAdapterPosition returns a holder rather than null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_mic_agree).performClick();
        ByteBuffer accepted = viewer.next(34669186);
        // The accept reaches the viewer with 0 at body offset 0 and the viewer's id at body offset
        // 8.
        assertEquals(0, accepted.getInt(16));
        assertEquals(fan.id, accepted.getInt(16 + 8));
        assertTrue("mic view not started", waitFor(() -> video(screen) instanceof MicAnchorFragment && joined(video(screen)), 10000));
        assertEquals(me.id + "&" + fan.id, video(screen).getArguments().getString("channel"));
        // The camera switch is checked while the mic view is active and again later during the PK.
        switchCameraFromTheMenu(screen);

        // 2. No PK while the mic is linked; the anchor hangs up first (confirmed), for the viewer too.
        screen.findViewById(R.id.room_pk).performClick();
        // While the mic is linked, tapping PK only shows the mic_pk_title toast.
        assertTrue(waitFor(() -> screen.getString(R.string.mic_pk_title).equals(Waits.latestToastText()), 3000));
        screen.findViewById(R.id.mic_close).performClick();
        // Hanging up asks for confirmation first; tapping tv_ok in that BaseDialog sends 34669187
        // to the viewer.
        shownBaseDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(fan.id, viewer.next(34669187).getInt(16 + 8));
        assertTrue("mic not ended", waitFor(() -> video(screen) instanceof LivePushFragment, 10000));

        // 3. The friend's invite reaches the anchor, who turns it down; the friend hears so.
        buddy.send(35754617, pkRecord(0, friend.id, me.id));
        // The friend's invite shows as a BaseDialog whose tv_content names the inviter.
        assertTrue("no invite", waitFor(() -> shownBaseDialog() != null, 10000));
        assertEquals(screen.getString(R.string.string_pk_btn_invite_title, "friend"),
                ((TextView) shownBaseDialog().findViewById(R.id.tv_content)).getText().toString());
        // Declining through tv_cancle returns nRet 0 to the inviter.
        shownBaseDialog().findViewById(R.id.tv_cancle).performClick();
        assertEquals(0, buddy.json(35754777).getInt("nRet"));

        // 4. The anchor invites his friend from the PK friend list; the invite reaches the friend.
        screen.findViewById(R.id.room_pk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The PK entrance may be a child of another fragment, so findFragment searches one level
        // of children.
        PKEntranceDialog entrance = findFragment(screen, PKEntranceDialog.class);
        assertNotNull("no PK entrance", entrance);
        // iv_fast_begin adds the friend list as a child fragment tagged "friend".
        entrance.getView().findViewById(R.id.iv_fast_begin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectPKFriendFragment friends = (SelectPKFriendFragment) entrance.getChildFragmentManager().findFragmentByTag("friend");
        RecyclerView friendRows = ((PullToRefreshRecyclerView) friends.getView().findViewById(R.id.refresh_view)).getRefreshableView();
        // The friend list loads from the API; the test waits for exactly the one followed friend.
        assertTrue("no friends", waitFor(() -> ((BaseQuickAdapter<?, ?>) friendRows.getAdapter()).getData().size() == 1, 10000));
        friendRows.measure(0, 0);
        friendRows.layout(0, 0, 1000, 2000);
        friendRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_invite).performClick();
        ByteBuffer invite = buddy.next(35754617);
        // The invite's inviter and invitee sit at the same body offsets, 4 and 456, that pkRecord
        // writes.
        assertEquals(me.id, invite.getInt(16 + 4));
        assertEquals(friend.id, invite.getInt(16 + 456));

        // 5. The friend accepts: the PK starts in both rooms.
        buddy.send(35754633, pkRecord(1, me.id, friend.id));
        assertEquals(1, buddy.json(35754777).getInt("nRet"));
        // The accept is reported both to the friend and to the viewer in the anchor's room, each
        // with nRet 1.
        assertEquals(1, viewer.json(35754777).getInt("nRet"));
        assertTrue("PK video not started", waitFor(() -> video(screen) instanceof PkVideoFragment && joined(video(screen)), 10000));
        // The PK channel is "pk", then the anchor id, "_" and the friend id.
        assertEquals("pk" + me.id + "_" + friend.id, video(screen).getArguments().getString("pk_channel"));
        switchCameraFromTheMenu(screen);

        // 6. A viewer's gift counts for the anchor; the friend ends his live, which ends the PK.
        ByteBuffer gift = ByteBuffer.allocate(76).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 1).putInt(24, me.id).putInt(44, 3);
        viewer.send(1057537, gift.array());
        // The gift reply carries 1 at body offset 16, as in the second test.
        assertEquals(1, viewer.next(1057537).getInt(16 + 16));
        // A 4-byte frame 8467 holding the friend's id ends his live.
        buddy.send(8467, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0, friend.id).array());
        // The viewer receives 35754756 with the friend's id at body offset 8, and the anchor's
        // video goes back to LivePushFragment.
        assertEquals(friend.id, viewer.next(35754756).getInt(16 + 8));
        assertTrue("PK not ended", waitFor(() -> video(screen) instanceof LivePushFragment, 10000));

        // 7. The PK entrance shows the won PK in the anchor's record and his win streak in the ranks, and the rules.
        screen.findViewById(R.id.room_pk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PKEntranceDialog again = findFragment(screen, PKEntranceDialog.class);
        // The three taps add child fragments tagged "record", "rank" and "rule" to the entrance,
        // and all three are looked up after one idle.
        again.getView().findViewById(R.id.tv_my_record).performClick();
        again.getView().findViewById(R.id.tv_pk_ranklist).performClick();
        again.getView().findViewById(R.id.tv_pk_rule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomListDialogFragment<?, ?> record = (BottomListDialogFragment<?, ?>) again.getChildFragmentManager().findFragmentByTag("record");
        BottomListDialogFragment<?, ?> rank = (BottomListDialogFragment<?, ?>) again.getChildFragmentManager().findFragmentByTag("rank");
        // Both lists load from the API; each must hold exactly one row.
        assertTrue("no record", waitFor(() -> rows(record).size() == 1 && rows(rank).size() == 1, 10000));
        assertEquals(1, ((PKRecord.DataBean.HisListBean) rows(record).get(0)).getRes());
        assertEquals("friend", ((PKRecord.DataBean.HisListBean) rows(record).get(0)).getToname());
        // One PK that was won gives a rate of 100%.
        assertEquals("100%", ((TextView) record.getView().findViewById(R.id.tv_pk_rate)).getText().toString());
        assertEquals(String.valueOf(me.id), ((PKRankList.DataBean.AllrankBean) rows(rank).get(0)).getUserid());
        assertEquals("1", ((TextView) rank.getView().findViewById(R.id.tv_rank_number)).getText().toString());
        PKRuleDialog rules = (PKRuleDialog) again.getChildFragmentManager().findFragmentByTag("rule");
        // The rules dialog's WebView must have loaded ApiUrls.getPkRuleUrl.
        assertEquals(ApiUrls.getPkRuleUrl(), shadowOf(rules.webView).getLastLoadedUrl());
        again.dismissAllDialogs();
        // Waits until the entrance is no longer added, so its dialogs are gone before teardown.
        waitFor(() -> !again.isAdded(), 3000);
    }

    private static List<?> rows(BottomListDialogFragment<?, ?> list) {
        // Both the record and rank lists keep their rows in the BaseQuickAdapter behind the
        // PullToRefreshRecyclerView's inner RecyclerView.
        RecyclerView rows = ((PullToRefreshRecyclerView) list.getView().findViewById(R.id.refresh_view)).getRefreshableView();
        return ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
    }

    /** The settings menu's camera entry turns the local camera of the mic or PK video to the back. */
    private static void switchCameraFromTheMenu(RoomActivity screen) throws Exception {
        // Whichever fragment is in the video frame, MicAnchorFragment or PkVideoFragment, must
        // have a private livePusher field holding a BeautyVideoRenderer.
        Field pusher = video(screen).getClass().getDeclaredField("livePusher");
        pusher.setAccessible(true);
        CameraDisplay camera = ((BeautyVideoRenderer) pusher.get(video(screen))).getEffectDisplay();
        assertTrue(camera.isFrontCamera());
        screen.findViewById(R.id.room_moreBtn).performClick();
        // Taps entry 0 of the settings popup and then entry 5 of the latest popup; both taps must
        // be reported as done, and afterwards the camera must face back.
        assertTrue(tapMenuItem(latestPopup(), 0, null));
        assertTrue(tapMenuItem(latestPopup(), 5, null));
        assertFalse("camera not switched", camera.isFrontCamera());
    }

    private static <T extends Fragment> T findFragment(RoomActivity screen, Class<T> type) {
        // Returns the first instance found among the activity's fragments, checking each
        // fragment's direct children right after it. Deeper nesting is not searched, and the
        // result is null if nothing matches.
        for (Fragment top : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(top)) return type.cast(top);
            for (Fragment child : top.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- the other users

    /** ByteCodec.SevenIntBlobRecord: A type/result, B anchor, C viewer. */
    private static byte[] micRecord(int type, int anchor, int viewer) {
        // A zero-filled 268-byte little-endian body. The ints at 0, 4 and 8 carry type, anchor and
        // viewer, and the int at 12 is 2 in every mic frame built here.
        ByteBuffer b = ByteBuffer.allocate(268).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, type).putInt(4, anchor).putInt(8, viewer).putInt(12, 2);
        return b.array();
    }

    /** ByteCodec.LargeRecordExt: id result, kind inviter, mode invitee. */
    private static byte[] pkRecord(int id, int from, int to) {
        // A zero-filled 964-byte body with id at 0, inviter at 4 and invitee at 456.
        ByteBuffer b = ByteBuffer.allocate(964).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, id).putInt(4, from).putInt(456, to);
        return b.array();
    }

    private static String text(ByteBuffer frame, int at, int size) {
        byte[] t = Arrays.copyOfRange(frame.array(), at, at + size);
        // Stops at the first zero byte or at size. For example, the bytes "ab", 0, "c" give "ab".
        int end = 0;
        while (end < t.length && t[end] != 0) end++;
        return new String(t, 0, end, StandardCharsets.UTF_8);
    }

    /** A user on a plain socket of the stand-in: token login, then in the given room. */
    private Peer peer(Store.Account a, int roomId) throws Exception {
        Peer p = new Peer(store.socketPort);
        peers.add(p);
        // Token login: the JSON goes out through send56, and the connection is used only after
        // frame 15728642 arrives.
        p.send56(15728641, new JSONObject().put("Idx", a.id).put("Token", store.issueToken(a.id)).toString());
        p.next(15728642);
        // A 304-byte entry body: the user id in ASCII at 0 and the room id at 60, with the rest
        // left zero.
        byte[] enter = new byte[304];
        byte[] id = String.valueOf(a.id).getBytes(StandardCharsets.US_ASCII);
        byte[] roomText = String.valueOf(roomId).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, enter, 0, id.length);
        System.arraycopy(roomText, 0, enter, 60, roomText.length);
        p.send(582, enter);
        // The first body byte of the entry reply must be 1.
        assertEquals(1, p.next(-2147483104).get(16));
        return p;
    }

    private static final class Peer {
        final Socket socket;
        final List<ByteBuffer> frames = new CopyOnWriteArrayList<>();

        Peer(int port) throws IOException {
            socket = new Socket("127.0.0.1", port);
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        byte[] head = new byte[16];
                        in.readFully(head);
                        // The first header int is the frame length, header included. copyOf sizes
                        // the array to that length and keeps the header, so body offsets in the
                        // tests are 16 higher.
                        byte[] f = Arrays.copyOf(head, ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(0));
                        in.readFully(f, 16, f.length - 16);
                        frames.add(ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN));
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            // Daemon, so a reader blocked on a socket never closed cannot keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        void send(int command, byte[] body) throws IOException {
            ByteBuffer f = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            // The header holds the total length, the command and two zero ints, followed by the
            // body.
            f.putInt(16 + body.length).putInt(command).putInt(0).putInt(0).put(body);
            OutputStream out = socket.getOutputStream();
            out.write(f.array());
            out.flush();
        }

        void send56(int command, String json) throws IOException {
            // The JSON follows ten zero params.
            byte[] text = json.getBytes(StandardCharsets.UTF_8);
            // Forty zero bytes come before the JSON text.
            byte[] body = new byte[40 + text.length];
            System.arraycopy(text, 0, body, 40, text.length);
            send(command, body);
        }

        /** The first frame of the command received (taken off the list), waited for. */
        ByteBuffer next(int command) throws InterruptedException {
            ByteBuffer[] found = new ByteBuffer[1];
            waitFor(() -> {
                for (ByteBuffer f : frames) {
                    // Matches on the command int at offset 4. A CopyOnWriteArrayList iterates over
                    // a snapshot, so removing the match inside the loop is allowed.
                    if (f.getInt(4) == command) {
                        frames.remove(f);
                        found[0] = f;
                        return true;
                    }
                }
                return false;
            }, 10000);
            // After 10 s without a matching frame, the test fails with the missing command in the
            // message.
            assertNotNull("no " + command, found[0]);
            return found[0];
        }

        JSONObject json(int command) throws Exception {
            ByteBuffer f = next(command);
            // The JSON length is the int at frame offset 32 (body offset 16), and its text starts
            // at frame offset 36.
            return new JSONObject(new String(f.array(), 36, f.getInt(32), StandardCharsets.UTF_8));
        }
    }
}
