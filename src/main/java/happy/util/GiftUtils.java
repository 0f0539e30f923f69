/*
 * Gift helpers over the shared gift lists held in AppStatus. They map a server result code to a
 * status, test whether a gift index is an across gift, fetch a gift by index, and find the kiss
 * gift.
 */
package happy.util;

import happy.application.AppStatus;
import happy.entity.GiftItemEntity;

/**
 * 礼物工具
 */

public class GiftUtils {
    //转换成礼物结果状态
    public static int parseResultCode(String result) {
        // parseInt throws NumberFormatException for non-numeric text. For example, "300" maps to
        // 1, "410" maps to 2 and "500" falls through to 0.
        int code = Integer.parseInt(result);
        switch (code) {
            case 200:
            case 300:
                return 1;
            case 400:
            case 410:
                return 2;
        }
        return 0;
    }

    //判断是否是跑道动画礼物
    public static boolean isAcrossGift(int giftIndex) {

        // The across-id cache is filled lazily from allGiftList on first use. If no gift is
        // flagged across, the cache stays empty and the full list is scanned again on every call.
        if (AppStatus.acrossGiftIds.isEmpty()) {
            for (int i = 0; i < AppStatus.allGiftList.size(); i++) {
                GiftItemEntity entityi = AppStatus.allGiftList.get(i);
                if (entityi.isAcross) {
                    AppStatus.acrossGiftIds.add(entityi.getIndex());
                }
            }
        }
        for (int i = 0; i < AppStatus.acrossGiftIds.size(); i++) {
            if (giftIndex == AppStatus.acrossGiftIds.get(i)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 根据礼物index获取礼物
     */
    public static GiftItemEntity getGiftByIndex(int giftIndex)
    {
        if(EmptyUtils.isEmpty(AppStatus.allGiftListIndex))
        {
            return null;
        }
        return AppStatus.allGiftListIndex.get(giftIndex);
    }
    
    /**
     * 返回飞吻礼物
     */
    public static GiftItemEntity getKissGift()
    {
        // Returns the first non-null gift flagged as the kiss gift, or null when no gift has that
        // flag.
        for(int i=0;i<AppStatus.allGiftList.size();i++)
        {
            GiftItemEntity item = AppStatus.allGiftList.get(i);
            if(item!=null&&item.isKissGift)
            {
                return item;
            }
        }
        return null;
    }
}
