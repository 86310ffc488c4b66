package com.cysarix.dushu.ui.bean;

/**
 * Extends BaseBean and adds the latest month a plan can be set for.
 */
public class MaxNewPlanDateBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * The month as yyyyMM.
         */
        private String endTime;
        private String quantity;

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }
    }
}
