package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;
import static happy.Waits.latestToastText;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.event.ExtendedEvent;
import happy.ui.main.MainActivity;
import happy.util.BaseConfigNew;
import happy.util.PermissionHelper;
import happy.util.prefs.ShujingConfig;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/**
 * The login screen as a first run reaches it: Start connects the main socket to the chat stand-in
 * and, with no saved account, opens NewLogin. Logins go over that socket (66118 → 66119, RSA with
 * the asset "sun").
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;
    private static int chatPort;

    /** The socket layer's connect events (201), as MainSocketLoginTest records them. */
    public static class Connects {
        final List<Integer> results = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(ExtendedEvent e) {
            if (e.code == 201) results.add(e.subCode);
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

    /**
     * Start on a first run with permissions granted and the base config naming the socket stand-in.
     * The verify packet (66116) cannot be built (its digest algorithm is hidden in the project), so
     * the test posts the server's "connected" reply, 66117, once the socket is up, as
     * MainSocketLoginTest does. Returns the login screen Start opens.
     */
    private NewLogin openLoginFromStart() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Connects connects = new Connects();
        EventBus.getDefault().register(connects);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.phonePermissions);
        ShujingConfig.getInstance().setPermissionDialog(true);
        JSONObject config = new JSONObject()
                .put("HeadURL", "http://127.0.0.1:" + apiPort + "/")
                .put("DLInfo", new JSONObject().put("Trans", "127.0.0.1").put("HappyPort", String.valueOf(chatPort))
                        .put("Iplist", new JSONArray().put(new JSONObject().put("ip", new JSONArray().put("127.0.0.1")))));
        app.getSharedPreferences("base_config_new", Context.MODE_PRIVATE).edit()
                .putString("config", config.toString()).commit();
        BaseConfigNew.loadBaseConfig(app);

        ActivityController<Start> controller = Robolectric.buildActivity(Start.class).setup();
        Start start = controller.get();
        assertTrue("the socket did not connect", waitFor(() -> connects.results.contains(1), 10000));
        EventBus.getDefault().post(new ExtendedEvent(66117));
        Intent[] next = new Intent[1];
        assertTrue("Start did not move on", waitFor(() -> next[0] != null || (next[0] = shadowOf(start).getNextStartedActivity()) != null, 10000));
        assertEquals(NewLogin.class.getName(), next[0].getComponent().getClassName());
        assertTrue(start.isFinishing());
        controller.pause().stop().destroy();
        return Robolectric.buildActivity(NewLogin.class, next[0]).setup().get();
    }

    @Test
    public void emptyPhoneRefusedWrongPasswordShownThirdPartySignInOpensTheMainScreen() throws Exception {
        Store.Account a = store.addAccount("13700000001", "right1", "known");
        NewLogin login = openLoginFromStart();
        ((CheckBox) login.findViewById(R.id.tv_protocol)).setChecked(true);

        // An empty phone field: refused before anything is sent.
        login.findViewById(R.id.login_main_nextBtn).performClick();
        assertTrue("no refusal shown",
                waitFor(() -> login.getString(R.string.login_fail_phone).equals(latestToastText()), 5000));
        assertNull(login.findViewById(R.id.phone_goBtn));

        // A known number opens the password page; a wrong password comes back refused from the server.
        ((EditText) login.findViewById(R.id.login_main_phoneExt)).setText(a.phone);
        login.findViewById(R.id.login_main_nextBtn).performClick();
        assertTrue("the password page did not open", waitFor(() -> login.findViewById(R.id.phone_goBtn) != null, 10000));
        ((EditText) login.findViewById(R.id.phone_PWExt)).setText("wrong1");
        login.findViewById(R.id.phone_goBtn).performClick();
        assertTrue("no login error shown",
                waitFor(() -> login.getString(R.string.login_error2).equals(latestToastText()), 10000));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Back on the first page, Facebook sign-in (the ShareSDK stand-in) logs in over the socket.
        login.findViewById(R.id.phone_back_Btn).performClick();
        login.findViewById(R.id.abroad_facebook_login_linear).performClick();
        Intent[] main = new Intent[1];
        assertTrue("no main screen", waitFor(() -> main[0] != null || (main[0] = shadowOf(login).getNextStartedActivity()) != null, 10000));
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        Store.Account made = store.findAccount(String.valueOf(AppStatus.MYID));
        assertNotNull(made);
        assertEquals("Facebook user", made.nickname);
    }
}
