package happy.entity;

/**
 * 聊天图标（res/raw/chatgif 的一项）。
 */
public class UserIcon {
    public String idx;
    public String image;  // gif 文件名
    public int imageId;   // 对应的 drawable 资源
    public String name;
    public String type;
}
