package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.zalveren.live.R;

import happy.util.ADInformation;
import happy.util.ApiUrls;
import happy.util.SpHelper;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;
import web.bridge.JsBridge;

/** The splash, from the Application of the manifest, against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static Store store;
    private static ApiServer api;
    private static ChatServer chat;

    /** Before the Application starts, so that the addresses the code names read the setting. */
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

    static Intent waitForStart(ActivityController<?> c, long millis) throws InterruptedException {
        Intent next = null;
        long end = System.currentTimeMillis() + millis;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            next = shadowOf(c.get()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // the permission dialog
            }
        }
        return next;
    }

    @Test
    public void firstRunShowsThePermissionPageThenOpensLoginWithNoSavedAccount() throws Exception {
        ActivityController<Start> c = Robolectric.buildActivity(Start.class).setup();
        Start start = c.get();
        // The permission page calls its JS bridge when the user agrees.
        JsBridge page = (JsBridge) shadowOf(start.webView.getmWebView()).getJavascriptInterface("jsAndroid");
        assertNotNull(page);
        page.intoApp();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = waitForStart(c, 15000);
        assertNotNull("the splash did not move on", next);
        assertEquals(NewLogin.class.getName(), next.getComponent().getClassName());
        // The base config came from the stand-in, and its roots now build the app's URLs.
        assertEquals(System.getProperty("live.server"),
                Uri.parse(ApiUrls.getStartPageAdUrl()).getEncodedAuthority());
    }

    @Test
    public void anAdFetchedOnOneLaunchShowsOnTheNextAndCanBeSkipped() throws Exception {
        Store.Account anchor = store.addAccount("13300000001", "pw1", "anchor");
        store.goLive(anchor.id, "show", "", "", 10);
        // The first launch downloads the base config; the next, with no ad cached yet, fetches the
        // live room's ad for the launch after it.
        AppLogin.launch();
        AppLogin.launch();
        ADInformation ad = (ADInformation) SpHelper.readSerializable("ADInformation");
        assertNotNull("no ad cached", ad);
        assertEquals(anchor.id, ad.getAd_room_id());

        // Next launch: the ad shows with its skip button; skip hides it.
        ActivityController<Start> next = Robolectric.buildActivity(Start.class).setup();
        Button skip = next.get().findViewById(R.id.bt_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, skip.getVisibility());
        next.pause().stop().destroy();
    }
}
