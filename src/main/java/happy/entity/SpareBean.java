/*
 * Holds four boxed Long values. data1 can be set but not read back here; data2 to data4 have both
 * getters and setters.
 */
package happy.entity;

/**
 * 主持人亲密度包的四个值：data2 房间号，data3 主播 id，data4 亲密度。
 */
public class SpareBean {
    private Long data1;
    private Long data2;
    private Long data3;
    private Long data4;

    public void setData1(Long data1) {
        this.data1 = data1;
    }

    /**
     * The boxed Long starts as null, so unboxing a value that was never set throws
     * NullPointerException.
     */
    public Long getData2() {
        return data2;
    }

    public void setData2(Long data2) {
        this.data2 = data2;
    }

    public Long getData3() {
        return data3;
    }

    public void setData3(Long data3) {
        this.data3 = data3;
    }

    public Long getData4() {
        return data4;
    }

    public void setData4(Long data4) {
        this.data4 = data4;
    }
}
