/*
 * Holds the data for a reading-hours chart: totals and a peak period in ResultBean, and one
 * BookListBean per bar in bookList. Every value is kept as text, so callers convert numbers
 * themselves. For example, hourQuantity "2.5" becomes 2.5f through Float.valueOf, while null or
 * non-numeric text makes that call throw.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds reading hours per period for the history chart.
 */
public class LiShi_2Bean extends BaseBean {

    /**
     * getResult returns null until setResult is called, so readers check it before reaching the
     * chart values.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String bookHour;
        /**
         * maxDate and maxHour are plain text held apart from bookList; nothing here links them to
         * a bar, so highlighting one means matching it by date in the caller.
         */
        private String maxDate;
        private String maxHour;
        /**
         * The span the chart covers, as display text.
         */
        private String date;
        /**
         * setBookList keeps the reference it gets, so later changes to that list show through
         * getBookList; a null or empty list passes through unchanged.
         */
        private List<BookListBean> bookList;

        public String getBookHour() {
            return bookHour;
        }

        public void setBookHour(String bookHour) {
            this.bookHour = bookHour;
        }

        public String getMaxDate() {
            return maxDate;
        }

        public void setMaxDate(String maxDate) {
            this.maxDate = maxDate;
        }

        public String getMaxHour() {
            return maxHour;
        }

        public void setMaxHour(String maxHour) {
            this.maxHour = maxHour;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<BookListBean> getBookList() {
            return bookList;
        }

        public void setBookList(List<BookListBean> bookList) {
            this.bookList = bookList;
        }

        /**
         * One bar per entry, in list order. A date of the form yyyy-MM split on "-" gives two
         * parts, and the second part is the bar's label.
         */
        public static class BookListBean {

            /**
             * yyyy-MM; the chart labels each bar with the part after the "-".
             */
            private String date;
            /**
             * Numeric text, parsed with Float.valueOf.
             */
            private String hourQuantity;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getHourQuantity() {
                return hourQuantity;
            }

            public void setHourQuantity(String hourQuantity) {
                this.hourQuantity = hourQuantity;
            }
        }
    }
}
