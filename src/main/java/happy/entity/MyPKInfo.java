/*
 * Read-only Gson bean nested three levels deep; callers go through getData, then getTop3h, to
 * reach the head images.
 */
package happy.entity;

import java.util.List;

/**
 * 我的 PK 入口信息（Gson 解析）：code 为 "1" 时 data 有效。
 */
public class MyPKInfo {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int statu;   // 1 表示今日任务已完成
        private int tpknum;  // 今日 PK 场次
        /**
         * Gson leaves this null when the key is absent, so check before iterating.
         */
        private List<Top3hBean> top3h;

        public int getStatu() {
            return statu;
        }

        public int getTpknum() {
            return tpknum;
        }

        public List<Top3hBean> getTop3h() {
            return top3h;
        }

        public static class Top3hBean {
            private String headimg;

            public String getHeadimg() {
                return headimg;
            }
        }
    }
}
