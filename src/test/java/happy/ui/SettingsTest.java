/*
 * Drives the settings screen under Robolectric against a local API server and chat server that
 * share one Store, and checks what its controls store and which screens they start. The servers
 * start once for the class, and each test logs in a fresh account through AppLogin. Each test then
 * builds the next activity from the intent the previous one started, read off its shadow. The
 * logout test uses the chat server to see whether the account is still signed in, then logs back
 * in by account number to reach the password-change page.
 */
package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.UserInformation;
import happy.ui.main.MainActivity;
import happy.ui.main.PersonCenterFragment;
import happy.util.ApiUrls;
import happy.util.Utility;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** The settings page the Me tab opens: its switches and pages, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Accounts added here stay for the whole class, so each test registers its own phone number to
     * keep them apart.
     */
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
        // Port 0 lets the server pick a free port; start returns the port it actually bound, which
        // the app is then pointed at.
        apiPort = api.start(0);
        // Set before any test builds an activity, so the app's requests go to this local API
        // server.
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
    }

    @AfterClass
    public static void stopServers() {
        // Both servers live for the whole class and are stopped only once, after the last test.
        api.stop();
        chat.stop();
    }

    /**
     * Reading the next started intent consumes it, so a later call sees the one after. Returns
     * null both when nothing was started and when the intent names no component.
     */
    private static String started(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void switchesAndCache() throws Exception {
        Store.Account me = store.addAccount("13710000001", "pw1", "me");
        AppLogin.typed(me);

        // setup() runs create, start and resume, so the switches are already bound to their stored
        // values.
        PersonSetttingActivity settings = Robolectric.buildActivity(PersonSetttingActivity.class).setup().get();
        // The activity doubles as the Context for the "Setting" preferences file, opened in mode 0
        // (private).
        Context prefs = settings;
        // The notification switch flips what is stored, each click.
        settings.findViewById(R.id.noti_tglSound).performClick();
        // The default passed is true, so reading false proves a false was actually written; the
        // next check uses default false for the same reason.
        assertFalse(prefs.getSharedPreferences("Setting", 0).getBoolean("notify", true));
        settings.findViewById(R.id.noti_tglSound).performClick();
        assertTrue(prefs.getSharedPreferences("Setting", 0).getBoolean("notify", false));
        ((CompoundButton) settings.findViewById(R.id.live_msg_tglSound)).toggle();
        // Toggling the button itself, rather than clicking it, is enough to write liveAlert.
        assertFalse(prefs.getSharedPreferences("Setting", 0).getBoolean("liveAlert", true));
        settings.findViewById(R.id.clear_cache).performClick();
        // After clearing, the size label reads exactly "0B".
        assertEquals("0B", ((TextView) settings.findViewById(R.id.cache_size)).getText().toString());
        // Teen mode is offered in Chinese only (see TeenModeTest).
        assertEquals(View.GONE, settings.findViewById(R.id.rl_teen).getVisibility());
    }

    @Test
    public void privacyPermissionsAndLanguagePages() throws Exception {
        AppLogin.typed(store.addAccount("13710000004", "pw4", "me"));
        PersonSetttingActivity settings = Robolectric.buildActivity(PersonSetttingActivity.class).setup().get();
        Context prefs = settings;
        // Privacy: account write-off page and the permission switches.
        settings.findViewById(R.id.tv_private).performClick();
        // The privacy page is built from the intent the settings screen started, so it sees the
        // same extras a real launch would.
        PrivateSettingActivity privacy = Robolectric.buildActivity(PrivateSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        privacy.findViewById(R.id.rl_cancellation).performClick();
        Intent writeOff = shadowOf(privacy).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), writeOff.getComponent().getClassName());
        assertTrue(writeOff.getStringExtra("weburl").contains("AccountWriteOff"));
        privacy.findViewById(R.id.rl_permission).performClick();
        // Camera is granted before the permission page is built, so its switch reads the granted
        // state; voice is left ungranted and must show unchecked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(privacy).getNextStartedActivity()).setup().get();
        assertTrue(((CompoundButton) permissions.findViewById(R.id.ps_camera)).isChecked());
        assertFalse(((CompoundButton) permissions.findViewById(R.id.ps_voice)).isChecked());

        // Language: picking one saves it and restarts the main screen in it.
        settings.findViewById(R.id.tv_language).performClick();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = language.findViewById(R.id.lv_language);
        // Clicks position 4 (id 4), the fifth entry; the test expects it to be "th-th".
        list.performItemClick(list.getChildAt(4), 4, 4);
        // The choice is saved under "setting_language" and also reported by Utility, so both must
        // change.
        assertEquals("th-th", prefs.getSharedPreferences("setting_language", 0).getString("language", ""));
        assertEquals("th-th", Utility.getLanguageCode());
        assertEquals(MainActivity.class.getName(), started(language));
    }

    @Test
    public void logOutFromTheMeTabTellsTheServerAndGoesToTheLoginScreen() throws Exception {
        Store.Account me = store.addAccount("13710000002", "pw2", "me");
        Store.Account friend = store.addAccount("13710000003", "pw3", "friend");
        MainActivity main = AppLogin.typed(me).get();
        assertTrue(AppStatus.isLogined);
        // A positive result from sendMessage is taken as proof that me has a live chat session
        // before logout.
        assertTrue("not logged in on the socket", chat.sendMessage(me.id, friend.id, "hi") > 0);

        main.findViewById(R.id.tab_personinfoBtn).performClick();
        // Polls for up to 5 s until the Me tab's fragment is attached under its class-name tag,
        // because ly_setting lives in that fragment.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getName()) != null, 5000));
        main.findViewById(R.id.ly_setting).performClick();
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonSetttingActivity.class.getName(), settingsIntent.getComponent().getClassName());
        PersonSetttingActivity settings = Robolectric.buildActivity(PersonSetttingActivity.class, settingsIntent).setup().get();
        // The first login was by phone, and that kind of login hides the password-change row.
        assertEquals("a phone login offers no password change", View.GONE, settings.findViewById(R.id.txt_modify_pass).getVisibility());
        settings.findViewById(R.id.txt_out).performClick();

        assertEquals(NewLogin.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
        // Logout finishes both the settings screen and the main screen underneath it, not just the
        // top one.
        assertTrue(main.isFinishing());
        // Once the server drops the session, sendMessage returns 0; polling allows for the logout
        // request to arrive late.
        assertTrue("the server still has me logged in", waitFor(() -> chat.sendMessage(me.id, friend.id, "hi") == 0, 5000));

        // Logged in again by his crystal number: settings offer the password change, which opens its page.
        NewLogin login = Robolectric.buildActivity(NewLogin.class).setup().get();
        ((android.widget.CheckBox) login.findViewById(R.id.tv_protocol)).setChecked(true);
        // Switches the login screen to sign-in by account number, whose fields are filled next.
        login.findViewById(R.id.abroad_account_login_linear).performClick();
        ((android.widget.EditText) login.findViewById(R.id.shuijing_NBExt)).setText(String.valueOf(me.id));
        ((android.widget.EditText) login.findViewById(R.id.shuijing_PWExt)).setText("pw2");
        AppLogin.settled();
        login.findViewById(R.id.shuijing_goBtn).performClick();
        // Allows up to 20 s for the login round trip before the main screen is started.
        Intent home = AppLogin.nextStarted(login, 20000);
        assertNotNull("no main screen", home);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        again.findViewById(R.id.tab_personinfoBtn).performClick();
        // Waits up to 10 s for the loaded detail to report login type 4 before opening settings,
        // because the password-change row is expected to follow that detail.
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().getLoginType() == 4, 10000));
        again.findViewById(R.id.ly_setting).performClick();
        PersonSetttingActivity mine = Robolectric.buildActivity(PersonSetttingActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.txt_modify_pass).getVisibility());
        mine.findViewById(R.id.txt_modify_pass).performClick();
        Intent modify = shadowOf(mine).getNextStartedActivity();
        assertEquals(OldWebViewActivity.class.getName(), modify.getComponent().getClassName());
        // The password page is an OldWebViewActivity loaded with exactly the URL ApiUrls gives for
        // password change.
        assertEquals(ApiUrls.getModifyUrl(), modify.getStringExtra("weburl"));
    }
}
