/*
 * Downloads a list of images over HTTP into a 'handimg' folder under live/. The folder is on
 * external storage when it is mounted and in the app's files directory otherwise. urls and
 * fileNames are parallel lists, so the file for urls.get(i) is named fileNames.get(i).
 * startDownload runs downloadAll on a new thread, which calls downloadFile for each http URL whose
 * file is missing or under 1000 bytes and then reports to the listener from that thread.
 * getImagePath returns a stored image's path, or the path of a default head image copied from app
 * resources.
 */
package happy.util;

import android.content.res.Resources;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.util.Log;

import com.zalveren.live.R;

import happy.application.AppStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 通过映射下载图片的类
 * @deprecated
 */
@Deprecated
public class PictureDownloader {
	static String TAG = "DownLoadPictureUtil";
	/**
	 *保存图片的目录名称 
	 */
	private String folderName="handimg";
	/**
	 * 图片地址
	 */
	List<String> urls = new ArrayList<String>();
	List<String> fileNames = new ArrayList<String>();
	File dd;
	
	DownloadListener2 listener;
	
	public PictureDownloader(List<String> list, List<String> pid){
		this.urls = list;//地址
		
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){//是否挂载SD卡
			 dd = new File(Environment.getExternalStorageDirectory() + "/live/", folderName);
		}
		else {//放在存储空间
			//应用内部存储目录
			dd = new File(AppStatus.mContext.getFilesDir() + "/live/", folderName);
		}
		if (!dd.exists()) {//目录不存在 
			// mkdir creates only the last folder; startDownload later calls mkdirs, which also
			// creates a missing live/ parent.
			dd.mkdir();
		}

		this.fileNames = pid;
	}
	
	/**
	 *  通过文件名，获取文件的完整路径
	 * @param fileName 文件名
	 * @return
	 */
	public String getImagePath(String fileName) {
		File file = new File(dd, fileName);
		if (file.exists()) {
			// Files under 1000 bytes count as incomplete downloads and fall back to the default
			// image.
			if(file.length() < 1000){//大小不足
				return copyDrawable(R.drawable.defaulthead, "defaulthead.png");
			}
			else{//返回图片文件的路径
				return dd.getAbsolutePath()+"/"+fileName;
			}
		} else {
			return copyDrawable(R.drawable.defaulthead, "defaulthead.png");
		}
	}
	
	public String copyDrawable(Integer PicID,String saveFileName)
	 {
		Log.d(TAG, "jdoe copyImage2Data----->Enter "+ "PicID=" + PicID);
		try
		{
			File fileName = new File(dd, saveFileName);
	
			// The resource is copied only once; an existing copy of at least 1000 bytes is reused.
			if(!fileName.exists() || fileName.length() < 1000){
				Resources r = AppStatus.mContext.getResources();
				InputStream is = r.openRawResource(PicID);
				Log.d(TAG, "copyImage2Data----->InputStream open");
				FileOutputStream fos = new FileOutputStream(fileName);
				int BUFFER_SIZE = 4096;
				byte[] buffer = new byte[BUFFER_SIZE];
	
				int count; 
		 
				while ((count = is.read(buffer)) > 0){
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			else{
				LogUtil.debug("已经复制");
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		// The returned path is built from the fixed name, which matches the saveFileName that both
		// callers here pass.
		return dd.getAbsolutePath()+"/defaulthead.png";
	 }
	
	
	/**
	 * 开始下载
	 */
	public void startDownload(){
		// Nothing starts when the list is empty.
		if (dd != null && !urls.isEmpty()) {
			if(!dd.exists()){
				dd.mkdirs();
			}
			
			new Thread(new Runnable(){
				public void run() {
					downloadAll(urls);
				}
			}).start();
		}
	}
	
	/**
	 * 下载全部
	 * @param urls2
	 */
	void downloadAll(List<String> urls2) {
		
		if (urls2 != null && urls2.size() > 0) {
			
			// Each URL is tried on its own. An exception calls onFailure and the loop moves on,
			// and OnCompleted still fires once at the end.
			for (int i = 0; i < urls.size(); ++i) {//循环全部的地址
				String url = urls.get(i);
				if(url!=null){
					
					try {
						if(!(url.length() <= 0)){
							if (url.toLowerCase().startsWith("http")) {//是否Http开头的
								File f = new File(dd, fileNames.get(i));
								if(!f.exists() || f.length()<1000){
									long len = downloadFile(url, f);//获取下载的文件大小
									
									if (f.exists()) {
										// Success is only logged. A file within 50 bytes of the
										// reported length passes, so a len of 20000 accepts 19950
										// bytes or more.
										if (len != 0 && f.length() >= (len - 50)) {
											//下载成功
											Log.v(TAG ,"图片保存到本地，f："+ f.getAbsolutePath());
											Log.i(TAG ,"图片保存到本地，f.length: "+f.length() + " --- len: " + len);
										}
									}
								}
							}
						}
						
						
					} catch (Exception e) {
						if (listener != null) {
							listener.onFailure();
						}
					}
				}
			}
			if (listener != null) {//下载完成
				listener.OnCompleted();
			}
		}
	}
	/**
	 * 下载文件
	 * @param urlString  地址
	 * @param fileName  文件名
	 * @return  文件大小
	 * @throws Exception
	 */
	public long downloadFile(String urlString, File fileName)
			throws Exception {

		long len = 0;

		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpParams params = client.getParams();
		// Sets a 3000 ms connection timeout; the second setting is a buffer size in bytes, not a
		// read timeout.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSocketBufferSize(params, 3000);

		HttpGet get = null;
		try {
			get = new HttpGet(urlString);
			HttpResponse response = client.execute(get);
			int responseStatu = response.getStatusLine().getStatusCode();
			// Any status other than 200 returns 0 without writing a file; the outer finally still
			// closes the client.
			if (responseStatu == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						is = entity.getContent();

						len = entity.getContentLength();

						// An unknown length (-1) or an empty body writes no file and returns that
						// length.
						if(len>0){//服务器结果正常
							fos = new FileOutputStream(fileName);
							byte[] bytes = new byte[4096];
							int curRead = 0;
	
							while ((curRead = is.read(bytes)) != -1) {
								fos.write(bytes, 0, curRead);
							}
							
							fos.close();
							is.close();
						}
					} finally {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
						entity.consumeContent();
					}
				}
			} else {
				// Release the connection.
				return 0;
			}
		} catch (ClientProtocolException e) {
			get.abort();
			e.printStackTrace();
		} catch (IOException e) {
			get.abort();
			e.printStackTrace();
			// Only I/O failures delete the partly written file; the exception is swallowed and len
			// is returned.
			fileName.delete();
		} finally {
			if (client != null) {
				client.close();
				client = null;
			}
		}
		return len;
	}
	
	public interface DownloadListener2 {
		/** 下载遇到错误 */
		public void onFailure();

		/** 下载完成 */
		public void OnCompleted();
	}
	
	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}
	
}
