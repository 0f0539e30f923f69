package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.zalveren.live.R;

import happy.event.ExtendedEvent;
import happy.socket.MainSocketCenter;
import happy.ui.main.MainActivity;
import happy.util.prefs.UserSession;
import standin.Store;
import web.bridge.JsBridge;

/**
 * Opening the app from its launcher as a user does, against the server stand-ins a test started
 * (the socket stand-in on ChatServer.PORT, live.server set): Start agrees to the first-run
 * permission page when it shows, connects and logs in with what an earlier login saved, or opens
 * the login screen, where a phone number and password are typed.
 */
public final class AppLogin {
    private AppLogin() {
    }

    /**
     * A new process: the main socket is closed (the app's own close event, 101/10) and the login
     * the process keeps in UserSession's statics is gone; the saved preferences are whatever this
     * test's run has written.
     */
    public static void newProcess() throws Exception {
        MainSocketCenter.getInstance().onEvent(null, new ExtendedEvent(101, 10));
        for (String name : new String[]{"loginAccount", "loginToken", "loginPassword", "userIdx"}) {
            Field f = UserSession.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Launches Start and returns the screen it moves on to. */
    public static Intent launch() throws Exception {
        ActivityController<Start> c = Robolectric.buildActivity(Start.class).setup();
        Start start = c.get();
        if (start.webView != null) {
            // The first-run permission page: the user agrees and grants what the app asks.
            ((JsBridge) shadowOf(start.webView.getmWebView()).getJavascriptInterface("jsAndroid")).intoApp();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
            shadowOf(start.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        Intent next = nextStarted(start, 15000);
        assertNotNull("Start did not move on", next);
        c.pause().stop().destroy();
        return next;
    }

    /** The screen an activity starts next (a component, not a system page), or null. */
    public static Intent nextStarted(Activity from, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        }, millis);
        return next[0];
    }

    /** The login screen a launch with nothing saved opens. */
    public static NewLogin loginScreen() throws Exception {
        newProcess();
        Intent next = launch();
        assertEquals(NewLogin.class.getName(), next.getComponent().getClassName());
        NewLogin login = Robolectric.buildActivity(NewLogin.class, next).setup().get();
        ((CheckBox) login.findViewById(R.id.tv_protocol)).setChecked(true);
        return login;
    }

    /** Types the phone, moves to the password page and types the password. */
    public static void typePhoneAndPassword(NewLogin login, String phone, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_main_phoneExt)).setText(phone);
        login.findViewById(R.id.login_main_nextBtn).performClick();
        assertTrue("the password page did not open", waitFor(() -> login.findViewById(R.id.phone_goBtn) != null, 15000));
        ((EditText) login.findViewById(R.id.phone_PWExt)).setText(password);
        settled();
        login.findViewById(R.id.phone_goBtn).performClick();
    }

    /**
     * A user takes a moment to type: the main socket, which reconnects once a second after a drop
     * (a re-resolve drops it at times), has been up for a second.
     */
    public static void settled() throws InterruptedException {
        long upSince = System.currentTimeMillis();
        long end = upSince + 15000;
        while (System.currentTimeMillis() < end) {
            if (!MainSocketCenter.getInstance().isSocketConnecting()) upSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - upSince > 1000) return;
            waitFor(() -> false, 100);
        }
    }

    /** Logs the account in on the login screen; returns the main screen it opens, set up. */
    public static ActivityController<MainActivity> typed(Store.Account a) throws Exception {
        NewLogin login = loginScreen();
        typePhoneAndPassword(login, a.phone, a.password);
        Intent main = nextStarted(login, 20000);
        assertNotNull("no main screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }
}
