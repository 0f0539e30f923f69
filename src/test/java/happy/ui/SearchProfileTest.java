/*
 * Robolectric tests for search, another user's profile, and the lists of my fans and my follows,
 * run against an ApiServer and a ChatServer that share one in-memory Store. Every test logs in as
 * the account me made at start. Each test seeds accounts, follows or a live session in the Store,
 * builds the screen and polls with waitFor until server-fed text appears. It then acts through
 * clicks, Enter key events and a confirm dialog, and checks both the screen and Store state such
 * as isFollowing. The texts, rowTexts and row helpers read an adapter's rows as strings, and list
 * unwraps the ListView inside a PullToRefreshListView.
 */
package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

import com.zalveren.live.R;

import happy.entity.AVConfig;
import happy.entity.UserInformation;
import happy.freshView.PullToRefreshListView;
import happy.ui.live.RoomActivity;
import happy.ui.main.MainActivity;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** Search, another user's profile, my fans and my follows, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchProfileTest {
    /**
     * Shared by both servers and read directly by the tests; what one test adds stays for the
     * rest.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;
    /**
     * The logged-in account for all tests, made once before any test runs.
     */
    private static Store.Account me;

    /**
     * Builds the Store first because both servers take it, then publishes the API server's address
     * before any test runs.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        apiPort = api.start(0);
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
        me = store.addAccount("13800000001", "pw1", "me");
    }

    /**
     * Stops both servers after the last test; the Store is not cleared.
     */
    @AfterClass
    public static void stopServers() {
        api.stop();
        chat.stop();
    }

    /** Logs in from the launcher (AppLogin). */
    private static MainActivity login() throws Exception {
        // The main screen is returned so the fan test can tap its Me tab.
        MainActivity main = AppLogin.typed(me).get();
        // Sent sticky, so receivers registered later still get the connectivity change.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return main;
    }

    /**
     * Appends each TextView's text under v, depth-first in child order.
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
        // Each row is built fresh with a null convert view, so every adapter item is read; a null
        // adapter gives an empty list while data is still loading.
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
        // The cast throws if the id is not a PullToRefreshListView.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /**
     * Sends both the down and the up of Enter after setting the text, so a listener acting on
     * either sees the key.
     */
    private static void enter(EditText edit, String text) {
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchFindsPartOfANicknameKeepsHistoryAndAnEmptyKeywordFindsNobody() throws Exception {
        Store.Account star = store.addAccount("13800000002", "pw", "Morning Star");
        store.addAccount("13800000003", "pw", "Evening Sun");
        login();

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = search.findViewById(R.id.search_anchor_list);
        // The lower-case "star" is expected to match "Morning Star" but not "Evening Sun", a part
        // of a nickname matched regardless of case.
        enter(search.findViewById(R.id.search_edit), "star");
        assertTrue("the search found nobody", waitFor(() -> rowTexts(results).contains("Morning Star"), 10000));
        assertFalse(rowTexts(results).contains("Evening Sun"));
        assertEquals(View.VISIBLE, results.getVisibility());
        // Tapping the result opens that user's profile.
        results.performItemClick(null, 0, 0);
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(OtherPersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(star.id, profile.getIntExtra("uid", 0));

        // An empty keyword finds nobody: the no-data view replaces the list.
        enter(search.findViewById(R.id.search_edit), "");
        assertTrue(waitFor(() -> search.findViewById(R.id.nodata_search).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, results.getVisibility());

        // The keyword is kept: the next search screen offers it, and tapping it searches again.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup history = again.findViewById(R.id.search_history_list);
        List<String> labels = new ArrayList<>();
        texts(history, labels);
        assertTrue(labels.contains("star"));
        // Clicks each history entry whose text is "star"; the cast expects every child of the
        // history view to be a TextView.
        for (int i = 0; i < history.getChildCount(); i++) {
            if ("star".contentEquals(((TextView) history.getChildAt(i)).getText())) history.getChildAt(i).performClick();
        }
        ListView again2 = again.findViewById(R.id.search_anchor_list);
        assertTrue(waitFor(() -> rowTexts(again2).contains("Morning Star"), 10000));
    }

    @Test
    public void profileShowsInfoTheirFansAndFollowsUnfollowsAndEntersTheirLive() throws Exception {
        Store.Account anchor = store.addAccount("13800000011", "pw", "anchor two");
        anchor.sign = "sing every night";
        Store.Account fan = store.addAccount("13800000012", "pw", "fan one");
        Store.Account idol = store.addAccount("13800000013", "pw", "idol one");
        // me and fan follow the anchor, giving a fan count of 2; the anchor follows idol, which
        // fills the follows tab.
        store.follow(me.id, anchor.id);
        store.follow(fan.id, anchor.id);
        store.follow(anchor.id, idol.id);
        store.goLive(anchor.id, "", "", "", 10);
        login();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPersonInfoActivity.class).putExtra("uid", anchor.id);
        OtherPersonInfoActivity profile = Robolectric.buildActivity(OtherPersonInfoActivity.class, intent).setup().get();
        TextView fans = profile.findViewById(R.id.txt_fan_num);
        assertTrue("the profile did not load", waitFor(() -> "anchor two".contentEquals(((TextView) profile.findViewById(R.id.txt_nick)).getText()), 10000));
        assertEquals("ID:" + anchor.id, ((TextView) profile.findViewById(R.id.txt_id)).getText().toString());
        assertEquals("sing every night", ((TextView) profile.findViewById(R.id.txt_sign)).getText().toString());
        // The label is person_fan, a space and the count.
        assertEquals(profile.getString(R.string.person_fan) + " 2", fans.getText().toString());

        // Their fans and their follows, each on its tab.
        ListView fanList = list(profile, R.id.fans_pull_refresh_List);
        ListView followList = list(profile, R.id.attention_pull_refresh_List);
        // Both lists load on their own, so both names are awaited before the tabs are toggled.
        assertTrue(waitFor(() -> rowTexts(fanList).contains("fan one") && rowTexts(followList).contains("idol one"), 10000));
        profile.findViewById(R.id.ly_fan).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fans_pull_refresh_List).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.attention_pull_refresh_List).getVisibility());
        profile.findViewById(R.id.ly_attention).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.attention_pull_refresh_List).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.fans_pull_refresh_List).getVisibility());

        // Unfollow: the server forgets it and the fan count drops.
        profile.findViewById(R.id.img_follow).performClick();
        assertTrue("no unfollow reached the server", waitFor(() -> !store.isFollowing(me.id, anchor.id), 10000));
        // After the unfollow the count drops from 2 to 1.
        assertTrue(waitFor(() -> (profile.getString(R.string.person_fan) + " 1").contentEquals(fans.getText()), 5000));

        // They are live: the live mark enters their room.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.living_status).getVisibility());
        profile.findViewById(R.id.living_status).performClick();
        Intent room = shadowOf(profile).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // Entering the room sets AVConfig.m_nRoomID to the anchor's id.
        assertEquals(anchor.id, AVConfig.m_nRoomID);
    }

    @Test
    public void myFansFollowBackAndMyFollowsUnfollow() throws Exception {
        // More fans than one page of the list.
        for (int i = 0; i < 20; i++) store.follow(store.addAccount(null, "pw", "old fan " + i).id, me.id);
        Store.Account fan = store.addAccount("13800000021", "pw", "new fan");
        Store.Account liked = store.addAccount("13800000022", "pw", "liked anchor");
        store.follow(fan.id, me.id);
        store.follow(me.id, liked.id);
        // My card on the Me tab counts them all.
        login().findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no fan count", waitFor(() -> UserInformation.getInstance().getFans() == 21, 10000));

        // A fan I do not follow yet: following back reaches the server and the row says so.
        FanActivity fans = Robolectric.buildActivity(FanActivity.class).setup().get();
        ListView fanList = list(fans, R.id.fans_pull_refresh_List);
        assertTrue("my fans list does not show them", waitFor(() -> row(fanList, "new fan") != null, 10000));
        // At least one row, new fan's, still offers the follow label.
        assertTrue(rowTexts(fanList).contains(fans.getString(R.string.follow)));
        // The first page does not make the fan count its own length.
        assertEquals(21, UserInformation.getInstance().getFans());
        row(fanList, "new fan").findViewById(R.id.fans_follow).performClick();
        assertTrue("no follow back reached the server", waitFor(() -> store.isFollowing(me.id, fan.id), 10000));
        // row is re-read on each poll, so the label comes from the adapter's updated data.
        assertTrue(waitFor(() -> fans.getString(R.string.followed).contentEquals(
                ((TextView) row(fanList, "new fan").findViewById(R.id.fans_follow)).getText()), 5000));

        // Unfollow from my follow list, after confirming.
        AttentionActivity follows = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        ListView followList = list(follows, R.id.attention_pull_refresh_List);
        assertTrue(waitFor(() -> row(followList, "liked anchor") != null, 10000));
        row(followList, "liked anchor").findViewById(R.id.fans_follow).performClick();
        // The wait's result is ignored; the next line fails the test if no dialog appeared.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        assertNotNull(ShadowDialog.getLatestDialog());
        // tv_ok confirms the unfollow in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue("no unfollow reached the server", waitFor(() -> !store.isFollowing(me.id, liked.id), 10000));
        // Once unfollowed, the row's button shows the follow label again.
        assertTrue(waitFor(() -> follows.getString(R.string.follow).contentEquals(
                ((TextView) row(followList, "liked anchor").findViewById(R.id.fans_follow)).getText()), 5000));
    }
}
