/*
 * Holds the state of one voice seat: its position, the user on it, and its manager, muted and
 * speaking flags. setUserInfo derives the flags from the incoming user, or resets everything
 * through clearData when the user is empty. getUserIdx reports -1 for an empty seat.
 */
package happy.entity;

import happy.util.EmptyUtils;

import java.io.Serializable;

/**
 * 密聊语音麦上模型
 *
 */
public class VoiceSeatInfo implements Serializable{
	
	/**
	 * 当前用户信息
	 */
	public UserInfo userInfo;
	
	/**
	 * 麦上房管
	 */
	public boolean isManager;
	
	/**
	 * 是否禁麦
	 */
	public boolean isAudioOff=false;
	
	/**
	 * 是否正在说话
	 */
	public boolean isSpeaking;
	
	
	
	public int postion;

	public VoiceSeatInfo(int postion) {
		this.postion = postion;
	}

	/**
	 * 清空麦位数据
	 */
	public void clearData(){
		isManager=false;
		isAudioOff = false;		//麦位禁麦
		isSpeaking = false;		//正在说话
		userInfo = null;		//用户信息
	}

	/**
	 * 获取麦上用户ID
	 */
	public int getUserIdx(){
		if(EmptyUtils.isEmpty(userInfo)){
			return -1;
		}
		return userInfo.getIntID();//麦上用户ID
	}

	/**
	 * 设置麦上用户信息
	 */
	public void setUserInfo(UserInfo redirect) {
		if(EmptyUtils.isEmpty(redirect)){
			clearData();
		}else{//麦上有用户
			// A leader level of 100 or more counts as manager, so 100 gives true and 99 gives
			// false.
			isManager = (redirect.GetLeader()>=100);//麦上是否是管理员
			isAudioOff = (redirect.getVoice()==0?false:true);//麦位禁麦？
			// Runs before userInfo is replaced, so getUserIdx still returns the previous occupant;
			// isSpeaking survives only when the same user stays, as when 12 is replaced by 12.
			if(getUserIdx() != redirect.getIntID()){//用户ID 是否改变
				isSpeaking = false;
			}
		}

		userInfo= redirect;
	}

}
