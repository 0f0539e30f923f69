/*
 * Downloads one image in the background and writes it to a local file. Both inputs come from the
 * first map passed to execute: IMAGE_URL must hold a java.net.URL object and PATH_ICON a String
 * path.
 */
package happy.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import happy.util.ImageUtil;

import java.net.URL;
import java.util.HashMap;

public class AsyncImageForHallTask extends AsyncTask<HashMap<String, Object>, Void, Object> {


	private Activity con;
	public static final String IMAGE_URL = "image_url";
	public static final String PATH_ICON = "path_icon";


	public AsyncImageForHallTask(Activity con) {
		this.con = con;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}


	/**
	 * @param params map holding image_url (URL of the logo) and path_icon (icon path)
	 */
	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {

		try {
			URL url = (URL) params[0].get(IMAGE_URL);
			Bitmap bitmap = ImageUtil.getBitmapFromUrl(url);
			// Nothing is saved when the download yields a null bitmap.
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
