package happy.ui.live;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import happy.Waits;
import happy.event.ExtendedEvent;
import happy.service.DownBaseConfigService;
import happy.socket.MainSocketCenter;

/** What the room tests do between tests and before a room opens. */
final class RoomTestSupport {
    private RoomTestSupport() {
    }

    /** A fresh default EventBus per test (see MainSocketLoginTest.freshEventBus). */
    static void freshEventBus() throws Exception {
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /** The main socket is process-wide: closes what an earlier test left open (close event 101/10). */
    static void closeMainSocket() throws InterruptedException {
        MainSocketCenter.getInstance().onEvent(null, new ExtendedEvent(101, 10));
        Thread.sleep(200);
    }

    /**
     * Runs the gift-list download the base config scheduled (DownBaseConfigService, a
     * JobIntentService), as Android's job scheduler would; Robolectric only records the job.
     */
    static void runGiftDownload() throws Exception {
        DownBaseConfigService service = Robolectric.buildService(DownBaseConfigService.class).create().get();
        Method work = DownBaseConfigService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(DownBaseConfigService.DOWNLOAD_GIFTS));
        assertTrue("no gift list", Waits.waitFor(DownBaseConfigService::isDownDoneGift, 10000));
    }
}
