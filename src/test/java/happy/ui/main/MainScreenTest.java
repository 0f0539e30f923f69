/*
 * Drives the main activity of a logged-in account through Robolectric against local API and chat
 * servers that share one Store for the whole class. The test agrees to the terms dialog and walks
 * the four tabs, judging each click by which fragment is added and visible. It then presses
 * go-live twice: first to see the permission request, and again, after granting camera and
 * microphone, to reach the identity-verification dialog.
 */
package happy.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.zalveren.live.R;

import happy.ui.AppLogin;
import happy.dialog.TipsDialog;
import happy.ui.main.fragment.FollowListFragment;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** The main screen after a login, in a Chinese locale (where the app asks to agree to its terms). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainScreenTest {
    /**
     * Filled by the test and read by both servers for the life of the class, so any further test
     * must add accounts with their own phone numbers.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        // The chat server takes its fixed port, while the API server is started on port 0 and its
        // start call returns the port it actually bound.
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        apiPort = api.start(0);
        // Publishes the loopback address and that bound port together in the live.server system
        // property.
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        chat.stop();
    }

    /**
     * A tab counts as shown only if a fragment is registered under its class name as tag, is
     * added, and is not hidden; a missing fragment gives false rather than an error.
     */
    private static boolean shown(MainActivity main, Class<?> fragment) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(fragment.getName());
        return f != null && f.isAdded() && !f.isHidden();
    }

    @Test
    public void termsAgreedTabsOpenAndGoLiveAsksForVerification() throws Exception {
        Store.Account me = store.addAccount("13500000001", "pw1", "me");
        MainActivity main = AppLogin.typed(me).get();
        // The condition never holds, so this only lets the full 1000 ms pass for work started by
        // the login to run.
        waitFor(() -> false, 1000);
        // The login is taken as settled once the app has stored the loopback address as its IP.
        assertTrue("no public IP", waitFor(() -> "127.0.0.1".equals(happy.application.AppStatus.ipAddress), 5000));

        // The terms dialog: agreeing keeps the user here and is remembered.
        TipsDialog terms = null;
        // Keeps the last TipsDialog in the shown list that is still open, so an earlier dismissed
        // one is ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof TipsDialog && d.isShowing()) terms = (TipsDialog) d;
        assertNotNull("no terms dialog", terms);
        terms.findViewById(R.id.tv_ok).performClick();
        assertFalse(terms.isShowing());
        // Agreement is stored under PROTOCOL_DIALOG_KEY in the private PROTOCOL preferences; the
        // false default makes the check fail if nothing was written.
        assertTrue(main.getSharedPreferences("PROTOCOL", Context.MODE_PRIVATE).getBoolean("PROTOCOL_DIALOG_KEY", false));

        // The four tabs.
        assertTrue(shown(main, happy.ui.main.fragment.NewHomeFragment.class));
        main.findViewById(R.id.tab_rankBtn).performClick();
        // The result is not checked here; the assertion on the next line fails if the follow list
        // never appeared within 2000 ms.
        waitFor(() -> shown(main, FollowListFragment.class), 2000);
        assertTrue(shown(main, FollowListFragment.class));
        assertFalse(shown(main, happy.ui.main.fragment.NewHomeFragment.class));
        main.findViewById(R.id.tab_activitylistBtn).performClick();
        assertTrue(waitFor(() -> shown(main, ActivityHallFragment.class), 2000));
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue(waitFor(() -> shown(main, PersonCenterFragment.class), 2000));
        main.findViewById(R.id.tab_homepageBtn).performClick();
        assertTrue(waitFor(() -> shown(main, happy.ui.main.fragment.NewHomeFragment.class), 2000));

        // Go live: camera and microphone first, then a user with no verified identity is sent to verify.
        main.findViewById(R.id.tab_toliveBtn).performClick();
        // With neither permission granted, the first press only requests them, and the request
        // must carry code 0x5a.
        assertEquals(0x5a, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        main.findViewById(R.id.tab_toliveBtn).performClick();
        // Lets the second press show its dialog for 300 ms before the latest dialog is read.
        waitFor(() -> false, 300);
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing());
        assertTrue(texts(verify.getWindow().getDecorView()).contains(main.getString(R.string.verify_tips)));
    }

    /**
     * Collects the text of every TextView in the tree depth first, one per line, so a contains
     * check finds a string anywhere inside the dialog's window.
     */
    private static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
