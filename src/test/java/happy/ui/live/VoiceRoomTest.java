package happy.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static happy.ui.live.RoomTestSupport.freshEventBus;
import static happy.ui.live.RoomTestSupport.closeMainSocket;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalveren.live.R;

import happy.ui.AppLogin;
import happy.dialog.BaseDialog;
import happy.dialog.VoiceRoomBgDialog;
import happy.dialog.VoiceRoomSettingDialog;
import happy.entity.AVConfig;
import happy.entity.ChatContentBean;
import happy.entity.UserInformation;
import happy.event.ValueEvent;
import happy.ui.main.MainActivity;
import happy.ui.voice.df.VoiceBottomOptDF;
import happy.ui.voice.df.VoiceMicUserListDF;
import happy.ui.voiceseat.VoiceSeatFragment;
import standin.ApiServer;
import standin.ChatServer;
import standin.Store;
import standin.VoiceRoom;

/**
 * The voice room: an anchor prepares it (settings, an uploaded then a recommended background),
 * creates it and enters as anchor; a listener asks for a seat, the anchor lets him sit, mutes him,
 * makes him a manager and removes him. Then the app as the listener: he asks for a seat, sits once
 * the anchor agrees, accepts being made a manager and leaves the seat. The other user is a second socket client (one app process is one user), see
 * {@link Listener}.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {
    private static Store store;
    private static ApiServer api;
    private static ChatServer chat;
    private static int apiPort;

    /** What the socket layer posts on the EventBus (see RoomTest). */
    public static class Recorder {
        final List<Integer> roomLogins = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onValue(ValueEvent e) {
            if (e.code == 301) roomLogins.add(e.subCode);
        }
    }

    private static Recorder recorder;
    private ActivityController<RoomActivity> room;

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

    /** A fresh EventBus and main socket per test, as in RoomTest. */
    @Before
    public void listen() throws Exception {
        freshEventBus();
        closeMainSocket();
        Thread.sleep(1500);
        recorder = new Recorder();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void close() throws Exception {
        EventBus.getDefault().unregister(recorder);
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        closeMainSocket();
        freshEventBus();
    }

    /** Runs the main looper with the wall clock until done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Logs in from the launcher (AppLogin) and leaves the main screen running, on the Me tab (see GoLiveTest). */
    private static MainActivity login(Store.Account me) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = AppLogin.typed(me).get();
        // The Me tab loads the user's detail, which the seats compare themselves with.
        main.findViewById(R.id.tab_personinfoBtn).performClick();
        assertTrue("no user detail", waitFor(() -> UserInformation.getInstance().getUserId() == me.id, 10000));
        return main;
    }

    /** The dialog of that class now showing, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        return null;
    }

    /** Lays the list out and returns the item view at that adapter position. */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position, holder);
        return holder.itemView;
    }

    private static List<String> chatLines(RoomActivity room) {
        RoomChatAdapter adapter = (RoomChatAdapter) ((RecyclerView) room.findViewById(R.id.chatlist)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (ChatContentBean bean : adapter.getData()) lines.add(String.valueOf(bean.getContent()));
        return lines;
    }

    /** The dialog fragment of that class the parent shows, waited for. */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        }, 5000);
        return type.cast(found[0]);
    }

    @Test
    public void anAnchorOpensAVoiceRoomAndSeatsMutesAndRemovesAListener() throws Exception {
        Store.Account me = store.addAccount("13500000011", "pw1", "singer");
        Store.Account guest = store.addAccount("13500000012", "pw2", "guest");
        login(me);

        // 1. The start page's voice tab: the settings sheet shows the nine seats; an uploaded, then
        //    a recommended background becomes the room's background.
        ActivityController<StartingShowActivity> starting = Robolectric.buildActivity(StartingShowActivity.class).setup();
        StartingShowActivity page = starting.get();
        page.findViewById(R.id.btn_voice).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_voice).getVisibility());
        page.findViewById(R.id.tv_setting).performClick();
        VoiceRoomSettingDialog settings = shown(VoiceRoomSettingDialog.class);
        assertNotNull("no settings sheet", settings);
        assertEquals(page.getString(R.string.voice_room_count, 9), ((TextView) settings.findViewById(R.id.tv_count_content)).getText().toString());
        settings.findViewById(R.id.btn_ok).performClick();
        assertTrue(!settings.isShowing());
        page.findViewById(R.id.tv_setvoice).performClick();
        VoiceRoomBgDialog backgrounds = shown(VoiceRoomBgDialog.class);
        assertNotNull("no background sheet", backgrounds);
        RecyclerView recommended = backgrounds.findViewById(R.id.recyclerview_horizontal_recooend);
        assertTrue("no recommended backgrounds", waitFor(() -> recommended.getAdapter().getItemCount() == 1 + VoiceRoom.RECOMMENDED.size(), 10000));
        // The gallery entry asks for a picture; the picture is uploaded and listed as a recent background.
        item(recommended, 0).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File png = new File(page.getCacheDir(), "my-bg.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        RecyclerView recent = backgrounds.findViewById(R.id.recyclerview_horizontal_recent);
        assertTrue("upload not listed", waitFor(() -> ((BaseQuickAdapter<?, ?>) recent.getAdapter()).getData().size() == 1, 10000));
        synchronized (store) {
            assertEquals(store.voiceBackgrounds.get(store.voiceBackgrounds.size() - 1), me.background);
        }
        // A recommended background is taken instead.
        item(recommended, 2).performClick();
        String picked = "http://127.0.0.1:" + apiPort + store.voiceBackgrounds.get(1);
        assertTrue("background not taken", waitFor(() -> {
            synchronized (store) {
                return me.background.equals(picked);
            }
        }, 10000));
        backgrounds.dismiss();

        // 2. Starting creates a voice live (private type 100) and enters it as anchor, on seat 0
        //    with the background.
        page.findViewById(R.id.bt_start_voice).performClick();
        Intent[] next = new Intent[1];
        assertTrue("room not opened", waitFor(() -> next[0] != null || (next[0] = shadowOf(page).getNextStartedActivity()) != null, 10000));
        assertEquals(RoomActivity.class.getName(), next[0].getComponent().getClassName());
        starting.pause().stop().destroy();
        assertTrue(AVConfig.isLive && AVConfig.isVoiceRoom);
        synchronized (store) {
            assertTrue(store.rooms.get(me.id).live);
            assertEquals(100, store.rooms.get(me.id).privateType);
        }
        room = Robolectric.buildActivity(RoomActivity.class, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
        VoiceSeatFragment seatsView = (VoiceSeatFragment) room.get().getSupportFragmentManager().findFragmentById(R.id.LiveShow_Video);
        assertNotNull("no seats", seatsView);
        RecyclerView seatList = seatsView.getView().findViewById(R.id.voice_user_voice);

        // 3. A listener asks for seat 3; the anchor taps the seat, sees him waiting and agrees:
        //    both sides see him on seat 3.
        try (Listener listener = new Listener(guest)) {
            listener.enter(me.id);
            listener.send(983057, new JSONObject().put("userid", String.valueOf(guest.id))
                    .put("zbidx", String.valueOf(me.id)).put("seat", "3"));
            item(seatList, 3).performClick();
            VoiceMicUserListDF waiting = child(seatsView, VoiceMicUserListDF.class);
            assertNotNull("no applicants list", waiting);
            RecyclerView applicants = waiting.getView().findViewById(R.id.voice_users_rl);
            assertTrue("listener not waiting", waitFor(() -> ((BaseQuickAdapter<?, ?>) applicants.getAdapter()).getData().size() == 1, 10000));
            item(applicants, 0).findViewById(R.id.iv_voice_agree).performClick();
            assertTrue("listener not on seat 3", waitFor(() ->
                    "guest".equals(((TextView) item(seatList, 3).findViewById(R.id.voice_seat_name)).getText().toString()), 10000));
            assertTrue("the listener was not told", listener.waitFor("\"nPos\":3"));
            assertTrue("not the room's background", listener.waitFor(picked.replace("/", "\\/")));

            // 4. The seat's actions: muting shows the muted mark, a manager is marked, leaving the seat empties it.
            item(seatList, 3).performClick();
            VoiceBottomOptDF actions = child(seatsView, VoiceBottomOptDF.class);
            assertNotNull("no seat actions", actions);
            actions.getView().findViewById(R.id.voice_opt_mute).performClick();
            assertTrue("not muted", waitFor(() -> item(seatList, 3).findViewById(R.id.voice_seat_audio_no).getVisibility() == View.VISIBLE, 10000));
            // Making him a manager invites him; once he agrees his seat is marked.
            item(seatList, 3).performClick();
            child(seatsView, VoiceBottomOptDF.class).getView().findViewById(R.id.voice_opt_manager).performClick();
            assertTrue("no invitation", listener.waitFor("983078:"));
            listener.send(983079, new JSONObject().put("userid", String.valueOf(me.id)).put("ntidx", String.valueOf(guest.id)).put("opt", "1"));
            assertTrue("not a manager", waitFor(() -> item(seatList, 3).findViewById(R.id.voice_seat_manager).getVisibility() == View.VISIBLE, 10000));
            item(seatList, 3).performClick();
            child(seatsView, VoiceBottomOptDF.class).getView().findViewById(R.id.voice_opt_mic).performClick();
            BaseDialog confirm = shown(BaseDialog.class);
            assertNotNull("leaving the seat not asked", confirm);
            confirm.findViewById(R.id.tv_ok).performClick();
            assertTrue("seat 3 not empty", waitFor(() ->
                    "3号位".equals(((TextView) item(seatList, 3).findViewById(R.id.voice_seat_name)).getText().toString()), 10000));

            // 5. The anchor ends his live: his end page shows, the listener is told, the room leaves the hot list.
            room.get().findViewById(R.id.room_close).performClick();
            shown(BaseDialog.class).findViewById(R.id.tv_ok).performClick();
            assertTrue("no end page", waitFor(() -> room.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EndLiveFragment), 5000));
            assertTrue("the listener was not told", listener.waitFor("983056:0 {\"idx\":" + me.id));
            synchronized (store) {
                assertTrue(!store.liveRooms().contains(store.rooms.get(me.id)));
            }
        }
    }

    @Test
    public void aListenerTakesASeatTheAnchorGrantsAndLeavesIt() throws Exception {
        Store.Account me = store.addAccount("13500000013", "pw3", "fan");
        Store.Account anchor = store.addAccount("13500000014", "pw4", "host");
        store.goLive(anchor.id, "voices", "", "", 100);
        MainActivity main = login(me);
        try (Listener host = new Listener(anchor)) {
            host.enter(anchor.id);
            Intent[] opened = new Intent[1];
            new RoomEnterHelper(main) {
                @Override
                protected void startRoomActivity(Intent intent) {
                    opened[0] = intent;
                }
            }.loadRoomInfo(anchor.id);
            assertTrue("room not opened", waitFor(() -> opened[0] != null, 10000));
            assertTrue(AVConfig.isVoiceRoom);
            room = Robolectric.buildActivity(RoomActivity.class, opened[0]).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertTrue("room login not reported", waitFor(() -> recorder.roomLogins.contains(1134), 10000));
            VoiceSeatFragment seatsView = (VoiceSeatFragment) room.get().getSupportFragmentManager().findFragmentById(R.id.LiveShow_Video);
            RecyclerView seatList = seatsView.getView().findViewById(R.id.voice_user_voice);

            // Tapping an empty seat asks for it: refused, the listener is told; asked again and
            // granted, he sees himself on it.
            assertTrue(waitFor(() -> "2号位".equals(((TextView) item(seatList, 2).findViewById(R.id.voice_seat_name)).getText().toString()), 5000));
            item(seatList, 2).performClick();
            assertTrue("no request for seat 2", host.waitFor("\"seat\":2"));
            host.send(983060, new JSONObject().put("userid", String.valueOf(me.id)).put("zbidx", String.valueOf(anchor.id))
                    .put("seat", "2").put("agree", "0"));
            String refused = room.get().getString(R.string.mic_refuse);
            assertTrue("refusal not shown", waitFor(() -> chatLines(room.get()).contains(refused), 10000));
            host.received.clear();
            item(seatList, 2).performClick();
            assertTrue("no request for seat 2", host.waitFor("\"seat\":2"));
            host.send(983060, new JSONObject().put("userid", String.valueOf(me.id)).put("zbidx", String.valueOf(anchor.id))
                    .put("seat", "2").put("agree", "1"));
            assertTrue("not on seat 2", waitFor(() ->
                    "fan".equals(((TextView) item(seatList, 2).findViewById(R.id.voice_seat_name)).getText().toString()), 10000));

            // The anchor invites him to be a manager: he agrees and his seat is marked.
            host.send(983078, new JSONObject().put("userid", String.valueOf(anchor.id)).put("ntidx", String.valueOf(me.id)).put("type", "1"));
            assertTrue("no invitation", waitFor(() -> shown(BaseDialog.class) != null, 10000));
            BaseDialog invitation = shown(BaseDialog.class);
            assertEquals(room.get().getString(R.string.voice_invite_manager), ((TextView) invitation.findViewById(R.id.tv_content)).getText().toString());
            invitation.findViewById(R.id.tv_ok).performClick();
            assertTrue("not a manager", waitFor(() -> item(seatList, 2).findViewById(R.id.voice_seat_manager).getVisibility() == View.VISIBLE, 10000));

            // His own seat offers leaving it; confirmed, the seat is empty on both sides.
            item(seatList, 2).performClick();
            VoiceBottomOptDF actions = child(seatsView, VoiceBottomOptDF.class);
            assertNotNull("no seat actions", actions);
            actions.getView().findViewById(R.id.voice_opt_mic).performClick();
            BaseDialog confirm = shown(BaseDialog.class);
            assertNotNull("leaving the seat not asked", confirm);
            confirm.findViewById(R.id.tv_ok).performClick();
            assertTrue("seat 2 not empty", waitFor(() ->
                    "2号位".equals(((TextView) item(seatList, 2).findViewById(R.id.voice_seat_name)).getText().toString()), 10000));
            synchronized (store) {
                assertEquals(-1, store.rooms.get(anchor.id).seats.seatOf(me.id));
            }

            // Closing the room takes only him out: the host is told, the live goes on.
            room.get().findViewById(R.id.room_close).performClick();
            assertTrue("the host was not told", host.waitFor("983056:0 {\"idx\":" + me.id));
            synchronized (store) {
                assertTrue(store.rooms.get(anchor.id).live && !store.rooms.get(anchor.id).viewers.contains(me.id));
            }
        }
    }

    /**
     * A second user on his own socket connection, as another phone would be: token login
     * (15728641), then voice-room packets with the 56-byte header and JSON; it keeps what it is sent.
     */
    static final class Listener implements AutoCloseable {
        private final Socket socket;
        private final Store.Account user;
        final List<String> received = new CopyOnWriteArrayList<>();

        Listener(Store.Account user) throws Exception {
            this.user = user;
            socket = new Socket("127.0.0.1", store.socketPort);
            Thread reader = new Thread(this::read, "voice-listener");
            reader.setDaemon(true);
            reader.start();
            send(15728641, new JSONObject().put("Idx", user.id).put("Token", store.issueToken(user.id)));
            assertTrue("listener not logged in", waitFor("\"ret\":1"));
        }

        void enter(int anchorId) throws Exception {
            send(983041, new JSONObject().put("userid", String.valueOf(user.id)).put("zbidx", String.valueOf(anchorId))
                    .put("pwd", "").put("open", "0").put("hide", "0"), user.id, anchorId, anchorId);
            assertTrue("listener not in the room", waitFor("983042:1"));
        }

        void send(int command, JSONObject json, int... params) throws IOException {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            byte[] f = new byte[56 + body.length];
            putInt(f, 0, f.length);
            putInt(f, 4, command);
            for (int i = 0; i < params.length; i++) putInt(f, 16 + 4 * i, params[i]);
            System.arraycopy(body, 0, f, 56, body.length);
            OutputStream out = socket.getOutputStream();
            out.write(f);
            out.flush();
        }

        boolean waitFor(String part) throws InterruptedException {
            return VoiceRoomTest.waitFor(() -> received.stream().anyMatch(r -> r.contains(part)), 10000);
        }

        /** Each frame as "command:params[0]" and its text after the 56-byte header. */
        private void read() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[16];
                    in.readFully(head);
                    byte[] rest = new byte[intAt(head, 0) - 16];
                    in.readFully(rest);
                    int param = rest.length >= 4 ? intAt(rest, 0) : 0;
                    String text = rest.length > 40 ? new String(rest, 40, rest.length - 40, StandardCharsets.UTF_8) : "";
                    received.add(intAt(head, 4) + ":" + param + " " + text);
                }
            } catch (IOException e) {
                // closed
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }

        private static int intAt(byte[] b, int at) {
            return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
        }

        private static void putInt(byte[] b, int at, int v) {
            for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
