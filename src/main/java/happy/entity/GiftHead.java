/*
 * Category tab bean whose sorting parses sort on every comparison.
 */
package happy.entity;

/**
 * 礼物面板的分类标签。Natural order is by sort, ascending; sort must be integer text.
 */
public class GiftHead implements Comparable<GiftHead> {
    private String name;
    /**
     * No getter; compareTo is its only reader.
     */
    private String sort;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int compareTo(GiftHead another) {
        // Compares as integers, so "2" sorts before "10", unlike text order; a null or non-numeric
        // sort throws NumberFormatException mid-sort.
        return Integer.compare(Integer.parseInt(sort), Integer.parseInt(another.sort));
    }
}
