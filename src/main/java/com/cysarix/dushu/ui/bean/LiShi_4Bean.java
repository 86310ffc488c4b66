/*
 * Holds reading-speed figures: a word count, the user's speed and a comparison text in ResultBean,
 * and a speed for each book in bookList. All of them stay text here. For example, bookSpeed "12.5"
 * becomes 12.5f once parsed, and the chart code must handle text that is not numeric.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds reading speed, overall and per book.
 */
public class LiShi_4Bean extends BaseBean {

    /**
     * Null until setResult is called; readers check it before using speed or bookList.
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
         * Thousands of words read.
         */
        private String quantity;
        /**
         * The user's words per minute.
         */
        private String speed;
        /**
         * Text comparing with the average speed.
         */
        private String content;
        /**
         * Stored as the given reference, not copied; a null list stays null.
         */
        private List<BookListBean> bookList;

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<BookListBean> getBookList() {
            return bookList;
        }

        public void setBookList(List<BookListBean> bookList) {
            this.bookList = bookList;
        }

        /**
         * Entries keep the order in which they were set; nothing here sorts them by speed or
         * checks that bookSpeed is numeric.
         */
        public static class BookListBean {

            private String bookName;
            /**
             * Numeric text, parsed with Float.valueOf.
             */
            private String bookSpeed;

            public String getBookName() {
                return bookName;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }

            public String getBookSpeed() {
                return bookSpeed;
            }

            public void setBookSpeed(String bookSpeed) {
                this.bookSpeed = bookSpeed;
            }
        }
    }
}
