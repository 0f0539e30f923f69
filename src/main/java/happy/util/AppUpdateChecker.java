/*
 * Asks the upgrade endpoint whether a newer build exists and, if the reply carries a data object,
 * shows a dialog that can start a background APK download. checkForUpdate sends the channel,
 * version code and an Android flag. Its success callback parses the reply into an AutoUpdateInfo,
 * stores it in updateInfo and only then calls showUpdateDialog, which reads that field. A reply
 * without data counts as already up to date.
 */
package happy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalveren.live.R;

import happy.application.AppStatus;
import happy.entity.AutoUpdateInfo;
import happy.service.AutoUpdateApkService;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateChecker
{
	private static final String TAG = "d";
	/**
	 * When true, a reply without a data object shows an "already latest" toast; when false that
	 * case is silent.
	 */
	private boolean showToastIfLatest;
	private Activity activity;
	/**
	 * Null until a successful check parses a reply; showUpdateDialog reads it without a null
	 * check, so it must be set first.
	 */
	private AutoUpdateInfo updateInfo;
	public AppUpdateChecker(Activity activity,boolean showToastIfLatest)
	{
		this.activity=activity;
		this.showToastIfLatest = showToastIfLatest;
	}
	public void showUpdateDialog()
	{
		LogUtil.debug(TAG,"showDialogAndDownloadApk"+updateInfo);
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		View dialogView=LayoutInflater.from(activity).inflate(R.layout.umeng_update_dialog,null);
		final TextView cancelButton=(TextView)dialogView.findViewById(R.id.umeng_update_id_cancel);
		Button okButton=(Button)dialogView.findViewById(R.id.umeng_update_id_ok);
		TextView contentView=(TextView)dialogView.findViewById(R.id.umeng_update_content);

		// For a mandatory update the dialog cannot be dismissed by back or an outside tap, and
		// cancel is INVISIBLE rather than GONE, so it keeps its layout space; only OK closes the
		// dialog.
		if(updateInfo.isFORCIBLY())
		{
			builder.setCancelable(false);
			cancelButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			builder.setCancelable(true);
			cancelButton.setVisibility(View.VISIBLE);
		}
		builder.setView(dialogView);
		builder.setInverseBackgroundForced(true);
		// Created before the listeners are attached so both anonymous classes can capture it as a
		// final local and dismiss it.
		final AlertDialog dialog = builder.create();
		okButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				LogUtil.debug(TAG, "showDialogAndDownloadApk ok");
				Intent intent;
				// The download runs in the service with the APK address in the "url" extra, so the
				// dialog closes at once while the download carries on.
				intent=new Intent(activity,AutoUpdateApkService.class);
				intent.putExtra("url",updateInfo.getApk_url());
				activity.startService(intent);
				ToastUtil.showResource(R.string.download_background);
				dialog.dismiss();
			
			
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		contentView.setText(updateInfo.getUpdate_log());
		
		dialog.show();

	}
	
	public void checkForUpdate()
	{
		RequestParams map = new RequestParams();
		
		map.put("channel", AppStatus.ChannelCode);
		map.put("version", AppStatus.versionCode);
		map.put("isandroid", "1");
		String id = LiveSettings.getLiveKey();
		// The live key travels with the request; only onSuccess is overridden, so a failed request
		// produces no dialog and no toast.
		HttpHelper.httpGetWithParams(ApiUrls.getUpgradeUrl(), id, map, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] responseHeaders, JSONObject response)
			{
				if (response != null)
				{
					LogUtil.debug(TAG, "getAutoInfo onSuccess = " + response);
					try
					{
						AutoUpdateInfo data=new AutoUpdateInfo();
						// optJSONObject returns null both when "data" is missing and when it is
						// not an object; either way the else branch runs.
						JSONObject o=response.optJSONObject("data");
						if(o!=null)
						{
							// getString throws when "DownloadAddress" or "UpdateContent" is
							// missing, so the catch below runs and no dialog appears; "mandatory"
							// uses optBoolean and defaults to false.
							data.setApk_url(o.getString("DownloadAddress"));
							data.setUpdate_log(o.getString("UpdateContent"));
							data.setFORCIBLY(o.optBoolean("mandatory"));
						  // Assigned before showUpdateDialog because that method reads the field
						  // rather than taking a parameter.
						  updateInfo=data;
							showUpdateDialog();
						}
						else
						{
							if(showToastIfLatest){
								ToastUtil.showResource(R.string.update_is_new);
							}
						}
						
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
			}

		});
	}

}
