/*
 * Lazily created singleton that keeps returned gift entities in a list for reuse. returnGift first
 * refreshes a gift's name and image from the AppStatus.phoneGiftList entry with the same index,
 * then stores it. borrowGift hands back the most recently returned gift, or null when the list is
 * empty.
 */
package happy.util;

import android.content.Context;

import happy.application.AppStatus;
import happy.entity.GiftItemEntity;

import java.util.LinkedList;
import java.util.List;

public class GiftItemPool {
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private volatile static GiftItemPool instance;
	private List<GiftItemEntity> giftItems;

	private GiftItemPool(Context context) {
		giftItems = new LinkedList<GiftItemEntity>();
	}

	public static GiftItemPool getInstance(Context context) {
		if (instance == null) {
			synchronized (GiftItemPool.class) {
				if (instance == null)
					instance = new GiftItemPool(context);
			}
		}

		return instance;
	}

	private GiftItemEntity findGiftByIndex(int index) {
		if (AppStatus.phoneGiftList != null) {
			for (GiftItemEntity gift : AppStatus.phoneGiftList) {
				if (index == gift.getIndex()) {
					return gift;
				}
			}
		}
		return null;
	}

	public GiftItemEntity returnGift(GiftItemEntity gift) {
		if (gift != null) {
			GiftItemEntity harems = findGiftByIndex(gift.getIndex());
			if (harems != null) {
				gift.sItemname = harems.sItemname;
				gift.GiftImg = harems.GiftImg;
			}
			giftItems.add(gift);
		}
		return gift;
	}

	public GiftItemEntity borrowGift() {
		if (giftItems.size() > 0) {
			return giftItems.remove(giftItems.size() - 1);
		}
		return null;
	}
}
