/*
 * Drives the Me tab of a logged-in account through Robolectric against local API and chat servers
 * that share one Store, checking both what the profile card shows from the server and what reaches
 * the Store after edits. Each test adds its own account, opens the tab and waits for the
 * PersonCenterFragment view. It then follows each click by reading the intent it started and
 * building that activity by hand, returning results with receiveResult. Server replies arrive
 * asynchronously, so checks on them poll with waitFor and a timeout.
 */
package happy.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;

import android.content.Intent;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import happy.ui.AppLogin;
import happy.dialog.MessageDialog;
import happy.service.AutoUpdateApkService;
import happy.ui.AboutActivity;
import happy.ui.DaiLiRechargeActivity;
import happy.ui.EditHeadImageActivity;
import happy.ui.ExchangeDollsActivity;
import happy.ui.WebViewBannerActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.zalveren.live.R;

import happy.ui.EditDataActivity;
import happy.ui.EditNickActivity;
import happy.ui.EidtSignActivity;
import happy.util.ApiUrls;
import happy.view.SexPickerDialog;
import happy.view.WheelView;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** The Me tab: my card as the server holds it, and editing my profile from it. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * One Store serves every test in the class, which is why each test registers a distinct phone
     * number.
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
        // Port 0 lets the API server pick a free port, which is returned and then recorded, with
        // the loopback address, in live.server.
        apiPort = api.start(0);
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        chat.stop();
    }

    /**
     * Both overloads cast the found view to TextView, so the id must name a TextView or the call
     * throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns null both before the fragment is registered under its class name and while it has no
     * view yet, which is what the waits on this helper rely on.
     */
    private static View card(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getName());
        return f == null ? null : f.getView();
    }

    @Test
    public void myCardShowsMyDetailAndAnEditedProfileReachesTheServer() throws Exception {
        Store.Account me = store.addAccount("13700000001", "pw1", "me");
        me.sign = "hello";
        me.sex = 1;
        me.baseLevel = 5;
        Store.Account a = store.addAccount("13700000002", "pw2", "a");
        Store.Account b = store.addAccount("13700000003", "pw3", "b");
        // Me follows a, and a and b follow me, so the card should show 1 followed and 2 fans.
        store.follow(me.id, a.id);
        store.follow(a.id, me.id);
        store.follow(b.id, me.id);
        ActivityController<MainActivity> mainController = AppLogin.typed(me);
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no Me tab", waitFor(() -> card(main) != null, 5000));
        View card = card(main);
        // The nickname is the last field awaited; once it matches, the other fields are read
        // without waiting.
        assertTrue("my card did not load", waitFor(() -> "me".equals(text(card, R.id.txt_nick)), 10000));
        assertEquals("ID:" + me.id, text(card, R.id.txt_id));
        assertEquals("hello", text(card, R.id.txt_sign));
        assertEquals("1", text(card, R.id.txt_attention));
        assertEquals("2", text(card, R.id.txt_fan));
        // The level view keeps the account's base level in its levelType field, read by reflection
        // since it is not shown as text.
        assertEquals(5, (int) ReflectionHelpers.getField(card.findViewById(R.id.levelview), "levelType"));
        // At base level 5 the recharge centre stays hidden, unlike the level-36 account in the
        // last test.
        assertEquals(View.GONE, card.findViewById(R.id.ly_recharge_center).getVisibility());

        // Edit: the nickname (an empty one is refused), the sign and the sex, then save.
        card.findViewById(R.id.ly_edit).performClick();
        // Robolectric records started activities instead of launching them, so each screen in the
        // edit chain is built from its captured intent.
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditDataActivity.class.getName(), editIntent.getComponent().getClassName());
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.txt_nick_update).performClick();
        Intent nickIntent = shadowOf(edit).getNextStartedActivity();
        EditNickActivity nick = Robolectric.buildActivity(EditNickActivity.class, nickIntent).setup().get();
        ((EditText) nick.findViewById(R.id.edt_nick)).setText("  ");
        nick.findViewById(R.id.title_right_btn).performClick();
        assertFalse(nick.isFinishing());
        assertEquals(nick.getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.edt_nick)).setText("newnick");
        nick.findViewById(R.id.title_right_btn).performClick();
        assertTrue(nick.isFinishing());
        // Hands the nickname screen's result code and data back to the edit screen as the reply to
        // the intent that opened it.
        shadowOf(edit).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());

        edit.findViewById(R.id.txt_sign_update).performClick();
        Intent signIntent = shadowOf(edit).getNextStartedActivity();
        EidtSignActivity sign = Robolectric.buildActivity(EidtSignActivity.class, signIntent).setup().get();
        ((EditText) sign.findViewById(R.id.edt_sign)).setText("new sign");
        sign.findViewById(R.id.title_right_btn).performClick();
        assertTrue(sign.isFinishing());
        shadowOf(edit).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());

        edit.findViewById(R.id.text_sex_update).performClick();
        SexPickerDialog sex = (SexPickerDialog) ShadowDialog.getLatestDialog();
        ((WheelView) sex.findViewById(R.id.wv_sex)).setCurrentItem(1);
        sex.findViewById(R.id.btn_ok).performClick();
        assertEquals(edit.getString(R.string.female), text(edit, R.id.txt_sex));

        edit.findViewById(R.id.title_right_btn).performClick();
        // Saving finishes the edit screen only after the server round trip, so its finishing marks
        // the point where the Store fields can be checked.
        assertTrue("the profile was not saved", waitFor(edit::isFinishing, 10000));
        assertEquals("newnick", me.nickname);
        assertEquals("new sign", me.sign);
        assertEquals(2, me.sex);

        // Back on the Me tab, the card shows the new profile.
        mainController.pause().resume();
        assertTrue("my card did not update", waitFor(() -> "newnick".equals(text(card, R.id.txt_nick)), 10000));
        assertEquals("new sign", text(card, R.id.txt_sign));
    }

    /** The text of the latest toast (ToastUtil shows its own toast view). */
    private static String toast() {
        // The text is read from the toast's own toast_txt view rather than from the toast's plain
        // text; with no toast at all this returns null.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndAnUpdateIsDownloadedAndInstalled() throws Exception {
        Store.Account me = store.addAccount("13700000011", "pw1", "me");
        MainActivity main = AppLogin.typed(me).get();
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no Me tab", waitFor(() -> card(main) != null, 5000));
        card(main).findViewById(R.id.ly_about).performClick();
        Intent aboutIntent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        // The version line is the app name followed by " V1.0".
        assertEquals(about.getString(R.string.app_name) + " V1.0", text(about, R.id.about_ver));

        // Nothing newer: said so.
        about.findViewById(R.id.ly_update).performClick();
        // The Store holds no newer release yet, so the check ends with the update_is_new toast.
        assertTrue(waitFor(() -> about.getString(R.string.update_is_new).equals(toast()), 10000));

        // A newer release: its notes, then the download and the installer.
        byte[] apk = "a newer app".getBytes(StandardCharsets.UTF_8);
        // The file, version and notes are set under the Store's monitor so they change as one step
        // for any server thread that reads them under the same lock.
        synchronized (store) {
            store.appFile = store.saveFile(".apk", apk);
            store.appVersion = 2;
            store.appUpdateLog = "fixes";
        }
        about.findViewById(R.id.ly_update).performClick();
        assertTrue("no update dialog", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("fixes", ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString());
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        Intent download = shadowOf(about).getNextStartedService();
        assertEquals(AutoUpdateApkService.class.getName(), download.getComponent().getClassName());
        // The download service is not run by the framework here, so it is created and given the
        // captured intent directly.
        Robolectric.buildIntentService(AutoUpdateApkService.class, download).create().handleIntent();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        // The one-slot array lets the lambda keep the installer intent; once it is found, the left
        // test short-circuits so later polls consume nothing more.
        assertTrue("no installer", waitFor(() -> install[0] != null || (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The installer is an ACTION_VIEW intent typed as an Android package archive.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = new File(Environment.getExternalStorageDirectory(), "live/download/live.apk");
        // The downloaded file at live/download/live.apk under external storage must match the
        // uploaded bytes exactly.
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aChosenPhotoIsUploadedAndBecomesMyHead() throws Exception {
        Store.Account me = store.addAccount("13700000021", "pw1", "me");
        me.sign = "kept";
        MainActivity main = AppLogin.typed(me).get();
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no Me tab", waitFor(() -> card(main) != null, 5000));
        card(main).findViewById(R.id.image_head).performClick();
        Intent headIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditHeadImageActivity.class.getName(), headIntent.getComponent().getClassName());
        EditHeadImageActivity head = Robolectric.buildActivity(EditHeadImageActivity.class, headIntent).setup().get();

        // The gallery answers with a picture file.
        File picture = new File(head.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 40 PNG written to the cache directory serves as the gallery's answer.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        head.findViewById(R.id.txt_choice_photo).performClick();
        Intent pick = shadowOf(head).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Replies to the pick intent with RESULT_OK and a file URI for that picture.
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The head path is taken as saved once it names a path under /files/ on the server.
        assertTrue("the head was not saved", waitFor(() -> me.headImg.contains("/files/"), 10000));
        // The bytes the Store kept for that path, from /files/ onward, must not be empty.
        assertTrue(store.file(me.headImg.substring(me.headImg.indexOf("/files/"))).length > 0);
        // Uploading a head leaves the sign and nickname as they were.
        assertEquals("kept", me.sign);
        assertEquals("me", me.nickname);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 5000));
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null if there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void anAgentAnchorGetsTheRechargeCentreTheBackOfficeAndVerifiesBeforeIncome() throws Exception {
        Store.Account me = store.addAccount("13700000031", "pw1", "agent");
        // Base level 36 makes the card show both the recharge centre and the anchor entry, which
        // the checks below rely on.
        me.baseLevel = 36;
        MainActivity main = AppLogin.typed(me).get();
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no Me tab", waitFor(() -> card(main) != null, 5000));
        View card = card(main);
        assertTrue("my card did not load", waitFor(() -> "agent".equals(text(card, R.id.txt_nick)), 10000));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ly_recharge_center).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ly_anchor_root).getVisibility());

        // Income: an anchor with no contract is sent to verify first.
        card.findViewById(R.id.ly_income).performClick();
        Intent income = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewBannerActivity.class.getName(), income.getComponent().getClassName());
        // Without a contract, income opens the real-name page in a WebViewBannerActivity instead
        // of the income screen.
        assertTrue(income.getStringExtra("weburl").startsWith(ApiUrls.getRealNameIndexUrl()));

        card.findViewById(R.id.ly_recharge_center).performClick();
        DaiLiRechargeActivity agent = Robolectric.buildActivity(DaiLiRechargeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The recharge page URL is built from the same loopback host and bound port that
        // startServers put in live.server.
        assertEquals("http://127.0.0.1:" + apiPort + "/live/panels/dailirecharge/index.html",
                shadowOf(webView(agent.getWindow().getDecorView())).getLastLoadedUrl());

        card.findViewById(R.id.ly_anchor_root).performClick();
        ExchangeDollsActivity office = Robolectric.buildActivity(ExchangeDollsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The back office opens at the manage entry URL, with anything after that prefix allowed.
        assertTrue(shadowOf(webView(office.getWindow().getDecorView())).getLastLoadedUrl().startsWith(ApiUrls.getManageEntryUrl()));
    }
}
