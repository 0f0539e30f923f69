/*
 * Looks up one key in a baseconfig.xml read by ConfigReader, trying the copy in the app's private
 * files first and the bundled raw resource second. Every failure during the lookup yields an empty
 * string instead of an exception. downloadConfig() writes a fresh copy into that private file on
 * its own thread, so later lookups read the downloaded version.
 */
package happy.util;

import android.content.Context;

import com.zalveren.live.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Date;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@Deprecated
public class BaseConfigLoader {
	/**
	 * 获取配置文件中的值 （废弃）
	 */
	public static String getConfigValue(Context context, String key) {
		// 先读取应用私有目录中的 baseconfig.xml，失败时读取程序的raw文件夹中的 R.raw.baseconfig
		ConfigReader ddimXmlReader = new ConfigReader();
		boolean ret = false;
		try {
			try {
				
				// Any exception or OutOfMemoryError while opening or parsing the private copy
				// counts as a miss, and the raw resource is tried next.
				ret = ddimXmlReader.load(context.openFileInput("baseconfig.xml"), "UTF-8");
			} catch (Exception e) {
				// 找不到这个文件
				LogUtil.warn("BaseConfig", "没有找到文件BaseConfig.xml文件");
				ret = false;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				ret = false;
			}
			if (!ret) {
				// 尝试RAW文件夹读取
				try {
					// 在程序的raw文件夹中 R.raw.baseconfig
					ret = ddimXmlReader.load(context.getResources()
							.openRawResource(R.raw.baseconfig), "UTF-8");
				} catch (Exception ex) {
					LogUtil.warn("BaseConfig", "没有读取到程序内自带的文件baseconfig.xml文件");
					ret = false;
				}
			}
			if (ret) {
				String nodePath = "//Config";
				// The key is read only when //Config selects nodes and nextNode(false) returns
				// non-null after nextNode(true); both other paths return an empty string.
				if (ddimXmlReader.selectNodes(nodePath)) {
					ddimXmlReader.nextNode(true);
					if (ddimXmlReader.nextNode(false) != null) {
						LogUtil.info("BaseConfig", ddimXmlReader.getValue(key));
						return ddimXmlReader.getValue(key);
					} else {
						LogUtil.info("BaseConfig", "QueryNode 失败");
						return "";
					}
				} else {
					LogUtil.info("BaseConfig", "SelectNodeToList 失败");
					return "";
				}
			} else {
				LogUtil.warn("BaseConfig", "baseconfig文件获取失败");
				return "";
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when an exception escapes the branches above, since each of them returns.
		LogUtil.info("BaseConfig", "没有找到配置文件，或出现其他异常时");
		return "";
	}
	
	/**
	 * 更新，下载配置文件 <br />
	 * 废弃
	 */
	public static void downloadConfig(Context context) {
		// The current time, formatted as yyyyMMddHHmmss, is appended as a query parameter so each
		// request has a distinct URL.
		String time = MessageFormat.format("{0,date,yyyyMMddHHmmss}", new Date(System.currentTimeMillis()));
		final String url = ApiUrls.getHostUrl(0)+"/tgurl/baseconfig.xml?time=" + time;
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fout = null;
				boolean done = false;
				try {
					response = client.execute(get);
					// Any status other than 200 ends the thread before the private file is opened,
					// leaving the previous copy untouched.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						return;
					}
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();

					if (is != null) {

						// MODE_PRIVATE replaces an existing file, so the old config is overwritten
						// as bytes arrive.
						fout = context.openFileOutput("baseconfig.xml", Context.MODE_PRIVATE);
						byte[] b = new byte[1024];
						int ch = -1;
						// Copies in 1 KB chunks until read returns -1 at end of stream.
						while ((ch = is.read(b)) > 0) {
							fout.write(b, 0, ch);
						}
					}
					fout.flush();
					if (fout != null) {
						fout.close();
					}
					// Set only after the whole body was written and closed; the finally block uses
					// it to tell a complete file from a partial one.
					done = true;
				} catch (ClientProtocolException e) {
					LogUtil.logException(e);
				} catch (Exception e) {
					LogUtil.logException(e);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						LogUtil.logException(e);
					}
					// After any failure once the file was opened, the partial file is closed and
					// deleted, so getConfigValue falls back to the raw resource instead of parsing
					// a truncated file.
					if (fout != null && !done) {
						try {
							fout.close();
						} catch (Exception e) {
							LogUtil.logException(e);
						}
						context.deleteFile("baseconfig.xml");
					}
				}
			}
		}.start();
	}
}
