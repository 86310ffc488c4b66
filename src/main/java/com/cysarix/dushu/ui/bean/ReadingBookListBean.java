package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds a list of books with their reading progress.
 */
public class ReadingBookListBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Filled by the recent_reading_record calls.
         */
        private List<BookListBean> bookList;
        /**
         * Filled by friend_book_list, with the same element type.
         */
        private List<BookListBean> readingBook;

        public List<BookListBean> getBookList() {
            return bookList;
        }

        public void setBookList(List<BookListBean> bookList) {
            this.bookList = bookList;
        }

        public List<BookListBean> getReadingBook() {
            return readingBook;
        }

        public void setReadingBook(List<BookListBean> readingBook) {
            this.readingBook = readingBook;
        }

        public static class BookListBean {

            /**
             * A String, because it travels as an intent extra read with getStringExtra.
             */
            private String bookId;
            private String title;
            private String pic;
            /**
             * Progress text shown after "已阅读", e.g. "35%".
             */
            private String pageview;
            /**
             * On the home list 1 marks the book of the running reading session; on the shelf
             * 0 is in progress and 1 finished.
             */
            private int type;
            /**
             * Current page.
             */
            private int ppage;
            /**
             * Total pages as numeric text; the shelf parses it with Integer.valueOf.
             */
            private String page;
            private String date;

            public String getBookId() {
                return bookId;
            }

            public void setBookId(String bookId) {
                this.bookId = bookId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getPageview() {
                return pageview;
            }

            public void setPageview(String pageview) {
                this.pageview = pageview;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getPpage() {
                return ppage;
            }

            public void setPpage(int ppage) {
                this.ppage = ppage;
            }

            public String getPage() {
                return page;
            }

            public void setPage(String page) {
                this.page = page;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }
        }
    }
}
