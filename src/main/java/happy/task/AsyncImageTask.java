/*
 * Follows the same download-and-save flow as AsyncImageForHallTask, but IMAGE_URL holds any object
 * whose toString text is a URL, and that text is parsed here. PATH_ICON still names the String
 * file path to write.
 */
package happy.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import happy.util.ImageUtil;

import java.net.URL;
import java.util.HashMap;

public class AsyncImageTask extends AsyncTask<HashMap<String, Object>, Void, Object> {


	private Activity con;
	public static final String IMAGE_URL = "image_url";
	public static final String PATH_ICON = "path_icon";
	private String flag = null;

	public AsyncImageTask(Activity con, String flag) {
		this.con = con;
		this.flag = flag;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}


	/**
	 * @param params map holding image_url (URL text of the logo) and path_icon (icon path)
	 */
	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {

		try {
			// Blank or whitespace-only text returns at once with nothing downloaded; a missing
			// entry throws NullPointerException, which the catch below swallows.
			if (params[0].get(IMAGE_URL).toString().trim().equals("")) 
				return null;
			// The untrimmed text is parsed, so leading or trailing spaces are passed to the URL
			// constructor.
			URL url = new URL(params[0].get(IMAGE_URL).toString());
			Bitmap bitmap = ImageUtil.getBitmapFromUrl(url);
			if (bitmap != null) {
				ImageUtil.saveBitmap(bitmap,
						(String) params[0].get(PATH_ICON));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
