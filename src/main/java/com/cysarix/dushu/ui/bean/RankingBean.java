/*
 * Holds one ranking: rows of users with their amounts, and the current user's own entry in
 * userMap. Which list is filled depends on the call, as the class comment says, and the other list
 * stays null unless it is set. Amounts are text in the unit of the ranking.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds a ranking list and the current user's place in it.
 * billboard fills readingList and location; ranking_list fills rankingList.
 */
public class RankingBean extends BaseBean {

    /**
     * Null until setResult is called.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * The region the list covers.
         */
        private String location;
        /**
         * Same element type as rankingList, so the same row-display code can show either list.
         */
        private List<RankingListBean> readingList;
        private List<RankingListBean> rankingList;
        /**
         * The current user's entry. Only this entry carries ranking, because RankingListBean has
         * no such field, so a row's place can only come from its index in its list, with index 0
         * being first.
         */
        private UserMapBean userMap;

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public List<RankingListBean> getReadingList() {
            return readingList;
        }

        public void setReadingList(List<RankingListBean> readingList) {
            this.readingList = readingList;
        }

        public List<RankingListBean> getRankingList() {
            return rankingList;
        }

        public void setRankingList(List<RankingListBean> rankingList) {
            this.rankingList = rankingList;
        }

        public UserMapBean getUserMap() {
            return userMap;
        }

        public void setUserMap(UserMapBean userMap) {
            this.userMap = userMap;
        }

        public static class RankingListBean {

            /**
             * The rows carry userId but UserMapBean does not, because it always stands for the
             * current user.
             */
            private String userId;
            private String nickname;
            private String pic;
            /**
             * Hours, thousands of words or books, by the ranking asked for.
             */
            private String amount;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }
        }

        public static class UserMapBean {

            private String nickname;
            private String pic;
            /**
             * Same text form as a row's amount, so both can be shown the same way.
             */
            private String amount;
            /**
             * "1" to "3" get a medal, "未上榜" means unranked. Callers switch on it,
             * so it must not be null.
             */
            private String ranking;

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            /**
             * Returns null until setRanking is called. A switch on a null String throws
             * NullPointerException, so an unranked user needs "未上榜" here rather than null.
             */
            public String getRanking() {
                return ranking;
            }

            public void setRanking(String ranking) {
                this.ranking = ranking;
            }
        }
    }
}
