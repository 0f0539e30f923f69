package happy.entity;

import android.util.Base64;

import happy.util.GiftUtils;

import org.json.JSONObject;

/**
 * 大礼物跑道的一条。FUserName arrives as Base64; the gift is looked up by itemidx and stays null
 * when the gift list does not have it.
 */
public class LargeGiftRunEntity {
    public int nHide;
    public int nFIdx;
    public String FUserName;
    public int itemnum;
    public GiftItemEntity giftItemEntity;

    public LargeGiftRunEntity(JSONObject json) {
        nHide = json.optInt("nHide");
        nFIdx = json.optInt("nFIdx");
        FUserName = new String(Base64.decode(json.optString("FUserName").trim(), Base64.DEFAULT));
        itemnum = json.optInt("itemnum");
        giftItemEntity = GiftUtils.getGiftByIndex(json.optInt("itemidx"));
    }
}
