/*
 * Describes one SVGA animation to play, with an optional audio path and the sender and receiver
 * names and avatars used for coloured text. The user-effect constructor prefixes both file names
 * with the item picture root URL from BaseConfigNew. The gift constructor uses SvgaUrl as given
 * and prefixes only the audio, with the gift's own rootUrl. audioPath is set only when SvgaAudio
 * is not empty; otherwise it stays null.
 */
package happy.entity;

import happy.application.AppStatus;
import happy.socket.GiftItem;
import happy.util.BaseConfigNew;
import happy.util.EmptyUtils;

public class SVGInfo {
    /**
     * 音频文件的路径
     */
    public String audioPath;
    public String path;              //svga文件的路径

    //彩色文字相关
    public String toHeadUrl;     //头像路径
    public String fromHeadUrl;
    public String toName;
    public String fromName;
    public String content;          //彩色文字的内容


    public SVGInfo(String path) {
        this.path = path;
    }

    public SVGInfo() {
    }

    public SVGInfo(UserInfo userInfo, UserEffect bean) {
        fromHeadUrl = userInfo.getM_sUserPhoto();
        fromName = userInfo.GetName();
        path = BaseConfigNew.getItemPicRootUrl(AppStatus.mContext) + bean.SvgaUrl;

        if (!EmptyUtils.isEmpty(bean.SvgaAudio))
            audioPath = BaseConfigNew.getItemPicRootUrl(AppStatus.mContext) + bean.SvgaAudio;
    }

    public SVGInfo(GiftItemEntity bean, GiftItem info) {
        path = bean.SvgaUrl;

        if (!EmptyUtils.isEmpty(bean.SvgaAudio))
            audioPath = bean.rootUrl + bean.SvgaAudio;

        // Names and avatars are copied only when info is not empty; otherwise they stay null.
        if (!EmptyUtils.isEmpty(info)) {
            fromHeadUrl = info.fromUserPhoto;
            toHeadUrl = info.toUserPhoto;
            fromName = info.fromUserName;
            toName = info.toUserName;
        }
    }
}
