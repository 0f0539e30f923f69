/*
 * Read-only Gson bean: code and data wrap a ranking list plus one entry for the current user, and
 * both entries expose rankNum and wnum as strings.
 */
package happy.entity;

import java.util.List;

/**
 * PK 连胜排行（Gson 解析）：allrank 是排行，myrank 是自己的名次（"0" 表示未上榜）。
 */
public class PKRankList {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null if the key is absent from the JSON.
         */
        private List<AllrankBean> allrank;
        private MyrankBean myrank;

        public List<AllrankBean> getAllrank() {
            return allrank;
        }

        public MyrankBean getMyrank() {
            return myrank;
        }

        public static class AllrankBean {
            private String userid;
            private String name;
            private String headimg;
            /**
             * Kept as strings; parse before comparing numerically, since "10" sorts before "9" as
             * text.
             */
            private String rankNum;
            private String wnum;  // 连胜数

            public String getUserid() {
                return userid;
            }

            public String getName() {
                return name;
            }

            public String getHeadimg() {
                return headimg;
            }

            public String getRankNum() {
                return rankNum;
            }

            public String getWnum() {
                return wnum;
            }
        }

        public static class MyrankBean {
            /**
             * Test for "0" as text to detect an unranked user; parse before numeric use.
             */
            private String rankNum;
            private String wnum;

            public String getRankNum() {
                return rankNum;
            }

            public String getWnum() {
                return wnum;
            }
        }
    }
}
