/*
 * Checks that a shared room link, opened while the main screen is running, ends with the main
 * screen asking to enter the named anchor's room and then opening it. A local API server and chat
 * server share one Store, so an account can go live and another can log in. The link first passes
 * through SharePageStartActivity, which forwards to MainActivity. The test then resumes the
 * existing main screen, clicks the submit control of the confirm dialog it shows, and checks the
 * room intent and the static room fields in AVConfig.
 */
package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import happy.dialog.ConfirmDialog;
import happy.entity.AVConfig;
import happy.ui.live.RoomActivity;
import happy.ui.main.MainActivity;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** A shared room link (sjlive20://...?idx=) opened while the main screen runs leads into that room. */
@RunWith(RobolectricTestRunner.class)
public class SharePageTest {
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        // The chat server takes a fixed port, while the API server takes whichever free port
        // start(0) returns.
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

    /**
     * ShadowDialog lists every dialog ever shown, including dismissed ones, so isShowing picks out
     * the live prompt. Returns the view tagged 3277 in the first showing ConfirmDialog, or null
     * when none is up.
     */
    private static View submitOfShownConfirmDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog && d.isShowing()) return d.getWindow().getDecorView().findViewWithTag(3277);
        }
        return null;
    }

    @Test
    public void theLinkOpensTheRoomItNames() throws Exception {
        Store.Account me = store.addAccount("13400000001", "pw1", "me");
        Store.Account anchor = store.addAccount("13400000002", "pw2", "anchor");
        // The anchor goes live, so the link's idx refers to a running room.
        Store.Room room = store.goLive(anchor.id, "evening show", "", "", 10);
        ActivityController<MainActivity> main = AppLogin.typed(me);
        // The condition is never true, so this simply waits 500 ms for startup work to finish; the
        // false result is ignored.
        waitFor(() -> false, 500);
        // Clears intents from startup, so the next one read comes from the link.
        shadowOf(main.get()).clearNextStartedActivities();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sjlive20://share?idx=" + anchor.id));
        // Only create() is run, which is enough for the forwarding activity to start MainActivity
        // and finish.
        SharePageStartActivity share = Robolectric.buildActivity(SharePageStartActivity.class, link).create().get();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(share.isFinishing());

        // Android brings the running main screen forward; it asks whether to enter the anchor's room.
        main.pause().stop().restart();
        // A one-element array lets the lambda hand back the view it found, since lambdas can only
        // capture effectively final locals.
        View[] enter = new View[1];
        assertTrue("no room prompt", waitFor(() -> (enter[0] = submitOfShownConfirmDialog()) != null, 10000));
        enter[0].performClick();
        Intent[] opened = new Intent[1];
        // The opened[0] != null test keeps the first intent found, so later polls do not consume
        // and lose it.
        assertTrue("no room opened", waitFor(() -> opened[0] != null || (opened[0] = shadowOf(main.get()).getNextStartedActivity()) != null, 5000));
        assertEquals(RoomActivity.class.getName(), opened[0].getComponent().getClassName());
        // Entering sets the static room id and peer id, which must match the anchor's running
        // room.
        assertEquals(room.id, AVConfig.m_nRoomID);
        assertEquals(anchor.id, AVConfig.peerid);
    }
}
