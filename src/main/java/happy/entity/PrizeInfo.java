/*
 * Keeps the resource ids given at construction and returns one of them, picked at random, on each
 * call.
 */
package happy.entity;

import java.util.Random;

/**
 * 中奖动画用的一组图片资源，每次取其中一张。
 */
public class PrizeInfo {
    private final int[] resIds;
    private final Random random = new Random();

    public PrizeInfo(int... resIds) {
        this.resIds = resIds;
    }

    /**
     * With ids {a, b, c}, each call returns one of the three with equal chance. With no ids,
     * nextInt(0) throws IllegalArgumentException.
     */
    public int getRandomResId() {
        return resIds[random.nextInt(resIds.length)];
    }
}
