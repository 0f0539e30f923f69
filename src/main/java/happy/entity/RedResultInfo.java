/*
 * Serializable holder filled through setters, carrying the sender's head, name and hide flag, my
 * coin count and a ranking list of UserInfo items. redindex can be set but has no getter here.
 */
package happy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 红包雨结果：发送者信息、我的余额和领取排行。
 */
public class RedResultInfo implements Serializable {
    private String redindex;
    private int nHide;
    private String sendHead;
    private String sendName;
    private int myCoin;
    /**
     * Serializing this object also serializes the list, and that only succeeds if every element in
     * it is serializable.
     */
    private List<UserInfo> data;

    public void setRedindex(String redindex) {
        this.redindex = redindex;
    }

    public int getNHide() {
        return nHide;
    }

    public void setNHide(int nHide) {
        this.nHide = nHide;
    }

    public String getSendHead() {
        return sendHead;
    }

    public void setSendHead(String sendHead) {
        this.sendHead = sendHead;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public int getMyCoin() {
        return myCoin;
    }

    public void setMyCoin(int myCoin) {
        this.myCoin = myCoin;
    }

    /**
     * Returns the field itself, so any change the caller makes to the list shows through here.
     */
    public List<UserInfo> getData() {
        return data;
    }

    public void setData(List<UserInfo> data) {
        this.data = data;
    }
}
