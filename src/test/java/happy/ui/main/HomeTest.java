/*
 * Robolectric tests that drive the main screen's home tab, its follow tab, the official anchor
 * list and the nearby page against local HTTP and chat servers that share one Store. The servers
 * start once per class, and the API server's port goes into the "live.server" system property.
 * Each test adds accounts to the Store and puts them live, logs in through AppLogin and then polls
 * with Waits.waitFor until the lists show the expected names. Lists are read by binding every
 * adapter position to a fresh view holder and collecting the TextView texts inside. Pull gestures
 * are replayed as raw touch events.
 */
package happy.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;
import static happy.Waits.latestToastText;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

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

import happy.ui.AppLogin;
import happy.dialog.PasswordDialog;
import happy.entity.AVConfig;
import happy.freshView.PullToRefreshBase;
import happy.freshView.PullToRefreshRecyclerView;
import happy.ui.live.RoomActivity;
import happy.ui.main.fragment.FollowListFragment;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** The home tab: its tab strip and the anchor lists on its pages, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Created once in startServers and static, so the accounts and live rooms added by one test
     * remain for every later test; that is why each test uses its own phone numbers and display
     * names and matches rows by name.
     */
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;
    private static Store.Account me;

    @BeforeClass
    public static void startServers() throws Exception {
        store = new Store();
        chat = new ChatServer(store);
        chat.start(ChatServer.PORT);
        api = new ApiServer(store);
        apiPort = api.start(0);
        System.setProperty("live.server", "127.0.0.1:" + apiPort);
        me = store.addAccount("13700000001", "pw1", "me");
        // Appended after whatever tabs the Store already holds; tests expect exactly
        // store.tabs.size() tabs, select index 2 for the official list and index 3 for the page
        // carrying nearby_text.
        store.tabs.add(new Store.Tab(4, "nearby", 2, "ListpageNearby"));
        store.tabs.add(new Store.Tab(5, "more", 2, "ListpageNew_V2"));
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        chat.stop();
    }

    /**
     * Pre-order walk: a TextView's text is added before any children, and containers are descended
     * into recursively, so texts come out in layout order.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Each row the list's adapter makes, bound. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<View> rows(RecyclerView list) {
        // A new holder is created and bound for each position instead of reading attached
        // children, so rows that were never laid out are still seen and the texts always reflect
        // the adapter's current data; with no adapter the list is empty.
        List<View> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    private static List<String> rowTexts(RecyclerView list) {
        // Flattens every row's texts into one list, so contains checks ask whether a name appears
        // anywhere in the whole list.
        List<String> out = new ArrayList<>();
        for (View v : rows(list)) texts(v, out);
        return out;
    }

    /** The bound row of the list that shows text, or null. */
    private static View row(RecyclerView list, String text) {
        // Returns the first row in adapter order with a TextView whose text equals the given
        // string exactly (no substring match); clicks on the detached view still reach the
        // listeners the adapter bound.
        for (View v : rows(list)) {
            List<String> t = new ArrayList<>();
            texts(v, t);
            if (t.contains(text)) return v;
        }
        return null;
    }

    /** A finger pulls the list down from its top (refresh) or up from its end (load more). */
    private static void pull(PullToRefreshBase<?> view, boolean down) {
        // Gesture trace: down at y=500, one intercepted move of 30 px, then 20 moves of 15 px, 330
        // px in all, ending at y=830 when pulling down or y=170 when pulling up. The intercept
        // calls come first so the view can claim the gesture before onTouchEvent receives the
        // moves; every event carries the same timestamp.
        int sign = down ? 1 : -1;
        float y = 500;
        long t = SystemClock.uptimeMillis();
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y += sign * 30, 0));
        for (int i = 0; i < 20; i++) view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y += sign * 15, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
    }

    private static MainActivity openMain() throws Exception {
        return openMain(me);
    }

    /** Logs in from the launcher (AppLogin); the main screen it opens. */
    private static MainActivity openMain(Store.Account me) throws Exception {
        // The state Android announces once the network is up (a sticky broadcast).
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each call runs a fresh login, so every test gets its own MainActivity for the given
        // account.
        return AppLogin.typed(me).get();
    }

    /**
     * Takes the pager's first child as the hot list after waiting until the pager has created at
     * least one page.
     */
    private static RecyclerView hotList(MainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.home_vp);
        assertTrue("no pages", waitFor(() -> pager.getChildCount() > 0, 10000));
        return ((PullToRefreshRecyclerView) pager.getChildAt(0).findViewById(R.id.home_pager_recyclerview)).getRefreshableView();
    }

    /**
     * Checks that the tab strip and the pager match the Store's tab list in count and titles, then
     * exercises refresh and paging on the hot list.
     */
    @Test
    public void tabsFromTheServerAndTheHotListShowsWhoIsLiveRefreshedAndPaged() throws Exception {
        Store.Account a = store.addAccount("13700000002", "pw", "singer a");
        Store.Account b = store.addAccount("13700000003", "pw", "dancer b");
        store.goLive(a.id, "evening songs", "", "", 10);
        store.goLive(b.id, "", "", "", 10);

        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabTitle1);
        ViewPager pager = main.findViewById(R.id.home_vp);
        assertTrue("no tabs", waitFor(() -> tabs.getTabCount() == store.tabs.size(), 10000));
        for (int i = 0; i < store.tabs.size(); i++) assertEquals(store.tabs.get(i).title, String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(store.tabs.size(), pager.getAdapter().getCount());

        RecyclerView hot = hotList(main);
        assertTrue("the hot list does not show the live rooms",
                waitFor(() -> rowTexts(hot).contains("singer a") && rowTexts(hot).contains("dancer b"), 10000));

        // Someone else goes live: pulling the list down shows them.
        Store.Account c = store.addAccount("13700000004", "pw", "painter c");
        store.goLive(c.id, "", "", "", 10);
        // The RecyclerView sits two levels below the PullToRefreshRecyclerView that handles the
        // gestures.
        PullToRefreshRecyclerView ptr = (PullToRefreshRecyclerView) hot.getParent().getParent();
        pull(ptr, true);
        assertTrue("pulling down did not refresh", waitFor(() -> rowTexts(hot).contains("painter c"), 10000));

        // More rooms than one page holds: pulling up at the end loads the next page.
        for (int i = 0; i < 20; i++) store.goLive(store.addAccount(null, "pw", "extra " + i).id, "", "", "", 10);
        // Twenty more live rooms are added first; after this refresh the first page shows "extra
        // 19" but no longer "singer a", which comes back only when the next page is loaded.
        pull(ptr, true);
        assertTrue(waitFor(() -> rowTexts(hot).contains("extra 19"), 10000));
        // A condition that is never true simply idles for 500 ms, letting late list updates land
        // before the absence of "singer a" is checked.
        waitFor(() -> false, 500);
        assertTrue(!rowTexts(hot).contains("singer a"));
        // Scrolls to the last item and waits until the list cannot scroll further down, so the
        // upward pull starts at the end of the list as load-more requires.
        hot.scrollToPosition(hot.getAdapter().getItemCount() - 1);
        waitFor(() -> !hot.canScrollVertically(1), 2000);
        pull(ptr, false);
        assertTrue("pulling up did not load the next page", waitFor(() -> rowTexts(hot).contains("singer a"), 10000));
    }

    /**
     * Opening a room fills the static AVConfig fields that the test reads back after each click.
     */
    @Test
    public void openARoomFromTheHotListAndAWrongRoomPasswordIsRefused() throws Exception {
        Store.Account open = store.addAccount("13700000011", "pw", "open room");
        Store.Account locked = store.addAccount("13700000012", "pw", "locked room");
        store.goLive(open.id, "", "", "", 10);
        store.goLive(locked.id, "", "", "4321", 10);

        MainActivity main = openMain();
        RecyclerView hot = hotList(main);
        assertTrue(waitFor(() -> row(hot, "open room") != null && row(hot, "locked room") != null, 10000));

        row(hot, "open room").findViewById(R.id.cover).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(open.id, AVConfig.m_nRoomID);
        assertEquals(open.id, AVConfig.peerid);
        assertEquals("open room", AVConfig.NikeName);

        // A room with a password asks for it; a wrong one is refused and nothing opens.
        row(hot, "locked room").findViewById(R.id.cover).performClick();
        // A room with a password shows a PasswordDialog instead of starting RoomActivity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasswordDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText1)).setText("1111");
        // "1111" differs from the room's "4321": the dialog stays open, no activity is started and
        // the pwd_is_error toast appears; the correct password then opens the room and is kept in
        // AVConfig.userInputPassword.
        dialog.findViewById(R.id.right_button).performClick();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(waitFor(() -> main.getString(R.string.pwd_is_error).equals(latestToastText()), 5000));
        ((EditText) dialog.findViewById(R.id.editText1)).setText("4321");
        dialog.findViewById(R.id.right_button).performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(locked.id, AVConfig.m_nRoomID);
        assertEquals("4321", AVConfig.userInputPassword);

        // The recommended-video header above the list opens its room too, once its cover is in.
        assertTrue("no recommended-video header", waitFor(() -> rows(hot).stream().anyMatch(r -> "HOTVIDEO".equals(r.getTag())), 10000));
        // The header row is recognised by its "HOTVIDEO" tag; its left video gets a click listener
        // only later, so the test waits for hasOnClickListeners before clicking.
        View left = rows(hot).stream().filter(r -> "HOTVIDEO".equals(r.getTag())).findFirst().get().findViewById(R.id.video_left);
        assertTrue("the recommended video never became clickable", waitFor(left::hasOnClickListeners, 10000));
        left.performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        // Whichever room the header opens must be live in the Store.
        assertTrue(store.rooms.get(AVConfig.m_nRoomID).live);
    }

    /**
     * The follow tab's fragment is found by its class name used as tag, and the test waits until
     * its view exists before reading the list.
     */
    @Test
    public void followTabRecommendsAnchorsUntilSomeoneIFollowIsLive() throws Exception {
        Store.Account newcomer = store.addAccount("13700000021", "pw", "newcomer");
        Store.Account anchor = store.addAccount("13700000022", "pw", "followed anchor");
        store.goLive(anchor.id, "", "", "", 10);

        MainActivity main = openMain(newcomer);
        main.findViewById(R.id.tab_rankBtn).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(FollowListFragment.class.getName()) != null
                && main.getSupportFragmentManager().findFragmentByTag(FollowListFragment.class.getName()).getView() != null, 5000));
        View tab = main.getSupportFragmentManager().findFragmentByTag(FollowListFragment.class.getName()).getView();
        PullToRefreshRecyclerView ptr = tab.findViewById(R.id.home_pager_recyclerview);
        RecyclerView list = ptr.getRefreshableView();

        // Following nobody who is live: recommended anchors under a "change batch" header.
        assertTrue("no recommended anchors", waitFor(() -> changeBatch(list) != null
                && !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty(), 10000));
        BaseQuickAdapter<?, ?> recommended = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The reference is kept so the check below compares by identity: any new data list counts
        // as a new batch, even with the same anchors.
        List<?> batch = recommended.getData();
        changeBatch(list).performClick();
        assertTrue("change batch brought no new batch", waitFor(() -> recommended.getData() != batch, 10000));

        // Once someone I follow is live, pulling the list down lists them instead.
        store.follow(newcomer.id, anchor.id);
        // After the follow, a pull down must replace the recommendations: the change-batch header
        // disappears and the adapter holds exactly one item, the followed live anchor.
        pull(ptr, true);
        assertTrue("the followed live anchor is not listed", waitFor(() -> changeBatch(list) == null
                && rowTexts(list).contains("followed anchor"), 10000));
        assertEquals(1, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
    }

    @Test
    public void officialTabAndTheOtherAnchorListShowOfficialAnchorsOnly() throws Exception {
        Store.Account official = store.addAccount("13700000031", "pw", "service desk");
        // Set before going live so the room is listed as official from the start.
        official.official = true;
        Store.Account plain = store.addAccount("13700000032", "pw", "plain anchor");
        store.goLive(official.id, "", "", "", 10);
        store.goLive(plain.id, "", "", "", 10);

        // The third tab (ListpageOfficial) lists official anchors only.
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabTitle1);
        ViewPager pager = main.findViewById(R.id.home_vp);
        assertTrue(waitFor(() -> tabs.getTabCount() == store.tabs.size(), 10000));
        tabs.getTabAt(2).select();
        assertTrue(waitFor(() -> pager.getCurrentItem() == 2, 2000));
        // ViewPager keeps neighbouring pages as children, so every child is checked for a page
        // listing the official anchor without the plain one.
        assertTrue("no page lists the official anchor alone", waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                List<String> t = rowTexts(((PullToRefreshRecyclerView) pager.getChildAt(i).findViewById(R.id.home_pager_recyclerview)).getRefreshableView());
                if (t.contains("service desk") && !t.contains("plain anchor")) return true;
            }
            return false;
        }, 10000));

        // The full list behind an "official anchors" card (data type 4), whose cells open the room.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), happy.ui.OtherAnchorListActivity.class)
                .putExtra("title", "official").putExtra("type", 4);
        // Built directly with the extras the activity reads: "title" is shown in the title bar and
        // "type" 4 selects the official anchor list.
        happy.ui.OtherAnchorListActivity others = Robolectric.buildActivity(happy.ui.OtherAnchorListActivity.class, intent).setup().get();
        assertEquals("official", ((TextView) others.findViewById(R.id.tv_titleName)).getText().toString());
        RecyclerView list = ((PullToRefreshRecyclerView) others.findViewById(R.id.home_pager_recyclerview)).getRefreshableView();
        assertTrue(waitFor(() -> rowTexts(list).contains("service desk"), 10000));
        assertTrue(!rowTexts(list).contains("plain anchor"));
        row(list, "service desk").findViewById(R.id.cover).performClick();
        assertEquals(RoomActivity.class.getName(), shadowOf(others).getNextStartedActivity().getComponent().getClassName());
        assertEquals(official.id, AVConfig.m_nRoomID);
    }

    @Test
    public void nearbyTabListsRoomsInMyCityAndTheAreaPickerSwitchesCity() throws Exception {
        Store.Account traveller = store.addAccount("13700000041", "pw", "traveller");
        traveller.location = "Hangzhou";
        // goLive returns the room object, whose location decides which city lists it.
        store.goLive(store.addAccount("13700000042", "pw", "hz anchor").id, "", "", "", 10).location = "Hangzhou";
        store.goLive(store.addAccount("13700000043", "pw", "sh anchor").id, "", "", "", 10).location = "Shanghai";

        MainActivity main = openMain(traveller);
        TabLayout tabs = main.findViewById(R.id.tabTitle1);
        ViewPager pager = main.findViewById(R.id.home_vp);
        assertTrue(waitFor(() -> tabs.getTabCount() == store.tabs.size(), 10000));
        tabs.getTabAt(3).select();
        assertTrue(waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).findViewById(R.id.nearby_text) != null) return true;
            return false;
        }, 10000));
        View page = null;
        // The page is chosen by containing nearby_text; if several children matched, the last one
        // would win.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).findViewById(R.id.nearby_text) != null) page = pager.getChildAt(i);
        TextView city = page.findViewById(R.id.nearby_text);
        RecyclerView list = ((PullToRefreshRecyclerView) page.findViewById(R.id.home_pager_recyclerview)).getRefreshableView();

        // My own city first.
        assertEquals("Hangzhou", city.getText().toString());
        // The city label starts at the logged-in account's location, and only that city's rooms
        // are listed.
        assertTrue("my city's rooms are not listed", waitFor(() -> rowTexts(list).contains("hz anchor"), 10000));
        assertTrue(!rowTexts(list).contains("sh anchor"));

        // The area picker offers the cities with live rooms; picking one lists its rooms.
        ((View) city.getParent()).performClick();
        // Clicking the label's parent opens the area picker, fetched as the application's latest
        // PopupWindow.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker != null && picker.isShowing());
        List<TextView> cities = new ArrayList<>();
        collect(picker.getContentView(), cities);
        TextView shanghai = null;
        // contentEquals compares against the CharSequence without needing toString.
        for (TextView t : cities) if ("Shanghai".contentEquals(t.getText())) shanghai = t;
        assertNotNull("the picker does not offer the other city", shanghai);
        // Picking a city closes the picker, updates the label and reloads the list with only that
        // city's rooms.
        shanghai.performClick();
        assertTrue(!picker.isShowing());
        assertEquals("Shanghai", city.getText().toString());
        assertTrue("the picked city's rooms are not listed", waitFor(() -> rowTexts(list).contains("sh anchor") && !rowTexts(list).contains("hz anchor"), 10000));
    }

    /** The "change batch" button heading the recommended anchors, or null. */
    private static View changeBatch(RecyclerView list) {
        // Returns the empty_like_change view from the first row that holds one; null means no row
        // has the header, which the follow test uses to confirm recommendations are gone.
        for (View r : rows(list)) if (r.findViewById(R.id.empty_like_change) != null) return r.findViewById(R.id.empty_like_change);
        return null;
    }

    private static void collect(View v, List<TextView> out) {
        // Same walk as texts, but keeps the TextViews themselves so a picker entry can be clicked.
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
