package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds one month of check-in days plus the current streak.
 */
public class CalendarBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private int continuousDay;
        private List<CalendarListBean> calendarList;

        public int getContinuousDay() {
            return continuousDay;
        }

        public void setContinuousDay(int continuousDay) {
            this.continuousDay = continuousDay;
        }

        public List<CalendarListBean> getCalendarList() {
            return calendarList;
        }

        public void setCalendarList(List<CalendarListBean> calendarList) {
            this.calendarList = calendarList;
        }

        public static class CalendarListBean {

            /**
             * A checked-in day as yyyy-MM-dd. Callers split it on "-" and parse three ints,
             * so no other shape is read.
             */
            private String date;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }
        }
    }
}
