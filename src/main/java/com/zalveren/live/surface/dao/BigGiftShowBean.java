/*
 * Carries the data for one large gift display: the sender name text, a styled gift text, a head
 * image, a hat value, a type and a screen offset. The type selects one entry from each of three
 * parallel six-element tables, a background drawable and two colour values, so it must lie between
 * 0 and 5.
 */
package com.zalveren.live.surface.dao;

import android.text.SpannableStringBuilder;

import com.zalveren.live.R;

import java.io.Serializable;

public class BigGiftShowBean implements Serializable
{

	private static final long serialVersionUID = -775103343303555845L;

	String UserNameCnt;
	/**
	 * Transient, so it is not written during serialization and is null in a deserialized copy.
	 */
	transient SpannableStringBuilder GiftCnt;
	int tpye;
	String HeadImage;
	int hat;

	int[] BGimg = { R.drawable.bg_plane, R.drawable.bg_car, R.drawable.bg_spark, R.drawable.bg_ship,
			R.drawable.bg_dangao, R.drawable.bg_rocket, };
	int[] CIcolor = { 0xffffad6b, 0xff9ee129, 0xffffebcd, 0xff2ea4ed, 0xffd34fff, 0xfffa4b7f, };
	int[] ContentColor = { 0xff72191b, 0xff773206, 0xffa7725c, 0xffffffff, 0xfffeea35, 0xffffffff, };

	/**
	 * All three lookups index by tpye. A value outside 0 to 5, such as 6, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getBGimg()
	{
		return BGimg[tpye];
	}

	public int getCIcolor()
	{
		return CIcolor[tpye];
	}

	public int getContentColor()
	{
		return ContentColor[tpye];
	}

	public int getHat()
	{
		return hat;
	}

	public SpannableStringBuilder getGiftCnt()
	{
		return GiftCnt;
	}

	public String getHeadImage()
	{
		return HeadImage;
	}

	public int getTpye()
	{
		return tpye;
	}

	public String getUserNameCnt()
	{
		return UserNameCnt;
	}

	public void setHat(int hat)
	{
		this.hat = hat;
	}

	public void setGiftCnt(SpannableStringBuilder giftCnt)
	{
		GiftCnt = giftCnt;
	}

	public void setHeadImage(String headImage)
	{
		HeadImage = headImage;
	}

	public void setTpye(int tpye)
	{
		this.tpye = tpye;
	}

	public void setUserNameCnt(String userNameCnt)
	{
		UserNameCnt = userNameCnt;
	}

	public int offsetX = 0;
	public int offsetY = 0;

	/**
	 * The offsets are public fields and are left out of toString.
	 */
	public void setPosition(int offsetX, int offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public String toString()
	{
		return "BigGiftShowBean [UserNameCnt=" + UserNameCnt + ", GiftCnt=" + GiftCnt + ", tpye=" + tpye
				+ ", HeadImage=" + HeadImage + ", hat=" + hat + "]";
	}

}
