package happy.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.database.LocalDatabase;
import happy.entity.MessageCenterType;
import happy.entity.MessageInfo;
import happy.event.ExtendedEvent;
import happy.ui.AppLogin;
import happy.ui.main.MainActivity;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * The main socket after a login from the launcher (MainSocketCenter and SocketClient, connected to
 * the chat stand-in on loopback): what the server sends the user reaches him.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSocketLoginTest {
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;

    private ActivityController<MainActivity> main;
    private final Recorder recorder = new Recorder();

    /** What the socket layer posts on the EventBus, as it posts it. */
    public static class Recorder {
        final List<MessageInfo> messages = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMessage(MessageInfo m) {
            messages.add(m);
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        System.setProperty("live.server", "127.0.0.1:" + api.start(0));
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
        if (main != null) main.pause().stop().destroy();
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

    private static void waitFor(List<?> list, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (list.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void aMessageSentToTheLoggedInUserReachesItsMessageCentre() throws Exception {
        Store.Account me = store.addAccount("13800000003", "pw3", "three");
        Store.Account friend = store.addAccount("13800000004", "pw4", "friend");
        main = AppLogin.typed(me);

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
