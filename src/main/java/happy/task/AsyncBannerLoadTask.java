/*
 * Fetches a JSON banner description from the URL in the first execute parameter, downloads the
 * image named by its "pic" field, and on the UI thread either stretches the given ImageView to
 * fill its parent and shows the image or shows a failure toast. The "url" field is stored for
 * getActivityUrl, which returns null until the background step has parsed that field.
 */
package happy.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import happy.util.HttpTextLoader;
import happy.util.ImageUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncBannerLoadTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView mImageView;
	private Context mCtx;
	
	private String mActivityUrl = null;
	
	public AsyncBannerLoadTask(Context ctx, ImageView imageView) {
		mImageView = imageView;
		mCtx = ctx;
	}
	
	public String getActivityUrl() {
		return mActivityUrl;
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		URL imgurl = null;
		String jsonText = null;
		// A null first parameter skips the fetch and leaves jsonText null, so the result is a null
		// bitmap and the failure toast.
		if(params[0] != null) {
			try {
				jsonText = HttpTextLoader.fetchUrl(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} 
		if (jsonText != null) {
			try {
				JSONObject root = new JSONObject(jsonText);
				String imgUrlText = null;
				// With "pic" absent or JSON null, imgUrlText stays null and the URL constructor
				// below throws MalformedURLException, which is printed and leaves the bitmap null.
				if (!root.isNull("pic")) {
					imgUrlText = root.getString("pic");
				}
				// The image is downloaded only when "url" is present, so a banner that has a
				// picture but no link still ends with a null bitmap and the toast.
				if (!root.isNull("url")) {
					String url = root.getString("url");
					mActivityUrl = url;
					if (mActivityUrl != null) {
						imgurl = new URL(imgUrlText);
						bitmap = ImageUtil.getBitmapFromUrl(imgurl);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e ){
				e.printStackTrace();
			}
		}
		
		return bitmap;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		if(result != null) {
			// The cast requires the ImageView to sit in a RelativeLayout; any other parent throws
			// ClassCastException on the UI thread.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
			param.width = RelativeLayout.LayoutParams.FILL_PARENT;
			param.height = RelativeLayout.LayoutParams.FILL_PARENT;
			mImageView.setLayoutParams(param);
			mImageView.setImageBitmap(result);
		} else {
			Toast.makeText(mCtx, "活动图片加载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
