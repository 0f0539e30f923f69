/*
 * Keeps one TCP connection to a server. connect opens the socket on a single-thread executor and
 * starts a receive loop on a second one. That loop reassembles packets whose header carries the
 * total length, then routes each packet by command id to the message handler, the room packet
 * handler or the room buffer worker. Outgoing packets from sendEvent, sendData and the heartbeat
 * queue on the same executor as connect, so they run after connecting and in call order. Failures
 * post ExtendedEvent 201 on the default EventBus, and onEvent separately builds and posts a
 * connection report.
 */
package happy.socket;

import android.os.Build;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import happy.application.AppStatus;
import happy.entity.AVConfig;
import happy.entity.UserInformation;
import happy.event.BaseEvent;
import happy.event.ExtendedEvent;
import happy.socket.ByteCodec.Header2;
import happy.socket.ByteCodec.HeaderNew;
import happy.util.ApiUrls;
import happy.util.HttpHelper;
import happy.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {
    private static final String TAG = "h";
    /**
     * Packet being assembled by the receive loop. It starts with capacity Header2.blockSize and is
     * replaced by a buffer sized to the header's messageLength for longer packets. It is set to
     * null after each packet is handled or discarded, so the next pass starts fresh.
     */
    private volatile PacketBuffer m_nRemRecvBuffer;
    /**
     * True means keep running: startReceiveThread sets it true, closeSocket sets it false, and the
     * receive loop checks it before each read. It is volatile because it is written on the
     * caller's thread and read on the receive thread.
     */
    private volatile boolean m_bExitThread;
    private SocketMessageHandler m_socketMessageHandler = new SocketMessageHandler();
    private RoomBufferWorker m_RoomBufferWorker = RoomBufferWorker.getInstance();
    /**
     * Hand-off slot for sendBytes(): filled inside the queued send task and cleared after the
     * write, under the mSendRunnable lock.
     */
    byte[] m_pSndBuf;
    /**
     * Runs the connect task and every send, one at a time, so sends queued early wait until
     * connecting has finished.
     */
    private ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Hosts the receive loop; a second startReceiveThread call queues behind a running loop
     * instead of running beside it.
     */
    private ExecutorService m_RecvThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Shut down and nulled by closeSocket; startHeartBeat creates a new one when it is null.
     */
    private ScheduledExecutorService m_heartBeatExecutors = Executors.newScheduledThreadPool(1);
    private volatile InputStream mSocketInputStream;
    private volatile OutputStream mSocketOutputStream;

    private Timer m_timerVerify;
    /**
     * Cleared whenever a packet is processed; stopTimerX cancels m_timerVerify only while this is
     * still true.
     */
    private boolean m_bFakePacketReceived = false;
    private Runnable mReceiveRunnable = new Runnable() {
        public void run() {
            receiveBytes(); // 接收socket中的数据
        }
    };

    Runnable mSendRunnable = new Runnable() {
        public void run() {
            sendBytes();  //发送m_pSndBuf中的数据
        }
    };

    Runnable sendHeartBeat = new Runnable() {
        @Override
        public void run() {
            heartBeat();
        }
    };

    /**
     * Sends a packet that is only a Header2, with messageLength equal to the header size, so the
     * receiver treats it as a complete packet with no body. The time field holds whole seconds
     * since the epoch, cast to int.
     */
    private void heartBeat() {
        LogUtil.info(TAG, "发送心跳包");
        int nLen = Header2.blockSize;
        Calendar cal = Calendar.getInstance();
        Header2 header = new Header2();
        header.messageLength = nLen; //包的总长度
        header.commandId = 0x11111111;  //包的类型
        header.time = (int) (cal.getTimeInMillis() / 1000); //系统当前的时间戳
        header.serialNumber = 0x00000001;  //包的序列号
        byte[] nHeaderBuffer = new byte[nLen];
        byte headerbyte[] = header.serialize();
        // copyBytes cuts the serialized header to the buffer length if serialize returns more than
        // blockSize bytes.
        copyBytes(headerbyte, nHeaderBuffer, 0);

        sendBytes(nHeaderBuffer);
    }

    /**
     * Reads each packet in two stages: first exactly Header2.blockSize bytes, then, if the header
     * announces a longer packet, the remaining bytes into a buffer sized to messageLength. A
     * failure that ends the loop while it should still run posts ExtendedEvent(201, -1).
     */
    private void receiveBytes() {
        while (this.m_bExitThread) {
            try {
                // connect starts this loop before its socket is open, so the loop polls every 10
                // ms until the input stream appears.
                if (mSocketInputStream == null) {
                    LogUtil.info(TAG, "mSocketInputStream == null");
                    Thread.sleep(10);
                    continue;
                }
            } catch (Exception e) {
            }
            try {
                if (m_nRemRecvBuffer == null) {
                    m_nRemRecvBuffer = new PacketBuffer(Header2.blockSize);
                }
                // Reads until the buffer is full. Each read appends at end and may return fewer
                // bytes than asked, so several reads can be needed.
                while (mSocketInputStream != null
                        && m_nRemRecvBuffer.getCapacity() - m_nRemRecvBuffer.getSize() > 0) {

                    if (!this.m_bExitThread) {
                        return;
                    }

                    int nReadBytes;
                    try {
                        nReadBytes = mSocketInputStream.read(
                                m_nRemRecvBuffer.data,
                                m_nRemRecvBuffer.end,
                                m_nRemRecvBuffer.getCapacity()
                                        - m_nRemRecvBuffer.getSize()
                        );
                    } catch (SocketTimeoutException ex) {
                        // The 3-second read timeout set in connect lands here. Looping back
                        // rechecks m_bExitThread, so a stopped client leaves within about 3
                        // seconds.
                        continue;
                    } catch (SocketException e) {

                        // Reported only while the loop should still run. closeSocket clears the
                        // flag before closing, so a local close does not look like a dropped
                        // connection.
                        if (this.m_bExitThread) {
                            ExtendedEvent event = new ExtendedEvent(201, -1);
                            EventBus.getDefault().post(event);
                        }
                        LogUtil.logException(e);
                        return;
                    } catch (NullPointerException e) {

                        if (this.m_bExitThread) {
                            LogUtil.error(TAG, "mReceiveRunnable mSocketInputStream：" + mSocketInputStream);
                            LogUtil.error(TAG, "mReceiveRunnable mReadBuffer：" + m_nRemRecvBuffer);
                            ExtendedEvent event = new ExtendedEvent(201, -1);
                            EventBus.getDefault().post(event);
                        }
                        LogUtil.logException(e);
                        return;
                    }

                    // read returns -1 at end of stream. It cannot return zero here, because at
                    // least one free byte is requested.
                    if (0 < nReadBytes) {
                        m_nRemRecvBuffer.setRange(0, m_nRemRecvBuffer.getSize() + nReadBytes);
                    } else {
                        LogUtil.error(TAG, "mReceiveRunnable nReadBytes：" + nReadBytes);
                        ExtendedEvent event = new ExtendedEvent(201, -1);
                        EventBus.getDefault().post(event);
                        return;
                    }
                }
                // closeSocket may null the buffer from another thread while the reads were in
                // progress.
                if (m_nRemRecvBuffer == null) {
                    continue;
                }

                // A buffer of exactly header size means only the header has arrived. Example: if
                // messageLength is blockSize + 50, a buffer of that capacity receives the header
                // and the inner loop reads the other 50 bytes. The size then differs from
                // blockSize, so the else branch processes the full packet.
                if (m_nRemRecvBuffer.getSize() == Header2.blockSize) {
                    Header2 header = new Header2();
                    header.parse(m_nRemRecvBuffer.data);
                    if (header.messageLength < Header2.blockSize) { // 假包
                        m_nRemRecvBuffer = null;
                    } else if (header.messageLength == Header2.blockSize) { // 单个数据包接收完毕
                        processPacket(m_nRemRecvBuffer);
                        m_nRemRecvBuffer = null;
                    } else if (header.messageLength < 10485760) { // 变包，上限10MB
                        PacketBuffer tempBuffer = new PacketBuffer(header.messageLength);
                        System.arraycopy(m_nRemRecvBuffer.toBytes(), 0,
                                tempBuffer.data, 0, m_nRemRecvBuffer.getSize());
                        tempBuffer.setRange(0, m_nRemRecvBuffer.getSize());
                        m_nRemRecvBuffer = tempBuffer;
                    } else { // 读error

                        LogUtil.error(TAG, "mReceiveRunnable header.nMessageLength："
                                + header.messageLength);
                        ExtendedEvent event = new ExtendedEvent(201, -1);
                        EventBus.getDefault().post(event);
                        return;
                    }
                } else {
                    processPacket(m_nRemRecvBuffer);
                    m_nRemRecvBuffer = null;
                }
            } catch (Exception ex) {
                // Other exceptions are only logged, and the outer loop keeps running while the
                // flag is true.
                LogUtil.logException(ex);
            }
        }
    }

    /**
     * Writes the packet in m_pSndBuf; sendBytes(byte[]) fills that slot and calls this under the
     * mSendRunnable lock. With no output stream yet, nothing is written and the slot stays until
     * the next send overwrites it.
     */
    private void sendBytes() {
        try {

            if (null == mSocketOutputStream) {
                return;
            }
            // Locking the stream keeps one packet's bytes from interleaving with another write on
            // the same stream.
            synchronized (mSocketOutputStream) {
                if (m_pSndBuf != null) {
                    LogUtil.error(TAG, "发包  " + m_pSndBuf.length);
                    if (mSocket.isConnected()) {
                        mSocketOutputStream.write(m_pSndBuf, 0, m_pSndBuf.length);
                        mSocketOutputStream.flush();
                    } else {
                        ExtendedEvent event = new ExtendedEvent(201, -1);
                        EventBus.getDefault().post(event);
                    }
                    // Cleared on both branches, so a packet that could not be sent is not retried.
                    m_pSndBuf = null;
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
            ExtendedEvent event = new ExtendedEvent(201, -1);
            EventBus.getDefault().post(event);
        }

    }

    /**
     * Cancels the verify timer only when m_bFakePacketReceived is true. Either way the timer field
     * is dropped and the flag reset.
     */
    private void stopTimerX() {
        if (null != m_timerVerify) {
            if (this.m_bFakePacketReceived) {
                m_timerVerify.cancel();
            }
            m_timerVerify = null;
        }
        this.m_bFakePacketReceived = false;
    }

    /**
     * The run flag is cleared before the streams and socket are closed so the receive loop's error
     * handlers stay quiet. An exception from any close skips the steps after it. The receive and
     * send pools stay alive, so connect and startReceiveThread can be used again.
     */
    public void closeSocket() {
        LogUtil.info(TAG, "closeSocket");
        try {
            this.m_bExitThread = false;
            m_nRemRecvBuffer = null;

            if (mSocketInputStream != null) {
                mSocketInputStream.close();
                mSocketInputStream = null;
            }
            if (mSocketOutputStream != null) {
                mSocketOutputStream.close();
                mSocketOutputStream = null;
            }
            if (this.mSocket != null) {
                this.mSocket.close();
                this.mSocket = null;
            }
            if (m_heartBeatExecutors != null) {
                m_heartBeatExecutors.shutdown();
                m_heartBeatExecutors = null;
            }
            stopTimerX();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Reports only whether a Socket object exists. connect creates it before the connection
     * attempt finishes and does not clear it on failure; only closeSocket sets it back to null.
     */
    public boolean isConnected() {
        if (null == mSocket) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the first heartbeat at once, then every 30 seconds; each call adds another schedule to
     * the same pool.
     */
    public void startHeartBeat() {
        if (null == m_heartBeatExecutors) {
            m_heartBeatExecutors = Executors.newScheduledThreadPool(1);
        }
        m_heartBeatExecutors.scheduleAtFixedRate(sendHeartBeat, 0, 30, TimeUnit.SECONDS);

    }

    /**
     * Copy of the packet most recently handled by processPacket, replaced on every packet.
     */
    private PacketBuffer parsedBuffer;

    /**
     * Closes the connection, then shuts down and nulls the receive and send pools; after this,
     * startReceiveThread no longer starts a loop.
     */
    public void releaseSock() {
        LogUtil.info(TAG, "closeSocket");
        try {
            closeSocket();
            if (m_RecvThreadPool != null) {
                m_RecvThreadPool.shutdown();
                m_RecvThreadPool = null;
            }
            if (executors != null) {
                executors.shutdown();
                executors = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }

    /**
     * The flag must be set before the loop is queued, because the loop exits at once while it is
     * false.
     */
    public void startReceiveThread() {
        try {
            this.m_bExitThread = true;
            if (this.m_RecvThreadPool != null) {
                m_RecvThreadPool.execute(mReceiveRunnable);
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
            ExtendedEvent event = new ExtendedEvent(201, -1);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Report of the latest onEvent call. The HTTP callbacks keep their own captured reference, so
     * a later call replacing this field does not change a report already in flight.
     */
    JSONObject mrateobj = null;

    /**
     * Builds a connection report for an event whose intArgs[1] is the current user id. The report
     * holds server and room addresses, fixed rate and resolution values, app and device info, and
     * objArgs[0] to objArgs[4]. It then asks the IP info service for the public address and, on
     * success or failure, posts ExtendedEvent(100, 34669160) carrying {intArgs[0], user id, 1} and
     * the report as a JSON string. Fewer than five objArgs throws inside the try and is only
     * logged, so nothing is posted.
     */
    public void onEvent(ExtendedEvent event) {

        int[] int_Range = event.intArgs;
        // intArgs needs at least two entries: index 0 is the request id and index 1 the user the
        // report is for.
        if (null == int_Range || int_Range.length <= 1) {
            return;
        }

        int IntUserId = UserInformation.getInstance().getUserId();
        if (int_Range[1] != IntUserId) {
            return;
        }
        mrateobj = new JSONObject();
        try {
            mrateobj.put("mainIp", AppStatus.mainIp);
            mrateobj.put("firstVideoIp", AppStatus.firstVideoIp);
            mrateobj.put("curVideoIp", AppStatus.curVideoIp);
            mrateobj.put("rate", 0);
            mrateobj.put("roomID", AVConfig.m_nRoomID + "");
            mrateobj.put("roomIp", AVConfig.m_sIP + ":" + AVConfig.m_nPort);
            mrateobj.put("VideoPort", AVConfig.Videoport);
            mrateobj.put("resolution", "540*960");
            JSONObject appInfoObj = new JSONObject();
            appInfoObj.put("appName", event.objArgs[0]);
            appInfoObj.put("appBuildVersion", AppStatus.versionName);
            appInfoObj.put("appVersion", AppStatus.versionName);
            appInfoObj.put("pVer", Build.VERSION.RELEASE);
            appInfoObj.put("pModel", Build.MODEL);
            appInfoObj.put("pName", Build.BRAND);
            appInfoObj.put("ptype", "Android");
            mrateobj.put("appInfo", appInfoObj);
            mrateobj.put("dns", event.objArgs[1]);
            mrateobj.put("dnsip", event.objArgs[2]);
            mrateobj.put("cip", event.objArgs[3]);
            mrateobj.put("port", event.objArgs[4]);

            final int lInt_requestID = event.intArgs[0];
            final int lInt_reportID = UserInformation.getInstance().getUserId();
            final JSONObject lObj_rate = mrateobj;

            RequestParams webParams = new RequestParams();
            HttpHelper.httpGetWithParams(ApiUrls.getIpInfoUrl() + "myip", "", webParams, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    BaseEvent event = new ExtendedEvent(100, 34669160);
                    event.setIntArgs(new int[]{lInt_requestID, lInt_reportID, 1});
                    Object[] objs = {lObj_rate.toString()};
                    event.setObjArgs(objs);

                    EventBus.getDefault().post(event);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    super.onSuccess(statusCode, headers, res);
                    LogUtil.info("getIp", "response: " + res);

                    // WanIpInfo is added only when the reply has code 0 and a data object;
                    // otherwise the report goes out without it.
                    if (res != null && res.optInt("code") == 0) {
                        JSONObject infoObj = res.optJSONObject("data");
                        if (infoObj != null) {
                            try {
                                JSONObject wanipobj = new JSONObject();
                                wanipobj.put("region", infoObj.optString("region"));
                                wanipobj.put("isp", infoObj.optString("isp"));
                                wanipobj.put("city", infoObj.optString("city"));
                                wanipobj.put("ip", infoObj.optString("ip"));
                                lObj_rate.put("WanIpInfo", wanipobj);
                            } catch (JSONException e) {
                                LogUtil.logException(e);
                            }

                        }
                    }

                    BaseEvent event = new ExtendedEvent(100, 34669160);
                    event.setIntArgs(new int[]{lInt_requestID, lInt_reportID, 1});
                    Object[] objs = {lObj_rate.toString()};
                    event.setObjArgs(objs);

                    EventBus.getDefault().post(event);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    BaseEvent event = new ExtendedEvent(100, 34669160);
                    event.setIntArgs(new int[]{lInt_requestID, lInt_reportID, 1});
                    Object[] objs = {lObj_rate.toString()};
                    event.setObjArgs(objs);

                    EventBus.getDefault().post(event);
                }

            });

        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }


    /**
     * Ignored while a Socket exists. The socket opens on the send executor with a 5-second connect
     * timeout, then posts ExtendedEvent(201) with subCode 1 on success or -1 on any exception.
     * startReceiveThread runs right away, not after connecting, and its loop waits for the input
     * stream.
     */
    public void connect(final String Server, final int nPort) {
        if (mSocket != null) {
            return;
        }
        LogUtil.info(TAG, "connectServer：sServer, nPort==" + Server + " : " + nPort);
        executors.execute(new Runnable() {
            @Override
            public void run() {
                BaseEvent e = new ExtendedEvent(201);
                e.subCode = 1;
                try {

                    mSocket = new Socket();

                    InetSocketAddress isa = new InetSocketAddress(Server, nPort);

                    mSocket.connect(isa, 5000);

                    // The read timeout makes blocked reads return periodically so the receive loop
                    // can see the stop flag.
                    mSocket.setSoTimeout(3000);
                    mSocketOutputStream = mSocket.getOutputStream();
                    mSocketInputStream = mSocket.getInputStream();
                    LogUtil.info(TAG, "连接成功");
                } catch (SocketTimeoutException e1) {
                    LogUtil.logException(e1);
                    e.subCode = -1;
                } catch (Exception ex) {
                    LogUtil.logException(ex);
                    e.subCode = -1;
                }

                EventBus.getDefault().post(e);
            }
        });
        startReceiveThread();
    }

    /**
     * Resets m_bFakePacketReceived and parses the header of the copied buffer to route it.
     * Heartbeat replies (0x5555) are only logged, and 0x10245 and 0x10247 go to the message
     * handler although they fall outside its range.
     */
    private void processPacket(PacketBuffer packet) {
        if (packet == null)  return;
        m_bFakePacketReceived = false;
        parsedBuffer = new PacketBuffer(packet);

        Header2 header = new Header2();
        header.parse(parsedBuffer.data);

        // Routing mirrors sendEvent. Commands strictly between 0xF00000 and 0xFFFFFF go to the
        // message handler. Commands from 0xF0000 to 0xFFFFF use the HeaderNew layout and go to
        // RoomPacketHandler. Everything else, including 0xF00000 and 0xFFFFFF themselves, goes to the
        // room worker.
        switch (header.commandId) {
            case 0x5555: // 心跳返回包
                LogUtil.info(TAG, "work 心跳返回包");
                break;
            case 0x10247:
            case 0x10245:
                m_socketMessageHandler.dispatchPacket(parsedBuffer, header.commandId);
                break;

            default:
                if (header.commandId <= 0xF00000 || header.commandId >= 0xFFFFFF) {
                    if (header.commandId >= 0xF0000 && header.commandId <= 0xFFFFF) {
                        HeaderNew header2 = new HeaderNew();
                        header2.parse(parsedBuffer.data);

                        RoomPacketHandler.getInstance().onPacket(header2, parsedBuffer);
                    } else {
                        m_RoomBufferWorker.dispatchEvent(header, parsedBuffer);
                    }
                } else {
                    this.m_socketMessageHandler.dispatchPacket(parsedBuffer, header.commandId);
                }
                break;
        }
    }

    private void sendBytes(byte[] nDataBuffer) {
        // Each call queues one send run on the one pool thread, so buffers go out in call order.
        executors.execute(() -> {
            synchronized (mSendRunnable) {
                m_pSndBuf = nDataBuffer;
                mSendRunnable.run();
            }
        });
    }

    /**
     * Wraps the string with buildVerifyPacket and queues the result; a null result sends nothing.
     */
    public void sendData(String stringData) {
        if (m_socketMessageHandler != null) {

            byte[] sendBuf = m_socketMessageHandler
                    .buildVerifyPacket(stringData);

            if (null != sendBuf) {
                sendBytes(sendBuf);
            }

        }
    }

    /**
     * Copies src into dst at start, truncating to the room left. Example: a 30-byte src into a
     * 20-byte dst at start 0 copies the first 20 bytes; a start equal to dst.length copies
     * nothing.
     */
    private void copyBytes(byte[] src, byte[] dst, int start) {
        int nLen = src.length;
        if (src == null || dst == null || start > dst.length) {
            LogUtil.error(TAG, "拷贝数组时，传参有误");
            return;
        }
        if ((dst.length - start) < nLen) {
            LogUtil.error(TAG, "拷贝数组被截位了");
            nLen = dst.length - start;
        }
        System.arraycopy(src, 0, dst,
                start, nLen);
    }

    /**
     * Chooses the encoder by subCode and queues the bytes; a null packet from either encoder means
     * nothing is sent.
     */
    public void sendEvent(ExtendedEvent event) {
        int subCode = event.subCode;
        byte[] sendBuf;
        // 0x10246 与 0xF00000~0xFFFFFF 之间的命令由消息处理器打包，其余由房间缓冲打包
        if (subCode != 0x10246 && (subCode <= 0xF00000 || subCode >= 0xFFFFFF)) {
            sendBuf = m_RoomBufferWorker.buildOutgoingPacket(event);
        } else {
            sendBuf = m_socketMessageHandler.encodeEvent(event);
        }
        if (sendBuf != null) {
            sendBytes(sendBuf);
        }
    }

    /**
     * Created on the send executor by connect and nulled by closeSocket; sendBytes checks
     * isConnected on it before writing.
     */
    private Socket mSocket;

    /**
     * Passes the login response text to the message handler.
     */
    public void applyConfig(String recvDataString) {
        if (m_socketMessageHandler != null) {
            m_socketMessageHandler.handleLoginResponse(recvDataString);
        }
    }

}
