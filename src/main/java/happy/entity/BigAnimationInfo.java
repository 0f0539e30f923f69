/*
 * Each constructor fills one payload and sets isSVG to match, leaving the other payload null, so
 * readers check isSVG first.
 */
package happy.entity;

/**
 * 大礼物动画队列里的一项：SVGA 动画或 Cocos 特效，isSVG 区分。
 */
public class BigAnimationInfo {
    public boolean isSVG;
    public SVGInfo svgInfo;
    public CocosInfo cocosInfo;

    public BigAnimationInfo(SVGInfo svgInfo) {
        this.isSVG = true;
        this.svgInfo = svgInfo;
    }

    public BigAnimationInfo(CocosInfo cocosInfo) {
        this.isSVG = false;
        this.cocosInfo = cocosInfo;
    }
}
