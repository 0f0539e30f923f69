/*
 * Keeps one process-wide socket connection to a relay server. It picks the server address, rotates
 * through a list of candidate IPs when connecting fails, and replays queued outgoing events once a
 * login reply arrives. resolveServers reads the "DLInfo" config on a background executor, resolves
 * the host, fills serverIps and calls connect, which chooses serverIp from the attempt count and
 * hands off to SocketClient. Socket progress comes back through onEvent: a failed connect
 * schedules changeServer after one second, a connected event sends the login and starts
 * heartbeats, and a login reply flushes pendingEvents. Both delayed retries share the single
 * reconnectTimer field, and the connecting and loggedInBack flags decide when sending and login
 * handling may run.
 */
package happy.socket;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.bugly.Bugly;
import com.zalveren.live.R;

import analytics.AppCounter;

import happy.application.ActivityStack;
import happy.application.AppStatus;
import happy.env.ServerAddress;
import happy.event.ExtendedEvent;
import happy.event.StringEvent;
import happy.event.ValueEvent;
import happy.ui.NewLogin;
import happy.util.BaseConfigNew;
import happy.util.FileCache;
import happy.util.GlobalStateStore;
import happy.util.LogUtil;
import happy.util.SpHelper;
import happy.util.EmptyUtils;
import happy.util.ToastUtil;
import happy.util.Utility;
import happy.util.prefs.UserSession;
import happy.event.NotifyEvent2;
import happy.util.NetworkUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainSocketCenter {
    /**
     * Created eagerly, and the constructor is private, so getInstance returns this one object for
     * the whole process.
     */
    private static final MainSocketCenter instance = new MainSocketCenter();
    /**
     * Initial address, used until resolveServers replaces it with a DNS result, a list entry or a
     * language-based fallback.
     */
    private String serverIp = ServerAddress.get("203.0.113.10");
    private int serverPort = 9003;
    private String serverHost;
    private SocketClient connection;
    /**
     * connecting turns true on code 66117 and false after a failed connect or a subCode 10 close.
     * loggedInBack makes the login-reply branch do its work only once per connection.
     */
    private boolean connecting, loggedInBack;
    /**
     * Counts connect calls since the last reset; connect derives ipIndex from it as
     * connectAttempts / 2.
     */
    private int connectAttempts = 0;
    private int ipIndex = 0;
    /**
     * Code 100 events that arrive while not connected, sent later in arrival order by removing
     * from the front.
     */
    private ArrayList<ExtendedEvent> pendingEvents = new ArrayList<>();
    /**
     * Refilled on the executor thread by resolveServers and read from timer threads and onEvent
     * callers, hence the synchronized wrapper.
     */
    List<String> serverIps = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by resolveServers; connect, changeServer and parts of onEvent use it instead of
     * their own activity argument.
     */
    private Activity activity;
    /**
     * Shared by the one-second switch and the five-second reconnect; a non-null value means one of
     * them is still pending.
     */
    private Timer reconnectTimer;
    /**
     * Set when a code 101 subCode 10 closes the socket; the next code 101 with another subCode
     * then re-resolves the servers.
     */
    private boolean pendingReconnect;

    private MainSocketCenter() {
        if (connection == null) {
            connection = new SocketClient();
        }
    }

    /**
     * Cancels any pending timer first, so a switch replaces a pending five-second reconnect. After
     * one second it calls changeServer, unless a connection came up in the meantime.
     */
    private void startDelayedSwitch() {
        cancelDelayTimer();
        reconnectTimer = new Timer();
        reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The field is cleared before anything else so a later startDelayedReconnect is
                // not blocked by a timer that has already fired.
                reconnectTimer = null;
                if (connecting) {
                    return;
                }
                LogUtil.info("MainSocketCenter", "延时切换服务器");
                changeServer();
            }
        }, 1000);
    }

    /**
     * Resets the shared user record to empty values, with MYID -1 meaning no logged-in user.
     */
    private void clearUserInfo() {
        AppStatus.m_UserInfo.SetID("0");
        AppStatus.m_UserInfo.SetUserCash(0);
        AppStatus.m_UserInfo.SetUserName("");
        AppStatus.m_UserInfo.SetPassword("");
        AppStatus.m_UserInfo.SetName("");
        AppStatus.m_UserInfo.setM_sUserPhoto("");
        AppStatus.MYID = -1;
    }

    /**
     * Needs activity to have been set by resolveServers, because it is used for the network check
     * and the UI-thread toast. Exceptions are logged, not thrown.
     */
    private void connect() {
        if (connection == null) {
            connection = new SocketClient();
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogUtil.info("MainSocketCenter", "notNetworking - connect");
            activity.runOnUiThread(() -> ToastUtil.showResource(R.string.notNetworking));
            return;
        }

        try {
            // If ipIndex has run past the list, the whole pass is treated as failed and the
            // five-second retry takes over instead of connecting now.
            if (!serverIps.isEmpty() && ipIndex >= serverIps.size()) {
                LogUtil.error("MainSocketCenter", "连接服务器轮巡一遍失败");
                startDelayedReconnect();
                return;
            }
            // A direct attempt cancels any pending delayed switch or reconnect so it does not fire
            // on top of this one.
            if (reconnectTimer != null) {
                cancelDelayTimer();
            }
            // The open socket is closed first so SocketClient starts the new connection without
            // the old one.
            if (connection != null && connection.isConnected()) {
                connection.closeSocket();
            }
            LogUtil.info("MainSocketCenter", "connect " + connectAttempts);
            // every second attempt moves on to the next server ip
            if (!serverIps.isEmpty() && connectAttempts > 0 && connectAttempts % 2 == 0) {
                // Worked example with three IPs: attempts 0 and 1 keep the current serverIp,
                // attempt 2 gives ipIndex 1 and attempt 4 gives 2. At attempt 6 ipIndex would be
                // 3, so both reset to 0 and the first IP is tried again, so each address gets two
                // tries.
                ipIndex = connectAttempts / 2;
                if (ipIndex >= serverIps.size()) {
                    ipIndex = 0;
                    connectAttempts = 0;
                }
                serverIp = serverIps.get(ipIndex);
            }
            // Counted before the call, so an attempt that throws still moves the rotation forward.
            connectAttempts++;
            connection.connect(serverIp, serverPort);
        } catch (Exception e1) {
            LogUtil.error("MainSocketCenter", "connect error");
            LogUtil.logException(e1);
        }
    }

    /**
     * Unlike startDelayedSwitch, this returns at once when any timer is pending, so a pending
     * one-second switch is kept. After five seconds, unless connected, it restarts the count and
     * connects to the first list IP.
     */
    private void startDelayedReconnect() {
        if (reconnectTimer != null) {
            return;
        }
        LogUtil.info("MainSocketCenter", "启动延时");
        reconnectTimer = new Timer();
        reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                reconnectTimer = null;
                if (connecting) {
                    return;
                }
                LogUtil.info("MainSocketCenter", "延时连接服务器");
                // Only connectAttempts is reset here; ipIndex keeps its current value.
                connectAttempts = 0;

                if (!serverIps.isEmpty()) {
                    serverIp = serverIps.get(0);
                }
                connect();
            }
        }, 5000);
    }

    public static MainSocketCenter getInstance() {
        return instance;
    }

    /**
     * Only logs when no timer is pending.
     */
    private void cancelDelayTimer() {
        LogUtil.info("MainSocketCenter", "取消延时");
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    public boolean isIpListEmpty() {
        return EmptyUtils.isEmpty(serverIps);
    }

    public boolean isSocketConnecting() {
        LogUtil.info("MainSocketCenter", "isSocketConnecting " + connecting);
        return connecting;
    }

    /**
     * Drops SocketClient; connect builds a new one on its next call, but resolveServers skips
     * connecting while connection is null.
     */
    public void onDestroy() {
        LogUtil.info("MainSocketCenter", "onDestroy");
        if (connection != null) {
            connection.releaseSock();
            connection = null;
        }
        cancelDelayTimer();
    }

    /**
     * Copies the stored session into AppStatus; Integer.parseInt throws NumberFormatException if
     * the user index text is not numeric.
     */
    public void saveLoginInfo() {
        AppCounter.record(4);
        AppStatus.isLogined = true;
        AppStatus.MYID = Integer.parseInt(UserSession.getUserIdx());
        AppStatus.logintime = System.currentTimeMillis();
        AppStatus.m_UserInfo.SetID(UserSession.getUserIdx());
        AppStatus.m_UserInfo.SetUserName(UserSession.getLoginAccount());
        AppStatus.m_UserInfo.SetPassword(UserSession.getLoginPassword());
        AppStatus.isCanSecret = UserSession.isCanSecret();
    }

    /**
     * Stores the activity even when offline, but then returns before resolving or connecting.
     */
    public void resolveServers(final Activity activity) {
        this.activity = activity;
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            return;
        }
        AppStatus.mCacheExecutor.execute(() -> {
            LogUtil.info("MainSocketCenter", "parseIp.");
            JSONObject json = BaseConfigNew.getConfigObject(this.activity, "DLInfo");
            final int defPort = 9003;
            String ip_key = "Iplist";
            // Without config, the host is picked by interface language and the port falls back to
            // defPort.
            if (json == null) {
                serverHost = ServerAddress.get(Utility.isArabicLanguage() ? "relay-alt.example" : "relay.example");
                serverPort = defPort;
            } else {
                LogUtil.info("MainSocketCenter", "json: " + json.toString());
                serverHost = json.optString(Utility.isArabicLanguage() ? "zdTrans" : "Trans");
                LogUtil.info("MainSocketCenter", "server: " + serverHost);
                String str = json.optString("HappyPort");
                // A non-numeric HappyPort makes Integer.valueOf throw inside the task, so nothing
                // after it runs.
                serverPort = !TextUtils.isEmpty(str) ? Integer.valueOf(str) : defPort;
            }

            // If the lookup fails, it is only logged and serverIp keeps its previous value.
            try {
                InetAddress inetAddress = InetAddress.getByName(serverHost);
                if (inetAddress != null) {
                    serverIp = inetAddress.getHostAddress();
                }
            } catch (Exception e1) {
                LogUtil.logException(e1);
            }
            LogUtil.info("MainSocketCenter", "serverIp: " + serverIp + ", serverPort: " + serverPort);

            // Rebuilt from scratch on each resolve: with config it comes from the Iplist entries,
            // without config it holds only the resolved address.
            serverIps.clear();
            if (json != null) {
                collectIps(json, serverIp, ip_key, false);
            } else if (!TextUtils.isEmpty(serverIp)) {
                serverIps.add(serverIp);
            }
            LogUtil.info("MainSocketCenter", "ips: " + serverIps.toString());

            // Falls back to the first list entry, or else a language-based address, when the
            // lookup produced no IP.
            if (TextUtils.isEmpty(serverIp)) {
                if (!serverIps.isEmpty()) {
                    serverIp = serverIps.get(0);
                } else {
                    serverIp = ServerAddress.get(Utility.isArabicLanguage() ? "203.0.113.11" : "203.0.113.12");
                }
                ipIndex = 0;
            }
            // Restarts the rotation from the beginning, but only while a SocketClient exists.
            if (connection != null) {
                connectAttempts = 0;
                ipIndex = 0;
                connect();
            }
        });
    }

    /**
     * Dispatches on event.code; the activity argument is used for network checks and
     * resolveServers, while the package lookup and Bugly use the stored activity.
     */
    public void onEvent(Activity activity, ExtendedEvent event) {
        if (event == null) return;

        LogUtil.info("MainSocketCenter", "onEvent MainEvent action: " + event.code);
        LogUtil.info("MainSocketCenter", "onEvent MainEvent result: " + Integer.toHexString(event.subCode));
        switch (event.code) {
            // Code 100 is an outgoing request: it is sent only while connected, otherwise queued,
            // with a toast if the user is in a live room.
            case 100:
                LogUtil.info("MainSocketCenter", "ACTION_SEND : " + connecting);
                if (connection != null && connecting) {
                    connection.sendEvent(event);
                } else {
                    pendingEvents.add(event);
                    if (AppStatus.inRoomIsLiving) {
                        ToastUtil.showResource(R.string.server_fail1);
                    }
                }
                break;
            case 101:
                // subCode 10 closes the socket and resets the flags; the method returns so the
                // re-resolve waits for the next code 101.
                if (event.subCode == 10) {
                    if (connection != null) {
                        connection.closeSocket();
                    }
                    pendingReconnect = true;
                    connecting = false;
                    loggedInBack = false;
                    return;
                }
                if (pendingReconnect) {
                    resolveServers(activity);
                    pendingReconnect = false;
                }
                break;
            case 201:
                // subCode 1 sends serverIp through SocketClient. Any other subCode counts as a
                // failed connect and, if the network is up, schedules a server switch one second
                // later.
                if (event.subCode == 1) {
                    if (connection != null) {
                        connection.sendData(serverIp);
                    }
                } else {
                    connecting = false;
                    loggedInBack = false;
                    if (connection != null) {
                        connection.closeSocket();
                    }
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        startDelayedSwitch();
                    }
                }
                break;
            case 1278:
                if (connection != null) {
                    String appName = "";
                    try {
                        PackageManager packageManager = this.activity.getPackageManager();
                        appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(this.activity.getPackageName(), 0));
                    } catch (PackageManager.NameNotFoundException e) {
                        // When the label lookup fails, the app_name resource is used instead.
                        appName = this.activity.getString(R.string.app_name);
                    }

                    // The first listed IP is passed, or serverIp when the list is empty; the package
                    // lookup uses the stored activity, not the parameter.
                    event.setObjArgs(new Object[]{appName, serverHost, serverIps.isEmpty() ? serverIp : serverIps.get(0), serverIp, serverPort});
                    connection.onEvent(event);
                }
                break;
            case 66117:
                // socket connected: log in, or flush a queued request
                connecting = true;
                pendingReconnect = false;
                connectAttempts = 0;
                // An empty token or one of 50 or more characters skips the login; then only the
                // first queued event is sent, and only if no login reply has been seen. Otherwise
                // a login is sent: an account and password event in test mode, else code 15728641.
                if (TextUtils.isEmpty(UserSession.getLoginToken()) || UserSession.getLoginToken().length() >= 50) {
                    if (!loggedInBack && !pendingEvents.isEmpty() && connection != null && connection.isConnected()) {
                        connection.sendEvent(pendingEvents.remove(0));
                    }
                } else {
                    if (AppStatus.isTEST) {
                        AppStatus.MYID = Integer.parseInt(UserSession.getUserIdx());
                        AppStatus.logintime = System.currentTimeMillis();
                        AppStatus.m_UserInfo.SetID(UserSession.getUserIdx());
                        AppStatus.m_UserInfo.SetUserName(UserSession.getLoginAccount());
                        AppStatus.m_UserInfo.SetPassword(UserSession.getLoginPassword());
                        connection.sendEvent(new StringEvent(100, 66118, 0, UserSession.getLoginAccount(), UserSession.getLoginPassword()));
                    } else {
                        connection.sendEvent(new ExtendedEvent(100, 15728641));
                    }
                }
                // Heartbeats start in both branches, whether or not a login was sent.
                if (connection != null) {
                    connection.startHeartBeat();
                }
                break;
            case 66119:
            case 15728642:
                // Either login-reply code lands here; only the first reply per connection does the
                // work, until a failed connect, subCode 10 or logout resets loggedInBack.
                LogUtil.info("MainSocketCenter", "login back " + loggedInBack);
                if (loggedInBack) {
                    return;
                }
                loggedInBack = true;
                String userId = AppStatus.m_UserInfo.GetID();
                if (userId != null) {
                    LogUtil.info("MainSocketCenter", "资料显示 id" + userId);
                    Bugly.setUserId(this.activity, userId);
                }
                Utility.syncLoginSettings();
                NotifyEvent2.postRefresh();
                LogUtil.info("MainSocketCenter", "onEvent MainEvent AppStatus.inRoomIsLiving): " + AppStatus.inRoomIsLiving);
                if (AppStatus.inRoomIsLiving) {
                    EventBus.getDefault().post(new ValueEvent(304));
                }
                // Sends every queued event in order while the link stays up; anything left stays
                // queued if it drops.
                while (!pendingEvents.isEmpty() && connection != null && connection.isConnected()) {
                    connection.sendEvent(pendingEvents.remove(0));
                }
                // Runs after login settings are synced and the refresh is posted.
                new GlobalStateStore(this.activity.getApplicationContext()).saveGlobalState();
                break;
        }
    }

    /**
     * Returns the last three characters of serverIp, or the text "null" when it is empty or has
     * three characters or fewer.
     */
    public String getIpTail() {
        if (TextUtils.isEmpty(serverIp)) {
            return "null";
        } else {
            int length = serverIp.length();
            if (length > 3) {
                return serverIp.substring(length - 3, length);
            } else {
                return "null";
            }
        }
    }

    /**
     * Called with "Iplist" to walk an array of objects, then recursively with "ip" on each object.
     * Duplicates are skipped and preferIp always goes to the front. In an object whose text
     * contains preferIp, other IPs go to min(i, size). Example from an empty list and group [X, P,
     * Y] with P preferred: X at 0 gives [X], P at the front gives [P, X], Y at min(2, 2) gives [P,
     * X, Y].
     */
    private void collectIps(JSONObject json, String preferIp, String name, boolean shouldPrefer) {
        JSONArray array = json.optJSONArray(name);
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                if (name.equals("ip")) {
                    String ip = array.optString(i);
                    if (!serverIps.contains(ip)) {
                        if (!TextUtils.isEmpty(preferIp) && ip.equals(preferIp))
                            serverIps.add(0, ip);
                        else {
                            if (shouldPrefer) {
                                serverIps.add(Math.min(i, serverIps.size()), ip);
                            } else
                                serverIps.add(ip);
                        }
                    }
                } else {
                    JSONObject data = array.optJSONObject(i);
                    if (data != null) {
                        collectIps(data, preferIp, "ip", !TextUtils.isEmpty(preferIp) && data.toString().contains(preferIp));
                    }
                }
            }
        }
    }

    public void changeServer() {
        LogUtil.error("ips", serverIps.size() + " changeServer size");
        // With no IPs, a re-resolve happens with the stored activity, or the top one if none is stored.
        if (isIpListEmpty()) {
            Activity top = activity != null ? activity : ActivityStack.getTop();
            if (top != null) {
                resolveServers(top);
            } else {
                ToastUtil.showToast("服务器连接失败");
            }
            return;
        }
        // Advances with wraparound: with three IPs, index 2 becomes 3 and then 0. connect may
        // replace this choice when connectAttempts is a positive even number.
        ipIndex++;
        if (!serverIps.isEmpty() && ipIndex >= serverIps.size()) {
            ipIndex = 0;
        }
        LogUtil.error("ips", serverIps.size() + " size");
        serverIp = serverIps.get(ipIndex);
        connect();
    }

    public void logout(Activity activity) {
        AppStatus.isLogined = false;
        loggedInBack = false;
        // The backed-up global state is the old login's: a later AppStatus.getUserInfo would restore it.
        SpHelper.deleteFile("global.txt");
        AppCounter.record(6);
        clearUserInfo();
        UserSession.clearUserSession();
        FileCache.clearUserInfo(activity);
        // Sent through onEvent, so the code 15728644 request is queued rather than sent when not
        // connected.
        onEvent(activity, new StringEvent(100, 15728644));
        // Every activity is finished before the login screen is started from the given activity,
        // which then finishes itself.
        ActivityStack.finishAll();
        activity.startActivity(new Intent(activity, NewLogin.class));
        activity.finish();
    }

    /**
     * Passes the text to SocketClient.applyConfig; does nothing after onDestroy has dropped the
     * connection.
     */
    public void sendData(String str) {
        if (connection != null) {
            connection.applyConfig(str);
        }
    }

}
