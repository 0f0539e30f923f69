/*
 * Each getter and setter pair reads or writes one field. The JSON key comes from @SerializedName
 * and not from the Java field name, so a field can be renamed without changing the mapping.
 */
package happy.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 支付方式（支付开关接口的一项，键 Name、PayUrl、Type）。
 */
public class PayItemEntity {
    @SerializedName("Name")
    private String payName;
    @SerializedName("PayUrl")
    private String payUrl;
    @SerializedName("Type")
    private String payType;

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    /**
     * The type is kept as a string, so any check against a numeric type code has to compare text.
     */
    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
