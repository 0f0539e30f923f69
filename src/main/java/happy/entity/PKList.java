package happy.entity;

import java.util.List;

/**
 * 可邀请 PK 的好友列表（Gson 解析）：code 为 "1" 时 data 有效。
 */
public class PKList {
    /**
     * Compared as text, like every id and room number in this bean.
     */
    private String code;
    /**
     * Null when the key is absent; check getCode and null before iterating.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Getters only, so the fields come solely from parsed JSON.
     */
    public static class DataBean {
        private String fuidx;
        private String roomid;
        private String name;
        private String headimg;

        public String getFuidx() {
            return fuidx;
        }

        public String getRoomid() {
            return roomid;
        }

        public String getName() {
            return name;
        }

        public String getHeadimg() {
            return headimg;
        }
    }
}
