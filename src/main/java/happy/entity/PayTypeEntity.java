/*
 * Setter-filled holder for one payment category. Only the pay type, the options text and the tip
 * can be read back; the id, name, icon URL and tip jump URL have setters but no getters here.
 */
package happy.entity;

/**
 * 支付分类（payconfigs 的一项）：分类信息加上原样保存的 PayOptions 文本。
 */
public class PayTypeEntity {
    private int mCid;
    private String mName;
    private String mIconurl;
    private int mPayType;
    private String mOpts;
    private String mTip;
    private String mTipjumpurl;

    public void setmCid(int mCid) {
        this.mCid = mCid;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmIconurl(String mIconurl) {
        this.mIconurl = mIconurl;
    }

    public int getmPayType() {
        return mPayType;
    }

    public void setmPayType(int mPayType) {
        this.mPayType = mPayType;
    }

    /**
     * Returns the PayOptions text exactly as stored. Nothing here parses it, so the caller turns
     * it into option objects.
     */
    public String getmOpts() {
        return mOpts;
    }

    public void setmOpts(String mOpts) {
        this.mOpts = mOpts;
    }

    public String getmTip() {
        return mTip;
    }

    public void setmTip(String mTip) {
        this.mTip = mTip;
    }

    public void setmTipjumpurl(String mTipjumpurl) {
        this.mTipjumpurl = mTipjumpurl;
    }
}
