/*
 * Watches the phone's call state through TelephonyManager and reports calls to a PhoneInteraction
 * callback. Answering (OFFHOOK) reports PhoneCall, and returning to idle after ringing or
 * answering reports PhoneDrap. registerPhoneListener must run before cancelPhoneListener, because
 * it is what sets tm. Both methods need the two-argument constructor, so that context and the
 * callback are set.
 */
package com.zalveren.live.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import happy.util.LogUtil;


public class PhoneReceiver {
		public interface PhoneInteraction {
		void setStatus(int status);		
	}
	private Context context;
	private PhoneInteraction phoneInteraction;
	
	/**
	 * Status codes passed to setStatus; VideoModule's receiver matches them as 1 and 2.
	 */
	int PhoneCall = 1;
	int PhoneDrap = 2;


	public PhoneReceiver(){}
	
	public PhoneReceiver(Context ctx,PhoneInteraction phoneInteraction){
		this.context = ctx;
		this.phoneInteraction = phoneInteraction;
	}
	
	PhoneStateListener listener = new PhoneStateListener() {
		// Set on RINGING or OFFHOOK, so any call reports PhoneDrap on return to idle.
		boolean isphonecall = false;
		@Override
		public void onCallStateChanged(int state, String phonenumber) {
			super.onCallStateChanged(state, phonenumber);
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE://电话闲置
				if(isphonecall){
					System.out.println("挂断");
					phoneInteraction.setStatus(PhoneDrap);
					isphonecall = false;
				}
				else{
					System.out.println("闲置");
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK://电话接听
				System.out.println("接听");
				phoneInteraction.setStatus(PhoneCall);
				isphonecall = true;
				break;
			// Ringing only marks a call in progress; no status is sent until the call is answered
			// or ends.
			case TelephonyManager.CALL_STATE_RINGING://电话响铃
				isphonecall = true;
				System.out.println("响铃:来电号码"+phonenumber);
				break;
		}
		}
	};
	
	private TelephonyManager tm;
	
	public void registerPhoneListener(){
		tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public void cancelPhoneListener(){
		LogUtil.verbose("PhoneReceiver", "stop listener. ");
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
	}

}
