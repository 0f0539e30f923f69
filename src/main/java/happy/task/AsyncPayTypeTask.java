/*
 * Loads the list of payment options. The background step fetches text from the URL in the first
 * execute parameter and parses it into PayTypeEntity objects held in mPayTypeEntityList, then the
 * UI step hands that list to onLoaded. onPrepare runs on the UI thread before the fetch, and
 * onParsed runs on the worker thread right after a successful parse. If the fetch or parse throws,
 * the error is printed and onLoaded receives the list as it stands, which is null when parsing
 * never created it.
 */
package happy.task;

import android.os.AsyncTask;

import happy.entity.PayTypeEntity;
import happy.util.HttpTextLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPayTypeTask extends AsyncTask<String, Void, Void> {
	
	List<PayTypeEntity> mPayTypeEntityList; 
	
	public interface PayTypeCallback {
		void onPrepare();
		void onParsed();
		void onLoaded(List<PayTypeEntity> list);
	}
	
	private PayTypeCallback mUICallback;
	
	public AsyncPayTypeTask(PayTypeCallback callback) {
		mUICallback = callback;
	}

	@Override
	protected void onPreExecute() {
		if(mUICallback != null) {
			mUICallback.onPrepare();
		}
		
	}

	@Override
	protected Void doInBackground(String... params) {
		String r = null;
		try {
			r = HttpTextLoader.fetchUrl(params[0]);
			
			parseJson(r);
			if(mUICallback != null) {
				mUICallback.onParsed();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	@Override
	protected void onPostExecute(Void re) {
		if(mUICallback != null) {
			mUICallback.onLoaded(mPayTypeEntityList);
		}
	}
	
	/**
	 * Expects a root object whose "payconfigs" value is array text; each element has a
	 * "PayOptions" string and a "PayCategory" object, which is re-parsed from its string form. A
	 * missing required key throws JSONException and ends the whole parse.
	 */
	private void parseJson(String content) throws JSONException {
		JSONObject jsonObj = new JSONObject(content);
		
		String payConfigs = jsonObj.getString("payconfigs");
		JSONArray arr = new JSONArray(payConfigs);
		
		// The list is created before the loop, so a failure at, say, element 3 leaves onLoaded
		// with the first three entries.
		mPayTypeEntityList = new ArrayList<PayTypeEntity>();

		for (int i = 0; i < arr.length(); i++) {
			
			JSONObject objI = arr.getJSONObject(i);
			
			String options = objI.getString("PayOptions");
			PayTypeEntity ptypeentity = new PayTypeEntity();
			
			JSONObject category = new JSONObject(objI.getString("PayCategory"));
			String name = category.getString("name");
			String icon = category.getString("iconurl");
			// optInt gives 0 when "id" is missing or not numeric.
			int id = category.optInt("id");
			
			// The tip and jump URL stay empty strings when absent or JSON null.
			String tipName = "";
			String tipjumpUrl = "";
			
			if (!category.isNull("tip")) {
				tipName = category.getString("tip"); 
			}
			
			if (!category.isNull("tipjumpurl")) {
				tipjumpUrl = category.getString("tipjumpurl"); 
			}
			
			// Falls back to 4 when "paytype" is not integer text; a missing "paytype" key still
			// throws JSONException from getString.
			int paytype = 4;
			try {
				paytype = Integer.parseInt(category.getString("paytype"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			ptypeentity.setmIconurl(icon);
			ptypeentity.setmName(name);
			ptypeentity.setmPayType(paytype);
			ptypeentity.setmOpts(options);
			ptypeentity.setmTip(tipName);
			ptypeentity.setmCid(id);
			ptypeentity.setmTipjumpurl(tipjumpUrl);
			
			mPayTypeEntityList.add(ptypeentity);
		}
		
	}

}
