package com.cysarix.dushu.ui.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Extends BaseBean and adds reading plans of the older, monthly kind.
 */
public class PlanListBean extends BaseBean {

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

            /**
             * The month as yyyyMM.
             */
            private String endTime;
            /**
             * The month as display text.
             */
            private String end_time;
            private String content;
            /**
             * 1 number of books, 2 reading time, 3 reading days.
             */
            private int plan_type;

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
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

            public int getPlan_type() {
                return plan_type;
            }

            public void setPlan_type(int plan_type) {
                this.plan_type = plan_type;
            }
        }
    }
}
