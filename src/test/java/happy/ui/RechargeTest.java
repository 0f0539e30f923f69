/*
 * Robolectric tests of the recharge flow, with an ApiServer and a ChatServer that share one
 * in-memory Store. Each test makes its own account, logs in through AppLogin and reaches
 * NewReChargeDetailActivity the way a page's goPay link does, through WebViewBannerActivity. The
 * tests check the coin and VIP packages, the ways to pay, the orders the server records and the
 * balance, polling with waitFor because answers arrive asynchronously. One test sets Order.paid in
 * the Store to act as the payment notice and then opens the screen again to read the new balance.
 * The last test marks the app as installed from the Play store, which sends the screen on to
 * GoogleReChargeDetailActivity.
 */
package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;
import static happy.Waits.latestToastText;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalveren.live.R;

import happy.entity.UserInformation;
import happy.ui.recharge.GoogleReChargeDetailActivity;
import happy.ui.main.MainActivity;
import happy.util.ApiUrls;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** The recharge screen against the HTTP stand-in: packages, ways to pay, orders and the balance. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    /**
     * Shared by both servers; the tests read its orders under its lock.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

    /**
     * No account is seeded here; each test adds its own with a distinct phone string, so orders
     * and balances never mix between tests.
     */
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

    /**
     * Polls until the activity has started something or millis pass, and returns that intent or
     * null. The array carries the value out of the lambda. The `next[0] != null` check stops
     * further calls once an intent is found, because getNextStartedActivity removes the intent it
     * returns.
     */
    private static Intent nextStarted(Activity a, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /**
     * Appends the text of each TextView under v, depth-first in child order.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Rows are built fresh from the adapter with a null convert view, so every item is read; a
        // null adapter yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) texts(adapter.getView(i, null, list), out);
        return out;
    }

    /** Logged in from the launcher (AppLogin), the Me tab loading the user's detail; then {@link #recharge()}. */
    private static NewReChargeDetailActivity openRecharge(Store.Account me) throws Exception {
        MainActivity main = AppLogin.typed(me).get();
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        // Waits until the UserInformation singleton holds this account's id before the recharge
        // screen is opened.
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().getUserId() == me.id, 10000));
        return recharge();
    }

    /** The recharge screen opened as a page's goPay link opens it. */
    private static NewReChargeDetailActivity recharge() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewBannerActivity.class)
                .putExtra("weburl", ApiUrls.getBaseUrl() + "/h5/event.html");
        WebViewBannerActivity page = Robolectric.buildActivity(WebViewBannerActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview_content);
        // Hands the goPay URL straight to the page's WebViewClient, as if the page had navigated
        // there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ApiUrls.getBaseUrl() + "/goPay");
        Intent recharge = nextStarted(page, 1000);
        assertEquals(NewReChargeDetailActivity.class.getName(), recharge.getComponent().getClassName());
        // Built from the captured intent, so the screen gets the same extras the link gave it.
        return Robolectric.buildActivity(NewReChargeDetailActivity.class, recharge).setup().get();
    }

    private static List<Store.Order> ordersOf(Store.Account a) {
        // Holds the Store's monitor while filtering and copies the matches into a new list, so the
        // caller iterates a snapshot.
        synchronized (store) {
            return store.orders.stream().filter(o -> o.userId == a.id).collect(java.util.stream.Collectors.toList());
        }
    }

    /** The texts on the rows a recycler view shows (pay-way buttons, Play packs). */
    private static List<String> wayNames(RecyclerView ways) {
        List<String> names = new ArrayList<>();
        for (int k = 0; k < ways.getChildCount(); k++) texts(ways.getChildAt(k), names);
        return names;
    }

    private static View wayButton(RecyclerView ways, String name) {
        for (int k = 0; k < ways.getChildCount(); k++) {
            List<String> t = new ArrayList<>();
            texts(ways.getChildAt(k), t);
            if (t.contains(name)) return ways.getChildAt(k);
        }
        // Throwing fails the test with the missing name instead of returning null to the caller.
        throw new AssertionError("no way to pay named " + name);
    }

    @Test
    public void packagesWaysToPayAndVipPageComeFromTheServerAndVipIsRefusedFromLevel14() throws Exception {
        Store.Account me = store.addAccount("13110000001", "pw1", "me");
        me.cash = 250;
        // Level 14 is the level from which the test name says VIP is refused.
        me.baseLevel = 14;
        NewReChargeDetailActivity screen = openRecharge(me);
        TextView balance = screen.findViewById(R.id.balance_textview);
        ListView coins = screen.findViewById(R.id.recharge_coin_listview);
        ListView vip = screen.findViewById(R.id.recharge_vip_listview);
        assertTrue("no balance", waitFor(() -> "250".contentEquals(balance.getText()), 10000));
        // Six texts mean three packages, each adding a name and a price.
        assertTrue("no packages", waitFor(() -> rowTexts(coins).size() == 6, 10000));
        assertEquals(List.of("60 金币", "¥6", "300 金币", "¥30", "1280 金币", "¥98"), rowTexts(coins));
        assertEquals(List.of("VIP 一个月", "¥30", "VIP 三个月", "¥88"), rowTexts(vip));

        screen.findViewById(R.id.vipprivilege_imageview).performClick();
        Intent privilege = nextStarted(screen, 1000);
        assertEquals(VipPrivilegeActivity.class.getName(), privilege.getComponent().getClassName());
        VipPrivilegeActivity page = Robolectric.buildActivity(VipPrivilegeActivity.class, privilege).setup().get();
        assertEquals(ApiUrls.getBaseUrl() + "/live/panels/vip/index.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        TabHost tabs = screen.findViewById(R.id.pay_detail_tabhost);
        RecyclerView ways = screen.findViewById(R.id.pay_type_ry);
        tabs.setCurrentTabByTag("recharge_vip");
        screen.findViewById(R.id.pay_now_imageview).performClick();
        // With the VIP tab chosen, pay only shows recharge_error_tip2; the tabs stay visible and
        // no way to pay is listed.
        assertTrue(waitFor(() -> screen.getString(R.string.recharge_error_tip2).equals(latestToastText()), 10000));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(0, ways.getChildCount());

        // The first package stands chosen before any is tapped, so pay goes on to the ways to pay.
        tabs.setCurrentTabByTag("recharge_coin");
        screen.findViewById(R.id.pay_now_imageview).performClick();
        assertTrue("no ways to pay", waitFor(() -> wayNames(ways).size() == 3, 10000));
        assertEquals(List.of("支付宝", "微信支付", "银行卡"), wayNames(ways));
        // Once the ways to pay are listed, the package tabs are hidden.
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void eachWayToPayLeavesTheOrderUnpaidUntilThePaymentServicePaysIt() throws Exception {
        Store.Account me = store.addAccount("13110000002", "pw1", "me");
        me.cash = 250;
        NewReChargeDetailActivity screen = openRecharge(me);
        ListView coins = screen.findViewById(R.id.recharge_coin_listview);
        RecyclerView ways = screen.findViewById(R.id.pay_type_ry);
        assertTrue("no packages", waitFor(() -> coins.getAdapter() != null, 10000));
        // Position 1 is the second package, "300 金币" at ¥30; the bank link and the order below
        // both carry option id 2 for it.
        coins.performItemClick(coins.getAdapter().getView(1, null, coins), 1, 1);
        screen.findViewById(R.id.pay_now_imageview).performClick();
        assertTrue("no ways to pay", waitFor(() -> wayNames(ways).size() == 3, 10000));

        // A phone without WeChat: the app says so and asks the server for nothing.
        wayButton(ways, "微信支付").performClick();
        assertTrue(waitFor(() -> screen.getString(R.string.recharge_error_tip4).equals(latestToastText()), 10000));
        // Tapping WeChat made no order in the Store.
        assertTrue(ordersOf(me).isEmpty());

        wayButton(ways, "银行卡").performClick();
        Intent bank = nextStarted(screen, 1000);
        assertEquals(WebViewBannerActivity.class.getName(), bank.getComponent().getClassName());
        // The bank page opens in WebViewBannerActivity with the chosen package and the user id in
        // its query.
        assertEquals(ApiUrls.getBaseUrl() + "/pay/bank.html?piid=2&userid=" + me.id, bank.getStringExtra("weburl"));

        // Alipay: the server makes the order, the SDK (its repeat guard, the clock here being under
        // three seconds since boot) answers unpaid, and the app shows its failure.
        wayButton(ways, "支付宝").performClick();
        assertTrue("no order", waitFor(() -> ordersOf(me).size() == 1, 10000));
        Store.Order order = ordersOf(me).get(0);
        assertEquals(2, order.option.id);
        assertTrue(waitFor(() -> screen.getString(R.string.recharge_fail).equals(latestToastText()), 10000));

        // The payment service's notice, which only a test gives: the next balance the app asks for holds the coins.
        order.paid = true;
        // A new screen is built, so its balance request comes after the order is marked paid.
        NewReChargeDetailActivity again = recharge();
        TextView balance = again.findViewById(R.id.balance_textview);
        // 250 of starting cash plus the 300 coins of the second package gives 550.
        assertTrue("balance not refreshed", waitFor(() -> "550".contentEquals(balance.getText()), 10000));
    }

    @Test
    public void onThePlayStoreChannelThePlayScreenTakesOverAndBillingLeavesTheOrderUnpaid() throws Exception {
        // Marks this app's package as installed by com.android.vending, the Play store, which the
        // test expects to move recharge onto the Play screen.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.zalveren.live", "com.android.vending");
        Store.Account me = store.addAccount("13110000003", "pw1", "me");
        me.cash = 250;
        NewReChargeDetailActivity screen = openRecharge(me);
        Intent google = nextStarted(screen, 1000);
        assertEquals(GoogleReChargeDetailActivity.class.getName(), google.getComponent().getClassName());
        // The coin screen hands over to the Play screen and finishes itself.
        assertTrue(screen.isFinishing());

        GoogleReChargeDetailActivity play = Robolectric.buildActivity(GoogleReChargeDetailActivity.class, google).setup().get();
        RecyclerView packs = play.findViewById(R.id.pay_list);
        TextView balance = play.findViewById(R.id.balance_textview);
        // Waits for both the three packs and the balance, since they arrive in separate answers.
        assertTrue("no packs", waitFor(() -> packs.getChildCount() == 3 && "250".contentEquals(balance.getText()), 10000));
        // The Play screen shortens 1280 coins to "1.3K", while 60 and 300 are shown in full.
        assertEquals(List.of("60", "¥6", "300", "¥30", "1.3K", "¥98"), wayNames(packs));

        // The server makes the bill; the device has no Play billing service, so nothing is bought.
        play.findViewById(R.id.pay_now_imageview).performClick();
        assertTrue("no order", waitFor(() -> ordersOf(me).size() == 1, 10000));
        Store.Order order = ordersOf(me).get(0);
        // No pack was tapped, so the order is for option 1, the first pack.
        assertEquals(1, order.option.id);
        assertTrue(waitFor(() -> play.getString(R.string.recharge_fail_google).equals(latestToastText()), 10000));
        // The failed purchase leaves the account's cash at its starting 250.
        assertEquals(250, me.cash);
    }
}
