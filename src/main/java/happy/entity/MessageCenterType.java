/*
 * Holds one entry of a message-center list: the latest sender name, head image, identification and
 * ids, the receive time and text, and an unread count. It has only accessors and does no parsing
 * or counting itself.
 */
package happy.entity;

import java.util.Date;

public class MessageCenterType {
    private String from_name;
    private String from_head;
    private int from_id;
    private int user_id;
    /**
     * The setter stores the Date it is given without copying it, so a caller that later changes
     * that Date changes this entry.
     */
    private Date recvtime;
    private String content;
    /**
     * Starts at 0. Only setUnread changes it, by replacing it rather than adding to it.
     */
    private int unread = 0;
    private String from_identification;

    public String getFrom_identification() {
        return from_identification;
    }

    public void setFrom_identification(String from_identification) {
        this.from_identification = from_identification;
    }

    public Date getRecvtime() {
        return recvtime;
    }

    public void setRecvtime(Date recvtime) {
        this.recvtime = recvtime;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getFrom_head() {
        return from_head;
    }

    public void setFrom_head(String from_head) {
        this.from_head = from_head;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
