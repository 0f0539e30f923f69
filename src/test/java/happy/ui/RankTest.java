/*
 * Robolectric tests for the week's gift rank and a room's charm rank, run against an ApiServer and
 * a ChatServer that share one in-memory Store, started once for the class. Each test seeds the
 * Store with accounts and gifts, logs in through AppLogin, builds the screen and polls with
 * waitFor until server-fed names appear. Only then does it assert on header labels, row clicks and
 * what the Store recorded. The texts, rowTexts and row helpers turn an adapter's row views into
 * their TextView strings, so a row can be found by what it shows.
 */
package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import happy.freshView.PullToRefreshListView;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** Ranking pages: the week's gift rank and a room's charm rank, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
    /**
     * Shared by both servers and read directly by the tests to check what reached the server;
     * accounts added in one test stay for the next.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    /**
     * The port that api.start(0) reports, published below in the live.server system property.
     */
    private static int apiPort;
    /**
     * The account every test logs in as, made once before any test runs.
     */
    private static Store.Account me;

    /**
     * The Store comes first because both servers take it; the chat server listens on the fixed
     * ChatServer.PORT, and the API server on whatever port start(0) returns.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        apiPort = api.start(0);
        // Set here, before any test runs, so every screen built later in the class sees this
        // address.
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
        me = store.addAccount("13900000001", "pw1", "me");
    }

    /**
     * Stops both servers after the last test; the Store is left as it is.
     */
    @AfterClass
    public static void stopServers() {
        api.stop();
        chat.stop();
    }

    /** Logs in from the launcher (AppLogin). */
    private static void login() throws Exception {
        // The returned controller is not needed here, only the logged-in state.
        AppLogin.typed(me);
        // The broadcast is sticky, so any receiver registered after this call is still handed the
        // connectivity change.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Walks the view tree depth-first and appends the text of each TextView in child order; for
     * example, a row holding a name label and a count label adds the name and then the count.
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
        // Each row is built fresh with a null convert view, so every adapter item is read, not
        // only the rows laid out on screen; a null adapter gives an empty list, which lets waitFor
        // poll before data arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) texts(adapter.getView(i, null, list), out);
        return out;
    }

    /** The row of the list that shows text, or null. */
    private static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            List<String> t = new ArrayList<>();
            texts(v, t);
            if (t.contains(text)) return v;
        }
        return null;
    }

    private static ListView list(Activity a, int id) {
        // The cast throws if the id names a view that is not a PullToRefreshListView.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    @Test
    public void giftRankShowsTheWeeksReceiversAndOpensTheirProfile() throws Exception {
        Store.Account giver = store.addAccount("13800000031", "pw", "giver");
        // Enough cash for the four gifts sent below.
        giver.cash = 100000;
        String[] names = {"rank one", "rank two", "rank three", "rank four"};
        for (int i = 0; i < names.length; i++) {
            // Receiver i gets 4 - i roses, so the order is the names' order.
            assertNotNull(store.sendGift(giver.id, store.addAccount(null, "pw", names[i]).id, 0, 1, names.length - i));
        }
        login();

        // setup() takes the activity through create, start and resume, which is when it first asks
        // the server for the rank.
        GifRankActivity rank = Robolectric.buildActivity(GifRankActivity.class).setup().get();
        ListView list = list(rank, R.id.rlv_ranking_list);
        // The first three stand in the header, the rest in rows.
        assertTrue("the rank shows nobody", waitFor(() -> rowTexts(list).contains("rank four"), 10000));
        assertEquals("rank one", ((TextView) rank.findViewById(R.id.first_name)).getText().toString());
        assertEquals("rank two", ((TextView) rank.findViewById(R.id.second_name)).getText().toString());
        assertEquals("rank three", ((TextView) rank.findViewById(R.id.thred_name)).getText().toString());
        row(list, "rank four").findViewById(R.id.rl_rank).performClick();
        // Returns and removes the intent the row click started, or null if the click started
        // nothing.
        Intent profile = shadowOf(rank).getNextStartedActivity();
        assertEquals(OtherPersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The expected id is looked up by nickname in the Store; getIntExtra falls back to 0, so a
        // missing uid extra fails the comparison.
        assertEquals(store.accounts.values().stream().filter(a -> a.nickname.equals("rank four")).findFirst().get().id,
                profile.getIntExtra("uid", 0));
    }

    @Test
    public void roomCharmRankShowsMyRankAndHidesMe() throws Exception {
        Store.Account host = store.addAccount("13800000041", "pw", "room host");
        me.cash = 100000;
        // Seeded so that me ranks first and second giver ranks second, as the assertions below
        // expect.
        assertNotNull(store.sendGift(me.id, host.id, host.id, 3, 1));
        String[] names = {"second giver", "third giver", "fourth giver"};
        for (int i = 0; i < names.length; i++) {
            Store.Account giver = store.addAccount(null, "pw", names[i]);
            giver.cash = 100000;
            assertNotNull(store.sendGift(giver.id, host.id, host.id, 2, names.length - i));
        }
        login();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomRankingListActivity.class)
                .putExtra("hostidx", String.valueOf(host.id));
        RoomRankingListActivity rank = Robolectric.buildActivity(RoomRankingListActivity.class, intent).setup().get();
        TextView own = rank.findViewById(R.id.tv_own_rank);
        // my_ranking is formatted with 1; contentEquals compares the CharSequence that getText
        // returns without converting it.
        assertTrue("my rank is not shown", waitFor(() -> rank.getString(R.string.my_ranking, 1).contentEquals(own.getText()), 10000));
        assertEquals("me", ((TextView) rank.findViewById(R.id.first_name)).getText().toString());
        assertEquals("second giver", ((TextView) rank.findViewById(R.id.second_name)).getText().toString());

        // Hiding myself: the server keeps it and the label says so.
        rank.findViewById(R.id.img_toggle).performClick();
        // Polls the Store until it records the hidden flag for me in this host's room.
        assertTrue("hiding did not reach the server", waitFor(() -> store.isRankHidden(me.id, host.id, true), 10000));
        assertTrue(waitFor(() -> rank.getString(R.string.hide_your_rank).contentEquals(own.getText()), 10000));
    }
}
