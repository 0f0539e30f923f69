/*
 * Starts a chat server on ChatServer.PORT and an HTTP server, both over one shared Store, and
 * points the app at the HTTP server through the live.server property. A logged-in user then
 * follows an account from its profile screen. The test checks that the Store records the follow
 * and reads the follow list's rows until the followed nickname appears. Both servers run for the
 * whole class and are stopped after it.
 */
package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static happy.Waits.waitFor;

import android.content.Intent;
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

/** Follow someone from their profile, then find them in my follow list, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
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
        // start(0) returns the port the HTTP server bound, which is then used to build the address
        // below.
        apiPort = api.start(0);
        // Set before AppLogin runs, so the app started afterwards uses this test's HTTP server.
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        chat.stop();
    }

    /**
     * Depth-first walk: records v's own text when it is a TextView, then visits each child in
     * order, so nested row texts come out in view order.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The texts of every row the list's adapter makes (each row drawn with its level icon). */
    private static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each row is built fresh from the adapter with no convert view, so rows that are not on
        // screen count too; a null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) texts(adapter.getView(i, null, list), out);
        return out;
    }

    @Test
    public void followFromTheProfileThenMyFollowListShowsThem() throws Exception {
        Store.Account me = store.addAccount("13600000001", "pw1", "me");
        Store.Account anchor = store.addAccount("13600000002", "pw2", "anchor one");
        anchor.baseLevel = 600;
        AppLogin.typed(me);

        Intent profile = new Intent(RuntimeEnvironment.getApplication(), OtherPersonInfoActivity.class).putExtra("uid", anchor.id);
        OtherPersonInfoActivity other = Robolectric.buildActivity(OtherPersonInfoActivity.class, profile).setup().get();
        TextView nick = other.findViewById(R.id.txt_nick);
        // The follow button is clicked only after the profile shows the nickname, so the profile's
        // data has loaded first.
        assertTrue("the profile did not load", waitFor(() -> "anchor one".contentEquals(nick.getText()), 10000));
        other.findViewById(R.id.img_follow).performClick();
        // The follow is checked in the server's Store rather than the UI, so a request that never
        // reached the server fails here.
        assertTrue("no follow reached the server", waitFor(() -> store.isFollowing(me.id, anchor.id), 10000));

        AttentionActivity follows = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) follows.findViewById(R.id.attention_pull_refresh_List)).getRefreshableView();
        // The list fills asynchronously, so rows are rebuilt and re-read until the nickname
        // appears or 10 seconds pass.
        assertTrue("my follow list does not show them", waitFor(() -> rowTexts(list).contains("anchor one"), 10000));
        // With a row present, the empty-list view must be hidden.
        assertEquals(View.GONE, follows.findViewById(R.id.nodata_relative).getVisibility());
    }
}
