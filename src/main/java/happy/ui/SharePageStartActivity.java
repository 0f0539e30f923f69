/*
 * Handles an incoming link with the "sjlive20" scheme by reading its "idx" query parameter and
 * forwarding it with a start action of 1, then finishing itself. If MainActivity is already on
 * ActivityStack, the values go through the "happy88Properties" shared preferences. Otherwise they
 * travel as extras to Start. Any other scheme just finishes.
 */
package happy.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import happy.application.ActivityStack;
import happy.ui.main.MainActivity;

/**
 * 
 * 分享首播类
 * 
 * 
 */
public class SharePageStartActivity extends Activity {

	public static final String BROSABLE_SHARE = "shareConfig";
	
	/**
	 * 
	 * 判断指定界面是否存在
	 * 
	 * 
	 */
	public boolean isActivityWork(String activityName){
		// True when ActivityStack.findActivity returns a non-null entry for the given class name.
		return ActivityStack.findActivity(activityName) != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences preferences = getSharedPreferences("happy88Properties", MODE_PRIVATE);
		SharedPreferences.Editor editor	=preferences.edit();
		boolean acitveEd=isActivityWork(MainActivity.class.getName());
		

		Intent it = getIntent();
		String scheme = it.getScheme();
		if (scheme.equals("sjlive20")) {
			Uri uri = it.getData();
			Intent newIntent = new Intent();
			// A live MainActivity is reached with SINGLE_TOP, so the index is handed over through
			// preferences instead of extras; commit writes synchronously before the activity is
			// started.
			if (acitveEd) {
				newIntent.setClass(this, MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				editor.putString("jumpRoomidx", uri.getQueryParameter("idx"));
				editor.putInt("StartAction", 1);
		        editor.commit();	
			} else {
				// Cold path: Start gets the same two values as intent extras.
				newIntent.setClass(this, Start.class);
				newIntent.putExtra("jumpRoomidx", uri.getQueryParameter("idx"));
				newIntent.putExtra("StartAction", 1);
			}
			startActivity(newIntent);
			finish();
		} else {
			finish();
		}
	}
}
