package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds the months that have a reading report.
 * Unlike the other beans, result is a JSON array.
 */
public class BookMonthBean extends BaseBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * The month as yyyyMM.
         */
        private String end_time;

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }
    }
}
