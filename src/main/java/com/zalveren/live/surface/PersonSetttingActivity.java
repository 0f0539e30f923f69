/*
 * Settings screen with three on/off toggles, an update check, a blacklist link and logout. init
 * reads each setting from CachePref and sets the toggle's checked state and matching on/off
 * background. onCreate then attaches the change listeners, each of which swaps the background and
 * writes the new value through SpHelper. Clicks on the update row and the logout text go through
 * onClick, while the blacklist row has its own listener.
 */
package com.zalveren.live.surface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalveren.live.cache.CachePref;
import com.zalveren.live.LiveApplication;
import com.zalveren.live.R;
import com.zalveren.live.base.BaseActivity;
import com.zalveren.live.surface.common.UserInfoStore;
import com.zalveren.live.update.StartupChecker;
import happy.util.SpHelper;

public class PersonSetttingActivity extends BaseActivity implements View.OnClickListener
{
	private TextView txtOut;
	ToggleButton mToggleLiving, mToggleInformation, mToggleNet;
	private RelativeLayout lyBlackList = null;
	private RelativeLayout checkupdate = null;

	private void init()
	{
		// The 0 is passed to BaseActivity.setTitle alongside the title string resource.
		setTitle(R.string.person_setting , 0);
		txtOut = (TextView) findViewById(R.id.txt_out);	
		mToggleLiving = (ToggleButton)findViewById(R.id.tglSound);
		mToggleInformation = (ToggleButton)findViewById(R.id.tglnotify);
		mToggleNet = (ToggleButton)findViewById(R.id.tgnetselect);
		lyBlackList = (RelativeLayout)findViewById(R.id.ly_blacklist);
		checkupdate = (RelativeLayout)findViewById(R.id.check_update);
		checkupdate.setOnClickListener(this);

		/*消息通知*/
		if(CachePref.getSettingInformation()){
			mToggleInformation.setBackgroundResource(R.drawable.on);
		}else{
			mToggleInformation.setBackgroundResource(R.drawable.off);
		}
		// The listener is attached only after init returns, so this setChecked does not fire a
		// write back to SpHelper.
		mToggleInformation.setChecked(CachePref.getSettingInformation());
		/*直播提示音*/
		if(CachePref.getSettingLiving()){
			mToggleLiving.setBackgroundResource(R.drawable.on);
		}else{
			mToggleLiving.setBackgroundResource(R.drawable.off);
		}
		mToggleLiving.setChecked(CachePref.getSettingLiving());
		/*网络*/
		if(CachePref.getSettingNet()){
			mToggleNet.setBackgroundResource(R.drawable.on);
		}else{
			mToggleNet.setBackgroundResource(R.drawable.off);
		}
		mToggleNet.setChecked(CachePref.getSettingNet());
		
		txtOut.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// BaseActivity gets the click first; this switch then handles the update row and the
		// logout text.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.check_update:
			StartupChecker missed = new StartupChecker(PersonSetttingActivity.this);
			// Creates a StartupChecker bound to this activity each time the row is tapped and
			// calls check(false) on it.
			missed.check(false);
			break;
		case R.id.txt_out:
			// Logout clears the stored user info before LoginActivity starts, so the login screen
			// opens with that info already gone; finish() then removes this screen as well.
			UserInfoStore.clearUserInfo(this,"LiveingShowUserInfo151");
			LiveApplication.finishAllActivities();
			Intent intent = new Intent(PersonSetttingActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_setting);
		init();
		// Listeners are registered here, after init, so only changes made by the user are saved.
		// Each writes under its own key: SettingInformation, SettingLiving or SettingNet.
		mToggleInformation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The background follows the new state the same way init sets it from CachePref.
				if(isChecked){
					mToggleInformation.setBackgroundResource(R.drawable.on);
				}else{
					mToggleInformation.setBackgroundResource(R.drawable.off);
				}
				SpHelper.putBoolean("SettingInformation", Boolean.valueOf(isChecked));
			}
		});
		
		mToggleLiving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mToggleLiving.setBackgroundResource(R.drawable.on);
				}else{
					mToggleLiving.setBackgroundResource(R.drawable.off);
				}
				SpHelper.putBoolean("SettingLiving", Boolean.valueOf(isChecked));
			}
		});
		
		mToggleNet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mToggleNet.setBackgroundResource(R.drawable.on);
				}else{
					mToggleNet.setBackgroundResource(R.drawable.off);
				}
				SpHelper.putBoolean("SettingNet", Boolean.valueOf(isChecked));
			}
		});
		// The blacklist row opens BlackListActivity and leaves this screen on the back stack.
		lyBlackList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonSetttingActivity.this,BlackListActivity.class);
				startActivity(intent);
			}
		});
	}

}
