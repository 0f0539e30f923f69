/*
 * Carries what is needed to draw one large gift banner: the sender text, the gift text with spans,
 * a head image, a hat, a multiplier, a family name and a screen offset. tpye picks one of six
 * styles by indexing the same position in three parallel arrays of background drawable, accent
 * colour and content colour.
 */
package happy.entity;

import android.text.SpannableStringBuilder;

import com.zalveren.live.R;

import java.io.Serializable;

public class BigGiftShowBean implements Serializable {

	private static final long serialVersionUID = -775103343303555845L;
	int roomIDX;
	String UserNameCnt;
	SpannableStringBuilder GiftCnt;
	int tpye;
	String HeadImage;
	int hat;
	public int offsetX = 0;
	public int offsetY = 0;
	int multiple; //倍数
	String familyName;
	/**
	 * BGimg, CIcolor and ContentColor must keep the same length and order, since one tpye value
	 * indexes all three.
	 */
	int  BGimg [] = new int[]{R.drawable.bg_plane,R.drawable.bg_car,R.drawable.bg_spark ,R.drawable.bg_ship, R.drawable.bg_dangao, R.drawable.bg_rocket};//背景图片
	int  CIcolor[] = new int[]{0XFFFFAD6B,0XFF9EE129,0XFFFFEBCD ,0XFF2EA4ED, 0XFFD34FFF, 0XFFFA4B7F};//ci颜色
	int  ContentColor[] = new int[]{0XFF72191B,0XFF773206,0XFFA7725C ,0XFFFFFFFF, 0XFFFEEA35, 0XFFFFFFFF};//中间 颜色

		
	
	/**
	 * tpye must lie in 0..5; for example tpye 3 gives bg_ship, 0XFF2EA4ED and 0XFFFFFFFF, while
	 * any other value throws ArrayIndexOutOfBoundsException.
	 */
	public int getBGimg(){
		return BGimg[tpye];
	}
	public int getCIcolor(){
		return CIcolor[tpye];
	}
	public int getContentColor(){
		return ContentColor[tpye];
	}
	public String getFamilyName() {
		return familyName;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public SpannableStringBuilder getGiftCnt() {
		return GiftCnt;
	}
	public int getMultiple() {
		return multiple;
	}
	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}
	public void setGiftCnt(SpannableStringBuilder giftCnt) {
		GiftCnt = giftCnt;
		
	}
	public int getHat() {
		return hat;
	}
	public void setHat(int hat) {
		this.hat = hat;
	}
	public String getHeadImage() {
		return HeadImage;
	}
	public void setHeadImage(String headImage) {
		HeadImage = headImage;
	}
	public int getRoomIDX() {
		return roomIDX;
	}
	public void setRoomIDX(int roomIDX) {
		this.roomIDX = roomIDX;
	}
	public int getTpye() {
		return tpye;
	}
	public void setTpye(int tpye) {
		this.tpye = tpye;
	}
	public String getUserNameCnt() {
		return UserNameCnt;
	}
	public void setUserNameCnt(String userNameCnt) {
		UserNameCnt = userNameCnt;
	}
	/**
	 * Leaves out roomIDX, multiple, familyName and the offsets.
	 */
	@Override
	public String toString() {
		return "BigGiftShowBean [UserNameCnt=" + UserNameCnt + ", GiftCnt="
				+ GiftCnt + ", tpye=" + tpye + ", HeadImage=" + HeadImage
				+ ", hat=" + hat + "]";
	}
	public void setPosition(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
	}

}
