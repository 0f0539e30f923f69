/*
 * Read-only holder for a PK record reply: a code string and a DataBean with totals and a list of
 * past matches, one HisListBean per match. The file has only getters, so nothing here fills in or
 * changes the values.
 */
package happy.entity;

import java.util.List;

/**
 * PK 战绩（Gson 解析）：总场次、胜率、奖励和历史记录。
 */
public class PKRecord {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int TPkNum;     // 总场次
        private String WRate;   // 胜率
        private int TReward;    // 奖励
        private List<HisListBean> hisList;

        public int getTPkNum() {
            return TPkNum;
        }

        public String getWRate() {
            return WRate;
        }

        public int getTReward() {
            return TReward;
        }

        /**
         * The field starts as null and stays null unless it is filled from outside this class, so
         * callers should check before iterating.
         */
        public List<HisListBean> getHisList() {
            return hisList;
        }

        /**
         * One past match, with headimg for one side and the to* fields for the other side, plus a
         * result code.
         */
        public static class HisListBean {
            private String headimg;
            private String toname;
            private String toheadimg;
            private int res;  // 结果，对应 drawable record_status_<res>

            public String getHeadimg() {
                return headimg;
            }

            public String getToname() {
                return toname;
            }

            public String getToheadimg() {
                return toheadimg;
            }

            public int getRes() {
                return res;
            }
        }
    }
}
