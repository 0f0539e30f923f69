package happy.entity;

import java.util.List;

/**
 * 彩色聊天配置（配置项 "chatColor"，由 Gson 解析）：colors 是全部颜色，levels 是各等级可用的颜色索引。
 */
public class ChatColor {
    public List<Colors> colors;
    public List<Level> levels;

    public static class Colors {
        public int index;
        public String color; // 如 "#FF0000"
    }

    public static class ColorIndex {
        public int index;
    }

    /**
     * Natural order is by level, highest first, so the first level a user reaches in a sorted list
     * is the highest one the user qualifies for.
     */
    public static class Level implements Comparable<Level> {
        public int level;
        public List<ColorIndex> colors;

        @Override
        public int compareTo(Level another) {
            return Integer.compare(another.level, level);
        }
    }
}
