/*
 * Public fields only: num copies of giftItemEntity go to toUserIdx, and nothing here checks that
 * num is positive.
 */
package happy.entity;

/**
 * 待送出的礼物：收礼人、礼物和数量。
 */
public class SendGiftEntity {
    public int toUserIdx;
    public String toUserName;
    public GiftItemEntity giftItemEntity;
    public int num;
}
