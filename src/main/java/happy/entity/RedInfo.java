/*
 * Serializable public data for one red-packet rain: the sender's id, name, head and hide flag, the
 * packet index and cash, the anchor and a tip text.
 */
package happy.entity;

import java.io.Serializable;

/**
 * 红包雨信息：发送者、红包索引和金额。
 */
public class RedInfo implements Serializable {
    public long nIndex;          // 红包索引
    public int nCash;            // 金额
    public int nSendUserIdx;
    public String sSendUserName;
    public String sSendHeadurl;
    public int sSendnHide;       // 1 表示发送者隐身
    public int anchorId;
    public String anchorNick;
    public String Tip;
}
