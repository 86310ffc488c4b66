package com.cysarix.dushu.ui.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Extends BaseBean and adds one book found by its ISBN.
 */
public class FindBookBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * The result's own "code": 0 means the book cannot be added, being on the shelf
         * already. Renamed so it does not read as the envelope's code.
         */
        @SerializedName("code")
        private int codeX;
        private String bookId;
        private String title;
        private String author;
        private String publisher;
        private String pubdate;
        private String isbn;
        private String pic;
        /**
         * Numeric text; "0" means unknown, so the user types it.
         */
        private String page;
        /**
         * Word count as numeric text; "0" means unknown.
         */
        private String number;

        public int getCodeX() {
            return codeX;
        }

        public void setCodeX(int codeX) {
            this.codeX = codeX;
        }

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

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getPubdate() {
            return pubdate;
        }

        public void setPubdate(String pubdate) {
            this.pubdate = pubdate;
        }

        public String getIsbn() {
            return isbn;
        }

        public void setIsbn(String isbn) {
            this.isbn = isbn;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
