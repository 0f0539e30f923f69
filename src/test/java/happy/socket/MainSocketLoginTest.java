package happy.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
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

import app.database.LocalDatabase;
import happy.application.AppStatus;
import happy.entity.MessageCenterType;
import happy.entity.MessageInfo;
import happy.event.ExtendedEvent;
import happy.ui.NewLogin;
import happy.ui.Start;
import happy.ui.main.MainActivity;
import happy.util.BaseConfigNew;
import happy.util.PermissionHelper;
import happy.util.prefs.ShujingConfig;
import happy.util.prefs.UserSession;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * A returning user's launch: Start connects the main socket through MainSocketCenter and
 * SocketClient to the chat stand-in on loopback and logs in with the token saved by the last run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSocketLoginTest {
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;
    private static int chatPort;

    private ActivityController<Start> controller;
    private final Recorder recorder = new Recorder();

    /** What the socket layer posts on the EventBus, as it posts it. */
    public static class Recorder {
        final List<Integer> connects = new CopyOnWriteArrayList<>();
        final List<Integer> imLoginReplies = new CopyOnWriteArrayList<>();
        final List<MessageInfo> messages = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(ExtendedEvent e) {
            if (e.code == 201) connects.add(e.subCode);
            if (e.code == 15728642) imLoginReplies.add(e.subCode);
        }

        @Subscribe
        public void onMessage(MessageInfo m) {
            messages.add(m);
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        chatPort = chat.start(0);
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
        // A reconnect an earlier test left scheduled (1 s) runs out unheard on the fresh bus.
        Thread.sleep(1500);
        EventBus.getDefault().register(recorder);
    }

    @After
    public void close() throws Exception {
        EventBus.getDefault().unregister(recorder);
        if (controller != null) controller.pause().stop().destroy();
        closeMainSocket();
        freshEventBus();
    }

    /**
     * EventBus.getDefault() outlives a Robolectric test, and its main-thread poster stays marked
     * busy when the test ends with its message still queued on the (then reset) main looper, so it
     * would never deliver to a ThreadMode.MAIN subscriber again. A fresh default bus per test.
     */
    private static void freshEventBus() throws Exception {
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /**
     * The main socket is process-wide: closes a connection an earlier launch left open, with the
     * app's own close event (101/10), so that the next launch starts from a closed socket.
     */
    private static void closeMainSocket() throws InterruptedException {
        MainSocketCenter.getInstance().onEvent(null, new ExtendedEvent(101, 10));
        Thread.sleep(200);
    }

    /**
     * Launches Start as after an earlier run: permission page already agreed, the base config that
     * run saved (naming the socket server) and the user index and token it kept. Returns the
     * screen Start moves on to.
     *
     * <p>Once the socket is connected, MainSocketCenter sends the verify packet (66116), but
     * SocketMessageHandler.buildVerifyPacket cannot build it here: its digest goes through
     * CryptoUtil.digestHex, whose algorithm name the project hides, so the digest is empty and
     * the copy into the 32-byte block throws. The server's reply to a verify is the "connected"
     * packet 66117, which SocketMessageHandler posts as ExtendedEvent(66117); the test posts that
     * event in its place each time a connection comes up. Everything after it (the token login packet,
     * the server's answer, its handling and the screen change) runs over the socket.
     */
    private Intent launchWithSavedToken(int idx, String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.phonePermissions);
        ShujingConfig.getInstance().setPermissionDialog(true);
        UserSession.setUserIdx(String.valueOf(idx));
        UserSession.saveLogin("", "", token);
        JSONObject config = new JSONObject()
                .put("HeadURL", "http://127.0.0.1:" + apiPort + "/")
                .put("DLInfo", new JSONObject().put("Trans", "127.0.0.1").put("HappyPort", String.valueOf(chatPort))
                        .put("Iplist", new JSONArray().put(new JSONObject().put("ip", new JSONArray().put("127.0.0.1")))));
        app.getSharedPreferences("base_config_new", Context.MODE_PRIVATE).edit()
                .putString("config", config.toString()).commit();
        BaseConfigNew.loadBaseConfig(app);

        controller = Robolectric.buildActivity(Start.class).setup();
        int answered = 0;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // One "connected" per connection made and still up (MainSocketCenter reconnects
            // after a drop).
            int made = Collections.frequency(recorder.connects, 1);
            if (made > answered && recorder.connects.get(recorder.connects.size() - 1) == 1) {
                answered = made;
                EventBus.getDefault().post(new ExtendedEvent(66117));
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static void waitFor(List<?> list, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (list.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void theSavedTokenLogsInAndOpensTheMainScreen() throws Exception {
        Store.Account a = store.addAccount("13800000001", "pw1", "one");
        Intent next = launchWithSavedToken(a.id, store.issueToken(a.id));

        assertNotNull("Start did not move on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(recorder.imLoginReplies.contains(1));
        assertTrue(AppStatus.isLogined);
        assertEquals(a.id, AppStatus.MYID);
    }

    @Test
    public void aTokenTheServerDidNotIssueIsRefusedAndLeadsToTheLoginScreen() throws Exception {
        Store.Account a = store.addAccount("13800000002", "pw2", "two");
        store.issueToken(a.id);
        Intent next = launchWithSavedToken(a.id, "0123456789abcdef");

        assertNotNull("Start did not move on", next);
        assertEquals(NewLogin.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, (int) recorder.imLoginReplies.get(0));
        assertFalse(recorder.imLoginReplies.contains(1));
    }

    @Test
    public void aMessageSentToTheLoggedInUserReachesItsMessageCentre() throws Exception {
        Store.Account me = store.addAccount("13800000003", "pw3", "three");
        Store.Account friend = store.addAccount("13800000004", "pw4", "friend");
        Intent next = launchWithSavedToken(me.id, store.issueToken(me.id));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        assertTrue(chat.sendMessage(me.id, friend.id, "hello there") > 0);
        waitFor(recorder.messages, 5000);

        assertEquals(1, recorder.messages.size());
        MessageInfo m = recorder.messages.get(0);
        assertEquals(friend.id, m.getIdx());
        assertEquals("friend", m.getNickname());
        MessageCenterType centre = LocalDatabase.getInstance(RuntimeEnvironment.getApplication())
                .findMessageCenterType(friend.id, me.id);
        assertNotNull(centre);
        assertEquals(1, centre.getUnread());
        assertTrue(centre.getContent(), centre.getContent().contains("hello there"));
    }
}
