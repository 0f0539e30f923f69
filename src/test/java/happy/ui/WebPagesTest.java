/*
 * Exercises the app's web containers without loading real pages: tests fetch each WebView's
 * WebViewClient and JavaScript interfaces from Robolectric shadows and call them the way a page
 * would. A fresh account and anchor are created before every test. The account is logged in
 * through AppLogin, and the Me tab is opened so that UserInformation holds its detail. The test
 * then checks which activity each hook starts, the extras it passes, which URL the view loads
 * itself, and the shared state it changes. Helpers poll for the next started intent and search
 * view trees for the WebView, the banner pager and the sign-in sheet.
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

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.entity.UserInformation;
import happy.ui.live.RoomActivity;
import happy.ui.main.ActivityHallFragment;
import happy.ui.main.MainActivity;
import happy.ui.teenager.SetPasswordActivity;
import happy.ui.voice.df.WebViewDF;
import happy.util.ApiUrls;
import happy.util.prefs.UserSession;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** The app's web containers: the hooks and JavaScript methods a page calls, as a page would call them. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * One Store backs both servers for the whole class, so accounts and live rooms from earlier
     * tests remain.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;
    /**
     * Set again before every test, so each test has its own logged-in account and its own anchor.
     */
    private Store.Account me;
    private Store.Account anchor;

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

    /** Logged in from the launcher (AppLogin); the Me tab loads the user's detail (id, balance). */
    @Before
    public void loggedIn() throws Exception {
        // The account count grows with every test, so the suffix keeps phone numbers unique; with
        // 4 accounts already, the number is "13100000014".
        me = store.addAccount("131000000" + (10 + store.accounts.size()), "pw1", "me");
        // The anchor gets no phone number; only its id is used.
        anchor = store.addAccount(null, "pw2", "anchor");
        // Gives the account a cash balance for the detail the Me tab loads.
        me.cash = 500;
        MainActivity main = AppLogin.typed(me).get();
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        // Waits up to 10 s until the loaded detail carries this account's id, so no test starts
        // with a previous account's data.
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().getUserId() == me.id, 10000));
    }

    /**
     * Polls for up to millis ms and keeps the first intent found, because reading the next intent
     * consumes it. Returns null on timeout.
     */
    private static Intent nextStarted(Activity a, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    @Test
    public void bannerPageLinksOpenTheRoomRechargeAndProfile() throws Exception {
        // Only a voice live is on: the hot list, recommending no video, is headed by the banner strip.
        store.goLive(store.addAccount(null, "pw3", "voice").id, "", "", "", 100);
        // A second main screen is built here so the home page loads with the voice room already
        // live.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager[] strip = new androidx.viewpager.widget.ViewPager[1];
        // Waits up to 10 s until the banner pager exists and its adapter holds 2 pages.
        assertTrue("no banners", waitFor(() -> (strip[0] = bannerPages(main.getWindow().getDecorView())) != null
                && strip[0].getAdapter().getCount() == 2, 10000));
        strip[0].getChildAt(0).performClick();
        Intent open = nextStarted(main, 1000);
        assertEquals(WebViewBannerActivity.class.getName(), open.getComponent().getClassName());
        // The banner's stored link is relative and is appended to the base URL.
        assertEquals(ApiUrls.getBaseUrl() + store.banners.get(0).link, open.getStringExtra("weburl"));
        // The room goes live only now, because only the enterRoom hook below needs it.
        Store.Room room = store.goLive(anchor.id, "show", "", "", 10);
        WebViewBannerActivity page = Robolectric.buildActivity(WebViewBannerActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview_content);
        String base = ApiUrls.getBaseUrl();

        // A true return means the client handled the URL itself rather than letting the view load
        // it.
        assertTrue(client(web).shouldOverrideUrlLoading(web, base + "/enterRoom:" + anchor.id));
        Intent next = nextStarted(page, 10000);
        assertNotNull("the room did not open", next);
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(room.id, AVConfig.m_nRoomID);

        assertTrue(client(web).shouldOverrideUrlLoading(web, base + "/goPay"));
        assertEquals(NewReChargeDetailActivity.class.getName(), nextStarted(page, 1000).getComponent().getClassName());

        // The goPerson link ends in a slash, and the id is still taken from it as the uid extra.
        assertTrue(client(web).shouldOverrideUrlLoading(web, base + "/goPerson:" + anchor.id + "/"));
        next = nextStarted(page, 1000);
        assertEquals(OtherPersonInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(anchor.id, next.getIntExtra("uid", 0));

        // A payment app's link opens that app, and the page does not load it itself.
        assertTrue(client(web).shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        // The intent carries the payment link unchanged as its data.
        assertEquals("weixin://wap/pay?prepayid=1", nextStarted(page, 1000).getDataString());
    }

    @Test
    public void plainPageOpensProfilesTeenModeAndLogsOutAfterWriteOff() throws Exception {
        // Builds the plain web page directly with its two extras, without going through any menu.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("weburl", ApiUrls.getBaseUrl() + "/h5/about.html").putExtra("webtitle", "about");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview_content);

        ((WebViewActivity.JsPerson) shadowOf(web).getJavascriptInterface("Js_to_person")).GoPerson(anchor.id);
        Intent next = nextStarted(page, 1000);
        assertEquals(OtherPersonInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(anchor.id, next.getIntExtra("uid", 0));

        // The return value is not checked here; only the move to the login screen and the toast
        // are checked.
        client(web).shouldOverrideUrlLoading(web, ApiUrls.getBaseUrl() + "/h5/closeAccount");
        assertEquals(NewLogin.class.getName(), nextStarted(page, 1000).getComponent().getClassName());
        // Polls up to 3 s, because the success toast may appear after the login screen is started.
        assertTrue(waitFor(() -> page.getString(R.string.cancelation_success).equals(latestToastText()), 3000));

        assertTrue(client(web).shouldOverrideUrlLoading(web, ApiUrls.getBaseUrl() + "/h5/open_teen_mode"));
        next = nextStarted(page, 1000);
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // Opening teen mode passes type 1 and finishes the web page.
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void incomeKeyOnlyForTheAppsOwnPageAndRankHeadsOpenProfiles() throws Exception {
        Intent income = new Intent(RuntimeEnvironment.getApplication(), OldWebViewActivity.class)
                .putExtra("type", "income").putExtra("weburl", ApiUrls.getProfitRecordsUrl());
        OldWebViewActivity incomePage = Robolectric.buildActivity(OldWebViewActivity.class, income).setup().get();
        WebView web = incomePage.findViewById(R.id.webview_content);
        OldWebViewActivity.IncomeJsBridge bridge = (OldWebViewActivity.IncomeJsBridge) shadowOf(web).getJavascriptInterface("myincome");
        // Reports a page start so the bridge sees which URL is current.
        client(web).onPageStarted(web, ApiUrls.getProfitRecordsUrl(), null);
        // The bridge hands out its value only while the current page is the profit-records URL;
        // after a page on another host it returns null.
        assertNotNull(bridge.clickMyIncome());
        client(web).onPageStarted(web, "http://elsewhere.invalid/page.html", null);
        assertNull(bridge.clickMyIncome());

        Intent rank = new Intent(RuntimeEnvironment.getApplication(), OldWebViewActivity.class)
                .putExtra("type", "ranklist").putExtra("weburl", ApiUrls.getBaseUrl() + "/h5/rank.html");
        OldWebViewActivity rankPage = Robolectric.buildActivity(OldWebViewActivity.class, rank).setup().get();
        WebView rankWeb = rankPage.findViewById(R.id.webview_content);
        ((OldWebViewActivity.RankListJsBridge) shadowOf(rankWeb).getJavascriptInterface("ranklist")).clickHeadImage(anchor.id);
        Intent next = nextStarted(rankPage, 1000);
        assertEquals(OtherPersonInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(anchor.id, next.getIntExtra("uid", 0));
    }

    @Test
    public void activityHallGameLinksOpenInTheAppOrAskToInstall() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_activitylistBtn).performClick();
        // The condition is never true, so this only waits 300 ms for the hall fragment to attach.
        waitFor(() -> false, 300);
        ActivityHallFragment hall = (ActivityHallFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ActivityHallFragment.class.getName());
        WebView web = hall.webView;
        // Clears intents left from building the main screen, so the checks below read only what
        // the links start.
        shadowOf(main).clearNextStartedActivities();

        String game = ApiUrls.getBaseUrl() + "/h5/game.html?type=game";
        assertTrue(client(web).shouldOverrideUrlLoading(web, game));
        Intent next = nextStarted(main, 1000);
        assertEquals(WebViewBannerActivity.class.getName(), next.getComponent().getClassName());
        // A game link opens in the banner container with the same URL.
        assertEquals(game, next.getStringExtra("weburl"));

        // A gameID naming an app that is not installed shows the install tip toast.
        assertTrue(client(web).shouldOverrideUrlLoading(web, game + "&gameID=com.example.notinstalled"));
        assertTrue(waitFor(() -> main.getString(R.string.app_installed_tip).equals(latestToastText()), 3000));
    }

    @Test
    public void signInSheetOnTheMainScreenMarksTheDayAndCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewDF[] sheet = new WebViewDF[1];
        assertTrue("no sign-in sheet", waitFor(() -> (sheet[0] = signSheet(main)) != null, 10000));
        // The sheet's url argument begins with the sign-in URL, possibly followed by extra
        // parameters.
        assertTrue(sheet[0].getArguments().getString("url").startsWith(ApiUrls.getSignInUrl()));
        // Before the page reports success, today is not yet marked.
        assertFalse(UserSession.hasShownToday());

        // The sheet's WebView sits inside its dialog window, so the view tree is searched from the
        // decor view.
        WebViewDF.JsBridge page = (WebViewDF.JsBridge) shadowOf(webViewIn(sheet[0].getDialog().getWindow().getDecorView())).getJavascriptInterface("android");
        page.CoinRefresh(700);
        // CoinRefresh sets the user's crystal balance to the amount passed.
        assertEquals(700, UserInformation.getInstance().getCrystal());
        page.signSuccess();
        assertTrue(UserSession.hasShownToday());
        page.dismissDialog();
        // After dismissDialog, no added WebViewDF remains on the main screen.
        assertTrue(waitFor(() -> signSheet(main) == null, 3000));
    }

    @Test
    public void backOfficePageClosesByItsBridgeAndSendsVerifyLinksToTheVerifyPages() throws Exception {
        ExchangeDollsActivity office = Robolectric.buildActivity(ExchangeDollsActivity.class).setup().get();
        WebView web = office.findViewById(R.id.exchange_dollys_view);
        String base = ApiUrls.getBaseUrl();

        assertTrue(client(web).shouldOverrideUrlLoading(web, base + "/manage2/golinkface"));
        Intent next = nextStarted(office, 1000);
        // The real-name link forwards to the real-name page's URL.
        assertTrue(next.getStringExtra("weburl").startsWith(ApiUrls.getRealNameIndexUrl()));
        assertTrue(client(web).shouldOverrideUrlLoading(web, base + "/manage2/bindphone"));
        next = nextStarted(office, 1000);
        assertEquals(WebViewBannerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("weburl").startsWith(ApiUrls.getPhoneBindUrl()));
        assertTrue(client(web).shouldOverrideUrlLoading(web, base + "/manage2/list.aspx"));
        // A back-office link on the app's own site loads in this view itself.
        assertEquals(base + "/manage2/list.aspx", shadowOf(web).getLastLoadedUrl());
        // A link to another site leaves the bridged view for the browser.
        assertTrue(client(web).shouldOverrideUrlLoading(web, "https://example.org/news"));
        // An off-site link leaves the view's last loaded URL unchanged and starts an ACTION_VIEW
        // intent for the browser instead.
        assertEquals(base + "/manage2/list.aspx", shadowOf(web).getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, nextStarted(office, 1000).getAction());

        ((web.bridge.JsBridge) shadowOf(web).getJavascriptInterface("jsAndroid")).exit();
        // The bridge's exit() finishes the activity; polling allows for it to be posted.
        assertTrue(waitFor(office::isFinishing, 1000));
    }

    @Test
    public void rankPageOpensGiftRanksAndLoadsOtherRankPages() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewRankListActivity.class)
                .putExtra("webtitle", "rank").putExtra("weburl", ApiUrls.getRankingUrl());
        WebViewRankListActivity ranks = Robolectric.buildActivity(WebViewRankListActivity.class, open).setup().get();
        WebView web = ranks.findViewById(R.id.wv_content);
        // The loaded ranking URL has a "&myidx=" parameter appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ApiUrls.getRankingUrl() + "&myidx="));
        assertTrue(client(web).shouldOverrideUrlLoading(web, ApiUrls.getBaseUrl() + "/Live/Panels/rank/gift.aspx#17"));
        Intent next = nextStarted(ranks, 1000);
        assertEquals(GifRankActivity.class.getName(), next.getComponent().getClassName());
        // The gift id comes from the URL fragment, so "#17" yields gif_id 17.
        assertEquals(17, next.getIntExtra("gif_id", 0));
        String week = ApiUrls.getBaseUrl() + "/Live/Panels/rank/week.aspx";
        assertTrue(client(web).shouldOverrideUrlLoading(web, week));
        // Other rank pages load in this same view rather than starting a new activity.
        assertEquals(week, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Searches depth-first and returns the first WebView found in child order, or null when the
     * tree has none.
     */
    private static WebView webViewIn(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = webViewIn(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The pages of the home banner strip, or null. */
    private static androidx.viewpager.widget.ViewPager bannerPages(android.view.View v) {
        // Takes the strip's first child as its pager.
        if (v instanceof happy.view.SlideShowView) return (androidx.viewpager.widget.ViewPager) ((android.view.ViewGroup) v).getChildAt(0);
        // The instanceof check in the loop condition lets leaf views end the search at once.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            androidx.viewpager.widget.ViewPager p = bannerPages(((android.view.ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    /**
     * Returns the first added WebViewDF of any kind, or null; the tests treat it as the sign-in
     * sheet.
     */
    private static WebViewDF signSheet(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewDF && f.isAdded()) return (WebViewDF) f;
        }
        return null;
    }
}
