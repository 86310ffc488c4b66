/*
 * A data holder with no logic of its own. result holds the list publicPlans, and each
 * PublicPlansBean carries one challenge's ids, kind, dates, text, counts, picture and the user's
 * standing. Object fields stay null and int fields 0 until set, so a reply without "result" or
 * "publicPlans" leaves null for the caller to check.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds one page of public challenges.
 */
public class AllPublicPlanBean extends BaseBean {

    /**
     * null until set; callers read getResult().getPublicPlans() and need both levels present.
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
         * One page of challenges, in the order given; null when never set.
         */
        private List<PublicPlansBean> publicPlans;

        public List<PublicPlansBean> getPublicPlans() {
            return publicPlans;
        }

        public void setPublicPlans(List<PublicPlansBean> publicPlans) {
            this.publicPlans = publicPlans;
        }

        public static class PublicPlansBean {

            /**
             * Identifies the challenge itself, as opposed to p_id, the user's entry in it.
             */
            private String planId;
            /**
             * The user's entry in the challenge, used to leave it.
             */
            private String p_id;
            /**
             * 1 days in a row, 2 number of books, 3 minutes every day.
             */
            private int type;
            private String begin_time;
            /**
             * yyyy-MM-dd; read as a number once the "-" are removed.
             */
            private String end_time;
            private String content;
            /**
             * The three counts are plain ints, so 0 stands for both a real zero and an absent
             * value.
             */
            private int joinCount;
            private int accomplishCount;
            private int completionQuantity;
            private String pic_url;
            /**
             * 1 won, 2 running, 3 not started, 4 failed; the name keeps its spelling.
             */
            private int statas;

            public String getPlanId() {
                return planId;
            }

            public void setPlanId(String planId) {
                this.planId = planId;
            }

            public String getP_id() {
                return p_id;
            }

            public void setP_id(String p_id) {
                this.p_id = p_id;
            }

            /**
             * The raw kind code, as listed on the field; no other values are mapped here.
             */
            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getBegin_time() {
                return begin_time;
            }

            public void setBegin_time(String begin_time) {
                this.begin_time = begin_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getJoinCount() {
                return joinCount;
            }

            public void setJoinCount(int joinCount) {
                this.joinCount = joinCount;
            }

            public int getAccomplishCount() {
                return accomplishCount;
            }

            public void setAccomplishCount(int accomplishCount) {
                this.accomplishCount = accomplishCount;
            }

            public int getCompletionQuantity() {
                return completionQuantity;
            }

            public void setCompletionQuantity(int completionQuantity) {
                this.completionQuantity = completionQuantity;
            }

            public String getPic_url() {
                return pic_url;
            }

            public void setPic_url(String pic_url) {
                this.pic_url = pic_url;
            }

            /**
             * The raw status code, as listed on the field; the caller decides what each value
             * shows.
             */
            public int getStatas() {
                return statas;
            }

            public void setStatas(int statas) {
                this.statas = statas;
            }
        }
    }
}
