/*
 * Holds one parsed book reply. Its result pairs the book's catalogue record, bookWarehouse, with
 * the current user's reading record of it, readDetails, while code and msg come from BaseBean. The
 * classes only store and return values, with no checks or conversions, so anything never set stays
 * null, or 0 for the int fields. Catalogue values are kept as text, even numeric ones such as
 * page, number and price, while the reading totals are ints.
 */
package com.cysarix.dushu.ui.bean;

/**
 * Extends BaseBean and adds a book's catalogue details and the user's reading of it.
 */
public class BookInfoBean extends BaseBean {

    /**
     * Null until set, so a caller must check it before reaching bookWarehouse or readDetails.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Being static, it can be created without a BookInfoBean instance. Its two parts are set
     * separately, so either may be null while the other is filled.
     */
    public static class ResultBean {

        private BookWarehouseBean bookWarehouse;
        private ReadDetailsBean readDetails;

        public BookWarehouseBean getBookWarehouse() {
            return bookWarehouse;
        }

        public void setBookWarehouse(BookWarehouseBean bookWarehouse) {
            this.bookWarehouse = bookWarehouse;
        }

        public ReadDetailsBean getReadDetails() {
            return readDetails;
        }

        public void setReadDetails(ReadDetailsBean readDetails) {
            this.readDetails = readDetails;
        }

        /**
         * The catalogue record. Each field is stored as given, so a page or price that is not a
         * number is only caught where a caller converts it.
         */
        public static class BookWarehouseBean {

            /**
             * A String, passed on as the book id.
             */
            private String id;
            private String title;
            private String subtitle;
            private String author;
            private String summary;
            private String publisher;
            private String pubplace;
            private String pubdate;
            /**
             * Page count as text, kept apart from the int bookPage in ReadDetailsBean; nothing
             * here keeps the two equal.
             */
            private String page;
            /**
             * Word count as numeric text; parsed with Integer.valueOf, so it must not be null.
             */
            private String number;
            /**
             * Price as text; no number or currency format is applied here, so it is returned
             * exactly as it was set.
             */
            private String price;
            private String binding;
            private String isbn;
            private String keyword;
            private String edition;
            private String impression;
            private String language;
            private String format;
            private String typeName;

            /**
             * The id is a String, so comparing two ids needs equals rather than ==.
             */
            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getPublisher() {
                return publisher;
            }

            public void setPublisher(String publisher) {
                this.publisher = publisher;
            }

            public String getPubplace() {
                return pubplace;
            }

            public void setPubplace(String pubplace) {
                this.pubplace = pubplace;
            }

            public String getPubdate() {
                return pubdate;
            }

            public void setPubdate(String pubdate) {
                this.pubdate = pubdate;
            }

            public String getPage() {
                return page;
            }

            public void setPage(String page) {
                this.page = page;
            }

            /**
             * Integer.valueOf also throws on text such as "12.5", "" or "3000000000", the last
             * being above the int maximum of 2147483647, so a word count must be a whole number in
             * int range.
             */
            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getBinding() {
                return binding;
            }

            public void setBinding(String binding) {
                this.binding = binding;
            }

            public String getIsbn() {
                return isbn;
            }

            public void setIsbn(String isbn) {
                this.isbn = isbn;
            }

            public String getKeyword() {
                return keyword;
            }

            public void setKeyword(String keyword) {
                this.keyword = keyword;
            }

            public String getEdition() {
                return edition;
            }

            public void setEdition(String edition) {
                this.edition = edition;
            }

            public String getImpression() {
                return impression;
            }

            public void setImpression(String impression) {
                this.impression = impression;
            }

            public String getLanguage() {
                return language;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public String getFormat() {
                return format;
            }

            public void setFormat(String format) {
                this.format = format;
            }

            public String getTypeName() {
                return typeName;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }
        }

        /**
         * The user's reading record. pageview is text and is not derived from the page counts:
         * readPage 70 of bookPage 200 would give 35%, but nothing here keeps the stored text in
         * step with the ints.
         */
        public static class ReadDetailsBean {

            /**
             * Progress text, e.g. "35%".
             */
            private String pageview;
            private String bookName;
            /**
             * The day the book was put on the shelf.
             */
            private String date;
            /**
             * Total minutes spent on this book.
             */
            private int minuteQuantity;
            /**
             * Total pages.
             */
            private int bookPage;
            /**
             * Pages read.
             */
            private int readPage;
            /**
             * 0 in progress, 1 finished.
             */
            private int type;

            public String getPageview() {
                return pageview;
            }

            public void setPageview(String pageview) {
                this.pageview = pageview;
            }

            public String getBookName() {
                return bookName;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }

            /**
             * The shelf date is kept as text in whatever form was set; no date parsing happens
             * here.
             */
            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            /**
             * Whole minutes, so 135 means 2 hours 15 minutes. A missing value also reads as 0, so
             * an unread book and an absent field look the same.
             */
            public int getMinuteQuantity() {
                return minuteQuantity;
            }

            public void setMinuteQuantity(int minuteQuantity) {
                this.minuteQuantity = minuteQuantity;
            }

            /**
             * A bookPage of 0, whether sent or absent, leaves no total to divide by, so any share
             * computed from readPage must handle it.
             */
            public int getBookPage() {
                return bookPage;
            }

            public void setBookPage(int bookPage) {
                this.bookPage = bookPage;
            }

            public int getReadPage() {
                return readPage;
            }

            /**
             * No bound is checked: a readPage above bookPage or below 0 is stored as given.
             */
            public void setReadPage(int readPage) {
                this.readPage = readPage;
            }

            /**
             * An absent type also reads as 0, so a missing value looks the same as a book still in
             * progress.
             */
            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
