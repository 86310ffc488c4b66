package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds the books read on one day with the minutes spent on each.
 */
public class HomeDuShuJiLu extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Null or empty means the day was checked in without reading.
         */
        private List<BookListBean> book_list;

        public List<BookListBean> getBook_list() {
            return book_list;
        }

        public void setBook_list(List<BookListBean> book_list) {
            this.book_list = book_list;
        }

        public static class BookListBean {

            private String title;
            /**
             * Minutes read that day; callers sum them and split the total into hours and minutes.
             */
            private int minuteQuantity;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getMinuteQuantity() {
                return minuteQuantity;
            }

            public void setMinuteQuantity(int minuteQuantity) {
                this.minuteQuantity = minuteQuantity;
            }
        }
    }
}
