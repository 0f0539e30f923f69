package happy.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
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
import happy.dialog.BaseDialog;
import happy.entity.AVConfig;
import happy.entity.UserInformation;
import happy.event.ValueEvent;
import happy.ui.WebViewBannerActivity;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * Going live as an anchor: a verified user opens the start page from the main screen's centre
 * button, creates a live there and enters his own room as anchor, then ends the live.
 */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

    /** What the socket layer posts on the EventBus (see RoomTest). */
    public static class Recorder {
        final List<Integer> roomLogins = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onValue(ValueEvent e) {
            if (e.code == 301) roomLogins.add(e.subCode);
        }
    }

    private static final Recorder recorder = new Recorder();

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

    /** Runs the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The next activity the given one started, waited for. */
    private static Intent started(android.app.Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        assertNotNull("nothing started", next[0]);
        return next[0];
    }

    /** The hot tab's live list as the home screen asks for it. */
    private static String hotList() throws Exception {
        try (InputStream in = new URL(ApiUrls.getLiveListUrl(store.tabs.get(0).action, 1)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aVerifiedUserGoesLiveAndEndsTheLive() throws Exception {
        Store.Account me = store.addAccount("13500000001", "pw1", "anchor");
        synchronized (store) {
            me.idCode = "110101199001011234";
        }
        EventBus.getDefault().register(recorder);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = AppLogin.typed(me).get();

        // 1. The Me tab loads the user's detail (bound phone and ID); at level 25 the centre button
        // asks for the anchor contract first; once it is signed, it opens the start page.
        synchronized (store) {
            me.baseLevel = 25;
        }
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().isVerifyPhoneAndID(), 10000));
        main.findViewById(R.id.tab_toliveBtn).performClick();
        Intent toContract = started(main);
        assertEquals(WebViewBannerActivity.class.getName(), toContract.getComponent().getClassName());
        assertTrue(toContract.getStringExtra("weburl").contains("/Live/Panels/RealNameAli/xieyi.aspx?"));
        synchronized (store) {
            me.agreementId = 7;
        }
        main.findViewById(R.id.tab_homepageBtn).performClick();
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("contract not seen", waitFor(() -> UserInformation.getInstance().getContractState(), 10000));
        main.findViewById(R.id.tab_toliveBtn).performClick();
        Intent toStart = started(main);
        assertEquals(StartingShowActivity.class.getName(), toStart.getComponent().getClassName());

        // 2. A titled live is created on the server and the room opens with the user as anchor.
        ActivityController<StartingShowActivity> starting = Robolectric.buildActivity(StartingShowActivity.class, toStart).setup();
        ((EditText) starting.get().findViewById(R.id.startingshow_title)).setText("my first show");
        starting.get().findViewById(R.id.ShowStartingBtn).performClick();
        Intent toRoom = started(starting.get());
        assertEquals(RoomActivity.class.getName(), toRoom.getComponent().getClassName());
        assertTrue(starting.get().isFinishing());
        starting.pause().stop().destroy();
        assertTrue(AVConfig.isLive);
        assertEquals(me.id, AVConfig.m_nRoomID);
        synchronized (store) {
            assertTrue(store.rooms.get(me.id).live);
            assertEquals("my first show", store.rooms.get(me.id).title);
        }
        assertTrue("not in the hot list", hotList().contains("\"Userid\":" + me.id));
        ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, toRoom).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));

        // 3. Closing the room asks to end the live; confirming ends it on the server.
        room.get().findViewById(R.id.room_close).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end instanceof BaseDialog && end.isShowing());
        end.findViewById(R.id.tv_ok).performClick();
        assertTrue("live not ended", waitFor(() -> {
            synchronized (store) {
                return !store.rooms.get(me.id).live;
            }
        }, 10000));
        assertFalse("still in the hot list", hotList().contains("\"Userid\":" + me.id));
        room.pause().stop().destroy();
        EventBus.getDefault().unregister(recorder);
    }
}
