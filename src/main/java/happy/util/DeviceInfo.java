/*
 * Static helpers that read device identity and hardware data (model, a hardware id, Wi-Fi MAC, a
 * hashed composite id, a process command line), plus dp-to-px conversion and clipboard copying.
 * MAC lookup is a chain of fallbacks: getMacAddress2 tries the wlan0 interface, then
 * getWlanMacFromShell (WifiManager, sysfs via shell, eth0 file), then every network interface,
 * then busybox ifconfig output parsed through execAndFindLine. getUniqueId joins getDeviceId, a
 * digit string built from Build field lengths and the Wi-Fi MAC, then hashes the result with
 * Md5Util. dpToPx needs AppStatus.mContext to be set before it is called.
 */
package happy.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ishumei.smantifraud.SmAntiFraud;

import happy.application.AppStatus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {

    /**
     * @return 手机型号<br>
     */
    public static String getDeviceModel() {
        return Build.MODEL.trim();
    }

    /*
     * @return 手机硬件id: SDK <= 26 时用 IMEI, 否则用 OAID;
     * 取不到时用数美 SmAntiFraud 的 deviceId 代替
     */
    public static String getDeviceId(Context context) {
        // 获取imei

        String imei = "";
        // Up to API 26 (O) the IMEI is read from TelephonyManager; any exception, such as a
        // missing phone permission, is swallowed and leaves imei as "". Later versions use the
        // OAID that OaidHelper.OnSupport stores in AppStatus, so it is empty until that callback
        // has run.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = telephonyMgr.getDeviceId();
            } catch (Exception e) {
                // do nothing
            }
        } else {
            //使用 OAID（&MDID） 传输
            imei = AppStatus.getOaid();
        }

        // An empty result from either branch falls back to the SmAntiFraud device id.
        if (EmptyUtils.isEmpty(imei)) {
            imei = SmAntiFraud.getDeviceId();
        }
        return imei;
    }

    /**
     * 得到 手机WIFI-MAC
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When no WifiManager is available a fixed placeholder address is returned instead of
        // null.
        if (wifiManager != null) {
            String address = wifiManager.getConnectionInfo().getMacAddress();
            return address;
        } else {
            return "02:00:00:00:00:00";
        }
    }

    /**
     * 得到 手机WIFI-MAC
     */
    public static String getMacAddress2(Context context) {
        try {
            // Any exception here, for example getByName returning null when there is no wlan0
            // interface, drops through to the fallbacks below; a successful conversion returns at
            // once.
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            String strMacAddr = CryptoUtil.toHex(mac);
            return strMacAddr;
        } catch (Exception e) {
            e.printStackTrace();

        }
        // 如果上面能根据接口获取到准确的mac地址，则直接返回结果，否则执行下面的代码重新计算
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getWlanMacFromShell(context);
        }
        // 适配android 7.0
        String result = getWlanMacFromShell(context);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = getMacFromNetworkInterfaces();
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return getMacFromIfconfig();
    }

    /**
     * 得到 手机WIFI-MAC  shell命令
     */
    public static String getWlanMacFromShell(Context context) {
        // Below API 23 the WifiManager address is tried first and used if non-empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String result = getWifiMacAddress(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        // 如果上面能根据接口获取到准确的mac地址，则直接返回结果，否则执行下面的代码重新计算
        String macSerial = "";
        Process pp = null;
        try {
            // Only the first line of the command output is kept, trimmed; the loop breaks as soon
            // as one non-null line is read.
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macSerial = line.trim();
                    break;
                }
            }
        } catch (Exception ex) {

        } finally {
            // The shell process is destroyed whether or not reading succeeded.
            if (pp != null) {
                pp.destroy();
            }
        }
        // Fallback to the eth0 sysfs file, uppercased and cut to 17 characters, the length of
        // "AA:BB:CC:DD:EE:FF"; shorter text makes substring throw, which is caught, and "" is
        // returned.
        if (macSerial == null || "".equals(macSerial)) {
            try {
                return readFileText("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macSerial;
    }

    /**
     * @param mContext
     * @return 根据设备信息得到的唯一ID
     */
    public static String getUniqueId(Context mContext) {
        String m_szImei = getDeviceId(mContext); // 硬件ID
        LogUtil.info("getUniqueID imei: " + m_szImei);
        LogUtil.info("getUniqueID imei deviceId: " + getSerialAndroidId(mContext));
        // "35" followed by 13 digits, each a Build field's length mod 10; for example a BRAND of
        // "google" (length 6) contributes "6", giving a 15-character string.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10);

        String m_szWLANMAC = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress(); // WIFI
        // MAC
        // 地址
        LogUtil.info("getUniqueID imei m_DEVID: " + m_szDevIDShort);
        LogUtil.info("getUniqueID imei m_WLANMAC: " + m_szWLANMAC);

        // String concatenation turns a null part into the text "null"; the hash stays stable only
        // as long as all three inputs do.
        String m_szLongID = m_szImei + m_szDevIDShort + m_szWLANMAC;
        String m_szUniqueID = Md5Util.md5(m_szLongID);
        return m_szUniqueID;
    }

    /**
     * 返回进程的启动命令
     */
    public static String getProcessCmdline(int pid) {
        String cmdLine = null;
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline separates arguments with NUL characters, so the line read holds
            // them all; trim strips a trailing NUL because it removes characters up to ' '. An
            // unreadable file leaves the result null.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            cmdLine = reader.readLine();
            if (!TextUtils.isEmpty(cmdLine)) {
                cmdLine = cmdLine.trim();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return cmdLine;
    }

    /**
     * 通过NetworkInterface获取mac，适用于7.0
     */
    public static String getMacFromNetworkInterfaces() {
        //把当前机器上的访问网络接口的存入 Enumeration集合中
        Enumeration<NetworkInterface> interfaces = null;
        try {
            // The result comes from the first interface, in enumeration order, whose hardware
            // address Utility.bytesToString turns into non-null; this is not necessarily wlan0.
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (null == interfaces) {
            return null;
        }
        while (interfaces.hasMoreElements()) {
            NetworkInterface nif = interfaces.nextElement();
            try {
                byte[] mac = nif.getHardwareAddress();
                String res = Utility.bytesToString(mac);
                if(null != res) {
                    return res;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析busybox ifconfig命令的输出流，适用于7.0
     */
    public static String getMacFromIfconfig() {
        String busybox = "busybox ifconfig";
        String res = execAndFindLine(busybox, "HWaddr");
        // A null from execAndFindLine means no line contained "HWaddr", and a fixed error message
        // is returned.
        if (res == null) {
            return "网络异常";
        }
        if (res.length() > 0 && res.contains("HWaddr")) {
            // Takes the text after "HWaddr" minus the last character: "eth0 Link encap:Ethernet
            // HWaddr 00:11:22:33:44:55 " yields " 00:11:22:33:44:55", leading space kept.
            return res.substring(res.indexOf("HWaddr") + 6, res.length() - 1);
        } else {
            return res;
        }
    }

    public static String getSerialAndroidId(Context mContext) {
        try {
            String androidID = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            LogUtil.info("deviceId imei androidId: " + androidID);
            // Returns the build serial directly followed by the ANDROID_ID; any exception yields
            // fifteen zeros.
            return Build.SERIAL + androidID;
        } catch (Exception ex) {
            return "000000000000000";
        }
    }

    /**
     * @param dpValue
     * @return 转换dp到px
     */
    public static int dpToPx(float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * (AppStatus.mContext.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static boolean copyToClipboard(Activity activity, String text) {
        // Returns false for null arguments or a missing clipboard service, true once the clip is
        // set.
        if (activity == null || text == null) {
            return false;
        }

        ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
            return true;
        }

        return false;
    }

    // ------ private method --------------

    /**
     * 接读取文本文件的方法
     */
    private static String readFileText(String path) throws Exception {
        FileReader fr = new FileReader(path);
        String text = readAllChars(fr);
        fr.close();
        return text;
    }

    /**
     * 读取内容
     */
    private static String readAllChars(Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads in 4 KB chunks until read returns -1, so the whole stream ends up in memory.
        char[] buf = new char[4 * 1024];
        int len = reader.read(buf);
        while (len >= 0) {
            sb.append(buf, 0, len);
            len = reader.read(buf);
        }
        return sb.toString();
    }

    /**
     * 读shell命令的输出流，得到第一个包含tag的行；读完仍未找到时返回 null，出错时返回已读到的内容
     */
    private static String execAndFindLine(String cmd, String tag) {
        String firstLine = "";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec(cmd);
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            String line = input.readLine();
            // Non-matching lines are joined without separators into firstLine, which is only
            // returned when an exception occurs.
            while (line != null && !line.contains(tag)) {
                firstLine += line;
                line = input.readLine();
            }
            return line;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }
        return firstLine;
    }

}
