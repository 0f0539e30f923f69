/*
 * Starts one chat server and one HTTP server over a shared Store for the whole class and drives
 * logins through the app's own screens via AppLogin. Before each test, the EventBus default
 * instance is cleared by reflection, so subscribers left by an earlier test's activities stop
 * receiving events. The tests cover a refusal on the login screen, a wrong and then a right typed
 * password, a later launch that logs in from saved data, logging out and in as another account
 * while stored threads stay, and a third-party sign-in that creates an account in the Store.
 */
package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;
import static happy.Waits.latestToastText;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.zalveren.live.R;

import app.database.LocalDatabase;
import happy.application.AppStatus;
import happy.ui.main.MainActivity;
import happy.ui.main.PersonCenterFragment;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * Logging in from the launcher: Start connects the main socket to the chat stand-in (the verify
 * 66116, the server's "connected" 66117) and, with nothing saved, opens NewLogin. Logins go over
 * that socket (66118 → 66119, RSA with the asset "sun"); a later launch logs in with what the
 * login saved.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;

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
    public void freshBus() throws Exception {
        // Nulling the static field makes the next EventBus.getDefault() build a new bus, dropping
        // every registration made by earlier screens.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Test
    public void aTypedPhoneAndPasswordLogInAndAWrongPasswordIsRefused() throws Exception {
        // Each test uses its own phone numbers because the Store is shared by every test in the
        // class.
        Store.Account a = store.addAccount("13700000001", "right1", "known");
        NewLogin login = AppLogin.loginScreen();

        // An empty phone field: refused before anything is sent.
        login.findViewById(R.id.login_main_nextBtn).performClick();
        // An empty phone is refused on the device: the toast shows and the password page never
        // opens, so phone_goBtn is still absent.
        assertTrue("no refusal shown",
                waitFor(() -> login.getString(R.string.login_fail_phone).equals(latestToastText()), 5000));
        assertNull(login.findViewById(R.id.phone_goBtn));

        // A wrong password comes back refused from the server.
        AppLogin.typePhoneAndPassword(login, a.phone, "wrong1");
        // The server's refusal shows as a toast, and no next screen is started.
        assertTrue("no login error shown",
                waitFor(() -> login.getString(R.string.login_error2).equals(latestToastText()), 10000));
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.phone_PWExt)).setText(a.password);
        // The same password page is reused; only the password changes before the second click.
        login.findViewById(R.id.phone_goBtn).performClick();
        Intent main = AppLogin.nextStarted(login, 10000);
        assertNotNull("no main screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After a successful login, AppStatus.MYID holds the account's id.
        assertEquals(a.id, AppStatus.MYID);
    }

    @Test
    public void aReturningUserIsLoggedInByTheNextLaunchAndAnotherAfterHisLogOut() throws Exception {
        Store.Account a = store.addAccount("13700000002", "right2", "back");
        Store.Account b = store.addAccount("13700000003", "right3", "other");
        Store.Account office = store.addAccount("13700000004", "right4", "office");
        // typed returns the main screen's controller; its activity is the context for the local
        // database that later holds threads for both users.
        LocalDatabase db = LocalDatabase.getInstance(AppLogin.typed(a).get());
        // sendMessage's arguments are recipient then sender, matching the lookup below; a positive
        // return is taken as sent.
        assertTrue(chat.sendMessage(a.id, office.id, "hello a") > 0);
        // Waits until the socket message has been stored as a thread from office to a.
        assertTrue(waitFor(() -> db.findMessageCenterType(office.id, a.id) != null, 5000));

        // A new process: the first launch's screens no longer take the socket's events.
        freshBus();
        // Closes the main socket and clears the login kept in memory while the saved preferences
        // stay, so the launch below can only log in from what was saved.
        AppLogin.newProcess();
        Intent next = AppLogin.launch();
        // With a saved login, Start moves straight to the main screen instead of NewLogin.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.id, AppStatus.MYID);

        // Me → Settings → Log out; Android then destroys the finished main screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        // The Me tab's fragment is added later, so ly_setting can be clicked only after the
        // fragment is found by its tag.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getName()) != null, 5000));
        main.findViewById(R.id.ly_setting).performClick();
        PersonSetttingActivity settings = Robolectric.buildActivity(PersonSetttingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.txt_out).performClick();
        // Logging out starts NewLogin and finishes the main screen.
        Intent out = shadowOf(settings).getNextStartedActivity();
        assertEquals(NewLogin.class.getName(), out.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // A one-second pause gives any late event time to restore the login; isLogined must still
        // be false afterwards.
        waitFor(() -> false, 1000);
        assertFalse("the old login came back", AppStatus.isLogined);
        // Destroying the finished activity does what Android would do to it.
        c.pause().stop().destroy();

        // Another account on that login screen.
        NewLogin login = Robolectric.buildActivity(NewLogin.class, out).setup().get();
        ((CheckBox) login.findViewById(R.id.tv_protocol)).setChecked(true);
        // The second account logs in on the login screen that logging out opened.
        AppLogin.typePhoneAndPassword(login, b.phone, b.password);
        Intent home = AppLogin.nextStarted(login, 20000);
        assertNotNull("no main screen", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(b.id, AppStatus.MYID);

        // The same sender writes to the second user too; the first user's thread stays.
        Robolectric.buildActivity(MainActivity.class, home).setup();
        // The same sender writes to b; a's thread must still be in the database, so one user's
        // login does not clear another user's threads.
        assertTrue(chat.sendMessage(b.id, office.id, "hello b") > 0);
        assertTrue(waitFor(() -> db.findMessageCenterType(office.id, b.id) != null, 5000));
        assertNotNull("the first user's thread is gone", db.findMessageCenterType(office.id, a.id));
    }

    @Test
    public void aThirdPartySignInOpensTheMainScreen() throws Exception {
        // The third-party button logs in without typing anything; the server creates the account.
        NewLogin login = AppLogin.loginScreen();
        // Facebook sign-in (the ShareSDK stand-in) logs in over the socket.
        login.findViewById(R.id.abroad_facebook_login_linear).performClick();
        Intent main = AppLogin.nextStarted(login, 10000);
        assertNotNull("no main screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The created account is found through the new MYID, turned into a string, and must carry
        // the nickname the sign-in gave it.
        Store.Account made = store.findAccount(String.valueOf(AppStatus.MYID));
        assertNotNull(made);
        assertEquals("Facebook user", made.nickname);
    }
}
