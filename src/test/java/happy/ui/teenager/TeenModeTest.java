package happy.ui.teenager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalveren.live.R;

import happy.ui.AppLogin;
import happy.application.AppStatus;
import happy.ui.PersonSetttingActivity;
import happy.ui.WebViewActivity;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import happy.util.DateUtil2;
import happy.util.SpHelper;
import happy.util.Md5Util;
import happy.util.Utility;
import happy.util.prefs.UserSession;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** Teen mode, offered in a Chinese locale: the daily prompt, turning it on with a password and off again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TeenModeTest {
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
        api.stop();
        chat.stop();
    }

    private TimeZone zone;

    /** Teen mode reads the local time: these tests run at noon in a zone chosen for it, so no night limit interferes. */
    @Before
    public void atNoon() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(at(12));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // The next test is a new process: the mode and "a password is set" live in statics.
        AppStatus.isTeenagerMode = false;
        AppStatus.isTeenSetPws = false;
    }

    /** A zone whose local hour is now the given one. */
    private static TimeZone at(int hour) {
        int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        if (offset > 14) offset -= 24;
        if (offset < -12) offset += 24;
        return TimeZone.getTimeZone(ZoneOffset.ofHours(offset));
    }

    private static EditText digits(SetPasswordActivity a) {
        return (EditText) ((ViewGroup) a.findViewById(R.id.set_pet)).getChildAt(1);
    }

    /** The text of the latest toast (ToastUtil shows its own toast view). */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((android.widget.TextView) t.getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    private static String nextStarted(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
        return next[0] == null ? null : next[0].getComponent().getClassName();
    }

    @Test
    public void promptPageSetsAPasswordThatTurnsItOnAndOnlyItTurnsItOff() throws Exception {
        Store.Account me = store.addAccount("13720000001", "pw1", "me");
        // This build is the app's own package (Utility.isSelfPackage), a channel that offers no teen
        // mode: the main screen counts today's prompt as done without showing it, and settings hide
        // the switch.
        MainActivity main = AppLogin.typed(me).get();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof TeenModeTipDialog);
        assertEquals(DateUtil2.getInstance().formatNow("yyyy-MM-dd"), SpHelper.getString3("OpenFistTime", ""));
        PersonSetttingActivity settings = Robolectric.buildActivity(PersonSetttingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.rl_teen).getVisibility());

        // The prompt as other channels show it: its page opens, and the page's link asks for a new password.
        TeenModeTipDialog tip = new TeenModeTipDialog(main);
        tip.show();
        tip.findViewById(R.id.tv_look).performClick();
        assertFalse(tip.isShowing());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ApiUrls.getAdolescentIndexUrl(), page.getStringExtra("weburl"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = web.findViewById(R.id.webview_content);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getStringExtra("weburl") + "?open_teen_mode"));
        Intent setIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), setIntent.getComponent().getClassName());
        assertEquals(SetPasswordActivity.SET_PASSWORD, setIntent.getIntExtra("type", 0));

        // The new password twice; a different second one starts over.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setIntent).setup().get();
        digits(set).setText("1234");
        digits(set).setText("4321");
        assertTrue(waitFor(() -> "两次密码不一致".equals(toast()), 2000));
        assertEquals("", store.accounts.get(me.id).teenPassword);
        digits(set).setText("1234");
        digits(set).setText("1234");
        assertEquals(TeenagerMainActivity.class.getName(), nextStarted(set));
        assertTrue(AppStatus.isTeenagerMode);
        assertEquals(Md5Util.md5("1234"), me.teenPassword);
        assertTrue(me.teenMode);

        // The teen home; leaving it needs the password: a wrong one is refused.
        ActivityController<TeenagerMainActivity> teenController = Robolectric.buildActivity(TeenagerMainActivity.class).setup();
        teenController.get().findViewById(R.id.teen_quit).performClick();
        Intent quitIntent = shadowOf(teenController.get()).getNextStartedActivity();
        assertEquals(SetPasswordActivity.REMOVE_TEEN_MODE, quitIntent.getIntExtra("type", 0));
        SetPasswordActivity quit = Robolectric.buildActivity(SetPasswordActivity.class, quitIntent).setup().get();
        digits(quit).setText("9999");
        assertTrue("a wrong password was not refused", waitFor(() -> digits(quit).getText().length() == 0, 10000));
        assertTrue(waitFor(() -> quit.getString(R.string.verify_f).equals(toast()), 2000));
        assertTrue(AppStatus.isTeenagerMode);
        digits(quit).setText("1234");
        assertEquals(MainActivity.class.getName(), nextStarted(quit));
        assertFalse(AppStatus.isTeenagerMode);
        assertFalse(me.teenMode);
        teenController.pause().stop().destroy();
    }

    @Test
    public void theTeenHomeAsksForThePasswordAfterFortyMinutesAndAtNight() throws Exception {
        Store.Account me = store.addAccount("13720000002", "pw2", "teen");
        MainActivity main = AppLogin.typed(me).get();
        // Teen mode turned on as the prompt's page does it: a new password, twice.
        ActivityController<SetPasswordActivity> set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent(main, SetPasswordActivity.class).putExtra("type", SetPasswordActivity.SET_PASSWORD)).setup();
        digits(set.get()).setText("1234");
        digits(set.get()).setText("1234");
        assertEquals(TeenagerMainActivity.class.getName(), nextStarted(set.get()));
        set.pause().stop().destroy();

        // Forty minutes used: the home's task runs every five minutes (here run as its timer would),
        // and then asks for the password, which clears the time used. (A page started off the main
        // thread is recorded on the application.)
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<TeenagerMainActivity> home = Robolectric.buildActivity(TeenagerMainActivity.class).setup();
        TeenagerTimerTask fiveMinutes = new TeenagerTimerTask(home.get());
        for (int run = 0; run < 10; run++) fiveMinutes.run();
        Intent[] next = new Intent[1];
        assertTrue("no limit page", waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(SetPasswordActivity.ADD_TIME, next[0].getIntExtra("type", 0));
        SetPasswordActivity limit = Robolectric.buildActivity(SetPasswordActivity.class, next[0]).setup().get();
        digits(limit).setText("1234");
        assertTrue("not verified", waitFor(limit::isFinishing, 10000));
        assertEquals(0L, UserSession.getUseTime());
        home.pause().stop().destroy();

        // At 23:00 it asks again, whatever the time used.
        TimeZone.setDefault(at(23));
        next[0] = null;
        ActivityController<TeenagerMainActivity> night = Robolectric.buildActivity(TeenagerMainActivity.class).setup();
        assertTrue("no night page", waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(SetPasswordActivity.AT_NIGHT, next[0].getIntExtra("type", 0));
        night.pause().stop().destroy();
    }
}
