/*
 * Mutable record of the room id, title, ip and port. Only the title has a setter; the other fields
 * are assigned directly.
 */
package happy.entity;

/**
 * 当前房间的地址和标题。
 */
public class Room {
    public int rid;
    public String title;
    public String ip;
    /**
     * The port is held as text, not as a number.
     */
    public String port;

    public void setTitle(String title) {
        this.title = title;
    }
}
