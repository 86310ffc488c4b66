package com.cysarix.dushu.ui.bean;

/**
 * Extends BaseBean and adds the end of a reading session and the share card that follows.
 * The end_reading calls send only bookId, and may send no result at all.
 */
public class ReadingEndBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Non-empty when a share card is to be shown for this book.
         */
        private String bookId;
        private String userName;
        private String userPic;
        private String bookPic;
        private String bookTitle;
        private int bookHour;
        /**
         * Minutes beyond bookHour; the name keeps its spelling.
         */
        private int minut;
        /**
         * Ordinal of the book among those finished.
         */
        private int notesQuantity;
        private String content1;
        private String content2;
        /**
         * Encoded into the card's QR code.
         */
        private String url;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserPic() {
            return userPic;
        }

        public void setUserPic(String userPic) {
            this.userPic = userPic;
        }

        public String getBookPic() {
            return bookPic;
        }

        public void setBookPic(String bookPic) {
            this.bookPic = bookPic;
        }

        public String getBookTitle() {
            return bookTitle;
        }

        public void setBookTitle(String bookTitle) {
            this.bookTitle = bookTitle;
        }

        public int getBookHour() {
            return bookHour;
        }

        public void setBookHour(int bookHour) {
            this.bookHour = bookHour;
        }

        public int getMinut() {
            return minut;
        }

        public void setMinut(int minut) {
            this.minut = minut;
        }

        public int getNotesQuantity() {
            return notesQuantity;
        }

        public void setNotesQuantity(int notesQuantity) {
            this.notesQuantity = notesQuantity;
        }

        public String getContent1() {
            return content1;
        }

        public void setContent1(String content1) {
            this.content1 = content1;
        }

        public String getContent2() {
            return content2;
        }

        public void setContent2(String content2) {
            this.content2 = content2;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
