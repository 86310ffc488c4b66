package com.cysarix.dushu.ui.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Extends BaseBean and adds one page of reading plans.
 */
public class PlanListBean_2 extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private List<PlansBean> plans;

        public List<PlansBean> getPlans() {
            return plans;
        }

        public void setPlans(List<PlansBean> plans) {
            this.plans = plans;
        }

        /**
         * Serializable because it is handed to the edit screen as an intent extra.
         */
        public static class PlansBean implements Serializable {

            private String planId;
            /**
             * 1 a number of books in the period, 2 minutes every day.
             */
            private int plan_type;
            /**
             * 1 done, 2 running, 3 not started, 4 failed.
             */
            private int type;
            /**
             * The target: books for plan_type 1, minutes a day for plan_type 2.
             */
            private int content;
            /**
             * Books finished, or days on which the daily target was met.
             */
            private int accomplishContent;
            /**
             * For plan_type 2, the number of days in the plan period.
             */
            private int minute;
            /**
             * Minutes read in the period.
             */
            private int minuteQuantity;
            private String b_time;
            private String e_time;

            public String getPlanId() {
                return planId;
            }

            public void setPlanId(String planId) {
                this.planId = planId;
            }

            public int getPlan_type() {
                return plan_type;
            }

            public void setPlan_type(int plan_type) {
                this.plan_type = plan_type;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getContent() {
                return content;
            }

            public void setContent(int content) {
                this.content = content;
            }

            public int getAccomplishContent() {
                return accomplishContent;
            }

            public void setAccomplishContent(int accomplishContent) {
                this.accomplishContent = accomplishContent;
            }

            public int getMinute() {
                return minute;
            }

            public void setMinute(int minute) {
                this.minute = minute;
            }

            public int getMinuteQuantity() {
                return minuteQuantity;
            }

            public void setMinuteQuantity(int minuteQuantity) {
                this.minuteQuantity = minuteQuantity;
            }

            public String getB_time() {
                return b_time;
            }

            public void setB_time(String b_time) {
                this.b_time = b_time;
            }

            public String getE_time() {
                return e_time;
            }

            public void setE_time(String e_time) {
                this.e_time = e_time;
            }
        }
    }
}
