package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static happy.Waits.waitFor;
import static happy.Waits.latestToastText;

import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zalveren.live.R;

import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** NewLogin's register path (new phone number, SMS code, password) against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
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

    @Test
    public void aWrongCodeIsRefusedThenTheSmsCodeRegistersTheNumber() throws Exception {
        String phone = "13912345678";
        NewLogin login = AppLogin.loginScreen();

        // A new number: the app checks it, asks the server for a code and opens the register page.
        ((EditText) login.findViewById(R.id.login_main_phoneExt)).setText(phone);
        login.findViewById(R.id.login_main_nextBtn).performClick();
        assertTrue("no SMS code was sent", waitFor(() -> store.smsCode(phone) != null, 10000));
        assertTrue("the register page did not open",
                waitFor(() -> login.findViewById(R.id.register_goBtn) != null, 10000));
        View registerGo = login.findViewById(R.id.register_goBtn);
        String sms = store.smsCode(phone);

        // A wrong code: the server refuses it, the app shows its message and stays on the page.
        String wrong = sms.equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.register_CodeExt)).setText(wrong);
        ((EditText) login.findViewById(R.id.register_PWExt)).setText("secret1");
        registerGo.performClick();
        assertTrue("no answer to the wrong code", waitFor(() -> "验证码错误".equals(latestToastText()), 10000));
        assertNull(store.findAccount(phone));
        assertTrue(registerGo.isEnabled());
        assertEquals(View.VISIBLE, registerGo.getVisibility());

        // The code from the SMS: the account is made, the app logs in with it and opens the profile editor.
        ((EditText) login.findViewById(R.id.register_CodeExt)).setText(sms);
        registerGo.performClick();
        assertTrue("the profile editor did not open",
                waitFor(() -> login.findViewById(R.id.edit_goBtn) != null, 15000));
        Store.Account made = store.findAccount(phone);
        assertNotNull(made);
        assertEquals("secret1", made.password);
        assertEquals(made.id, happy.application.AppStatus.MYID);
    }
}
