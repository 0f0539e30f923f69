package happy.entity;

/**
 * 动画配置的一项（Gson 解析）：SVGA 文件和音频的相对路径。
 */
public class SVGAConfigInfo {
    public String SvgaUrl;
    public String SvgaAudio;
}
