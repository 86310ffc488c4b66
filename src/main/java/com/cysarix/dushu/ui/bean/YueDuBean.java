/*
 * Wraps a reply whose result holds reading totals as Strings and a list of per-day entries, each
 * an int day with an Hour String. Common reply fields come from BaseBean. Since numbers arrive as
 * text, callers must parse them, and unset Strings are null. Only ListBean.Hour has a starting
 * value.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

public class YueDuBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String bookQuantity;
        private String continuousDay;
        /**
         * Sumnumber is all lower case, so its accessors are getSumnumber and setSumnumber, not the
         * getSumNumber form used in AllResultBean.
         */
        private String sumnumber;
        private String hourQuantity;
        private String than15minDays;
        private String than60minDays;
        /**
         * MaxDate and MaxHour begin with a capital letter while their accessors are getMaxDate and
         * getMaxHour. Anything that maps by field name sees the capitalized form.
         */
        private String MaxDate;
        private String MaxHour;
        private String speed;
        private String accumulateDay;
        /**
         * Null until set; the getter returns the stored list itself, not a copy.
         */
        private List<ListBean> list;

        public String getBookQuantity() {
            return bookQuantity;
        }

        public void setBookQuantity(String bookQuantity) {
            this.bookQuantity = bookQuantity;
        }

        public String getContinuousDay() {
            return continuousDay;
        }

        public void setContinuousDay(String continuousDay) {
            this.continuousDay = continuousDay;
        }

        public String getHourQuantity() {
            return hourQuantity;
        }

        public void setHourQuantity(String hourQuantity) {
            this.hourQuantity = hourQuantity;
        }

        public String getThan15minDays() {
            return than15minDays;
        }

        public void setThan15minDays(String than15minDays) {
            this.than15minDays = than15minDays;
        }

        public String getThan60minDays() {
            return than60minDays;
        }

        public void setThan60minDays(String than60minDays) {
            this.than60minDays = than60minDays;
        }

        public String getMaxHour() {
            return MaxHour;
        }

        /**
         * The parameter differs from the field only in case, so the bare name MaxHour still means
         * the field and no "this." is needed.
         */
        public void setMaxHour(String maxHour) {
            MaxHour = maxHour;
        }

        public String getMaxDate() {
            return MaxDate;
        }

        public void setMaxDate(String maxDate) {
            MaxDate = maxDate;
        }

        public String getSumnumber() {
            return sumnumber;
        }

        public void setSumnumber(String sumnumber) {
            this.sumnumber = sumnumber;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public String getAccumulateDay() {
            return accumulateDay;
        }

        public void setAccumulateDay(String accumulateDay) {
            this.accumulateDay = accumulateDay;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private int day;
            /**
             * Starts as "0", so an entry whose hour is never set reads "0" rather than null;
             * setHour(null) still stores null.
             */
            private String Hour="0";

            public String getHour() {
                return Hour;
            }

            public void setHour(String hour) {
                Hour = hour;
            }

            public int getDay() {
                return day;
            }

            public void setDay(int day) {
                this.day = day;
            }
        }
    }
}
