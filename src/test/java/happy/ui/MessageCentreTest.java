/*
 * Logs a user in through AppLogin, has the chat server send messages from other accounts over the
 * main socket, and checks three places: the unread dot on the main screen, the local database and
 * the message centre screens. The first test lists threads, opens one, marks all as read and
 * deletes rows. The second works inside one thread with a link, copy and delete, then broadcasts a
 * push intent and checks the notification that results. RecyclerView children exist only after
 * measure and layout, so helpers lay lists out at 480 by 800 before reading them. Menus are read
 * through the latest PopupWindow the application shows.
 */
package happy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.Waits.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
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
import org.robolectric.android.controller.ActivityController;

import com.zalveren.live.R;

import app.database.LocalDatabase;
import happy.event.ExtendedEvent;
import happy.socket.MainSocketCenter;
import happy.ui.main.MainActivity;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;

/** Messages that arrive over the main socket, the unread dot on the home tab and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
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

    /**
     * The recycler view sits inside view_message, so both ids are looked up in turn.
     */
    private static RecyclerView list(MessageCenterActivity centre) {
        return centre.findViewById(R.id.view_message).findViewById(R.id.recycler_view);
    }

    private static View row(MessageCenterActivity centre, int i) {
        RecyclerView rv = list(centre);
        // Exact 480 by 800 specs force a layout pass in which the RecyclerView creates its visible
        // children; without it, getChildAt finds nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // i is a child index on screen, which matches the adapter position here because the list
        // has not been scrolled.
        return rv.getChildAt(i);
    }

    private static PopupWindow popup() {
        // Only the most recently shown popup is returned, so this must be called right after the
        // click that opens the wanted menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void incomingMessagesShowTheDotAndTheCentreReadsAndDeletesThem() throws Exception {
        Store.Account me = store.addAccount("13900000001", "pw1", "me");
        Store.Account one = store.addAccount("13900000002", "pw2", "one");
        Store.Account two = store.addAccount("13900000003", "pw3", "two");
        // The controller is kept so that the main screen can be paused and resumed later.
        ActivityController<MainActivity> mainController = AppLogin.typed(me);
        MainActivity main = mainController.get();
        View dot = main.findViewById(R.id.home_message_dot);
        // A fresh account starts with the dot hidden.
        assertEquals(View.GONE, dot.getVisibility());

        // Arguments are recipient then sender, as the lookups by sender and me below show.
        assertTrue(chat.sendMessage(me.id, one.id, "hello from one") > 0);
        assertTrue("no unread dot", waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));
        assertTrue(chat.sendMessage(me.id, two.id, "hello from two") > 0);
        LocalDatabase db = LocalDatabase.getInstance(main);
        // Two senders give me two thread rows.
        assertTrue(waitFor(() -> db.listMessageCenterTypes(me.id).size() == 2, 5000));

        // The message centre lists both senders; a row opens that thread and reads it.
        main.findViewById(R.id.home_message).performClick();
        Intent centreIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), centreIntent.getComponent().getClassName());
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, centreIntent).setup().get();
        // The centre shows one row per sender.
        assertEquals(2, list(centre).getAdapter().getItemCount());
        View first = row(centre, 0);
        String firstName = ((TextView) first.findViewById(R.id.tv_title)).getText().toString();
        // A message from today shows its time of day.
        assertTrue(((TextView) first.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        // The test does not fix the row order, so the first row's title decides which sender it
        // belongs to.
        int firstId = firstName.equals("one") ? one.id : two.id;
        first.findViewById(R.id.root_view).performClick();
        Intent threadIntent = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageCenterContentActivity.class.getName(), threadIntent.getComponent().getClassName());
        ActivityController<MessageCenterContentActivity> threadController =
                Robolectric.buildActivity(MessageCenterContentActivity.class, threadIntent).setup();
        assertEquals(firstName, ((TextView) threadController.get().findViewById(R.id.tv_title)).getText().toString());
        // Opening the thread sets that sender's unread count to 0 in the database.
        assertEquals(0, db.findMessageCenterType(firstId, me.id).getUnread());
        // The thread screen is torn down before the test goes back to the centre.
        threadController.pause().stop().destroy();

        // Mark all read: the dot on the home tab goes once the main screen is back.
        centre.findViewById(R.id.title_right_btn).performClick();
        // Mark all read sets both threads' unread counts to zero at once.
        popup().getContentView().findViewById(R.id.tv_allread).performClick();
        assertEquals(0, db.findMessageCenterType(one.id, me.id).getUnread() + db.findMessageCenterType(two.id, me.id).getUnread());
        // The dot is expected to update once the main screen comes back, so a pause and resume are
        // driven and the looper is idled.
        mainController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());

        // Delete one with the row's delete button, then all from the menu.
        row(centre, 0).findViewById(R.id.tv_del).performClick();
        // The row's own delete button removes exactly one thread from the database.
        assertEquals(1, db.listMessageCenterTypes(me.id).size());
        centre.findViewById(R.id.title_right_btn).performClick();
        popup().getContentView().findViewById(R.id.tv_delall).performClick();
        // Delete all empties both the database and the adapter.
        assertEquals(0, db.listMessageCenterTypes(me.id).size());
        assertEquals(0, list(centre).getAdapter().getItemCount());
    }

    /** The texts of a thread's messages, laid out. */
    private static List<TextView> messageTexts(MessageCenterContentActivity thread) {
        // Same nested lookup as in list, applied to the thread screen.
        RecyclerView rv = thread.findViewById(R.id.view_message).findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        List<TextView> texts = new ArrayList<>();
        // Only TextViews whose text starts with "msg " are kept, so titles and times are skipped;
        // both messages sent in this test start that way.
        for (int i = 0; i < rv.getChildCount(); i++) collect(rv.getChildAt(i), texts);
        return texts;
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("msg ")) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void aThreadFollowsCopiesAndDeletesItsMessagesAndAPushIsNotified() throws Exception {
        Store.Account me = store.addAccount("13900000011", "pw1", "me");
        Store.Account office = store.addAccount("13900000012", "pw2", "office");
        // The main socket is process-wide: end what another test left open (close event 101/10).
        MainSocketCenter.getInstance().onEvent(null, new ExtendedEvent(101, 10));
        Thread.sleep(200);
        MainActivity main = AppLogin.typed(me).get();
        LocalDatabase db = LocalDatabase.getInstance(main);
        // The first message carries "Recharge" as its extra argument and the second an empty one;
        // only the first is expected to open a page when clicked.
        assertTrue(chat.sendMessage(me.id, office.id, "msg recharge here", "Recharge") > 0);
        assertTrue(waitFor(() -> db.listMessageCenterContents(office.id, me.id).size() == 1, 5000));
        // Messages are told apart by their time, in seconds: the next one comes a second later.
        Thread.sleep(1100);
        assertTrue(chat.sendMessage(me.id, office.id, "msg plain", "") > 0);
        // Both messages must be stored as separate rows before the thread opens.
        assertTrue(waitFor(() -> db.listMessageCenterContents(office.id, me.id).size() == 2, 5000));

        MessageCenterContentActivity thread = Robolectric.buildActivity(MessageCenterContentActivity.class,
                new Intent(main, MessageCenterContentActivity.class).putExtra("from_id", office.id)).setup().get();
        List<TextView> texts = messageTexts(thread);
        // Each stored message is drawn as one matching text view.
        assertEquals(2, texts.size());
        // A linked message opens its page.
        texts.get(0).performClick();
        // The started page is read from the application's record of started activities.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewReChargeDetailActivity.class.getName(), link.getComponent().getClassName());

        // A long press offers copy and delete.
        texts.get(1).performLongClick();
        popup().getContentView().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places exactly the message's text on the clipboard.
        assertEquals("msg plain", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A second long press opens a new popup, which popup() then returns for the delete.
        texts.get(1).performLongClick();
        popup().getContentView().findViewById(R.id.tv_del).performClick();
        assertEquals(1, db.listMessageCenterContents(office.id, me.id).size());
        // The deleted message is gone from both the database and the list laid out again.
        assertEquals(1, messageTexts(thread).size());

        // A push the push service shows becomes a notification that opens the app.
        main.sendBroadcast(new Intent("com.tencent.android.tpush.action.NOTIFICATION_SHOWED")
                .setPackage(main.getPackageName()).putExtra("title", "news").putExtra("content", "a live starts"));
        // Idling the main looper delivers the broadcast to its receiver before the notifications
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Other notifications may be present, so the one titled "news" is picked.
        Notification push = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "news".contentEquals(shadowOf(n).getContentTitle())).findFirst().orElse(null);
        assertNotNull("push not shown", push);
        assertEquals("a live starts", shadowOf(push).getContentText().toString());
        // The notification's pending intent opens Start, the screen the app launches with.
        assertEquals(Start.class.getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
