package happy.ui.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.zalveren.live.R;

import happy.Waits;
import happy.entity.MoreItemEntity;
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

    /** The popup the room showed last. */
    static PopupWindow latestPopup() throws InterruptedException {
        Waits.waitFor(() -> false, 300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        return popup;
    }

    /** Taps the entry of a more-menu popup with that ID (and name, if given), as a tap on its grid cell does; false if none. */
    static boolean tapMenuItem(PopupWindow menu, int id, String name) {
        ViewPager pager = menu.getContentView().findViewById(R.id.tracker_pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                MoreItemEntity item = (MoreItemEntity) grid.getAdapter().getItem(i);
                if (item.ID == id && (name == null || name.equals(item.T_Name))) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    return true;
                }
            }
        }
        return false;
    }
}
