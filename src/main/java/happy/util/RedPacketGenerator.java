/*
 * Splits a total into a shuffled list of 30 integer packets. A random 10 to 20 of them share the
 * total, and the rest are zero.
 */
package happy.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 红包生成
 */

public class RedPacketGenerator {

    private int totalCount = 30;
    private Random random = new Random();


    public List<Integer> generate(int total) {
        LogUtil.debug("RedManager", "generateRedData: " + total);
        // nextInt(11) yields 0 to 10, so there are 10 to 20 award slots.
        int awardCount = random.nextInt(11) + 10;
        int emptyCount = totalCount - awardCount;
        List<Integer> result = new ArrayList<>();
        // Each award slot gets the even share base plus a random part of the remainder. For
        // example, a total of 100 over 15 slots gives base 6 and balance 10.
        int base = total / awardCount;
        int balance = total % awardCount;
        int amount = 0;
        float sum = 0;
        for (int i = 0; i < awardCount; i++) {
            int re;
            if (balance <= 0) {
                re = 0;
            } else {
                // nextInt(balance) draws 0 to balance-1, so balance never reaches zero inside this
                // branch. The last slot then takes whatever is left, which keeps the award sum
                // equal to total: in the example, 15×6 plus the 10 spread over the slots makes
                // 100.
                re = random.nextInt(balance);
                LogUtil.debug("RedManager", "generateRedData: " + balance + " " + amount);
                balance = balance - re;
                LogUtil.debug("RedManager", "generateRedData: " + balance);
            }
            if (balance != 0 && i == awardCount - 1) { //奖池不为0，且为最后一个数，则把奖池的红包全部加上
                base += balance;
                balance = 0;
            }
            amount = base + re;
            result.add(amount);
            sum += amount;
        }
        for (int i = 0; i < emptyCount; i++) {
            result.add(0);
        }
        LogUtil.debug("RedManager", "generateRedData: " + sum);
        LogUtil.debug("RedManager", "generateRedData: " + result);
        Collections.shuffle(result); //乱序
        return result;
    }
}
