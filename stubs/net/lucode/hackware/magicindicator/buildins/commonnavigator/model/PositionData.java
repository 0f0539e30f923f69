// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData (MagicIndicator
// library), which no registry serves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Where one tab sits in the navigator: its bounds and the bounds of its content (e.g. the text). */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    /** The x of the tab's middle. */
    public int horizontalCenter() {
        return mLeft + (mRight - mLeft) / 2;
    }
}
