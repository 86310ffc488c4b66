/*
 * Holds one parsed page of the friends list. Its result.readingNotes lists friends, each with an
 * id, a nickname, a picture, reading totals as text and an optional list of cover pictures, while
 * code and msg come from BaseBean. Nothing here parses or checks values, so each getter returns
 * exactly what was set and an absent field stays null.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds one page of friends with their reading totals.
 */
public class FriendsListBean_2 extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Null when the key is absent or never set, which differs from an empty list, so a caller
         * must test for both before iterating.
         */
        private List<ReadingNotesBean> readingNotes;

        public List<ReadingNotesBean> getReadingNotes() {
            return readingNotes;
        }

        public void setReadingNotes(List<ReadingNotesBean> readingNotes) {
            this.readingNotes = readingNotes;
        }

        /**
         * One friend's entry; every value, including the totals, is text and is kept as received.
         */
        public static class ReadingNotesBean {

            /**
             * A String, because it travels as an intent extra read with getStringExtra.
             */
            private String userId;
            private String nickname;
            private String pic;
            /**
             * Reading time and book count are text, so an empty or non-numeric value is stored and
             * returned unchanged.
             */
            private String bookHour;
            private String bookQuantity;
            /**
             * Thousands of words; empty leaves it out of the text.
             */
            private String sumNumber;
            /**
             * Covers of up to four books; may be null.
             */
            private List<FidBooksBean> fidBooks;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getBookHour() {
                return bookHour;
            }

            public void setBookHour(String bookHour) {
                this.bookHour = bookHour;
            }

            public String getBookQuantity() {
                return bookQuantity;
            }

            public void setBookQuantity(String bookQuantity) {
                this.bookQuantity = bookQuantity;
            }

            public String getSumNumber() {
                return sumNumber;
            }

            public void setSumNumber(String sumNumber) {
                this.sumNumber = sumNumber;
            }

            /**
             * The limit of four books is not enforced here: a longer list is kept whole, so a
             * caller that shows at most four must cut it.
             */
            public List<FidBooksBean> getFidBooks() {
                return fidBooks;
            }

            public void setFidBooks(List<FidBooksBean> fidBooks) {
                this.fidBooks = fidBooks;
            }

            /**
             * One cover, carrying only its picture.
             */
            public static class FidBooksBean {

                private String pic;

                public String getPic() {
                    return pic;
                }

                public void setPic(String pic) {
                    this.pic = pic;
                }
            }
        }
    }
}
