package happy.ui.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import happy.ui.AppLogin;
import happy.application.AppStatus;
import happy.ui.Start;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * Background work after a start: the usage report (AppCounter) and the logs the server asks a
 * user for (MainActivity.getLogInfo turns writing on, the next start's LogCollector uploads the
 * earlier logs; once the server no longer asks, the logs are deleted).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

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
        AppStatus.writeLog = false;
        api.stop();
        chat.stop();
    }

    /** Idles the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private static boolean uploaded(byte[] content) {
        for (int n = 1; n < 50; n++) {
            byte[] f = store.file("/files/" + n + ".log");
            if (f != null && java.util.Arrays.equals(f, content)) return true;
        }
        return false;
    }

    @Test
    public void theUsageIsReportedAndTheLogsTheServerAsksForAreUploadedOnTheNextStart() throws Exception {
        Store.Account me = store.addAccount("13500000001", "pw1", "me");
        Store.Account other = store.addAccount("13500000002", "pw2", "other");
        store.logUsers.add(me.id);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> first = AppLogin.typed(me);
        MainActivity main = first.get();
        Intent toMain = main.getIntent();
        assertTrue("usage not reported", waitFor(() -> store.statistics.contains("4/" + me.id), 10000));
        // A main screen asks once it knows the user: the me tab's detail tells it.
        assertFalse(AppStatus.writeLog);
        main.findViewById(com.zalveren.live.R.id.tab_personinfoBtn).performClick();
        assertTrue("no user detail", waitFor(() -> happy.entity.UserInformation.getInstance().getUserId() == me.id, 10000));
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        assertTrue("log writing not turned on", waitFor(() -> AppStatus.writeLog, 10000));
        assertTrue(app.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("writeLog", false));

        // A log an earlier run wrote (logcat itself is the device's) goes up as the next start
        // begins and is deleted once the server has it. (The JVM has no logcat, so the collector
        // then starts its capture again and again and slows everything; this start's login, which
        // Start gives 4 s, is not what is checked.)
        File earlier = new File(app.getFilesDir(), "live/.log/1000/log-" + me.id + ".log");
        earlier.getParentFile().mkdirs();
        byte[] content = "earlier run".getBytes(StandardCharsets.UTF_8);
        Files.write(earlier.toPath(), content);
        Robolectric.buildActivity(Start.class).setup();
        assertTrue("log not uploaded", waitFor(() -> uploaded(content) && !earlier.exists(), 10000));

        // The server asks for someone else's logs now: writing stops and the logs are deleted.
        store.logUsers.clear();
        store.logUsers.add(other.id);
        File logs = new File(app.getFilesDir(), "live/.log");
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        assertTrue("log writing still on", waitFor(() -> !AppStatus.writeLog, 10000));
        assertTrue("logs kept", waitFor(() -> {
            File[] left = logs.listFiles();
            return left != null && left.length == 0;
        }, 10000));
        assertFalse(app.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("writeLog", true));
    }
}
